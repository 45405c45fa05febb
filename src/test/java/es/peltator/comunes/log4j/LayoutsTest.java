/*
 * Checks MinisterioLayout and MinisterioPatternLayout by logging into a StringWriter and matching
 * the output. It covers the text line with date, level, MDC user and caller position; choosing the
 * MDC key through the constructor; and the HTML table with escaped message and stack trace. It
 * also formats from four threads to check that each event keeps its own date. limpiar removes both
 * MDC keys because log4j MDC values stay on the thread and would carry into the next test.
 */
package es.peltator.comunes.log4j;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.peltator.comunes.ConstantesBase;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

public class LayoutsTest {

	@After
	public void limpiar() {
		MDC.remove(ConstantesBase.USUARIO_SESSION);
		MDC.remove("otro");
	}

	/** Registra un mensaje como lo haría la aplicación, con un appender que usa el layout. */
	private static String registrar(Layout layout, Level nivel, Throwable t) {
		StringWriter sw = new StringWriter();
		Logger log = Logger.getLogger("prueba.layouts");
		// Removing other appenders and turning off additivity sends the event only to this writer.
		// Level.ALL lets every level through whatever the configuration.
		log.removeAllAppenders();
		log.setAdditivity(false);
		log.setLevel(Level.ALL);
		log.addAppender(new WriterAppender(layout, sw));
		log.log(nivel, "mensaje <b>", t);
		return sw.toString();
	}

	@Test
	public void textoConUsuarioYPosicion() {
		MDC.put(ConstantesBase.USUARIO_SESSION, "12345678Z");
		String sLinea = registrar(new MinisterioLayout(), Level.INFO, null);
		// Expected layout: date with milliseconds, level, user in parentheses, class and line in
		// parentheses, then the message. "<b>" is left unescaped in the text layout.
		assertTrue(sLinea, sLinea.matches("(?s)\\s*\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3} INFO \\(12345678Z\\)\\(.*LayoutsTest:\\d+\\) - mensaje <b>"));
	}

	@Test
	public void textoSinUsuarioYConPila() {
		// With key "otro" the layout reads that MDC entry instead of the session user. An empty
		// key goes back to the session user, as the last assertion shows.
		MinisterioLayout layout = new MinisterioLayout("otro");
		MDC.put(ConstantesBase.USUARIO_SESSION, "12345678Z");
		String sLinea = registrar(layout, Level.WARN, new IllegalStateException("<fallo>"));
		assertFalse(sLinea.contains("12345678Z"));
		assertTrue(sLinea.contains(" WARN (") && sLinea.contains("IllegalStateException: <fallo>"));
		MDC.put("otro", "X1234567L");
		// The expected strings have no space between ERROR and the parenthesis, while WARN is
		// followed by one.
		assertTrue(registrar(layout, Level.ERROR, null).contains("ERROR(X1234567L)"));
		assertTrue(registrar(new MinisterioLayout(""), Level.ERROR, null).contains("ERROR(12345678Z)"));
	}

	@Test
	public void htmlConYSinUsuario() {
		MinisterioPatternLayout layout = new MinisterioPatternLayout();
		String sHtml = registrar(layout, Level.ERROR, new IllegalStateException("<fallo>"));
		// Each event becomes a whole table, with < and > escaped in both the message and the
		// exception text.
		assertTrue(sHtml.startsWith("<table") && sHtml.endsWith("</table>"));
		assertTrue(sHtml.contains("<b>Error del tipo</b>:<td>ERROR</td>"));
		assertTrue(sHtml.contains("<b>Clase del error</b>:<td>" + LayoutsTest.class.getName()));
		assertTrue(sHtml.contains("<b>Error: </b>:</td><td>mensaje &lt;b&gt;</td>"));
		assertTrue(sHtml.contains("Pila error: </b>:</td></tr><tr><td colspan=\"2\">java.lang.IllegalStateException: &lt;fallo&gt;</td></tr>"));
		// With no user in the MDC, the Usuario row is left out.
		assertFalse(sHtml.contains("<b>Usuario"));
		MDC.put(ConstantesBase.USUARIO_SESSION, "12345678Z");
		assertTrue(registrar(layout, Level.INFO, null).contains("<b>Usuario: </b>:<td>12345678Z</td>"));
	}

	/** Dos appenders, cada uno con su layout y en su hilo, escriben cada uno la fecha de su evento. */
	@Test
	public void fechasDesdeVariosHilos() throws Exception {
		// Synchronized because four threads add to it. The first entry stops every loop and fails
		// the test with the collected lines.
		final List<String> lErrores = Collections.synchronizedList(new ArrayList<String>());
		final Logger log = Logger.getLogger("prueba.hilos");
		List<Thread> lHilos = new ArrayList<Thread>();
		for (int h = 0; h < 4; h++) {
			// Threads 0 and 1 use text layouts and threads 2 and 3 use HTML layouts. Even threads
			// get one instant and odd threads another, so two instances of the same class format
			// different dates at the same time.
			final Layout layout = h < 2 ? new MinisterioLayout() : new MinisterioPatternLayout();
			final long lInstante = h % 2 == 0 ? 1000L : 1600000000000L;
			final String sFecha = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(lInstante));
			lHilos.add(new Thread(() -> {
				try {
					for (int i = 0; i < 3000 && lErrores.isEmpty(); i++) {
						String sLinea = layout.format(new LoggingEvent("prueba", log, lInstante, Level.INFO, "m", null));
						if (!sLinea.contains(sFecha)) {
							lErrores.add(sLinea);
						}
					}
				} catch (RuntimeException e) {
					// Recorded because JUnit does not see exceptions thrown inside other threads.
					lErrores.add(e.toString());
				}
			}));
		}
		for (Thread hilo : lHilos) {
			hilo.start();
		}
		for (Thread hilo : lHilos) {
			// Waits for every thread so the final assertion sees all recorded errors.
			hilo.join();
		}
		assertTrue(lErrores.toString(), lErrores.isEmpty());
	}
}
