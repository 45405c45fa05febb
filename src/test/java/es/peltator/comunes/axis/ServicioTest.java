/*
 * Sends calls built by Servicio to ServicioNIF through an AxisServer in the same JVM, configured
 * from an inline WSDD. Each request passes Captura and then WSS4J's WSDoAllReceiver. The tests
 * check the security header layout, the NIF returned for several users, and the fault raised for a
 * wrong password. arrancar must run first, because llamar uses the static servidor.
 */
package es.peltator.comunes.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.velvovia.comunes.excepcion.MinisterioException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalTransport;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSPasswordCallback;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Llamadas a un servicio desplegado en un AxisServer de la misma JVM, con WSDoAllReceiver de WSS4J
 * comprobando la cabecera de seguridad que pone Servicio.
 */
public class ServicioTest {

	private static final String CLAVE = "clave";

	/** Servicio web de una aplicación que devuelve el NIF del usuario autenticado. */
	public static class ServicioNIF extends ServiciosWeb {
		public String nif() throws MinisterioException {
			return extraerNIFUsuario();
		}
	}

	/** Guarda la última petición tal como llega al servidor. */
	public static class Captura extends BasicHandler {
		private static final long serialVersionUID = 1L;
		/**
		 * Static, so the test can read what the handler instance saw. Each request overwrites it,
		 * so it holds only the latest call.
		 */
		static String sPeticion;

		public void invoke(MessageContext mc) throws AxisFault {
			sPeticion = mc.getRequestMessage().getSOAPPartAsString();
		}
	}

	/** Comprueba la clave en texto plano de cada UsernameToken. */
	public static class Claves implements CallbackHandler {
		public void handle(Callback[] aCallbacks) throws IOException {
			for (Callback callback : aCallbacks) {
				// Casts each callback to WSPasswordCallback and rejects any password other than
				// CLAVE. The resulting failure reaches the client as the AxisFault that
				// claveIncorrecta expects.
				if (!CLAVE.equals(((WSPasswordCallback) callback).getPassword())) {
					throw new IOException("Clave incorrecta");
				}
			}
		}
	}

	/**
	 * Captura comes first in the request flow, so the message is recorded before WSDoAllReceiver
	 * requires a UsernameToken and a Timestamp.
	 */
	private static final String WSDD = "<deployment xmlns='http://xml.apache.org/axis/wsdd/' xmlns:java='http://xml.apache.org/axis/wsdd/providers/java'>"
			+ "<transport name='local'><responseFlow><handler type='java:org.apache.axis.transport.local.LocalResponder'/></responseFlow></transport>"
			+ "<service name='NIF' provider='java:RPC'><requestFlow>"
			+ "<handler type='java:" + Captura.class.getName() + "'/>"
			+ "<handler type='java:org.apache.ws.axis.security.WSDoAllReceiver'>"
			+ "<parameter name='action' value='UsernameToken Timestamp'/>"
			+ "<parameter name='passwordCallbackClass' value='" + Claves.class.getName() + "'/></handler></requestFlow>"
			+ "<parameter name='className' value='" + ServicioNIF.class.getName() + "'/>"
			+ "<parameter name='allowedMethods' value='nif'/></service></deployment>";

	private static AxisServer servidor;

	@BeforeClass
	public static void arrancar() {
		servidor = new AxisServer(new XMLStringProvider(WSDD));
	}

	/**
	 * sUsuarioAxis sets the Axis call username, which is separate from the UsernameToken user. The
	 * last case in nifDelUsuarioAutenticado shows that the service returns that user's NIF when it
	 * is set.
	 */
	private static Object llamar(String sUsuario, String sClave, String sUsuarioAxis) throws Exception {
		Call call = (Call) new Servicio(sUsuario, sClave).createCall();
		LocalTransport transporte = new LocalTransport(servidor);
		transporte.setRemoteService("NIF");
		call.setTransport(transporte);
		call.setOperationName(new QName("urn:nif", "nif"));
		call.setUsername(sUsuarioAxis);
		return call.invoke(new Object[0]);
	}

	/**
	 * Counts only element children, so whitespace text between tags is skipped. For example,
	 * position 1 is the second element. Returns null when there are fewer elements.
	 */
	private static Element hijo(Node padre, int iPosicion) {
		int i = 0;
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && i++ == iPosicion) {
				return (Element) n;
			}
		}
		return null;
	}

	@Test
	public void cabeceraDeSeguridad() throws Exception {
		llamar("XX DNI 12345678Z", CLAVE, null);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// Namespace-aware parsing is needed so the Security header can be found by the WSSE
		// namespace and its local name.
		Element seguridad = (Element) dbf.newDocumentBuilder().parse(new ByteArrayInputStream(Captura.sPeticion.getBytes(StandardCharsets.UTF_8)))
				.getElementsByTagNameNS(WSConstants.WSSE_NS, "Security").item(0);
		Element sello = hijo(seguridad, 0);
		assertEquals("Timestamp", sello.getLocalName());
		Instant creado = Instant.parse(hijo(sello, 0).getTextContent());
		// Expires must be exactly 30 seconds after Created.
		assertEquals(Duration.ofSeconds(30), Duration.between(creado, Instant.parse(hijo(sello, 1).getTextContent())));
		Element token = hijo(seguridad, 1);
		assertEquals("UsernameToken", token.getLocalName());
		// The token carries the user unchanged, the password in clear text, then Nonce and
		// Created.
		assertEquals("XX DNI 12345678Z", hijo(token, 0).getTextContent());
		assertEquals(CLAVE, hijo(token, 1).getTextContent());
		assertEquals(WSConstants.PASSWORD_TEXT, hijo(token, 1).getAttribute("Type"));
		assertEquals("Nonce", hijo(token, 2).getLocalName());
		assertEquals("Created", hijo(token, 3).getLocalName());
	}

	@Test
	public void nifDelUsuarioAutenticado() throws Exception {
		// Each row is {token user, Axis user, expected NIF}. In the first three rows the expected
		// value is the last word of the user, and a single word comes back as is.
		String[][] aCasos = { { "XX DNI 12345678Z", null, "12345678Z" }, { "CN ID 87654321X", null, "87654321X" },
				{ "PSPT AB123456", null, "AB123456" }, { "usuario", null, "usuario" }, { "DNI 22222222J", "DNI 11111111H", "11111111H" } };
		for (String[] caso : aCasos) {
			assertEquals(caso[2], llamar(caso[0], CLAVE, caso[1]));
		}
	}

	@Test
	public void claveIncorrecta() throws Exception {
		try {
			llamar("XX DNI 12345678Z", "otra", null);
			fail();
		} catch (AxisFault e) {
			assertTrue(e.getFaultString(), e.getFaultString().startsWith("WSDoAllReceiver: security processing failed; nested"));
		}
	}
}
