package es.peltator.comunes.util;

import es.velvovia.comunes.excepcion.MinisterioException;
import es.velvovia.comunes.util.Cadenas;
import es.peltator.comunes.ConstantesBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class Util {

    private static Logger log = Logger.getLogger(Util.class);

    /**
     * Obtiene el valor de una de las propiedades del fichero properties de la
     * aplicación
     * 
     * @throws MinisterioException
     */
    public static String getPropiedad(final String sPropiedad) throws MinisterioException {
	// getString throws an unchecked MissingResourceException when the key is absent, so it is not
	// turned into MinisterioException.
	return getFicheroPropiedades().getString(sPropiedad);
    }

    /**
     * 
    * Método que devuelve el fichero de properties
    * 
     * @return Resource bundle
     * @throws MinisterioException
     */
    public static ResourceBundle getFicheroPropiedades() throws MinisterioException {
	ResourceBundle resource = null;
	try {
	    resource = ResourceBundle.getBundle(ConstantesBase.FICHERO_PROPIEDADES);
	    if (resource == null) {
		throw new MinisterioException("Fichero de propiedades (" + ConstantesBase.FICHERO_PROPIEDADES
			+ ") no encontrado");
	    }
	} catch (Exception exc) {
	    // Any failure loading the bundle is logged and rethrown as MinisterioException carrying
	    // only the original message.
	    log.error("Excepcion :" + exc.getLocalizedMessage(), exc);
	    throw new MinisterioException("ERROR al leer del fichero de propiedades: " + exc.getMessage());
	}

	return resource;
    }

    /**
     * 
    * Obtener la url de desconexión
    * 
     * @throws MinisterioException
     */
    public static String getUrlDesconexion() throws MinisterioException {
	String sUrl = getPropiedad("CAS_DESCONEXION");
	String sPara = getPropiedad("CAS_DESCONEXION_PARAM");
	// The parameter is appended only when it is non-empty, so "base" with "p=1" gives "base?p=1".
	if (!Cadenas.esVacioONulo(sPara)) {
	    sUrl = sUrl + "?" + sPara;
	}
	return sUrl;
    }

    /**
     * 
    * Método que muestra el nombre del servidor
    * 
     */
    public static String mostrarServidor() {
	try {
	    // Production gets an empty label, and any failure, including a missing ENTORNO, also gives
	    // an empty string.
	    String serv = getPropiedad("ENTORNO");
	    if ("PRODUCCION".equalsIgnoreCase(serv)) {
		return "";
	    }
	    return serv;
	} catch (Exception e) {
	    return "";
	}
    }

    /**
     * 
    * Método que devuelve la cadena de error para la página
    * 
     */
    public static String getRedirectError(final String sMensaje) {
	String sRedirect = "";
	try {
	    // The message is URL-encoded so that spaces, & or = in it cannot break the query string,
	    // so "a b&c" becomes "a+b%26c".
	    sRedirect = "error.jsp?" + ConstantesBase.PARAMETRO_ERROR + "="
		    + URLEncoder.encode(sMensaje, "UTF-8");
	} catch (UnsupportedEncodingException u) {
	    // UTF-8 is required on every Java platform, so this branch only satisfies the checked
	    // exception.
	    sRedirect = "error.jsp?" + ConstantesBase.PARAMETRO_ERROR + "=" + "No se ha podido codificar el mensaje.";
	}

	return sRedirect;
    }

}
