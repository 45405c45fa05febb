package es.velvovia.comunes.stubs.oracle;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * STAND-IN: driver JDBC para las URL "jdbc:oracle:thin:@cadena" que construye GestionDB.conectar.
 * La cadena de conexión es el nombre de la base de datos en memoria de OracleSustituto. Se
 * registra después del driver de Oracle, que no encuentra servidor, y DriverManager pasa a éste.
 */
public class DriverSustituto implements Driver {

	private static final String PREFIJO = "jdbc:oracle:thin:@";

	/** Registra el driver una sola vez. */
	public static synchronized void registrar() throws SQLException {
		for (Driver driver : java.util.Collections.list(DriverManager.getDrivers())) {
			if (driver instanceof DriverSustituto) {
				return;
			}
		}
		DriverManager.registerDriver(new DriverSustituto());
	}

	public Connection connect(String sUrl, Properties info) throws SQLException {
		return acceptsURL(sUrl) ? OracleSustituto.conectar(sUrl.substring(PREFIJO.length())) : null;
	}

	public boolean acceptsURL(String sUrl) {
		return sUrl != null && sUrl.startsWith(PREFIJO);
	}

	public DriverPropertyInfo[] getPropertyInfo(String sUrl, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
