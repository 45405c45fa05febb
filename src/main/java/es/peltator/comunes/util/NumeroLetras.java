package es.peltator.comunes.util;

import es.velvovia.comunes.excepcion.MinisterioException;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Escribe números en letras, en minúsculas, y en números romanos.
 * <p>
 * La parte decimal se redondea a dos cifras: 12.5 es "doce con cincuenta".
 * </p>
 */
public class NumeroLetras {

	private static final String[] UNIDADES = { "cero", "uno", "dos", "tres", "cuatro", "cinco", "seis", "siete",
			"ocho", "nueve", "diez", "once", "doce", "trece", "catorce", "quince", "dieciséis", "diecisiete",
			"dieciocho", "diecinueve", "veinte", "veintiuno", "veintidós", "veintitrés", "veinticuatro",
			"veinticinco", "veintiséis", "veintisiete", "veintiocho", "veintinueve" };

	private static final String[] DECENAS = { "", "", "", "treinta", "cuarenta", "cincuenta", "sesenta", "setenta",
			"ochenta", "noventa" };

	private static final String[] CENTENAS = { "", "ciento", "doscientos", "trescientos", "cuatrocientos",
			"quinientos", "seiscientos", "setecientos", "ochocientos", "novecientos" };

	private static final int[] VALORES_ROMANOS = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };

	private static final String[] LETRAS_ROMANAS = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V",
			"IV", "I" };

	/** Límite (excluido) de la parte entera: un billón. */
	private static final long LIMITE = 1000000000000L;

	public static String convertir(String sNumero) throws MinisterioException {
		return convertir(aBigDecimal(sNumero));
	}

	public static String convertir(double dNumero) throws MinisterioException {
		return convertir(BigDecimal.valueOf(dNumero));
	}

	/**
	 * Escribe un número en letras: "mil doscientos treinta y cuatro", "doce con cincuenta".
	 * @param bdNumero El número.
	 * @return El número en letras.
	 * @throws MinisterioException Si el número falta o es demasiado grande.
	 */
	public static String convertir(BigDecimal bdNumero) throws MinisterioException {
		long[] alPartes = partes(bdNumero);
		String sCadena = signo(bdNumero) + entero(alPartes[0], false);
		if (alPartes[1] > 0) {
			sCadena += " con " + entero(alPartes[1], false);
		}
		return sCadena;
	}

	public static String convertirEuros(String sNumero) throws MinisterioException {
		return convertirEuros(aBigDecimal(sNumero));
	}

	public static String convertirEuros(double dNumero) throws MinisterioException {
		return convertirEuros(BigDecimal.valueOf(dNumero));
	}

	/**
	 * Escribe una cantidad en euros y céntimos: "un euro", "veintiún euros con cinco céntimos".
	 * @param bdNumero La cantidad.
	 * @return La cantidad en letras.
	 * @throws MinisterioException Si la cantidad falta o es demasiado grande.
	 */
	public static String convertirEuros(BigDecimal bdNumero) throws MinisterioException {
		long[] alPartes = partes(bdNumero);
		String sCadena = signo(bdNumero) + entero(alPartes[0], true);
		if (alPartes[0] == 1) {
			sCadena += " euro";
		} else if (alPartes[0] % 1000000 == 0 && alPartes[0] > 0) {
			sCadena += " de euros";
		} else {
			sCadena += " euros";
		}
		if (alPartes[1] > 0) {
			sCadena += " con " + entero(alPartes[1], true) + (alPartes[1] == 1 ? " céntimo" : " céntimos");
		}
		return sCadena;
	}

	/**
	 * Escribe un número en números romanos.
	 * @param iNumero El número, de 1 a 3999.
	 * @return El número en romanos, p.e. "MCMXCIV".
	 * @throws MinisterioException Si el número está fuera de rango.
	 */
	public static String convertirRomanos(int iNumero) throws MinisterioException {
		if (iNumero < 1 || iNumero > 3999) {
			throw new MinisterioException("El número " + iNumero + " no se puede escribir en romanos");
		}
		StringBuilder sbRomano = new StringBuilder();
		for (int i = 0; i < VALORES_ROMANOS.length; i++) {
			while (iNumero >= VALORES_ROMANOS[i]) {
				sbRomano.append(LETRAS_ROMANAS[i]);
				iNumero -= VALORES_ROMANOS[i];
			}
		}
		return sbRomano.toString();
	}

	private static BigDecimal aBigDecimal(String sNumero) throws MinisterioException {
		try {
			return new BigDecimal(sNumero.trim());
		} catch (RuntimeException e) {
			throw new MinisterioException("'" + sNumero + "' no es un número");
		}
	}

	/**
	 * Separa la parte entera y los dos decimales del valor absoluto.
	 */
	private static long[] partes(BigDecimal bdNumero) throws MinisterioException {
		if (bdNumero == null) {
			throw new MinisterioException("Número no encontrado");
		}
		BigDecimal bdAbs = bdNumero.abs().setScale(2, RoundingMode.HALF_UP);
		if (bdAbs.compareTo(BigDecimal.valueOf(LIMITE)) >= 0) {
			throw new MinisterioException("El número " + bdNumero + " es demasiado grande");
		}
		long lEntero = bdAbs.longValue();
		return new long[] { lEntero, bdAbs.subtract(BigDecimal.valueOf(lEntero)).movePointRight(2).longValue() };
	}

	private static String signo(BigDecimal bdNumero) {
		return bdNumero.signum() < 0 ? "menos " : "";
	}

	/**
	 * Un número entero menor que un billón. Con bApocope el uno final se escribe "un" (un euro,
	 * veintiún céntimos).
	 */
	private static String entero(long lNumero, boolean bApocope) {
		if (lNumero == 0) {
			return UNIDADES[0];
		}
		long lMillones = lNumero / 1000000;
		long lResto = lNumero % 1000000;
		String sCadena = "";
		if (lMillones == 1) {
			sCadena = "un millón";
		} else if (lMillones > 1) {
			sCadena = miles((int) lMillones, true) + " millones";
		}
		if (lResto > 0) {
			sCadena += (sCadena.length() > 0 ? " " : "") + miles((int) lResto, bApocope);
		}
		return sCadena;
	}

	/** De 1 a 999.999. */
	private static String miles(int iNumero, boolean bApocope) {
		int iMiles = iNumero / 1000;
		int iResto = iNumero % 1000;
		String sCadena = "";
		if (iMiles == 1) {
			sCadena = "mil";
		} else if (iMiles > 1) {
			sCadena = centenas(iMiles, true) + " mil";
		}
		if (iResto > 0) {
			sCadena += (sCadena.length() > 0 ? " " : "") + centenas(iResto, bApocope);
		}
		return sCadena;
	}

	/** De 1 a 999. */
	private static String centenas(int iNumero, boolean bApocope) {
		if (iNumero == 100) {
			return "cien";
		}
		int iDecenas = iNumero % 100;
		String sCadena = CENTENAS[iNumero / 100];
		if (iDecenas > 0) {
			sCadena += (sCadena.length() > 0 ? " " : "") + decenas(iDecenas, bApocope);
		}
		return sCadena;
	}

	/** De 1 a 99. */
	private static String decenas(int iNumero, boolean bApocope) {
		int iUnidad = iNumero % 10;
		if (iNumero < 30) {
			if (bApocope && iNumero == 1) {
				return "un";
			}
			if (bApocope && iNumero == 21) {
				return "veintiún";
			}
			return UNIDADES[iNumero];
		}
		String sCadena = DECENAS[iNumero / 10];
		if (iUnidad > 0) {
			sCadena += " y " + (bApocope && iUnidad == 1 ? "un" : UNIDADES[iUnidad]);
		}
		return sCadena;
	}
}
