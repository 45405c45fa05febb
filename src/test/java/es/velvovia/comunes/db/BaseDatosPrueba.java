package es.velvovia.comunes.db;

import es.velvovia.comunes.stubs.oracle.DataSourceSustituto;
import es.velvovia.comunes.stubs.oracle.DriverSustituto;
import es.velvovia.comunes.stubs.oracle.OracleSustituto;

import java.sql.Connection;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Prepara para las pruebas la base de datos del sustituto de Oracle: el esquema territorial que
 * trae la librería, unas filas, y los DataSource publicados en JNDI como lo haría el servidor.
 */
public class BaseDatosPrueba {

	/** DataSource de Oracle publicado en JNDI */
	public static final String DS_ORACLE = "jdbc/comun";

	/** DataSource genérico, que no es de Oracle */
	public static final String DS_GENERICO = "jdbc/generico";

	/** Cadena de conexión directa */
	public static final String CADENA = "comun";

	private static boolean bPreparada = false;

	public static synchronized void preparar() throws Exception {
		if (bPreparada) {
			return;
		}
		DriverSustituto.registrar();
		InitialContext contexto = new InitialContext();
		contexto.createSubcontext("jdbc");
		contexto.bind(DS_ORACLE, new DataSourceSustituto(CADENA));
		JdbcDataSource dsGenerico = new JdbcDataSource();
		dsGenerico.setURL("jdbc:h2:mem:" + CADENA);
		contexto.bind(DS_GENERICO, dsGenerico);
		try (Connection conn = OracleSustituto.conectar(CADENA); Statement st = conn.createStatement()) {
			st.execute("RUNSCRIPT FROM 'classpath:/sql/esquema_territorial.sql'");
			st.execute("INSERT INTO EST_AUTONOMIAS VALUES ('01', 'Andalucía'), ('03', 'Asturias'), ('13', 'Madrid')");
			st.execute("INSERT INTO EST_PROVINCIAS VALUES ('04', 'Almería', '01'), ('11', 'Cádiz', '01'), "
					+ "('33', 'Asturias', '03'), ('28', 'Madrid', '13')");
			st.execute("INSERT INTO EST_MUNICIPIOS VALUES ('079', '28', 'Madrid', DATE '1900-01-01', NULL), "
					+ "('005', '28', 'Alcalá de Henares', DATE '1900-01-01', DATE '2100-12-31')");
			st.execute("CREATE TABLE PRUEBA (ID NUMBER PRIMARY KEY, FECHA TIMESTAMP, ENTERO INTEGER, LARGO NUMBER(19), "
					+ "DOBLE DOUBLE PRECISION, REAL_ REAL, DATOS BLOB, TEXTO VARCHAR2(20))");
		}
		bPreparada = true;
	}
}
