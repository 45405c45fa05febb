/*
 * Checks client sockets from HttpSSLSocketFactory against local TLS servers. A trusted certificate
 * within its dates must connect and echo a line back. An untrusted certificate, and a trusted but
 * expired one, must both fail the handshake. The certificates and the trust store are made once
 * with the JDK's keytool in a temporary folder. The javax.net.ssl trust-store properties point at
 * that store before any test runs. Each conversation starts its own one-shot echo server on a free
 * loopback port.
 */
package es.velvovia.comunes.util.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpSSLSocketFactoryTest {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	private static final String CLAVE = "cambiame";

	private static void keytool(String... aArgs) throws Exception {
		String[] aComando = new String[aArgs.length + 1];
		aComando[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(aArgs, 0, aComando, 1, aArgs.length);
		Process p = new ProcessBuilder(aComando).redirectErrorStream(true).start();
		// Output is drained before waitFor so the child cannot block on a full pipe; an exit code
		// other than 0 fails the setup.
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
	}

	/** Un certificado autofirmado en su almacén; los de confianza pasan al almacén de confianza. */
	private static void certificado(String sAlias, String sInicio, String sDias, boolean bConfianza) throws Exception {
		String sAlmacen = new File(carpeta.getRoot(), sAlias + ".p12").getPath();
		String sCer = new File(carpeta.getRoot(), sAlias + ".cer").getPath();
		// -startdate is relative to now, so "-1d" starts yesterday; -validity counts days from
		// that start.
		keytool("-genkeypair", "-alias", sAlias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + sAlias,
				"-startdate", sInicio, "-validity", sDias, "-keystore", sAlmacen, "-storepass", CLAVE, "-storetype", "PKCS12");
		if (bConfianza) {
			// Only the public certificate is exported and imported into confianza.p12; keytool
			// creates that store on the first import.
			keytool("-exportcert", "-alias", sAlias, "-keystore", sAlmacen, "-storepass", CLAVE, "-file", sCer);
			keytool("-importcert", "-noprompt", "-alias", sAlias, "-file", sCer, "-keystore",
					new File(carpeta.getRoot(), "confianza.p12").getPath(), "-storepass", CLAVE, "-storetype", "PKCS12");
		}
	}

	@BeforeClass
	public static void prepararCertificados() throws Exception {
		certificado("valido", "-1d", "365", true);
		certificado("ajeno", "-1d", "365", false);
		// Starts two years back and lasts 30 days, so it has expired yet is trusted; rejecting it
		// tests the date check rather than trust.
		certificado("caducado", "-2y", "30", true);
		// These JVM-wide properties stay set for every test in this class.
		System.setProperty("javax.net.ssl.trustStore", new File(carpeta.getRoot(), "confianza.p12").getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", CLAVE);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/** Servidor TLS en 127.0.0.1 con el certificado indicado, que devuelve la línea que recibe. */
	private static SSLServerSocket servidor(String sAlias) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream fis = new FileInputStream(new File(carpeta.getRoot(), sAlias + ".p12"))) {
			ks.load(fis, CLAVE.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, CLAVE.toCharArray());
		SSLContext contexto = SSLContext.getInstance("TLSv1.2");
		contexto.init(kmf.getKeyManagers(), null, null);
		// Port 0 takes any free port, a backlog of 1 is enough for the single client, and loopback
		// binding keeps the server local.
		final SSLServerSocket servidor = (SSLServerSocket) contexto.getServerSocketFactory().createServerSocket(0, 1,
				InetAddress.getLoopbackAddress());
		Thread hilo = new Thread(() -> {
			try (Socket s = servidor.accept()) {
				String sLinea = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				new PrintWriter(s.getOutputStream(), true).println("eco: " + sLinea);
			} catch (Exception e) {
				// El cliente ha rechazado el certificado.
			}
		});
		// Daemon, so a server thread left after a rejected handshake does not keep the JVM alive.
		hilo.setDaemon(true);
		hilo.start();
		return servidor;
	}

	private static String conversar(String sAlias) throws Exception {
		try (SSLServerSocket servidor = servidor(sAlias);
				Socket s = new HttpSSLSocketFactory().getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), servidor.getLocalPort())) {
			((SSLSocket) s).startHandshake();
			new PrintWriter(s.getOutputStream(), true).println("hola");
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}

	@Test
	public void certificadoDeConfianzaYEnFecha() throws Exception {
		assertEquals("eco: hola", conversar("valido"));
	}

	@Test
	public void certificadosRechazados() throws Exception {
		String[] aAlias = { "ajeno", "caducado" };
		for (String sAlias : aAlias) {
			try {
				conversar(sAlias);
				fail(sAlias);
			} catch (SSLException e) {
				// Walks to the deepest cause; for "caducado" its message must contain "no
				// validas", while "ajeno" passes with any SSLException.
				Throwable causa = e;
				while (causa.getCause() != null) {
					causa = causa.getCause();
				}
				assertTrue(causa.getMessage(), !sAlias.equals("caducado") || causa.getMessage().contains("no validas"));
			}
		}
	}
}
