package es.velvovia.comunes.util;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Conversiones entre tipos y formatos de número en el formato español: coma decimal y punto
 * entre los miles.
 */
public class Conversion {

	/**
	 * Convierte un double en cadena con los decimales que tenga.
	 * @param dNumero El número.
	 * @param bMiles Si se separan los miles con '.'.
	 * @return El número formateado, p.e. "1.234,5".
	 */
	public static String doubleToString(double dNumero, boolean bMiles) {
		return bigDecimalToString(BigDecimal.valueOf(dNumero).stripTrailingZeros(), bMiles);
	}

	/**
	 * Convierte un BigDecimal en cadena con los decimales de su escala.
	 * @param bdNumero El número.
	 * @param bMiles Si se separan los miles con '.'.
	 * @return El número formateado.
	 */
	public static String bigDecimalToString(BigDecimal bdNumero, boolean bMiles) {
		return bigDecimalToString(bdNumero, bMiles, Math.max(bdNumero.scale(), 0));
	}

	/**
	 * Convierte un BigDecimal en cadena con un número fijo de decimales, redondeando la mitad hacia
	 * arriba.
	 * @param bdNumero El número.
	 * @param bMiles Si se separan los miles con '.'.
	 * @param iDecimales El número de decimales.
	 * @return El número formateado, p.e. "25,00".
	 */
	public static String bigDecimalToString(BigDecimal bdNumero, boolean bMiles, int iDecimales) {
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		simbolos.setMinusSign('-');
		DecimalFormat formato = new DecimalFormat("#,##0", simbolos);
		formato.setGroupingUsed(bMiles);
		formato.setMinimumFractionDigits(iDecimales);
		formato.setMaximumFractionDigits(iDecimales);
		formato.setRoundingMode(RoundingMode.HALF_UP);
		return formato.format(bdNumero);
	}

	/**
	 * Convierte una cadena en int.
	 * @param sNumero La cadena.
	 * @return El número, o 0 si la cadena no es un número.
	 */
	public static int StringToint(String sNumero) {
		try {
			return Integer.parseInt(sNumero.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Convierte una cadena en long.
	 * @param sNumero La cadena.
	 * @return El número, o 0 si la cadena no es un número.
	 */
	public static long StringTolong(String sNumero) {
		try {
			return Long.parseLong(sNumero.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Convierte una cadena en double.
	 * @param sNumero La cadena.
	 * @return El número, o 0 si la cadena no es un número.
	 */
	public static double StringTodouble(String sNumero) {
		try {
			return Double.parseDouble(sNumero.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Convierte una cadena en boolean.
	 * @param sValor La cadena.
	 * @return <code>true</code> sólo para "true" (sin distinguir mayúsculas).
	 */
	public static boolean StringToboolean(String sValor) {
		return sValor != null && Boolean.parseBoolean(sValor.trim());
	}

	/**
	 * Lee un fichero entero en memoria.
	 * @param fFichero El fichero.
	 * @return Su contenido.
	 * @throws IOException Si no se puede leer.
	 */
	public static byte[] FileToByteArray(File fFichero) throws IOException {
		return Files.readAllBytes(fFichero.toPath());
	}
}
