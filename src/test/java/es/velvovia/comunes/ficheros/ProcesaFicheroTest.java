/*
 * Tests ProcesaFichero, a servlet that takes a file from a multipart POST. It splits each line
 * into the fixed-width fields declared with addCampo, converts them to their Java types and passes
 * each line to procesaLinea as a Hashtable. CargaPersonas records the lines, the errors and a form
 * parameter. cargar builds the request with PeticionMultipart and calls doPost. Failures reach
 * procesaError with the line number in the message. The last two tests check that a large upload
 * leaves no temporary file and that two concurrent uploads each report their own file name.
 */
package es.velvovia.comunes.ficheros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import es.velvovia.comunes.util.http.PeticionMultipart;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ProcesaFicheroTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/** Servlet de carga de una aplicación. */
	static class CargaPersonas extends ProcesaFichero {
		private static final long serialVersionUID = 1L;
		List<Hashtable> lLineas = new ArrayList<Hashtable>();
		List<String> lErrores = new ArrayList<String>();
		String sTipo;
		String sRuta;

		/**
		 * The fields are read in order, and their widths add up to the line length: 6+3+10+6+8 =
		 * 33, the figure in the length error below.
		 */
		protected void inicializar() {
			reiniciarValores();
			addCampo("nombre", "Nombre", 6, String.class, NO_ADMITE_VACIO);
			addCampo("edad", "Edad", 3, int.class, ADMITE_VACIO);
			addCampo("largo", "Largo", 10, long.class, NO_ADMITE_VACIO);
			addCampo("importe", "Importe", 6, BigDecimal.class, ADMITE_VACIO);
			addCampo("fecha", "Fecha", 8, Date.class, ADMITE_VACIO);
			// When the path is set, the uploaded content is written there, as the first test
			// checks.
			setRutaFichero(sRuta);
		}

		protected void procesaLinea(Hashtable campos) {
			lLineas.add(campos);
		}

		/**
		 * Throwing here rejects the upload, and the message reaches procesaError unchanged.
		 */
		protected void validaNombreFichero(String sNombreFichero) throws Exception {
			if (!sNombreFichero.endsWith(".txt")) {
				throw new Exception("Fichero no admitido: " + sNombreFichero);
			}
		}

		protected void finalProceso(HttpServletRequest req, HttpServletResponse res) {
			try {
				// Reads the plain form field sent with the file. If that fails, the exception
				// message is kept instead.
				sTipo = getParametro("tipo").getValor();
			} catch (Exception e) {
				sTipo = e.getMessage();
			}
		}

		protected void procesaError(HttpServletRequest req, HttpServletResponse res, Exception ex) {
			lErrores.add(ex.getMessage());
		}
	}

	private static CargaPersonas cargar(String sRuta, String sNombre, String sContenido) throws Exception {
		CargaPersonas servlet = new CargaPersonas();
		servlet.sRuta = sRuta;
		servlet.doPost(PeticionMultipart.crear(new String[][] { { "tipo", "alta" } }, "fichero", sNombre, sContenido),
				new MockHttpServletResponse());
		return servlet;
	}

	@Test
	public void lineasConCamposTipados() throws Exception {
		File fGrabado = new File(carpeta.getRoot(), "grabado.txt");
		// Ana's line splits into "Ana   ", "042", "9000000000", "012.50" and an 8-character date.
		// Luis leaves edad, importe and fecha blank, and the 14 trailing spaces keep his line at
		// 33.
		String sContenido = "Ana   0429000000000012.5015032020\nLuis     0000000001" + " ".repeat(14) + "\n";
		// The client path with backslashes is reduced to the bare file name.
		CargaPersonas servlet = cargar(fGrabado.getPath(), "C:\\datos\\personas.txt", sContenido);
		assertEquals("[]", servlet.lErrores.toString());
		assertEquals("alta", servlet.sTipo);
		assertEquals("personas.txt", servlet.getNombreFichero());
		Hashtable hAna = servlet.lLineas.get(0);
		assertEquals("Ana", hAna.get("nombre"));
		// "042" becomes the Integer 42, and "Ana   " is trimmed.
		assertEquals(42, hAna.get("edad"));
		assertEquals(9000000000L, hAna.get("largo"));
		// The scale of the text is kept, so "012.50" gives 12.50.
		assertEquals(new BigDecimal("12.50"), hAna.get("importe"));
		assertEquals("15/03/2020", new SimpleDateFormat("dd/MM/yyyy").format(hAna.get("fecha")));
		Hashtable hLuis = servlet.lLineas.get(1);
		// Blank fields that admit empties get defaults: -1 for int, zero for BigDecimal, and a
		// fixed minimal date.
		assertEquals(-1, hLuis.get("edad"));
		assertEquals(BigDecimal.ZERO, hLuis.get("importe"));
		assertEquals("01/01/0001", new SimpleDateFormat("dd/MM/yyyy").format(hLuis.get("fecha")));
		// The saved copy must equal the upload exactly.
		assertEquals(sContenido, new String(Files.readAllBytes(fGrabado.toPath())));
	}

	@Test
	public void erroresConSuLinea() throws Exception {
		String[][] aCasos = {
				{ "Ana   0429000000000012.5015032020\nLuis\n", "Longitud de línea 2 inválida (Esperados 33 caracteres, recibidos: 4 caracteres)." },
				{ "Ana   0X49000000000012.5015032020\n", "Línea 1: El campo \"Edad\" no es numérico (0X4)" },
				{ "Ana   042900000000X012.5015032020\n", "Línea 1: El campo \"Largo\" no es numérico (900000000X)" },
				{ "Ana   0429000000000012,5015032020\n", "Línea 1: El campo \"Importe\" no es numérico (012,50)" },
				{ "Ana   0429000000000012.5031022020\n", "Línea 1: El campo \"Fecha\" no es una fecha válida (31022020)" } };
		for (String[] caso : aCasos) {
			assertEquals("[" + caso[1] + "]", cargar(null, "personas.txt", caso[0]).lErrores.toString());
		}
		// An empty upload with a rejected name reports only the name error.
		assertEquals("[Fichero no admitido: personas.csv]", cargar(null, "personas.csv", "").lErrores.toString());
		CargaPersonas servlet = new CargaPersonas();
		// A plain request sent to doGet is also reported through procesaError.
		servlet.doGet(new MockHttpServletRequest("POST", "/carga"), new MockHttpServletResponse());
		assertTrue(servlet.lErrores.get(0).startsWith("La peticion no es de tipo MultipartContent"));
	}

	/** Un fichero mayor que el umbral en memoria pasa por un temporal, que no queda en disco. */
	@Test
	public void ficheroGrandeSinTemporales() throws Exception {
		String sTemporales = System.getProperty("java.io.tmpdir");
		// The property is JVM-wide. It is redirected so that any leftover temporary file would
		// land in the checked folder, and it is restored in finally.
		System.setProperty("java.io.tmpdir", carpeta.getRoot().getPath());
		try {
			// 400 lines of 34 bytes make 13,600 bytes.
			assertEquals(400, cargar(null, "personas.txt", "Ana   0429000000000012.5015032020\n".repeat(400)).lLineas.size());
		} finally {
			System.setProperty("java.io.tmpdir", sTemporales);
		}
		// An empty folder shows that the temporary file was deleted.
		assertEquals(0, carpeta.getRoot().list().length);
	}

	/** Dos cargas a la vez en el mismo servlet: cada una acaba con su propio fichero. */
	@Test
	public void cargasSimultaneas() throws Exception {
		// The first latch marks that the first upload is inside procesaLinea. The second marks
		// that another upload has entered inicializar.
		final CountDownLatch clPrimeraEnCurso = new CountDownLatch(1);
		final CountDownLatch clSegundaIniciada = new CountDownLatch(1);
		final List<String> lFicheros = new ArrayList<String>();
		final CargaPersonas servlet = new CargaPersonas() {
			private static final long serialVersionUID = 1L;

			protected void inicializar() {
				super.inicializar();
				// Only an upload that starts while the first one is paused counts this latch down.
				if (clPrimeraEnCurso.getCount() == 0) {
					clSegundaIniciada.countDown();
				}
			}

			protected void procesaLinea(Hashtable campos) {
				// Only the first line of the first upload pauses. It waits up to a second so that
				// both uploads are in progress together.
				if (clPrimeraEnCurso.getCount() == 1) {
					clPrimeraEnCurso.countDown();
					try {
						clSegundaIniciada.await(1, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			}

			protected void finalProceso(HttpServletRequest req, HttpServletResponse res) {
				lFicheros.add(getNombreFichero());
			}
		};
		final String sLinea = "Ana   0429000000000012.5015032020\n";
		Thread hilo = new Thread(() -> {
			try {
				servlet.doPost(PeticionMultipart.crear(new String[0][], "fichero", "primera.txt", sLinea), new MockHttpServletResponse());
			} catch (Exception e) {
				// Exceptions in the thread are recorded so the main thread can assert there were
				// none.
				servlet.lErrores.add(e.toString());
			}
		});
		hilo.start();
		// The second upload starts only once the first is mid-processing.
		clPrimeraEnCurso.await(5, TimeUnit.SECONDS);
		servlet.doPost(PeticionMultipart.crear(new String[0][], "fichero", "segunda.txt", sLinea), new MockHttpServletResponse());
		hilo.join();
		assertEquals("[]", servlet.lErrores.toString());
		// Each finalProceso must see its own file name. A name shared between requests would show
		// "segunda.txt" twice.
		assertEquals("[primera.txt, segunda.txt]", lFicheros.toString());
	}
}
