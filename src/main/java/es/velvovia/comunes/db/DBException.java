/*
 * Wraps database access failures in the MinisterioException hierarchy; each constructor passes its
 * message, cause, or both unchanged to the matching superclass constructor.
 */
package es.velvovia.comunes.db;

import es.velvovia.comunes.excepcion.MinisterioException;

/**
 * DBException. Excepción de acceso a la base de datos
 */
public class DBException extends MinisterioException {
	
	private static final long serialVersionUID = -7033321881891515896L;

	public DBException(){
		super();
	}
	
	public DBException(String mensaje) {
	
		super(mensaje);
	}

	public DBException(String mensaje, Throwable excepcion) {
		
		super(mensaje, excepcion);
	}
	
	public DBException(Throwable excepcion) {
		
		super(excepcion);
	}
}
