/*
 * Covers the application properties read through Util and the charset guess made by
 * CharsetDetector. The detector gets the candidate encodings in order and returns a matching
 * Charset, or null when none fits or the file is missing. The expected results show that a
 * candidate is rejected when any byte of the content fails to decode under it. The test files go
 * in a TemporaryFolder, which removes them afterwards.
 */
package es.peltator.comunes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.MissingResourceException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void propiedadesDeLaAplicacion() throws Exception {
		assertEquals("https://sso.ejemplo.local/logout?service=app", Util.getUrlDesconexion());
		assertEquals("DESARROLLO", Util.mostrarServidor());
		// The message is URL-encoded: the space becomes + and & becomes %26.
		assertEquals("error.jsp?error=a+b%26c", Util.getRedirectError("a b&c"));
	}

	@Test(expected = MissingResourceException.class)
	public void propiedadQueNoExiste() throws Exception {
		// An unknown key raises MissingResourceException instead of returning null.
		Util.getPropiedad("NO_EXISTE");
	}

	@Test
	public void juegoDeCaracteresDeUnFichero() throws Exception {
		String sTexto = "Año de la niña\n";
		File fLatino = carpeta.newFile("latino.txt");
		Files.write(fLatino.toPath(), sTexto.getBytes(StandardCharsets.ISO_8859_1));
		File fUtf8 = carpeta.newFile("utf8.txt");
		Files.write(fUtf8.toPath(), sTexto.getBytes(StandardCharsets.UTF_8));
		// The Latin-1 bytes are not valid UTF-8, so the second candidate is returned.
		assertEquals(StandardCharsets.ISO_8859_1, CharsetDetector.getCharset(fLatino, "UTF-8", "ISO-8859-1"));
		assertEquals(StandardCharsets.UTF_8, CharsetDetector.getCharset(fUtf8, "UTF-8", "ISO-8859-1"));
		// With UTF-8 as the only candidate, the Latin-1 file matches nothing.
		assertNull(CharsetDetector.getCharset(fLatino, "UTF-8"));
		// A missing file also gives null, not an exception.
		assertNull(CharsetDetector.getCharset(new File(carpeta.getRoot(), "no.txt"), "UTF-8"));
		Files.delete(fLatino.toPath());
	}

	/** Se decide por todos los bytes, no por el primer bloque de 512 que se lee. */
	@Test
	public void juegoDeCaracteresMasAllaDelPrimerBloque() throws Exception {
		File fLargo = carpeta.newFile("largo.txt");
		// The single non-ASCII byte sits at offset 600, past the first 512-byte block.
		Files.write(fLargo.toPath(), ("a".repeat(600) + "ñ").getBytes(StandardCharsets.ISO_8859_1));
		assertEquals(StandardCharsets.ISO_8859_1, CharsetDetector.getCharset(fLargo, "UTF-8", "ISO-8859-1"));
		// La "ñ" en UTF-8 queda partida entre el primer bloque y el segundo.
		Files.write(fLargo.toPath(), ("a".repeat(511) + "ñ" + "b".repeat(100)).getBytes(StandardCharsets.UTF_8));
		// 511 ASCII bytes put the first byte of the two-byte UTF-8 ñ at offset 511, the last byte
		// of the first block. It must still be read as valid UTF-8.
		assertEquals(StandardCharsets.UTF_8, CharsetDetector.getCharset(fLargo, "UTF-8", "ISO-8859-1"));
	}

	@Test
	public void juegoDeCaracteresDeUnFlujo() throws Exception {
		byte[] abDatos = "Año".getBytes(StandardCharsets.ISO_8859_1);
		BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(abDatos));
		assertEquals(StandardCharsets.ISO_8859_1, CharsetDetector.getCharset(bis, "UTF-8", "US-ASCII", "ISO-8859-1"));
		// Detection leaves the stream at its start, so every byte is still available to the
		// caller.
		assertEquals(abDatos.length, bis.available());
	}
}
