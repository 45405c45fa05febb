package es.velvovia.comunes.util.ssl;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Clase que crea un socket SSL.
 *
 */
public class HttpSSLSocketFactory  {

	/** Contexto SSL. */
	private SSLContext sslContext = null;

	/**
	 * Constructor.
	 * <p>
	 * Instancia un SSLContext con el protocolo TLS.
	 * @throws java.security.KeyManagementException
	 * @throws java.security.KeyStoreException
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws java.security.UnrecoverableKeyException
	 */
	public HttpSSLSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		this.init("TLS");
	}

	/**
	 * Constructor.
	 * @param sVersionSSL
	 *        Versi&oacute;n SSL del socket.
	 * @throws java.security.KeyManagementException
	 * @throws java.security.KeyStoreException
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws java.security.UnrecoverableKeyException
	 */
	public HttpSSLSocketFactory(String sVersionSSL) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		this.init(sVersionSSL);
	}

	/*******************************************************************************************
	 * 											PRIVADOS
	 *******************************************************************************************/
	
	/**
	 * Inicializa la factor&iacute;a de sockets.
	 * @param sVersionSSL
	 *        Versi&oacute;n SSL del socket.
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws java.security.KeyManagementException
	 */
	private void init(String sVersionSSL) throws NoSuchAlgorithmException, KeyManagementException {

		this.sslContext = SSLContext.getInstance(sVersionSSL);

		// Manager que comprueba la cadena de confianza y las fechas de validez de los certificados
		TrustManager[] tm = new TrustManager[] {new SSLTrustManager()};
		this.sslContext.init(null, tm, null);
	}

	/* ******************************************************************************************
	 * 									PUBLICOS
	 ******************************************************************************************/

	/**
	 * Getter.
	 * @return El socket de seguridad inicializado.
	 */
	public SSLSocketFactory getSocketFactory() {
		return this.sslContext.getSocketFactory();
	}
}
