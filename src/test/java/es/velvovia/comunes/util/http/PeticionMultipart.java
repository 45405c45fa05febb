package es.velvovia.comunes.util.http;

import java.nio.charset.StandardCharsets;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Construye una petición multipart/form-data como la que envía el navegador al contenedor.
 */
public class PeticionMultipart {

	private static final String LIMITE = "----limite";

	/**
	 * @param aCampos pares nombre, valor de los campos de texto
	 * @param sCampoFichero nombre del campo del fichero
	 * @param sNombreFichero nombre del fichero tal como lo envía el navegador ("" si no hay)
	 * @param sContenido contenido del fichero
	 */
	public static MockHttpServletRequest crear(String[][] aCampos, String sCampoFichero, String sNombreFichero, String sContenido) {
		StringBuilder sb = new StringBuilder();
		for (String[] campo : aCampos) {
			sb.append("--").append(LIMITE).append("\r\nContent-Disposition: form-data; name=\"").append(campo[0])
					.append("\"\r\n\r\n").append(campo[1]).append("\r\n");
		}
		sb.append("--").append(LIMITE).append("\r\nContent-Disposition: form-data; name=\"").append(sCampoFichero)
				.append("\"; filename=\"").append(sNombreFichero).append("\"\r\nContent-Type: text/plain\r\n\r\n")
				.append(sContenido).append("\r\n--").append(LIMITE).append("--\r\n");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/carga");
		request.setContentType("multipart/form-data; boundary=" + LIMITE);
		request.setContent(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		return request;
	}
}
