/*
 * Checks the database helpers of DBScriptlet against the test database that BaseDatosPrueba
 * prepares. One connection is opened through DAOBase and used for lookups, counts and function
 * calls. Each failure case must surface as JRScriptletException. The order at the end matters:
 * desconectar closes the connection before the last call, so that call finds it closed and must
 * report this with its fixed message.
 */
package es.peltator.comunes.scriptlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import es.peltator.comunes.db.DAOBase;
import es.velvovia.comunes.db.BaseDatosPrueba;

import java.math.BigDecimal;
import java.sql.Connection;

import net.sf.jasperreports.engine.JRScriptletException;

import org.junit.Test;

public class DBScriptletTest {

	@Test
	public void datosDeLaBaseDeDatos() throws Exception {
		BaseDatosPrueba.preparar();
		DBScriptlet scriptlet = new DBScriptlet();
		try (DAOBase dao = new DAOBase(BaseDatosPrueba.DS_ORACLE)) {
			Connection conn = dao.getConnection();
			// The table name carries a link suffix here but not in the next query, and both read
			// the same seeded provinces.
			assertEquals("Cádiz", scriptlet.getDescripcionParametro(conn, "SELECT DESCRIPCION FROM est_provincias@comun WHERE ID = ?", "11"));
			assertEquals("Almería", scriptlet.getDescripcionParametros(conn,
					"SELECT DESCRIPCION FROM EST_PROVINCIAS WHERE AUTONOMIA_ID = ? AND LENGTH(ID) = ? AND ID < ?", "01", 2, new BigDecimal(10)));
			// COUNT comes back as BigDecimal, and two provinces, '04' and '11', belong to autonomy
			// '01'.
			assertEquals(new BigDecimal(2), scriptlet.getCantidad(conn, "SELECT COUNT(*) FROM EST_PROVINCIAS WHERE AUTONOMIA_ID = ?", "01"));
			// In the JDBC escape form the first placeholder is the return value, and its Java type
			// is the third argument.
			assertEquals("MADRID", scriptlet.ejecutaFuncion(conn, "? = call UPPER(?)", String.class, "Madrid"));
			assertEquals(6, scriptlet.ejecutaFuncion(conn, "? = call LENGTH(?)", Integer.class, "Madrid"));
			// compareTo is used because BigDecimal.equals also compares scale.
			assertEquals(0, new BigDecimal("2.5").compareTo((BigDecimal) scriptlet.ejecutaFuncion(conn, "? = call ABS(?)", BigDecimal.class, new BigDecimal("-2.5"))));
			// Each name selects one case: no row found, a Long parameter, a Double return type,
			// and a function that does not exist. Reaching fail means that case raised no
			// JRScriptletException.
			String[] aErrores = { "descripcion", "parametro", "retorno", "funcion" };
			for (String sCaso : aErrores) {
				try {
					if (sCaso.equals("descripcion")) {
						scriptlet.getDescripcionParametro(conn, "SELECT DESCRIPCION FROM EST_PROVINCIAS WHERE ID = ?", "99");
					} else if (sCaso.equals("parametro")) {
						scriptlet.getCantidad(conn, "SELECT COUNT(*) FROM EST_PROVINCIAS WHERE ID = ?", 1L);
					} else if (sCaso.equals("retorno")) {
						scriptlet.ejecutaFuncion(conn, "? = call ABS(?)", Double.class, 1);
					} else {
						scriptlet.ejecutaFuncion(conn, "? = call NO_EXISTE(?)", String.class, "x");
					}
					fail(sCaso);
				} catch (JRScriptletException e) {
				}
			}
			// conn is still referenced after this but closed, which the next call has to detect.
			dao.desconectar();
			try {
				scriptlet.getDescripcionParametro(conn, "SELECT 1 FROM DUAL WHERE 1 = ?", "1");
				fail();
			} catch (JRScriptletException e) {
				assertEquals("Conexión a la BD no encontrada o cerrada", e.getMessage());
			}
		}
	}
}
