/*
 * Checks ErrorAjax's accessors, and that OkAjax has result "OK" with no message by default, keeps
 * a given message, and can be held as an ErrorAjax.
 */
package es.peltator.comunes.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AjaxTest {

	@Test
	public void resultadosAjax() {
		ErrorAjax error = new ErrorAjax();
		error.setResultado("ERROR");
		error.setMensaje("Falta el NIF");
		assertEquals("ERROR", error.getResultado());
		assertEquals("OK", new OkAjax().getResultado());
		assertNull(new OkAjax().getMensaje());
		ErrorAjax ok = new OkAjax("Guardado");
		assertEquals("OK", ok.getResultado());
		assertEquals("Guardado", ok.getMensaje());
	}
}
