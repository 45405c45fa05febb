/*
 * Exercises the report helpers: date text from Fechas, number words and number formats from
 * ScripletComunes, and parameter handling in ScriptletInicial. Fechas throws MinisterioException
 * for bad input, while ScripletComunes wraps that exception in JRScriptletException. The dates
 * written in words depend on the default locale, so that test forces Spanish and restores the
 * previous locale in finally. The last test subclasses ScriptletInicial to check that parameters
 * added before beforeReport can be read inside it.
 */
package es.peltator.comunes.scriptlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import es.velvovia.comunes.excepcion.MinisterioException;

import java.math.BigDecimal;
import java.util.Locale;

import net.sf.jasperreports.engine.JRScriptletException;

import org.junit.Test;

public class ScriptletsTest {

	@Test
	public void fechas() throws Exception {
		// The default locale is JVM-wide, so it is saved here to be restored for the other tests.
		Locale lOriginal = Locale.getDefault();
		Locale.setDefault(new Locale("es", "ES"));
		try {
			// Day-first input with slashes and year-first input with dashes are both accepted.
			assertEquals("15 DE MARZO DE 2020", Fechas.fechaFormateada("15/03/2020"));
			assertEquals("1 DE ABRIL DE 2021", Fechas.fechaFormateada("2021-04-01"));
		} finally {
			Locale.setDefault(lOriginal);
		}
		assertEquals("15/03/2020", Fechas.fechaCortaFormateada("2020-03-15"));
		assertEquals("15/03/2020", Fechas.fechaCortaFormateada("15/03/2020"));
		// Empty input gives empty output instead of an exception.
		assertEquals("", Fechas.fechaCortaFormateada(""));
		assertEquals("20200315", Fechas.formateaFecha("15/03/2020", "dd/MM/yyyy", "yyyyMMdd"));
		assertEquals("2020", Fechas.formateaFecha(new java.util.Date(1584230400000L), "yyyy"));
	}

	@Test
	public void fechasVaciasOIncorrectas() {
		// Each pair is a method and its input: a dotted format, an impossible February day, a
		// blank, a bare year, and a null date. Every one must throw MinisterioException.
		String[][] aCasos = { { "fechaFormateada", "15.03.2020" }, { "fechaCortaFormateada", "31/02/2020" },
				{ "formateaFecha", " " }, { "formateaFecha", "2020" }, { "formateaNula", null } };
		for (String[] caso : aCasos) {
			try {
				if (caso[0].equals("fechaFormateada")) {
					Fechas.fechaFormateada(caso[1]);
				} else if (caso[0].equals("fechaCortaFormateada")) {
					Fechas.fechaCortaFormateada(caso[1]);
				} else if (caso[0].equals("formateaFecha")) {
					Fechas.formateaFecha(caso[1], "dd/MM/yyyy", "yyyy");
				} else {
					// The null case calls the Date overload, since caso[1] is null anyway.
					Fechas.formateaFecha(null, "yyyy");
				}
				fail(caso[0] + " " + caso[1]);
			} catch (MinisterioException e) {
			}
		}
	}

	@Test
	public void numeros() throws Exception {
		ScripletComunes scriptlet = new ScripletComunes();
		assertEquals("veintiún euros con cinco céntimos", scriptlet.getCadenaNumeroEuro("21.05"));
		assertEquals("un euro", scriptlet.getCadenaNumeroEuro(BigDecimal.ONE));
		assertEquals("doce con cincuenta", scriptlet.getCadenaNumero(12.5));
		assertEquals("XIV", scriptlet.getCadenaRomanos(14));
		// With true the number is grouped with a dot. The BigDecimal call keeps its two decimals
		// and has no grouping.
		assertEquals("1.234,5", scriptlet.formateaDecimal(1234.5, true));
		assertEquals("1234,50", scriptlet.formateaDecimal(new BigDecimal("1234.50")));
		assertNull(scriptlet.formateaDecimal((BigDecimal) null));
		// 1 out of 4 gives 25 with two decimals. A zero total gives 0,00 instead of a division
		// error.
		assertEquals("25,00", scriptlet.getPorcentajeFormateado(1, 4));
		assertEquals("0,00", scriptlet.getPorcentajeFormateado(1, 0));
		// A zero or null divisor gives a zero result.
		assertEquals(0, scriptlet.getPorcentaje(BigDecimal.ONE, BigDecimal.ZERO).signum());
		assertEquals(0, scriptlet.getPorcentaje(BigDecimal.ONE, null).signum());
		assertEquals(50, scriptlet.getPorcentaje(new BigDecimal(1), new BigDecimal(2)).intValue());
	}

	@Test
	public void numerosQueNoSeConvierten() {
		ScripletComunes scriptlet = new ScripletComunes();
		try {
			scriptlet.getCadenaNumero("doce");
			fail();
		} catch (JRScriptletException e) {
			// The conversion error is wrapped, and the MinisterioException is kept as the cause.
			assertEquals(MinisterioException.class, e.getCause().getClass());
		}
		try {
			// 4000 must be rejected by the Roman numeral conversion.
			scriptlet.getCadenaRomanos(4000);
			fail();
		} catch (JRScriptletException e) {
		}
	}

	@Test
	public void scriptletInicialDeUnInforme() throws Exception {
		// The anonymous subclass supplies both report hooks. beforeReport builds a new parameter
		// from the report name and an existing parameter.
		ScriptletInicial inicial = new ScriptletInicial() {
			public void beforeReport() throws MinisterioException {
				addParametroNuevo("TITULO", getNombreReport() + " " + getParametro("ANIO"));
			}

			public void afterReport() {
			}
		};
		inicial.setNombreReport("Listado");
		inicial.addParametro("ANIO", "2020");
		inicial.beforeReport();
		assertEquals("Listado 2020", inicial.getParametrosNuevos().get("TITULO"));
		assertEquals("2020", inicial.getParametersMap().get("ANIO"));
		// Once the map is set to null, getParametro returns null instead of throwing.
		inicial.setParametersMap(null);
		assertNull(inicial.getParametro("ANIO"));
	}
}
