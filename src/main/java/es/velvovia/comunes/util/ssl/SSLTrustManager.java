/*
 * Server certificate checks first defer to the platform's default X509 trust manager, which
 * rejects an untrusted chain. They then reject any certificate in the chain whose validity window
 * does not contain the current system time. Client checks accept everything because that method
 * never throws. The default manager is looked up again on every server check through the private
 * helper.
 */
package es.velvovia.comunes.util.ssl;

import es.velvovia.comunes.util.Fecha;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust Manager que comprueba la cadena de confianza y las fechas de validez de los certificados del servidor.
 */
public class SSLTrustManager implements X509TrustManager {
	
	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
		// Lo dejamos en blanco para que no haga nada			
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		
		trustManagerPorDefecto().checkServerTrusted(certs, authType);

		// One timestamp is taken before the loop so that every certificate is compared against the
		// same instant. A ParseException from the Fecha comparisons becomes a CertificateException
		// that names the certificate subject.
		Date dFechaSistema = new Date(); 
        for(int i=0; i<certs.length; i++) {
        	try {
        		if (Fecha.menorQue(dFechaSistema, certs[i].getNotBefore()) || Fecha.mayorQue(dFechaSistema, certs[i].getNotAfter())) {
        			throw new CertificateException("Fechas del certificado de CA: " + certs[i].getSubjectDN() + " no validas (Sistema: " + dFechaSistema + ",inicio: " + certs[i].getNotBefore() + ",final: " + certs[i].getNotAfter() + ")");
        		}
        	} catch (ParseException pe) {
        		throw new CertificateException("Error al convertir las fechas del certificado de CA: " + certs[i].getSubjectDN(), pe);
        	}
         }
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	/**
	 * Obtiene el Trust Manager por defecto de la plataforma.
	 */
	private static X509TrustManager trustManagerPorDefecto() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Passing a null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore) null);
			TrustManager[] tms = tmf.getTrustManagers();
			for (int i = 0; i < tms.length; i++) {
				if (tms[i] instanceof X509TrustManager) {
					return (X509TrustManager) tms[i];
				}
			}
		} catch (GeneralSecurityException gse) {
			throw new CertificateException("Error al obtener el Trust Manager por defecto", gse);
		}
		// Reached only when none of the returned managers implements X509TrustManager, since the
		// first match is returned.
		throw new CertificateException("No se ha encontrado un Trust Manager X509 por defecto");
	}

}
