package es.velvovia.comunes.db;

import org.apache.log4j.Logger;

/**
 * DAOracle. Clase gen&eacute;rica para acceder a la base de datos utilizando el driver de conexi&oacute;n
 * nativo de Oracle y la clase DataSource. Permite trabajar con las funciones propias de Oracle
 * 
 */
public class DAOracle implements AutoCloseable {
	
	/**
	 * Uses getClass() so subclasses log under their own name.
	 */
	private Logger log = Logger.getLogger(getClass());
	
	protected GestionDB gestionDB = null;
	
	/**
	 * Constructor por defecto al que le debes pasar un nombre de Cliente de Oracle. Abre la conexi&oacute;n, pero no con el
	 * cliente incorporado Log4Jdbc. Las conexiones BD realizadas de este modo no necesitan indicar el usuario y su password y 
	 * el esquema de base de datos, ya que vienen indicados directamente en el DataSource
	 * 
	 * @param sNombreDataSource <code>String</code> con el nombre del DataSource al que conectarse
	 * @throws DBException <code>Exception</code> En caso de error al inicializar el DataSource de conexi&oacute;n
	 */
	public DAOracle(String sNombreDataSource) throws DBException {
		
		try {
			// The third argument makes GestionDB look the name up as an OracleDataSource. A name
			// bound to any other DataSource type fails here with DBException.
			gestionDB = new GestionDB(sNombreDataSource, false, true);
			
		} catch (Exception e) {
			log.error("Error al iniciar la conexi\u00f3n de Oracle", e);
			throw new DBException("Error al iniciar la conexi\u00f3n de Oracle.");
		}
	}
	
	/**
	 * Constructor por defecto al que le debes pasar un nombre DataSource y el booleano que indica, abre la conexi&oacute;n 
	 * con el cliente incorporado Log4Jdbc, facilitando el uso de las herramientas para la depuraci&oacute;n de c&oacute;digo (trace). 
	 * Las conexiones BD realizadas de este modo no necesitan indicar el usuario y su password y 
	 * el esquema de base de datos, ya que vienen indicados directamente en el DataSource
	 * 
	 * @param sNombreDataSource <code>String</code> con el nombre del DataSource al que conectarse
	 * @param bLog4jdbc <code>boolean</code> que especifica si se conecta con la clase de trazas de log4jdbc
	 * @throws DBException <code>Exception</code> En caso de error al inicializar el DataSource de conexi&oacute;n
	 */
	public DAOracle(String sNombreDataSource, boolean bLog4jdbc) throws DBException {
		
		try {
			// Uses the same Oracle lookup, and wraps the connection with log4jdbc when bLog4jdbc
			// is true.
			gestionDB = new GestionDB(sNombreDataSource, bLog4jdbc, true);
			
		} catch (Exception e) {
			log.error("Error al iniciar la conexi\u00f3n de Oracle", e);
			throw new DBException("Error al iniciar la conexi\u00f3n de Oracle.");
		}
	}
	
	/**
	 * Constructor por defecto para el que se pasan los datos del servidor de base de datos para abrir la conexi&oacute;n
	 * directamente, sin necesidad de utilizar el cliente de conexi&oacute;n del servidor de aplicaciones
	 * 
	 * @param sCadenaCon <code>String</code> con la cadena de conexi&oacute;n de la base de datos
	 * @param sUsuario <code>String</code> con el nombre de usuario de conexi&oacute;n a la base de datos
	 * @param sPassword <code>String</code> con la clave de usuario de conexi&oacute;n a la base de datos
	 * @throws DBException <code>Exception</code> En caso de error al intentar la nueva conexi&oacute;n
	 */
	public DAOracle(String sCadenaCon, String sUsuario, String sPassword) throws DBException {
		
		try {
			// Direct thin-driver connection, built the same way as in the three-argument
			// DAOGenerico constructor.
			gestionDB = new GestionDB(sCadenaCon, sUsuario, sPassword);
			
		} catch (Exception e) {
			log.error("Error al iniciar la conexi\u00f3n de Oracle", e);
			throw new DBException("Error al iniciar la conexi\u00f3n de Oracle.");
		}
	}
	
	
	public void commit() throws DBException {
		
		try{
			// GestionDB only warns about a null or closed connection, so no exception follows in
			// that case.
			gestionDB.commit();
			
		}catch (Exception e){
			log.error("Error al hacer COMMIT", e);
			throw new DBException("Error al COMMIT commit.", e);
		}
	}
	
	public void rollback() throws DBException {
		
		try{
			gestionDB.rollback();
			
		}catch (Exception e){
			log.error("Error al hacer ROLLBACK", e);
			throw new DBException("Error al hacer ROLLBACK.", e);
		}
	}
	
	public void desconectar() throws DBException {
		
		try{
			// A second call does nothing once the connection is closed.
			gestionDB.cierraConexion();
			
		}catch (Exception e){
			log.error("Error al cerrar la conexi\u00f3n", e);
			throw new DBException("Error al cerrar la conexi\u00f3n.", e);
		}
	}
	
	@Override
	public void close(){
		
		try{
			// Never throws and never commits. Errors are logged in desconectar() and then dropped.
			desconectar();
			
		}catch (DBException e){}
	}
	
	public int getNumConexion() {
		
		// The number is the hash code of the GestionDB object, the same one shown in its log
		// lines. -1 means no manager is held.
		return (gestionDB != null) ? gestionDB.getNumeroConexion() : -1;
	}
}
