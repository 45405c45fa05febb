/*
 * Checks NumeroLetras, which writes numbers as Spanish words. Input can be int, double, String or
 * BigDecimal. It also covers euro amounts with singular and plural forms, Roman numerals, and the
 * MinisterioException raised for non-numeric text and for values out of range. The cases fix the
 * irregular forms, such as "cien" against "ciento", "veintiún" before "mil" and "un millón"
 * against "millones".
 */
package es.peltator.comunes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import es.velvovia.comunes.excepcion.MinisterioException;

import java.math.BigDecimal;

import org.junit.Test;

public class NumeroLetrasTest {

	@Test
	public void unidadesDecenasYCentenas() throws Exception {
		assertEquals("cero", NumeroLetras.convertir(0));
		assertEquals("uno", NumeroLetras.convertir(1));
		assertEquals("quince", NumeroLetras.convertir("15"));
		assertEquals("dieciséis", NumeroLetras.convertir(16));
		assertEquals("veintiuno", NumeroLetras.convertir(21));
		assertEquals("veintidós", NumeroLetras.convertir(22));
		assertEquals("treinta y uno", NumeroLetras.convertir(31));
		// Exactly 100 is "cien"; any remainder switches it to "ciento", as 101 shows.
		assertEquals("cien", NumeroLetras.convertir(100));
		assertEquals("ciento uno", NumeroLetras.convertir(101));
		assertEquals("quinientos", NumeroLetras.convertir(500));
		assertEquals("setecientos noventa y nueve", NumeroLetras.convertir(799));
	}

	@Test
	public void milesYMillones() throws Exception {
		assertEquals("mil doscientos treinta y cuatro", NumeroLetras.convertir(1234));
		// Before "mil", "veintiuno" shortens to "veintiún".
		assertEquals("veintiún mil", NumeroLetras.convertir(21000));
		assertEquals("cien mil", NumeroLetras.convertir(100000));
		assertEquals("un millón", NumeroLetras.convertir(1000000));
		// The lower groups read "mil uno" and never "un mil".
		assertEquals("un millón mil uno", NumeroLetras.convertir(1001001));
		assertEquals("dos millones quinientos mil", NumeroLetras.convertir(new BigDecimal("2500000")));
		assertEquals("mil millones", NumeroLetras.convertir(1000000000d));
		// The decimals are read as a two-digit number, so .5 becomes "cincuenta" and .05 becomes
		// "cinco".
		assertEquals("doce con cincuenta", NumeroLetras.convertir(12.5));
		assertEquals("doce con cinco", NumeroLetras.convertir("12.05"));
	}

	@Test
	public void euros() throws Exception {
		assertEquals("un euro", NumeroLetras.convertirEuros(1));
		assertEquals("veintiún euros con cinco céntimos", NumeroLetras.convertirEuros("21.05"));
		// A single cent takes the singular "céntimo", and 31 shortens to "treinta y un" before the
		// noun.
		assertEquals("treinta y un euros con un céntimo", NumeroLetras.convertirEuros(new BigDecimal("31.01")));
		assertEquals("cero euros con cincuenta céntimos", NumeroLetras.convertirEuros(0.5));
		// Exact millions are joined to the currency with "de".
		assertEquals("dos millones de euros", NumeroLetras.convertirEuros(2000000));
		// Negative amounts get the prefix "menos".
		assertEquals("menos diez euros", NumeroLetras.convertirEuros(-10));
	}

	@Test
	public void romanos() throws Exception {
		assertEquals("MCMXCIV", NumeroLetras.convertirRomanos(1994));
		assertEquals("XLIX", NumeroLetras.convertirRomanos(49));
		try {
			// Zero has no Roman numeral and must throw.
			NumeroLetras.convertirRomanos(0);
			fail();
		} catch (MinisterioException e) {
		}
	}

	@Test(expected = MinisterioException.class)
	public void textoQueNoEsNumero() throws Exception {
		NumeroLetras.convertirEuros("doce");
	}

	@Test(expected = MinisterioException.class)
	public void numeroDemasiadoGrande() throws Exception {
		// One million millions is past the largest accepted value, while "mil millones" above is
		// still accepted.
		NumeroLetras.convertir(new BigDecimal("1000000000000"));
	}
}
