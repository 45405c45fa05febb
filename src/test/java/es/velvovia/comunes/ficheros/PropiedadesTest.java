/*
 * Checks that Propiedades reads a properties file from the classpath, given either one absolute
 * path or a folder and a name, and converts values to int, long, double, boolean and list. Missing
 * keys give null, 0 or false instead of failing. Text that is not a number reads as 0. A missing
 * file fails in the constructor with an IOException carrying a fixed message.
 */
package es.velvovia.comunes.ficheros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class PropiedadesTest {

	@Test
	public void valoresTipados() throws Exception {
		Propiedades propiedades = new Propiedades("/prueba.properties");
		assertEquals("42", propiedades.getPropiedad("entero"));
		assertEquals(42, propiedades.getPropiedadInt("entero"));
		assertEquals(2.5, propiedades.getPropiedadDouble("decimal"), 0);
		assertTrue(propiedades.getPropiedadBoolean("activo"));
		assertEquals(9000000000L, propiedades.getPropiedadLong("largo"));
		assertEquals(Arrays.asList("uno", "dos", "tres"), propiedades.getListaPropiedades("lista"));
	}

	@Test
	public void propiedadesQueFaltanONoSonNumero() throws Exception {
		Propiedades propiedades = new Propiedades("/", "prueba.properties");
		assertNull(propiedades.getPropiedad("falta"));
		assertEquals(0, propiedades.getPropiedadInt("falta"));
		// "lista" exists but holds a list, so this covers a value that is not a number rather than
		// a missing key.
		assertEquals(0, propiedades.getPropiedadLong("lista"));
		assertEquals(0, propiedades.getPropiedadDouble("falta"), 0);
		assertFalse(propiedades.getPropiedadBoolean("falta"));
		assertNull(propiedades.getListaPropiedades("falta"));
	}

	@Test
	public void ficheroQueNoExisteDaIOException() {
		try {
			new Propiedades("/", "no-existe.properties");
			fail("Se esperaba IOException");
		} catch (IOException exc) {
			assertEquals("No se ha encontrado el fichero de propiedades.", exc.getMessage());
		}
	}
}
