package es.velvovia.comunes.util;

import java.text.ParseException;
import java.util.Date;

/**
 * Utilidades para la comparación de fechas.
 */
public class Fecha {

	/**
	 * Indica si la primera fecha es anterior a la segunda.
	 * @param dFecha1 La primera fecha.
	 * @param dFecha2 La segunda fecha.
	 * @return <code>true</code> si dFecha1 es anterior a dFecha2.
	 * @throws ParseException Si alguna fecha falta.
	 */
	public static boolean menorQue(Date dFecha1, Date dFecha2) throws ParseException {
		return compara(dFecha1, dFecha2) < 0;
	}

	/**
	 * Indica si la primera fecha es posterior a la segunda.
	 * @param dFecha1 La primera fecha.
	 * @param dFecha2 La segunda fecha.
	 * @return <code>true</code> si dFecha1 es posterior a dFecha2.
	 * @throws ParseException Si alguna fecha falta.
	 */
	public static boolean mayorQue(Date dFecha1, Date dFecha2) throws ParseException {
		return compara(dFecha1, dFecha2) > 0;
	}

	private static int compara(Date dFecha1, Date dFecha2) throws ParseException {
		if (dFecha1 == null || dFecha2 == null) {
			throw new ParseException("Fecha no encontrada", 0);
		}
		return dFecha1.compareTo(dFecha2);
	}
}
