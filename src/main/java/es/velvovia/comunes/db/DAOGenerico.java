package es.velvovia.comunes.db;

import org.apache.log4j.Logger;

/**
 * DAOGenerico. Clase gen&eacute;rica para acceder a la base de datos utilizando el driver de conexi&oacute;n
 * nativo de Oracle. No permite trabajar con las funciones propias de Oracle
 *
 */

public class DAOGenerico implements AutoCloseable {
   
	/**
	 * Uses getClass() so a subclass logs under its own class name rather than DAOGenerico.
	 */
	private  final Logger log = Logger.getLogger(getClass());
	
	/**
	 * Subclasses run their statements through this manager. Its connection has auto-commit off, so
	 * nothing is stored until commit() is called.
	 */
	protected GestionDB gestionDB = null;
	
	/**
	 * Constructor por defecto al que le debes pasar un nombre de un DataSource. Abre la conexión, pero no con el
	 * cliente incorporado Log4Jdbc. Las conexiones BD realizadas de este modo no necesitan indicar el usuario y su password y 
	 * el esquema de base de datos, ya que vienen indicados directamente en el DataSource
	 *  
	 * @param sNombreDataSource <code>String</code> con el nombre del DataSource al que conectarse
	 * @throws DBException <code>Exception</code> En caso de error al inicializar el DataSource de conexi&oacute;n
	 */
	public DAOGenerico(String sNombreDataSource) throws DBException{
		try {
			// The false flag selects the generic DataSource lookup without the log4jdbc wrapper.
			// Any failure, including a name that is not bound, surfaces as DBException, and the
			// cause is written only to the log.
			gestionDB = new GestionDB(sNombreDataSource, false);
			
			if (log.isDebugEnabled()){
				log.debug("Iniciando conexi\u00f3n " + gestionDB.toString());
			}
	        
		} catch (Exception e) {
			log.error("No se cerr\u00f3 la conexi\u00f3n", e);
			throw new DBException("La conexión no se abri\u00f3 correctamente.");
		}
	}
	
	/**
	 * Constructor por defecto al que le debes pasar un nombre DataSource y el booleano que indica, abre la conexión 
	 * con el cliente incorporado Log4Jdbc, facilitando el uso de las herramientas para la depuración de código (trace). 
	 * Las conexiones BD realizadas de este modo no necesitan indicar el usuario y su password y 
	 * el esquema de base de datos, ya que vienen indicados directamente en el DataSource
	 * 
	 * @param sNombreDataSource <code>String</code> con el nombre del DataSource al que conectarse
	 * @param bLog4jdbc <code>boolean</code> que especifica si se conecta con la clase de trazas log4jdbc
	 * @throws DBException <code>Exception</code> En caso de error al inicializar el DataSource de conexi&oacute;n
	 */
	public DAOGenerico(String sNombreDataSource, boolean bLog4jdbc) throws DBException{
		try {
			// With bLog4jdbc true the connection is wrapped in a log4jdbc ConnectionSpy, so
			// statements can be traced.
			gestionDB = new GestionDB(sNombreDataSource, bLog4jdbc);
			
			if (log.isDebugEnabled()){
				log.debug("Iniciando conexi\u00f3n " + gestionDB.toString());
			}
	        
		} catch (Exception e) {
			log.error("No se cerr\u00f3 la conexi\u00f3n", e);
			throw new DBException("La conexión no se abri\u00f3 correctamente.");
		}
	}	
		
	/**
	 * Constructor por defecto para el q se pasan los datos del servidor de base de datos para abrir la conexi&oacute;n
	 * directamente, sin necesidad de utilizar el cliente de conexi&oacute;n del servidor de aplicaciones
	 * 
	 * @param sCadenaCon <code>String</code> con la cadena de conexi&oacute;n de la base de datos
	 * @param sUsuario <code>String</code> con el nombre de usuario de conexi&oacute;n a la base de datos
	 * @param sPassword <code>String</code> con la clave de usuario de conexi&oacute;n a la base de datos
	 * @throws DBException <code>Exception</code> En caso de error al intentar la nueva conexi&oacute;n
	 */
	public DAOGenerico(String sCadenaCon, String sUsuario, String sPassword) throws DBException{
		
		try {
			// Opens a direct thin-driver connection without going through the application server's
			// DataSource.
			gestionDB = new GestionDB(sCadenaCon, sUsuario, sPassword);
			
			if (log.isDebugEnabled()){
				log.debug("Iniciando conexi\u00f3n " + gestionDB.toString());
			}
	        
		} catch (Exception e) {
			log.error("No se cerr\u00f3 la conexi\u00f3n", e);
			throw new DBException("La conexión no se abri\u00f3 correctamente.");
		}
	}

	
	/**
	 * Hace un COMMIT del trabajo realizado por la base de datos
	 * 
	 * @throws DBException <code>Exception</code> En caso de error al realizar la operaci&oacute;n
	 */
	public void commit() throws DBException {
		try{
			if (log.isDebugEnabled()){
				log.debug("haciendo COMMIT....");
			}
			
			// When the connection is null or already closed, GestionDB only logs a warning, so
			// this returns normally after desconectar().
			gestionDB.commit();
			
		}catch (Exception e){
			log.error("Error al hacer commit ", e);
			throw new DBException("Error al hacer commit.", e);
		}
	}
	
	/**
	 * Hace un ROLLBACK del trabajo realizado por la base de datos
	 * 
	 * @throws DBException <code>Exception</code> En caso de error al realizar la operaci&oacute;n
	 */
	public void rollback() throws DBException {
		try{
			if (log.isDebugEnabled()){
				log.debug("haciendo ROLLBACK....");
			}
			
			// As with commit, a closed connection is skipped with a warning rather than an error.
			gestionDB.rollback();
			
		}catch (Exception e){
			log.error("Error al hacer rollback ", e);
			throw new DBException("Error al hacer rollback.", e);
		}
	}
	
	/**
	 * Cierra el gestor de la base de datos
	 * 
	 * @throws DBException <code>Exception</code> En caso de error al realizar la operaci&oacute;n
	 */
	public void desconectar() throws DBException {
		try{
			if (log.isDebugEnabled()){
				log.debug("Cerrando la conexi\u00f3n " + gestionDB.toString());
			}
			
			// Closes only the connection. A second call after it is closed does nothing.
			gestionDB.cierraConexion();
			
		}catch (Exception e){
			log.error("Error al cerrar la conexi\u00f3n. ", e);
			throw new DBException("Error al cerrar la conexi\u00f3n.", e);
		}
	}
	
	@Override
	public void close(){
		try{
			// Lets the DAO be used in try-with-resources. It never commits, so pending work must
			// be committed before the block ends. Close errors are logged by desconectar() and
			// then dropped.
			desconectar();
			
		}catch (DBException e){}
	}
}
