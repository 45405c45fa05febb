package es.velvovia.comunes.ejemplo;

import es.peltator.comunes.ConstantesBase;
import es.peltator.comunes.log4j.MinisterioLayout;
import es.peltator.comunes.util.NumeroLetras;
import es.velvovia.comunes.validacion.DNI;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * Ejemplo de uso de la librería por una aplicación: valida un DNI y un CIF, escribe un importe en
 * letras y registra una línea con MinisterioLayout.
 */
public class Ejemplo {

	public static void main(String[] args) throws Exception {
		System.out.println("DNI 12345678Z válido: " + DNI.esDNIValido("12345678Z"));
		System.out.println("DNI 12345678A válido: " + DNI.esDNIValido("12345678A"));
		System.out.println("CIF B1234567D válido: " + DNI.esCIFValido("B1234567D"));
		System.out.println("1234,56 euros: " + NumeroLetras.convertirEuros("1234.56"));

		Logger log = Logger.getLogger(Ejemplo.class);
		log.removeAllAppenders();
		log.setAdditivity(false);
		log.addAppender(new ConsoleAppender(new MinisterioLayout()));
		MDC.put(ConstantesBase.USUARIO_SESSION, "12345678Z");
		log.warn("Línea de log con el usuario de la sesión");
		System.out.println();
	}
}
