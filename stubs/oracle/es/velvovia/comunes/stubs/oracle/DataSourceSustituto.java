package es.velvovia.comunes.stubs.oracle;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

/**
 * STAND-IN: OracleDataSource que el servidor de aplicaciones publicaría en JNDI. Sus conexiones
 * van a la base de datos en memoria de OracleSustituto.
 */
public class DataSourceSustituto extends OracleDataSource {

	private static final long serialVersionUID = 1L;

	private final String sBaseDatos;

	public DataSourceSustituto(String sBaseDatos) throws SQLException {
		this.sBaseDatos = sBaseDatos;
	}

	public Connection getConnection() throws SQLException {
		return OracleSustituto.conectar(sBaseDatos);
	}

	public Connection getConnection(String sUsuario, String sClave) throws SQLException {
		return getConnection();
	}
}
