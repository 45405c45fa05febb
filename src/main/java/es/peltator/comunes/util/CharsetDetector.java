package es.peltator.comunes.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * Tries each named charset in turn and returns the first whose decoder accepts the bytes read, or
 * null if none does.
 */
public class CharsetDetector {

    /**
     * 
    * Método que indica la codificación del fichero
    *
     */
    public static Charset getCharset(File fFichero, String... arrCharsets) {
	Charset charset = null;

	try (BufferedInputStream biFichero = new BufferedInputStream(new FileInputStream(fFichero))) {
	    charset = getCharset(biFichero, arrCharsets);

	} catch (IOException e) {
	    // A missing file gives null, the same result as no charset matching.
	    charset = null;
	}

	return charset;
    }

    /**
     * 
    * Método que indica la codificación del fichero
    *
     */
    public static Charset getCharset(BufferedInputStream biFichero, String... arrCharsets) {
	Charset charset = null;

	for (String charsetName : arrCharsets) {
	    // Charset.forName throws on an unknown or illegal name, and that exception is not caught
	    // here. An empty list returns null.
	    charset = detectCharset(biFichero, Charset.forName(charsetName));
	    if (charset != null) {
		break;
	    }
	}

	return charset;
    }

    /**
     * 
    * Método para identificar si el fichero es la misma codificación
    *
     */
    private static Charset detectCharset(BufferedInputStream biFichero, Charset charset) {
	try {
	    // The stream is marked here and reset below, so each charset reads the same bytes. The
	    // stream is left open for the caller.
	    biFichero.mark(Integer.MAX_VALUE);
	    CharsetDecoder decoder = charset.newDecoder();
	    decoder.reset();

	    // Input is read in 512-byte blocks, and all the bytes read are decoded at once, so a
	    // character split between two blocks still decodes.
	    byte[] buffer = new byte[512];
	    ByteArrayOutputStream baosLeidos = new ByteArrayOutputStream();
	    int iLeidos;
	    while ((iLeidos = biFichero.read(buffer)) != -1) {
		baosLeidos.write(buffer, 0, iLeidos);
	    }
	    boolean identified = baosLeidos.size() > 0 && identify(baosLeidos.toByteArray(), decoder);

	    biFichero.reset();

	    if (identified) {
		return charset;
	    } else {
		return null;
	    }
	} catch (Exception e) {
	    // Any read or decode failure counts as no match.
	    return null;
	}
    }

    /**
     * <p>
    * Método que indica si se puede decodificar el fichero con la codificación
    * seleccionada
    * </p>
    *
     */
    private static boolean identify(byte[] bytes, CharsetDecoder decoder) {
	try {
	    // A new decoder reports malformed or unmappable bytes by throwing
	    // CharacterCodingException.
	    decoder.decode(ByteBuffer.wrap(bytes));
	} catch (CharacterCodingException e) {
	    return false;
	}
	return true;
    }

}
