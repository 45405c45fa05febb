/*
 * Exercises Jasper and JasperExport against one report that is compiled once before all tests. The
 * report is loaded from a folder, the classpath or a servlet context, and filled from a bean list,
 * a database connection, an XML document or no data at all. It is then exported to each format as
 * bytes, a file or a stream. Output is checked as text: PDFs through PDFBox, the other formats as
 * strings. The shared Jasper is a static field set in compilar, so every test depends on that
 * setup having run.
 */
package es.velvovia.comunes.jasperReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.peltator.comunes.db.DAOBase;
import es.velvovia.comunes.db.BaseDatosPrueba;
import es.velvovia.comunes.excepcion.MinisterioException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;

public class JasperTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static final String INFORME = "listado.jasper";

	private static Jasper jasper;

	/** Una línea del informe, como la daría la aplicación en una lista de beans. */
	public static class Linea {
		private final String descripcion;
		private final BigDecimal importe;

		Linea(String descripcion, String importe) {
			this.descripcion = descripcion;
			this.importe = new BigDecimal(importe);
		}

		public String getDescripcion() {
			return descripcion;
		}

		public BigDecimal getImporte() {
			return importe;
		}
	}

	/**
	 * Two rows the tests look for in the output; their amounts 21.05 and 1 are expected back spelt
	 * out in words.
	 */
	private static final List<Linea> LINEAS = Arrays.asList(new Linea("Soria", "21.05"), new Linea("Teruel", "1"));

	@BeforeClass
	public static void compilar() throws Exception {
		BaseDatosPrueba.preparar();
		File fJasper = new File(carpeta.getRoot(), INFORME);
		// Compiles the template from the test resources into the temporary folder, which the
		// folder-based Jasper instances read.
		JasperCompileManager.compileReportToFile(new File(JasperTest.class.getResource("/informes/listado.jrxml").toURI()).getPath(), fJasper.getPath());
		// A copy also goes next to this class on the classpath, so Jasper(JasperTest.class) finds
		// it by the bare name; REPLACE_EXISTING overwrites a copy left by an earlier run.
		Files.copy(fJasper.toPath(), new File(new File(JasperTest.class.getResource(".").toURI()), INFORME).toPath(), StandardCopyOption.REPLACE_EXISTING);
		jasper = new Jasper(carpeta.getRoot().getPath());
	}

	/**
	 * TITULO is the heading searched for in the outputs; DESFORMAT is read by the report's
	 * scriptlet, as scriptletDentroDelInforme shows.
	 */
	private static Map<String, Object> parametros(String sDesformat) {
		Map<String, Object> mParametros = new HashMap<String, Object>();
		mParametros.put("TITULO", "Provincias");
		mParametros.put("DESFORMAT", sDesformat);
		return mParametros;
	}

	private static String csv(JasperPrint print) throws MinisterioException {
		// The checks rely on ';' as the CSV column separator, as in "Almería;siete euros".
		return new String(jasper.exportarJasperBytes(print, JasperExport.TIPO_CSV), StandardCharsets.UTF_8);
	}

	private static String textoPdf(byte[] abPdf) throws Exception {
		try (PDDocument pdf = PDDocument.load(abPdf)) {
			return new PDFTextStripper().getText(pdf);
		}
	}

	@Test
	public void informePdfDesdeUnaListaDeBeans() throws Exception {
		// The amount 21.05 must come out as "veintiún euros con cinco céntimos" and 1 as "un
		// euro".
		String sTexto = textoPdf(jasper.crearJasper(INFORME, LINEAS, parametros(null)));
		assertTrue(sTexto, sTexto.contains("Provincias") && sTexto.contains("Soria")
				&& sTexto.contains("veintiún euros con cinco céntimos") && sTexto.contains("un euro"));
	}

	@Test
	public void lugaresDesdeLosQueSeCarga() throws Exception {
		MockServletContext contexto = new MockServletContext("file:" + carpeta.getRoot().getPath(), new FileSystemResourceLoader());
		// Three loaders that must each find the report: a folder path with a trailing slash, the
		// classpath next to this class, and a servlet context whose base is the temporary folder.
		Jasper[] aJaspers = { new Jasper(carpeta.getRoot().getPath() + "/"), new Jasper(JasperTest.class), new Jasper(contexto) };
		for (Jasper j : aJaspers) {
			assertTrue(csv(j.cargarRellenarJasper(INFORME, null, LINEAS, parametros(null))).contains("Teruel"));
		}
		// A context with no base, the class, the folder instance and a null class must all raise
		// MinisterioException for a name that does not exist.
		Jasper[] aSinInforme = { new Jasper(new MockServletContext()), new Jasper(JasperTest.class), jasper, new Jasper((Class) null) };
		for (Jasper j : aSinInforme) {
			try {
				j.cargarRellenarJasper("noexiste.jasper", null, null, parametros(null));
				fail();
			} catch (MinisterioException e) {
			}
		}
		try {
			jasper.crearJasper("", parametros(null));
			fail();
		} catch (MinisterioException e) {
		}
	}

	@Test
	public void origenesDeDatos() throws Exception {
		try (DAOBase dao = new DAOBase(BaseDatosPrueba.DS_ORACLE)) {
			// Both a connection and LINEAS are passed; "Almería" is not in LINEAS, so that row can
			// only come from the database.
			JasperPrint print = jasper.cargarRellenarJasper(INFORME, dao.getConnection(), LINEAS, parametros(null));
			assertTrue(csv(print).contains("Almería;siete euros"));
			assertTrue(textoPdf(jasper.crearJasper(INFORME, dao.getConnection(), parametros(null))).contains("Cádiz"));
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
				"<provincias><provincia><descripcion>Soria</descripcion><importe>2.5</importe></provincia></provincias>".getBytes()));
		// The XPath picks the single provincia element, whose importe 2.5 must read "dos euros con
		// cincuenta céntimos".
		assertTrue(textoPdf(jasper.crearJasperXML(INFORME, doc, parametros(null), "/provincias/provincia")).contains("dos euros con cincuenta céntimos"));
		// With no data source the report still renders its title and a "-".
		String sVacio = textoPdf(jasper.crearJasper(INFORME, parametros(null)));
		assertTrue(sVacio.contains("Provincias") && sVacio.contains("-"));
		try {
			jasper.crearJasperXML(INFORME, null, parametros(null), "/");
			fail();
		} catch (MinisterioException e) {
		}
	}

	@Test
	public void salidaAFicheroYAFlujo() throws Exception {
		File fSalida = carpeta.newFile("listado.html");
		jasper.crearJasperFichero(INFORME, null, LINEAS, parametros(null), JasperExport.TIPO_HTML, fSalida);
		assertTrue(new String(Files.readAllBytes(fSalida.toPath()), StandardCharsets.UTF_8).contains("Teruel"));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		jasper.crearJasperEnStream(INFORME, null, LINEAS, parametros(null), JasperExport.TIPO_PDF, baos);
		assertTrue(textoPdf(baos.toByteArray()).contains("Soria"));
		try {
			// A null stream, and below it a null file, must raise MinisterioException; any other
			// exception fails the test.
			jasper.crearJasperEnStream(INFORME, null, LINEAS, parametros(null), JasperExport.TIPO_PDF, null);
			fail();
		} catch (MinisterioException e) {
		}
		try {
			jasper.crearJasperFichero(INFORME, null, LINEAS, parametros(null), JasperExport.TIPO_PDF, null);
			fail();
		} catch (MinisterioException e) {
		}
	}

	@Test
	public void formatosDeExportacion() throws Exception {
		JasperPrint print = jasper.cargarRellenarJasper(INFORME, null, LINEAS, parametros(null));
		// The index is the export type code; each output must start with aInicios[i] and contain
		// aContenidos[i]. An empty entry always passes the contains check, leaving only the prefix
		// to check.
		String[] aInicios = { "%PDF", "<html", "Provincias", "{\\rtf", "\u00d0\u00cf\u0011\u00e0", "<?xml", "Provincias" };
		String[] aContenidos = { "", "Soria", "Soria;", "Soria", "", "<jasperPrint", "Soria" };
		for (int iTipo = 0; iTipo < aInicios.length; iTipo++) {
			// ISO-8859-1 maps each byte to one char, so binary outputs can be compared by their
			// leading bytes; trim removes leading whitespace first.
			String sSalida = new String(jasper.exportarJasperBytes(print, iTipo), StandardCharsets.ISO_8859_1).trim();
			assertTrue(iTipo + ": " + sSalida, sSalida.startsWith(aInicios[iTipo]) && sSalida.contains(aContenidos[iTipo]));
		}
		try {
			// Code 7 is one past the last type tested; both export entry points must refuse it.
			jasper.exportarJasperBytes(print, 7);
			fail();
		} catch (MinisterioException e) {
		}
		try {
			JasperExport.exportarJasperFicheroStream(print, new ByteArrayOutputStream(), null, 7);
			fail();
		} catch (MinisterioException e) {
		}
	}

	@Test
	public void scriptletDentroDelInforme() throws Exception {
		// The scriptlet puts "PDF" after the amount when DESFORMAT is "PDF", and "OTRO" when it is
		// null.
		assertTrue(csv(jasper.cargarRellenarJasper(INFORME, null, LINEAS, parametros("PDF"))).contains("un euro;PDF"));
		assertTrue(csv(jasper.cargarRellenarJasper(INFORME, null, LINEAS, parametros(null))).contains("un euro;OTRO"));
	}

	@Test
	public void unirInformes() throws Exception {
		JasperPrint[] aPrints = new JasperPrint[3];
		for (int i = 0; i < aPrints.length; i++) {
			aPrints[i] = jasper.cargarRellenarJasper(INFORME, null, LINEAS, parametros(null));
		}
		assertEquals(2, Jasper.unirJaspers(aPrints[0], aPrints[1]).getPages().size());
		// A null in the middle is accepted. This call reuses aPrints[0] after the first merge and
		// expects three pages, so the two assertions must run in this order.
		assertEquals(3, Jasper.unirJaspers(aPrints[0], null, aPrints[2]).getPages().size());
		// A single print and a null first print are both rejected.
		JasperPrint[][] aMalos = { { aPrints[0] }, { null, aPrints[1] } };
		for (JasperPrint[] aMalo : aMalos) {
			try {
				Jasper.unirJaspers(aMalo);
				fail();
			} catch (MinisterioException e) {
			}
		}
	}

	@Test
	public void imagenEnBase64() throws Exception {
		File fImagen = carpeta.newFile("imagen.png");
		Files.write(fImagen.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 1 });
		// Whitespace is stripped before decoding, and the decoded bytes must equal the file
		// exactly.
		String sBase64 = Jasper.imgToBase64(fImagen.getPath()).replaceAll("\\s", "");
		assertTrue(Arrays.equals(Files.readAllBytes(fImagen.toPath()), Base64.getDecoder().decode(sBase64)));
		try {
			Jasper.imgToBase64(new File(carpeta.getRoot(), "noexiste.png").getPath());
			fail();
		} catch (MinisterioException e) {
		}
	}
}
