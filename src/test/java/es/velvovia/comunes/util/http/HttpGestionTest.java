/*
 * Sends multipart requests built by PeticionMultipart to HttpGestion.parametrosPagina and checks
 * the Hashtable it returns. Text fields come back as strings. File fields come back as Fichero
 * objects with the path, name, extension and bytes split apart. Empty uploads, requests that are
 * not multipart and uploads big enough to use a temporary file are covered too.
 */
package es.velvovia.comunes.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class HttpGestionTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void camposYFicherosDeUnFormulario() throws Exception {
		Hashtable hParametros = new HttpGestion().parametrosPagina(PeticionMultipart.crear(
				new String[][] { { "nif", "12345678Z" } }, "foto", "C:\\datos\\foto.v1.png", "contenido"));
		assertEquals("12345678Z", hParametros.get("nif"));
		Fichero fichero = (Fichero) hParametros.get("foto");
		// Backslashes in the name the browser sends become forward slashes, and the name splits at
		// the last dot: "foto.v1.png" gives "foto.v1" and "png".
		assertEquals("C:/datos", fichero.getRuta());
		assertEquals("foto.v1", fichero.getNombre());
		assertEquals("png", fichero.getExtension());
		assertEquals("contenido", new String(fichero.getDatos()));
		Fichero sinRuta = (Fichero) new HttpGestion().parametrosPagina(PeticionMultipart.crear(new String[0][], "f", "leeme", "x")).get("f");
		// With no folder and no dot, toString is just the name.
		assertEquals("leeme", sinRuta.toString());
	}

	@Test
	public void ficheroVacioYPeticionQueNoEsMultipart() throws Exception {
		Fichero fichero = (Fichero) new HttpGestion().parametrosPagina(PeticionMultipart.crear(new String[0][], "foto", "", "")).get("foto");
		assertTrue(fichero.esVacio());
		try {
			new HttpGestion().parametrosPagina(new MockHttpServletRequest("POST", "/"));
			fail();
		} catch (Exception e) {
			assertEquals("La petición no es multipart", e.getMessage());
		}
	}

	/** Un fichero mayor que el umbral en memoria pasa por un temporal, que no queda en disco. */
	@Test
	public void ficheroGrandeSinTemporales() throws Exception {
		String sTemporales = System.getProperty("java.io.tmpdir");
		// Points java.io.tmpdir at the rule's folder so any temporary file would show up there;
		// the finally block restores it for later tests.
		System.setProperty("java.io.tmpdir", carpeta.getRoot().getPath());
		try {
			String sContenido = "x".repeat(20000);
			Fichero fichero = (Fichero) new HttpGestion().parametrosPagina(PeticionMultipart.crear(new String[0][], "f", "grande.txt", sContenido)).get("f");
			assertEquals(sContenido, new String(fichero.getDatos()));
		} finally {
			System.setProperty("java.io.tmpdir", sTemporales);
		}
		// The redirected folder must be empty once parsing has finished.
		assertEquals(0, carpeta.getRoot().list().length);
	}
}
