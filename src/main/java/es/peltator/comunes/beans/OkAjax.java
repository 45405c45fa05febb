package es.peltator.comunes.beans;

/**
 * An ErrorAjax whose resultado is always "OK", with an optional message.
 */
public class OkAjax extends ErrorAjax {

	/**
	 * Constructor de OkAjax que pone establece en el campo resultado el valor
	 * OK
	 */
	public OkAjax() {
		super();
		setResultado("OK");
	}

	/**
	 * Constructor de OkAjax que pone establece en el campo resultado el valor
	 * OK y el mensaje con el mensaje pasado por parametro
	 * @param mensaje
	 */
	public OkAjax(String mensaje) {
		super();
		setResultado("OK");
		setMensaje(mensaje);
	}
	
}
