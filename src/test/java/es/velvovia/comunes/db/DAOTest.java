/*
 * Exercises the database layer against the shared test data. The DAOGenerico subclass exposes its
 * inherited GestionDB. Sessions open by JNDI DataSource name or by direct connection string,
 * optionally wrapped by log4jdbc. The tests also cover the messages for failed updates, commit and
 * rollback seen from a second session, and typed parameters in prepared statements.
 * BaseDatosPrueba.preparar seeds the data only once, so each test must leave the tables as it
 * found them.
 */
package es.velvovia.comunes.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.peltator.comunes.db.DAOBase;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;

import net.sf.log4jdbc.ConnectionSpy;

import org.junit.Before;
import org.junit.Test;

public class DAOTest {

	/** DAO de una aplicación, que trabaja con el GestionDB que hereda. */
	static class DAOAplicacion extends DAOGenerico {
		/**
		 * The flag decides whether the connection comes wrapped in log4jdbc's ConnectionSpy.
		 */
		DAOAplicacion(String sDataSource, boolean bLog4jdbc) throws DBException {
			super(sDataSource, bLog4jdbc);
		}

		/**
		 * Opens the session from a connection string with a user and password instead of a
		 * DataSource.
		 */
		DAOAplicacion(String sCadena) throws DBException {
			super(sCadena, "usuario", "clave");
		}

		GestionDB gestion() {
			return gestionDB;
		}

		/**
		 * sTabla is pasted into the SQL, so callers can append a WHERE clause. The statement is
		 * closed after the single value is read.
		 */
		int cuenta(String sTabla) throws SQLException {
			ResultSet rs = gestionDB.ejecutaConsulta("SELECT COUNT(*) FROM " + sTabla);
			rs.next();
			int iCuenta = rs.getInt(1);
			gestionDB.cierraStatement();
			return iCuenta;
		}
	}

	@Before
	public void preparar() throws Exception {
		BaseDatosPrueba.preparar();
	}

	@Test
	public void sesionesPorDataSourceYPorCadena() throws Exception {
		try (DAOAplicacion dao = new DAOAplicacion(BaseDatosPrueba.DS_ORACLE, false)) {
			// BaseDatosPrueba inserts four provinces.
			assertEquals(4, dao.cuenta("est_provincias@comun"));
			assertFalse(dao.gestion().getConnection() instanceof ConnectionSpy);
		}
		// The generic DataSource is H2 over the same in-memory database, so it sees the same three
		// autonomies.
		try (DAOAplicacion dao = new DAOAplicacion(BaseDatosPrueba.DS_GENERICO, true)) {
			assertEquals(3, dao.cuenta("EST_AUTONOMIAS"));
			assertTrue(dao.gestion().getConnection() instanceof ConnectionSpy);
		}
		try (DAOAplicacion dao = new DAOAplicacion(BaseDatosPrueba.CADENA)) {
			assertEquals(3, dao.cuenta("EST_AUTONOMIAS"));
		}
		try (DAOracle dao = new DAOracle(BaseDatosPrueba.DS_ORACLE)) {
			assertTrue(dao.getNumConexion() != -1);
		}
		try (DAOBase base = new DAOBase(BaseDatosPrueba.CADENA, "usuario", "clave")) {
			assertEquals(3, base.obtenerAutonomias().size());
		}
	}

	@Test
	public void nombresQueNoSirven() {
		// A name not bound in JNDI and a DataSource that is not Oracle must both make the DAOBase
		// constructor fail.
		String[] aNombres = { "jdbc/noexiste", BaseDatosPrueba.DS_GENERICO };
		for (String sNombre : aNombres) {
			try {
				new DAOBase(sNombre, true);
				fail(sNombre);
			} catch (DBException e) {
			}
		}
		try {
			new DAOGenerico("jdbc/noexiste");
			fail();
		} catch (DBException e) {
		}
	}

	@Test
	public void commitYRollback() throws Exception {
		// Two sessions on one DataSource: otra only sees what dao has committed.
		try (DAOAplicacion dao = new DAOAplicacion(BaseDatosPrueba.DS_ORACLE, false);
				DAOAplicacion otra = new DAOAplicacion(BaseDatosPrueba.DS_ORACLE, false)) {
			dao.gestion().ejecutaUpdate("INSERT INTO est_autonomias@comun VALUES ('90', 'Pruebas')");
			// Still 3, because the insert of '90' has not been committed.
			assertEquals(3, otra.cuenta("EST_AUTONOMIAS"));
			dao.rollback();
			dao.gestion().ejecutaUpdate(new StringBuffer("INSERT INTO EST_AUTONOMIAS VALUES ('91', 'Pruebas')"));
			dao.commit();
			// 4 is the three seeded autonomies plus '91'; '90' was rolled back.
			assertEquals(4, otra.cuenta("EST_AUTONOMIAS"));
			assertEquals(0, otra.cuenta("EST_AUTONOMIAS WHERE ID = '90'"));
			// The cleanup returns one affected row and is committed, so other tests find the
			// original three again.
			assertEquals(1, dao.gestion().ejecutaUpdate("DELETE FROM EST_AUTONOMIAS WHERE ID = '91'"));
			dao.commit();
			// A commit after desconectar must not throw.
			dao.desconectar();
			dao.commit();
		}
	}

	@Test
	public void mensajesDeErrorAlActualizar() throws Exception {
		try (DAOAplicacion dao = new DAOAplicacion(BaseDatosPrueba.DS_ORACLE, false)) {
			// Each case pairs a failing statement with its message: a duplicate key, a reference
			// to an autonomy that does not exist, and a NOT NULL violation. The last one gets the
			// generic message with code 23502. The first two messages end in a space.
			String[][] aCasos = {
					{ "INSERT INTO EST_AUTONOMIAS VALUES ('01', 'Otra')", "El código del atributo que intenta introducir ya existe " },
					{ "INSERT INTO EST_PROVINCIAS VALUES ('99', 'Otra', '99')", "El código del atributo que intenta introducir no existe " },
					{ "INSERT INTO EST_PROVINCIAS (ID) VALUES ('98')", "Se ha producido un error al insertar, el código de error es 23502" } };
			for (String[] caso : aCasos) {
				try {
					dao.gestion().ejecutaUpdate(caso[0]);
					fail(caso[0]);
				} catch (SQLException e) {
					assertEquals(caso[1], e.getMessage());
				}
			}
		}
	}

	@Test
	public void sentenciasPreparadasConTipos() throws Exception {
		try (DAOAplicacion dao = new DAOAplicacion(BaseDatosPrueba.DS_ORACLE, true)) {
			GestionDB gestion = dao.gestion();
			Date dFecha = new Date(1584230400123L);
			PreparedStatements ps = new PreparedStatements();
			// There are eight placeholders, one for each PRUEBA column in table order.
			ps.append("INSERT INTO PRUEBA VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			// One value of each Java type: Integer, Date, Long, Double, Float, an InputStream for
			// the BLOB, and String, added in column order.
			for (Object o : new Object[] { 1, dFecha, 7, 9000000000L, 2.5d, 1.5f, new ByteArrayInputStream(new byte[] { 1, 2, 3 }), "texto" }) {
				ps.addParam(o);
			}
			assertFalse(gestion.ejecutaUpdate(ps.createPreparedStatement(gestion)));
			PreparedStatement pst = gestion.getPreparedStatement(new StringBuffer("SELECT * FROM PRUEBA WHERE ID = ? AND TEXTO = ?"));
			gestion.setParamsPreparedStatement(pst, Arrays.<Object>asList(1, "texto"));
			ResultSet rs = gestion.ejecutaConsulta(pst);
			assertTrue(rs.next());
			assertEquals(8, gestion.getColumnCount(rs));
			// The milliseconds survive, so the Date was bound with its time and not as a date
			// only.
			assertEquals(dFecha.getTime(), rs.getTimestamp("FECHA").getTime());
			assertEquals(7, rs.getInt("ENTERO"));
			assertEquals(9000000000L, rs.getLong("LARGO"));
			assertEquals(2.5d, rs.getDouble("DOBLE"), 0);
			assertEquals(1.5f, rs.getFloat("REAL_"), 0);
			assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, rs.getBytes("DATOS")));
			// The rollback stops the row with primary key 1 from staying for later runs.
			gestion.rollback();
			// This session sits outside try-with-resources, so it is closed explicitly.
			DAOBase base = new DAOBase(BaseDatosPrueba.DS_ORACLE);
			assertTrue(base.getConnection() != null);
			assertTrue(base.getPreparedStatement("SELECT 1 FROM DUAL").executeQuery().next());
			base.close();
		}
	}
}
