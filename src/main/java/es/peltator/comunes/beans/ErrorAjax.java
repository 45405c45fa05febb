package es.peltator.comunes.beans;

/**
 * Resultado de una petición AJAX: el resultado y un mensaje.
 */
public class ErrorAjax {

	/** Resultado de la petición */
	private String resultado;

	/** Mensaje para el usuario */
	private String mensaje;

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
}
