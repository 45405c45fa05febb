package es.velvovia.comunes.util;

/**
 * Utilidades para el tratamiento de cadenas.
 */
public class Cadenas {

	/**
	 * Comprueba si una cadena es nula o está vacía (sin contar los espacios de los extremos).
	 * @param sCadena La cadena a comprobar.
	 * @return <code>true</code> si es nula o vacía.
	 */
	public static boolean esVacioONulo(String sCadena) {
		return sCadena == null || sCadena.trim().length() == 0;
	}

	/**
	 * Comprueba si un objeto es nulo o su texto está vacío.
	 * @param oValor El objeto a comprobar.
	 * @return <code>true</code> si es nulo o su texto está vacío.
	 */
	public static boolean esVacioONulo(Object oValor) {
		return oValor == null || esVacioONulo(oValor.toString());
	}

	/**
	 * Completa una cadena por la derecha con un carácter hasta la longitud indicada. Una cadena
	 * igual o más larga se devuelve sin cambios.
	 * @param sCadena La cadena a completar (nula se toma como vacía).
	 * @param cRelleno El carácter de relleno.
	 * @param iLongitud La longitud final.
	 * @return La cadena completada.
	 */
	public static String rpad(String sCadena, char cRelleno, int iLongitud) {
		StringBuilder sbCadena = new StringBuilder(sCadena == null ? "" : sCadena);
		while (sbCadena.length() < iLongitud) {
			sbCadena.append(cRelleno);
		}
		return sbCadena.toString();
	}
}
