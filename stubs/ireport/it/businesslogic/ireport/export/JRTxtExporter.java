package it.businesslogic.ireport.export;

import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;

/**
 * STAND-IN: sustituto del exportador de texto de iReport, que ningún repositorio sirve.
 * <p>
 * Pasa los parámetros al exportador de texto de JasperReports, convirtiendo a Float los
 * CHARACTER_WIDTH y CHARACTER_HEIGHT enteros que pone JasperExport.
 * </p>
 */
public class JRTxtExporter extends JRAbstractExporter {

	public void exportReport() throws JRException {
		Map<JRExporterParameter, Object> mParametros = new HashMap<JRExporterParameter, Object>();
		for (Map.Entry<JRExporterParameter, Object> entrada : parameters.entrySet()) {
			Object oValor = entrada.getValue();
			boolean bTamanoCaracter = entrada.getKey() == JRTextExporterParameter.CHARACTER_WIDTH
					|| entrada.getKey() == JRTextExporterParameter.CHARACTER_HEIGHT;
			if (bTamanoCaracter && oValor instanceof Integer) {
				oValor = Float.valueOf(((Integer) oValor).floatValue());
			}
			mParametros.put(entrada.getKey(), oValor);
		}
		JRTextExporter exporter = new JRTextExporter();
		exporter.setParameters(mParametros);
		exporter.exportReport();
	}

	protected String getExporterKey() {
		return null;
	}
}
