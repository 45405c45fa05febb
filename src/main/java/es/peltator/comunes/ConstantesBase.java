package es.peltator.comunes;

/**
 * Constantes comunes a las aplicaciones que usan esta librería.
 */
public class ConstantesBase {

	/** Nombre base del fichero de propiedades de la aplicación (aplicacion.properties en el classpath). */
	public static final String FICHERO_PROPIEDADES = "aplicacion";

	/** Parámetro de la petición con el que se pasa el mensaje a la página de error. */
	public static final String PARAMETRO_ERROR = "error";

	/** Clave con la que se guarda el usuario en el MDC de log4j. */
	public static final String USUARIO_SESSION = "usuario";

}
