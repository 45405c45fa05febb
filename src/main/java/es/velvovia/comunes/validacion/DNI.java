package es.velvovia.comunes.validacion;

/**
 * Utilidades para validaci&oacute;n de documentaci&oacute;n de identidad nacional e internacional.
 * Utilidades para validar DNI, NIF, NIE, ...
 *
 *
 *
 */
public class DNI {
	
	/** Ancho del NIF. */
	private static final int ANCHO_NIF = 9;
	
	/** Ancho del CIF. */
	private static final int ANCHO_CIF = 9;
	
	/** Ancho del NIE. */
	private static final int ANCHO_NIE = 9;
	
	/* **************************************************************************************************************
	 * Datos para la validaci&oacute;n del CIF: letras iniciales v&aacute;lidas, valor de las cifras en posici&oacute;n
	 * impar (doble de la cifra, sumando sus d&iacute;gitos) y letras de control correspondientes al d&iacute;gito
	 * de control.
	 */
	private static final String[] CODIGOS = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "U", "V", "W"};
	private static final int[] DIGITOS = {0, 2, 4, 6, 8, 1, 3, 5, 7, 9};
	private static final String[] DCS = {"J", "A", "B", "C", "D", "E", "F", "G", "H", "I"};
	/* **************************************************************************************************************
	 */

	/** Letras de control del DNI y del NIE. */
	private static final String[] letrasValidacionDNI = { "T", "R", "W", "A", "G", "M", "Y", "F", "P", "D", "X", "B", "N", "J", "Z", "S", "Q", "V", "H", "L", "C", "K", "E" };

	/**
	 * Validaci&oacute;n del <b>C&oacute;digo de Identificaci&oacute;n Fiscal (CIF)</b> espa&ntilde;ol.
	 * @param elCIF
	 *        CIF para validar.
	 */
	public static boolean esCIFValido(String elCIF) {
		// Inicialización de variables
		boolean resultado = false;
		boolean plvalida = false;
		boolean digitosValidos = false;
		String pl = null;
		String dc = null;
		String digitos = null;
		String dcc = null;
		int temp = 0;
		int i = 0;
		if (elCIF != null) {
			// Paso 0: Verificar si la longitud del CIF es correcta (9)
			if (elCIF.length() == ANCHO_CIF) {
				// Paso 1: Comprobar si el CIF comienza por una letra válida
				pl = elCIF.substring(0, 1);
				for (i = 0; i < CODIGOS.length; i++) {
					if (pl.equals(CODIGOS[i])) {
						plvalida = true;
						break;
					}
				}
				if (plvalida) {
					// Paso 2: Comprobar que los dígitos son todos numéricos
					digitos = elCIF.substring(1, 8);
					try {
						Integer.parseInt(digitos);
						digitosValidos = Tipos.esNumerico(digitos);
					} catch (NumberFormatException ex) {
						digitosValidos = false;
					}
					if (digitosValidos) {
						// Paso 3: Comprobar que el dígito de control coincide
						dc = elCIF.substring(8, 9);
						// Primera parte: Comprobar si el dígito de control es alfabético o numérico
						if (!Tipos.esAlfabetico(dc) && !Tipos.esNumerico(dc)) {
							resultado = false;
							return resultado;
						}
						// Segunda parte: Calcular el dígito de control teórico
						for (i = 2; i <= 6; i += 2) {
							temp += DIGITOS[ Integer.parseInt(elCIF.substring( (i - 1), i)) ];
							temp += Integer.parseInt(elCIF.substring(i, (i + 1)));
						}
						temp += DIGITOS[ Integer.parseInt(elCIF.substring(7, 8)) ];
						temp = 10 - (temp % 10);
						if (temp == 10) {
							// Si el control calculado es 10, se admite '0' o 'J'
							if (dc.equals("0") || (dc.equals("J"))) {
								resultado = true;
								return resultado;
							} else {
								resultado = false;
								return resultado;
							}
						} else {
							dcc = String.valueOf(temp);
							if (Tipos.esAlfabetico(dc)) {
								dcc = DCS[temp];
								if (dcc.equals(dc)) {
									resultado = true;
									return resultado;
								} else {
									resultado = false;
									return resultado;
								}
							} else {
								if (dcc.equals(dc)) {
									resultado = true;
									return resultado;
								} else {
									resultado = false;
									return resultado;
								}
							}
						}
					} else {
						resultado = false;
						return resultado;
					}
				} else {
					resultado = false;
					return resultado;
				}
			} else {
				resultado = false;
				return resultado;
			}
		} else {
			resultado = false;
			return resultado;
		}
	}

	/**
	 * Validar Documentación de identidad.
	 * <p>
	 * Acepta DNI (ocho dígitos y letra) y NIE (X, Y o Z, siete dígitos y letra).
	 * </p>
	 * @param dni the DNI
	 * @return True si pasa por todas las validaciones.
	 */
	public static boolean esDNIValido(String dni) {
		boolean esValido = true;
		try {
			if (!"".equals(dni) && dni != null) {
				if ((dni.toUpperCase().substring(0, 1).equalsIgnoreCase("X")) || (dni.toUpperCase().substring(0, 1).equalsIgnoreCase("Y")) || (dni.toUpperCase().substring(0, 1).equalsIgnoreCase("Z"))) {
					validaInternacional(dni);
				} else {
					validaNacional(dni);
				}
			} else {
				esValido = false;
			}
		} catch (Exception ex) {
			esValido = false;
		}
		return esValido;
	}

	/**
	 * Obtención del CC de un dni.
	 * @param num
	 *        dni, sin identificador.
	 * @return dcc
	 *         CC obtenido.
	 */
	private static String calculaCCDNI(String num) {
		return letrasValidacionDNI[Integer.parseInt(num) % 23];
	}


	/**
	 *
	 * @param dni
	 * @throws Exception
	 */
	private static void validaNacional(String dni) throws Exception {

		if (dni.length() != ANCHO_NIF) {
			throw new Exception("Introduzca ocho dígitos y letra");
		}

		String numero = dni.substring(0, dni.length() - 1);
		String letra = dni.substring(dni.length() - 1);

		if (!Tipos.esNumerico(numero)) {
			throw new Exception("El número contiene carácteres no numéricos");
		}

		if (numero.length() != 8) {
			throw new Exception("El número debe contener ocho dígitos, si es necesario completar con ceros por delante");
		}

		String codigo = calculaCCDNI(numero);

		if (!letra.toUpperCase().equals(codigo)) {
			throw new Exception("El carácter \"" + letra + "\" no es la letra que" + " corresponde al número de DNI");
		}

	}

	/**
	 *
	 * @param nie
	 * @throws Exception
	 */
	private static void validaInternacional(String nie) throws Exception {

		if (nie.length() != ANCHO_NIE) {
			throw new Exception("Introduzca \"x,y,z\" seguido de siete dígitos y una letra");
		}

		String numero = nie.substring(1, nie.length() - 1); // número entre char
												// 1 y 7
		String letra = nie.substring(nie.length() - 1); // char 8
		String primeraLetra = nie.substring(0, 1); // char 0
		if (!primeraLetra.equalsIgnoreCase("X") && !primeraLetra.equalsIgnoreCase("Y") && !primeraLetra.equalsIgnoreCase("Z")) {
			throw new Exception("El primer caracter de un NIE debe ser \"x,y,z\".");
		}

			if (!Tipos.esNumerico(numero)) {
				throw new Exception("El número contiene carácteres no numéricos");
			}

			if (numero.length() != 7) {
				throw new Exception("El número debe contener siete dígitos, si es necesario completar con ceros por delante");
			}

		if (primeraLetra.equalsIgnoreCase("Y")) {
			numero = "1" + numero;
		} else if (primeraLetra.equalsIgnoreCase("Z")) {
			numero = "2" + numero;
		}

		String codigo = calculaCCDNI(numero);

		if (!letra.toUpperCase().equals(codigo)) {
			throw new Exception("El carácter \"" + letra + "\" no es la letra que" + " corresponde al número de NIE");
		}

	}

	/**
	 * Validaci&oacute;n de N&uacute;mero de Identificaci&oacute;n Fiscal Tarjeta Comunitaria.
	 * <p>
	 * El formato de Tarjeta Comunitaria es un CIF v&aacute;lido que comienza por 'E'.
	 * </p>
	 * @param cifTC
	 *        El NIF Tarjeta Comunitaria.
	 * @return El resultado de la validaci&oacute;n.
	 */
	public static boolean validaNifTC(String cifTC) {
		boolean bValidacion = false;

		if (cifTC != null && esCIFValido(cifTC)) {
			if (cifTC.toUpperCase().startsWith("E")) {
				bValidacion = true;
			}
		}

		return bValidacion;
	}

}
