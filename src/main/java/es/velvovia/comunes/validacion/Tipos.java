package es.velvovia.comunes.validacion;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tipos {

	/** Valores alfab&eacute;ticos en Espa&ntilde;ol soportados en la aplicaci&oacute;n. */
	private static String ALFABETO = " ,.-()qwertyuiopasdfghjklzxcvbnmáéíóú" + "ñQWERTYUIOPASDFGHJKLZXCVBNMÁÉÍÓÚ" + "Ñ";

	private static CharsetEncoder isoEncoder = Charset.forName("ISO-8859-1").newEncoder();

	/**
	 * Comprueba si la cadena pasada solo contiene caracteres alfab&eacute;ticos.
	 *
	 * @param elValor
	 *            Cadena a validar.
	 * @return <code>true</code> Si la cadena es Alfab&eacute;tica.
	 */
	public static boolean esAlfabetico(String elValor) {
		for (int i = 0; i < elValor.length(); i++) {
			char c = elValor.charAt(i);
			if (ALFABETO.indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Comprueba si la cadena pasada solo contiene caracteres alfab&eacute;ticos.<br>
	 * El juego de caracteres alfab&eacute;ticos se extiende con los par&aacute;metros pasados.
	 *
	 * @param elValor
	 *            Cadena a validar.
	 * @param otrosCaracteresValidos
	 *            Cadena que contiene los otros caracteres v&aacute;lidos a validar.
	 * @return <code>true</code> Si la cadena es Alfab&eacute;tica.
	 */
	public static boolean esAlfabetico(String elValor, String otrosCaracteresValidos) {
		String alfabeto = null;
		StringBuffer sb = new StringBuffer(ALFABETO);
		if ((otrosCaracteresValidos != null) && (otrosCaracteresValidos.length() > 0)) {
			sb.append(otrosCaracteresValidos);
		}
		alfabeto = sb.toString();
		for (int i = 0; i < elValor.length(); i++) {
			char c = elValor.charAt(i);
			if (alfabeto.indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Comprueba si la cadena pasada solo contiene caracteres alfab&eacute;ticos y espacios, o bien esta vacia.
	 *
	 * @param elValor
	 *            Cadena a validar.
	 * @return <code>true</code> Si la cadena cumpe los criterios.
	 */
	public static boolean tieneEspaciosOEsAlfabetico(String elValor) {
		String val = " qwertyuiopasdfghjklzxcvbnmáéíóú" + "ñQWERTYUIOPASDFGHJKLZXCVBNMÁÉÍÓÚ" + "Ñ";
		for (int i = 0; i < elValor.length(); i++) {
			char c = elValor.charAt(i);
			if (val.indexOf(c) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Comprueba si la cadena pasada cumple el formato de una direcci&oacute;n de correo electr&oacute;nico.
	 * @param sCorreo
	 *            Cadena a validar.
	 * @return <code>true</code> Si la cadena es una direcci&oacute;n de correo v&aacute;lida.
	 */
	public static boolean esCorreoValido(String sCorreo) {
		
		if (sCorreo==null){
			return false;
		}

		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

		return Tipos.isRegex(sCorreo, EMAIL_PATTERN);
	}

	/**
	 * Valida si una cadena es una p&aacute;gina web.
	 */

	public static boolean esWebValida(String sPagWeb) {
		if (sPagWeb==null){
			return false;
		}
		String PATTERN = "^(http://|https://)?(www.)?([a-zA-Z0-9]+).[a-zA-Z0-9]*.[a-z]{3}.?([a-z]+)?$";
		return  Tipos.isRegex(sPagWeb, PATTERN);
	}

	/**
	 * Comprueba si la cadena pasada solo contiene caracteres num&eacute;ricos.
	 *
	 * @param sTexto
	 *            Cadena a validar.
	 * @return <code>true</code> si los caracteres solo son numericos, en caso contrario <code>false</code>.
	 */
	public static boolean esNumerico(String sTexto) {
		String sValidChars = "0123456789";
		return esNumerico(sTexto, sValidChars);
	}

	/**
	 * M&eacute;todo comprobari si una cadena es numerica
	 *
	 * @param sTexto
	 * 			El texto a analizar
	 * @param caracteresPermitidos
	 * 			Caracteres que se pueden admitir en el Texto.
	 * @return <code>true</code> si la cadena est&aacute; s&oacute;lo compuesta por caracteres permitidos,
	 *             en caso contrario <code>false</code>.
	 */
	private static boolean esNumerico(String sTexto, String caracteresPermitidos) {
		boolean bEsNumero = true;
		int iChar;
		for (int i = 0; i < sTexto.length() && bEsNumero; i++) {
			iChar = sTexto.charAt(i);
			if (caracteresPermitidos.indexOf(iChar) == -1)
				bEsNumero = false;
		}
		return bEsNumero;
	}

	/**
	 * Comprueba si la cadena pasada solo contiene caracteres num&eacute;ricos o otros caracteres.
	 *
	 * @param sTexto
	 * 			El texto a analizar.
	 * @param caracteresAdicionalesPermitidos
	 * 			Caracteres adicionales aceptados.
	 * @return <code>true</code> si la cadena est&aacute; s&oacute;lo compuesta por caracteres num&eacute;ricos y
	 *             caracteres adicionales, en caso contrario <code>false</code>.
	 */
	public static boolean esNumerico(String sTexto, char... caracteresAdicionalesPermitidos) {
		String sValidChars = "0123456789" + new String(caracteresAdicionalesPermitidos);
		return esNumerico(sTexto, sValidChars);
	}



	/**
	 * Comprueba si la fecha compuesta por los n&uacute;meros pasados es realmente una fecha.
	 * <p>
	 * Se admiten a&ntilde;os entre 0 y 2199.
	 * </p>
	 *
	 * @param dia
	 *            D&iacute;a de la fecha a comprobar.
	 * @param mes
	 *            Mes de la fecha a comprobar.
	 * @param axo
	 *            A&ntilde;o de la fecha a comprobar.
	 * @return <code>true</code> La cadena es una fecha.
	 */
	public static boolean esUnaFecha(int dia, int mes, int axo) {
		boolean correcta = true;
		if (axo < 0 || axo > 2199) {
			correcta = false;
		}
		if (mes < 1 || mes > 12) {
			correcta = false;
		} else {
			switch (mes) {
			case 2: {
				if (dia < 1 || dia > 29) {
					correcta = false;
				}
				if (dia == 29) {
					if ((axo % 4) != 0 || ((axo % 100) == 0 && (axo % 400) != 0)) {
						correcta = false;
					}
				}
				break;
			}
			case 4:
			case 6:
			case 9:
			case 11: {
				if (dia < 1 || dia > 30) {
					correcta = false;
				}
				break;
			}
			default: {
				if (dia < 1 || dia > 31) {
					correcta = false;
				}
			}
			}
		}
		return (correcta);
	}

	/**
	 * Comprueba si el valor del objeto pasado es nulo.
	 * @param obj
	 *            El Objeto a testear
	 * @return <code>true</code> Si el valor es nulo.
	 */
	public static boolean esNulo(Object obj) {
		if (obj == null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean esCadenaVacia(String laCadena) {
		if (esNulo(laCadena)) {
			return false;
		} else {
			return (laCadena.length() <= 0);
		}
	}

	/**
	 * Comprueba si la cadena pasada es nula, o es &quot;&quot;, es decir si no tiene ning&uacute;n caracter. Este
	 * m&eacute;todo NO efect&uacute;a un trim() del valor pasado como argumento.
	 * @param laCadena
	 *            La cadena a testear.
	 * @return <code>true</code> Si la cadena es nula o &quot;&quot;.
	 */
	public static boolean estaVaciaOEsNula(String laCadena) {
		return esNulo(laCadena) || esCadenaVacia(laCadena);
	}

	/**
	 * Valida una fecha en formato sFormato
	 * @param sFecha
	 * @param sFormato
	 * @return true si es fecha v&aacute;lida con el formato proporcionado
	 */
	public static boolean validarFecha(String sFecha, String sFormato) {
		if(sFormato!=null){
			SimpleDateFormat df = new SimpleDateFormat(sFormato); Date testDate = null;
			try {
				df.setLenient(false); testDate = df.parse(sFecha);
			} catch (ParseException e) {
				return false;
			} if (!df.format(testDate).equals(sFecha)) return false; return true;
		}else{
			return false;
		}
	}

	/**
	 * Devuelve si nuestra edad es superior a la edad la jubilaci&oacute;n.
	 * @param fechaNacimiento La fecha de nacimiento.
	 * @param ianioJubilacion La edad legal a la que se jubila (65 si es 0)
	 * @return si nuestra edad es superior a la edad la jubilaci&oacute;n
	 */
	public static boolean esJubilado(Date fechaNacimiento, int ianioJubilacion) {
		long hoy = new Date().getTime(); // hoy
		long edad = hoy - fechaNacimiento.getTime(); //recibimos la fecha de nacimiento
		if( ianioJubilacion == 0){
			ianioJubilacion = 65;
		}
		long EDAD_JUBILACION = ianioJubilacion * 3652422L * 24L * 60L * 6L ; //años de jubilación en milisegundos (año de 365,2422 días)
		return ((edad-EDAD_JUBILACION) > 0L);
	}

	/**
	 * Devuelve si la edad pasada es mayor de edad (18 A&ntilde;os)
	 * @param fechaNacimiento La fecha de nacimiento
	 * @return &gt; 18A&ntilde;os
	 */
	public static boolean esMayorEdad(Date fechaNacimiento) {
		long hoy = new Date().getTime(); // hoy
		long edad = hoy - fechaNacimiento.getTime(); //recibimos la fecha de nacimiento
		long MAYOR_EDAD = 18L * 3652422L * 24L * 60L * 6L; //18 años en milisegundos (año de 365,2422 días)
		return ((edad-MAYOR_EDAD) > 0L);
	}

	/**
	 * Comprueba si la cadena de car&aacute;cteres pasada contiene solo car&aacute;cteres en el encoding pasado.
	 *
	 * @param sCadena
	 * 			La cadena a validar.
	 * @param sEncoding
	 * 			El Encoding.
	 * @return <code>true</code> Si la cadena se puede codificar con el encoding pasado.
	 */
	public static boolean esCaracteresEncoding(String sCadena, String sEncoding){
		CharsetEncoder encoder =Charset.forName(sEncoding).newEncoder();
		return encoder.canEncode(sCadena);
	}

	/**
	 * Comprueba si la cadena de car&aacute;cteres pasada contiene solo car&aacute;cteres latinos.
	 *
	 * @param sCadena
	 * 			La cadena a validar.
	 * @return <code>true</code> Si la cadena se puede codificar en ISO-8859-1.
	 */
	public static boolean esCaracteresLatinos(String sCadena){
		return isoEncoder.canEncode(sCadena);
	}

	/**
	 * Chequea una cadena de texto (str) para un patron regex dado (patron).
	 * Si hay una instancia del patrón entonces el resultado es verdadero 'true'.
	 * En cualquier otro caso es falso 'false'.
	 */
	public static boolean isRegex(String str, String patron){
		Pattern pat = Pattern.compile(patron);
		Matcher mat = pat.matcher(str);
		return mat.find();
	}

	/**
	 * Comprueba si la cadena pasada es un número de cuenta bancaria.
	 * @param str
	 *            Cadena a validar.
	 * @return <code>true</code> Si la cadena es un número de cuenta bancaria.
	 */
	public static boolean isCuentaBancaria(String str) {
		String patron = "^\\d{20}$";
		if(isRegex(str, patron)){
			int suma, control;
			String banco = "00" + str.substring(0, 8);
			suma = Integer.parseInt(banco.substring(0, 1)) * 1 + Integer.parseInt(banco.substring(1, 2)) * 2 + Integer.parseInt(banco.substring(2, 3)) * 4 + Integer.parseInt(banco.substring(3, 4)) * 8 + Integer.parseInt(banco.substring(4, 5)) * 5 + Integer.parseInt(banco.substring(5, 6)) * 10 + Integer.parseInt(banco.substring(6, 7)) * 9 + Integer.parseInt(banco.substring(7, 8)) * 7 + Integer.parseInt(banco.substring(8, 9)) * 3 + Integer.parseInt(banco.substring(9, 10)) * 6;
			control = 11 - suma % 11;
			if (control == 10) {
				control = 1;
			} else if (control == 11) {
				control = 0;
			}
			int controlBanco = Integer.parseInt(str.substring(8, 9));
			if (controlBanco != control) {
				return false;
			}
			suma = Integer.parseInt(str.substring(10, 11)) * 1 + Integer.parseInt(str.substring(11, 12)) * 2 + Integer.parseInt(str.substring(12, 13)) * 4 + Integer.parseInt(str.substring(13, 14)) * 8 + Integer.parseInt(str.substring(14, 15)) * 5 + Integer.parseInt(str.substring(15, 16)) * 10 + Integer.parseInt(str.substring(16, 17)) * 9 + Integer.parseInt(str.substring(17, 18)) * 7 + Integer.parseInt(str.substring(18, 19)) * 3 + Integer.parseInt(str.substring(19, 20)) * 6;
			control = 11 - suma % 11;
			if (control == 10) {
				control = 1;
			} else if (control == 11) {
				control = 0;
			}
			int controlcuenta = Integer.parseInt(str.substring(9, 10));
			if (controlcuenta != control) {
				return false;
			}
		}else{
			return false;
		}
		return true;
	}

	/**
	 * Comprueba si la cadena de car&aacute;cteres pasada es un c&oacute;digo postal (cinco d&iacute;gitos).
	 *
	 * @param str
	 * 			La cadena a validar.
	 * @return <code>true</code> Si la cadena de caracteres es un 'c&oacute;digo postal'.
	 */
	public static boolean esCodigoPostal(String str) {
		return isRegex(str, "^[0-9]{5}$");
	}

}
