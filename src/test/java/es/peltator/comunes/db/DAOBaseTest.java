/*
 * Runs DAOBase against BaseDatosPrueba's test data, which is prepared before each test, and closes
 * the DAO after each one. The tests cover territorial catalogue lookups, the combined list of
 * autonomies and provinces, unknown codes, and the COUNT helpers. A query with no rows and invalid
 * SQL both end in MinisterioException.
 */
package es.peltator.comunes.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.peltator.comunes.beans.Autonomia;
import es.peltator.comunes.beans.Municipio;
import es.peltator.comunes.beans.Provincia;
import es.velvovia.comunes.db.BaseDatosPrueba;
import es.velvovia.comunes.excepcion.MinisterioException;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DAOBaseTest {

	/**
	 * A new instance for each test, closed in cerrar.
	 */
	private DAOBase dao;

	@Before
	public void abrir() throws Exception {
		BaseDatosPrueba.preparar();
		dao = new DAOBase(BaseDatosPrueba.DS_ORACLE);
	}

	@After
	public void cerrar() {
		dao.close();
	}

	/** Cada elemento como "A01" o "P04" según sea autonomía o provincia. */
	private static List<String> codigos(List<Object> lista) {
		List<String> lCodigos = new ArrayList<String>();
		for (Object o : lista) {
			// Anything that is not an Autonomia is cast to Provincia, so the list may hold only
			// those two types. For example, autonomy 01 becomes "A01".
			lCodigos.add(o instanceof Autonomia ? "A" + ((Autonomia) o).getId() : "P" + ((Provincia) o).getId());
		}
		return lCodigos;
	}

	@Test
	public void autonomiasYProvinciasDeUnUsuario() throws Exception {
		List<Object> lTodas = dao.obtenerAutonomiaProvincias(true, "13", "28");
		// The expected order lists each autonomy followed by its own provinces: A01 with P04 and
		// P11, then A03 and A13.
		assertEquals("[A01, P04, P11, A03, A13]", codigos(lTodas).toString());
		assertEquals("Andalucía", ((Autonomia) lTodas.get(0)).getDescripcion());
		assertEquals("Almería", ((Provincia) lTodas.get(1)).getDescripcion());
		// With false, the second argument limits the result to one autonomy. A null or empty third
		// argument keeps that autonomy and all its provinces, while "11" returns only province 11.
		assertEquals("[A01, P04, P11]", codigos(dao.obtenerAutonomiaProvincias(false, "01", null)).toString());
		assertEquals("[A03]", codigos(dao.obtenerAutonomiaProvincias(false, "03", "")).toString());
		assertEquals("[P11]", codigos(dao.obtenerAutonomiaProvincias(false, "01", "11")).toString());
		// With null filters, all five entries are returned.
		assertEquals(5, dao.obtenerAutonomiaProvincias(false, null, null).size());
	}

	@Test
	public void catalogoTerritorial() throws Exception {
		List<Autonomia> lAutonomias = dao.obtenerAutonomias();
		assertEquals(3, lAutonomias.size());
		assertEquals("Andalucía", lAutonomias.get(0).getDescripcion());
		assertEquals("Asturias", dao.obtenerAutonomia("03").getDescripcion());
		List<Provincia> lProvincias = dao.obtenerProvincias();
		assertEquals("Almería", lProvincias.get(0).getDescripcion());
		assertEquals(4, lProvincias.size());
		List<Provincia> lAndalucia = dao.obtenerProvinciasAutonomia("01");
		assertEquals(2, lAndalucia.size());
		assertEquals("11", lAndalucia.get(1).getId());
		// An empty autonomy code returns all four provinces rather than none.
		assertEquals(4, dao.obtenerProvinciasAutonomia("").size());
		assertEquals("Cádiz", dao.obtenerProvincia("11").getDescripcion());
		List<Municipio> lMunicipios = dao.obtenerMunicipios("28");
		assertEquals("Alcalá de Henares", lMunicipios.get(0).getDescripcion());
		assertTrue(lMunicipios.get(0).getBaja() != null && lMunicipios.get(0).getAlta() != null);
		// The second municipality of 28 has no baja date.
		assertNull(lMunicipios.get(1).getBaja());
		assertEquals("Madrid", dao.obtenerMunicipio("28", "079").getDescripcion());
	}

	@Test
	public void codigosQueNoExisten() throws Exception {
		// Unknown single codes return a bean whose id is null rather than a null bean. List
		// lookups return an empty list.
		assertNull(dao.obtenerAutonomia("99").getId());
		assertNull(dao.obtenerProvincia("99").getId());
		assertTrue(dao.obtenerProvinciasAutonomia("99").isEmpty());
		assertTrue(dao.obtenerMunicipios("99").isEmpty());
		assertNull(dao.obtenerMunicipio("28", "999").getId());
	}

	@Test
	public void conteos() throws Exception {
		// evaluarContando takes a String or a StringBuffer. It is true for the non-zero count of
		// autonomy 01's provinces and false for the zero count of id 99.
		assertTrue(dao.evaluarContando("SELECT COUNT(*) FROM est_provincias@comun WHERE AUTONOMIA_ID = '01'"));
		assertFalse(dao.evaluarContando(new StringBuffer("SELECT COUNT(*) FROM EST_PROVINCIAS WHERE ID = '99'")));
		// evaluarContandores returns the count itself as a long.
		assertEquals(4L, dao.evaluarContandores("SELECT COUNT(*) FROM EST_PROVINCIAS"));
	}

	@Test(expected = MinisterioException.class)
	public void conteoSinFilas() throws Exception {
		// A query with no row has no count to read, so it must throw instead of returning zero.
		dao.evaluarContandores("SELECT ID FROM EST_PROVINCIAS WHERE ID = '99'");
	}

	@Test(expected = MinisterioException.class)
	public void conteoConSQLErronea() throws Exception {
		// An error in the SQL surfaces as MinisterioException.
		dao.evaluarContando("SELECT COUNT(*) FROM NO_EXISTE");
	}
}
