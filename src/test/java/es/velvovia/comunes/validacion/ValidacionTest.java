/*
 * Spot checks of the DNI and Tipos validators with known good and bad inputs. They cover identity
 * numbers and their control characters, field formats, calendar dates, ages counted back from
 * today and 20-digit bank account codes.
 */
package es.velvovia.comunes.validacion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class ValidacionTest {

	@Test
	public void documentosDeIdentidad() {
		// 12345678 mod 23 = 14, which is Z in the standard letter table; lower case is accepted as
		// well.
		assertTrue(DNI.esDNIValido("12345678Z"));
		assertTrue(DNI.esDNIValido("12345678z"));
		assertFalse(DNI.esDNIValido("12345678A"));
		assertFalse(DNI.esDNIValido("1234567Z"));
		assertFalse(DNI.esDNIValido(""));
		assertTrue(DNI.esCIFValido("B12345674"));
		assertTrue(DNI.esCIFValido("B1234567D"));
		assertTrue(DNI.validaNifTC("E1234567D"));
		assertFalse(DNI.validaNifTC("B1234567D"));
	}

	@Test
	public void letrasDeNIE() {
		// The prefixes X, Y and Z stand for 0, 1 and 2, so X1234567 gives 1234567 mod 23 = 19,
		// letter L.
		assertTrue(DNI.esDNIValido("X1234567L"));
		assertTrue(DNI.esDNIValido("Y1234567X"));
		assertTrue(DNI.esDNIValido("Z1234567R"));
		assertFalse(DNI.esDNIValido("Z1234567L"));
		assertFalse(DNI.esDNIValido("X123456AL"));
	}

	@Test
	public void controlDelCIF() {
		assertFalse(DNI.esCIFValido("B12345675"));
		assertFalse(DNI.esCIFValido("B1234567E"));
		// For A1000004, the odd-place digits 1,0,0,4 doubled sum to 10 and the even places add 0.
		// That gives control 0, written as the digit 0 or the letter J.
		assertTrue(DNI.esCIFValido("A10000040"));
		assertTrue(DNI.esCIFValido("A1000004J"));
		assertFalse(DNI.esCIFValido("A1000004A"));
		assertFalse(DNI.esCIFValido("I12345674"));
		assertFalse(DNI.esCIFValido("B1234X674"));
		assertFalse(DNI.esCIFValido(null));
	}

	@Test
	public void tiposDeCampo() {
		assertTrue(Tipos.esAlfabetico("Peña Ruíz, José"));
		assertFalse(Tipos.esAlfabetico("Calle 5"));
		assertTrue(Tipos.esAlfabetico("Calle 5", "0123456789"));
		assertTrue(Tipos.esCorreoValido("nombre.apellido@ministerio.gob.es"));
		assertFalse(Tipos.esCorreoValido("nombre@"));
		assertTrue(Tipos.esWebValida("http://www.ministerio.com"));
		assertFalse(Tipos.esWebValida(null));
		assertTrue(Tipos.esNumerico("0123"));
		assertFalse(Tipos.esNumerico("12,5"));
		assertTrue(Tipos.esNumerico("12,5", ','));
		assertTrue(Tipos.validarFecha("29/02/2024", "dd/MM/yyyy"));
		// 2023 is not a leap year, so 29 February is rejected.
		assertFalse(Tipos.validarFecha("29/02/2023", "dd/MM/yyyy"));
		assertFalse(Tipos.validarFecha("", "dd/MM/yyyy"));
		assertTrue(Tipos.esUnaFecha(29, 2, 2000));
		// 1900 is divisible by 100 but not by 400, so it is not a leap year; 2000 is.
		assertFalse(Tipos.esUnaFecha(29, 2, 1900));
		assertFalse(Tipos.esUnaFecha(31, 4, 2020));
		assertTrue(Tipos.esCaracteresLatinos("Año"));
		assertFalse(Tipos.esCaracteresEncoding("Año", "US-ASCII"));
		assertTrue(Tipos.esCodigoPostal("28001"));
		assertFalse(Tipos.esCodigoPostal("2800"));
	}

	@Test
	public void edades() {
		assertTrue(Tipos.esMayorEdad(haceAnios(19)));
		assertFalse(Tipos.esMayorEdad(haceAnios(17)));
		assertTrue(Tipos.esJubilado(haceAnios(66), 0));
		assertFalse(Tipos.esJubilado(haceAnios(66), 67));
	}

	@Test
	public void cuentaBancaria() {
		// Both control digits here are 00. Changing the ninth or tenth digit to 1 must fail, as
		// must 19 or 21 digits or an IBAN prefix.
		assertTrue(Tipos.isCuentaBancaria("20770024003102575766"));
		assertFalse(Tipos.isCuentaBancaria("20770024013102575766"));
		assertFalse(Tipos.isCuentaBancaria("20770024103102575766"));
		assertFalse(Tipos.isCuentaBancaria("2077002400310257576"));
		assertFalse(Tipos.isCuentaBancaria("ES0020770024003102575766"));
		assertFalse(Tipos.isCuentaBancaria("207700240031025757661"));
	}

	/**
	 * Moves today's date back by whole years, so the age checks stay correct whenever the tests
	 * run.
	 */
	private static Date haceAnios(int iAnios) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -iAnios);
		return cal.getTime();
	}
}
