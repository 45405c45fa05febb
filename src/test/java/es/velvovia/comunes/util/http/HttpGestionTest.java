package es.velvovia.comunes.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class HttpGestionTest {

	@Test
	public void camposYFicherosDeUnFormulario() throws Exception {
		Hashtable hParametros = new HttpGestion().parametrosPagina(PeticionMultipart.crear(
				new String[][] { { "nif", "12345678Z" } }, "foto", "C:\\datos\\foto.v1.png", "contenido"));
		assertEquals("12345678Z", hParametros.get("nif"));
		Fichero fichero = (Fichero) hParametros.get("foto");
		assertEquals("C:/datos", fichero.getRuta());
		assertEquals("foto.v1", fichero.getNombre());
		assertEquals("png", fichero.getExtension());
		assertEquals("contenido", new String(fichero.getDatos()));
		Fichero sinRuta = (Fichero) new HttpGestion().parametrosPagina(PeticionMultipart.crear(new String[0][], "f", "leeme", "x")).get("f");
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
}
