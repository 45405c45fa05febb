/*
 * Turns a filled JasperPrint into one of seven output formats chosen by an integer code, writing
 * to an OutputStream when one is given and otherwise to a File. Each code selects an exporter and,
 * for CSV, XLS and TXT, sets format options before the shared print and output parameters are
 * applied and exportReport runs. Jasper uses it for file and stream output and for in-memory bytes
 * of the non-PDF formats.
 */
package es.velvovia.comunes.jasperReport;

import es.velvovia.comunes.excepcion.MinisterioException;

import it.businesslogic.ireport.export.JRTxtExporter;

import java.io.File;
import java.io.OutputStream;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRCsvExporterParameter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.export.JRXmlExporter;

public class JasperExport {
	
	/**
	 * Format codes passed as iTipo here and to Jasper.exportarJasperBytes; any other int is
	 * rejected.
	 */
	public static final int TIPO_PDF = 0;
	public static final int TIPO_HTML = 1;
	public static final int TIPO_CSV = 2;
	public static final int TIPO_RTF = 3;
	public static final int TIPO_XLS = 4;
	public static final int TIPO_XML = 5;
	public static final int TIPO_TXT = 6;
	
	public static void exportarJasperFicheroStream(JasperPrint oJasperPrint, OutputStream oStreamSalida, File oFichero, int iTipo) throws MinisterioException{
		JRAbstractExporter exporter = null;
		try{
			switch(iTipo){
			case TIPO_PDF:
				exporter = new JRPdfExporter();
				break;
			case TIPO_HTML:
				exporter = new JRHtmlExporter();
				break;
			case TIPO_CSV:
				exporter = new JRCsvExporter();
				// Fields are separated by ";" and records by a newline.
				exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, ";");
				exporter.setParameter(JRCsvExporterParameter.RECORD_DELIMITER, "\n");
				break;
			case TIPO_RTF:
				exporter = new JRRtfExporter();
				break;
			case TIPO_XLS:
				exporter = new JRXlsExporter();
				// Puts all pages on one sheet, stores numeric text as numeric cells, leaves the
				// background unfilled and drops empty rows and columns.
				exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
				exporter.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
				exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_COLUMNS, Boolean.TRUE);
				break;
			case TIPO_XML:
				exporter = new JRXmlExporter();
				break;
			case TIPO_TXT:
				exporter = new JRTxtExporter();
				// Each 12 by 12 pixel cell of the page layout becomes one text character.
				exporter.setParameter(JRTextExporterParameter.CHARACTER_WIDTH, 12);
				exporter.setParameter(JRTextExporterParameter.CHARACTER_HEIGHT, 12);
				break;
			default:
				throw new MinisterioException("El tipo de exportación no es valido");
			}
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, oJasperPrint);
			
			// A non-null stream takes precedence, and the file is used only when the stream is
			// null.
			if(oStreamSalida!=null)
				exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, oStreamSalida);
			else
				exporter.setParameter(JRExporterParameter.OUTPUT_FILE, oFichero);
				
			exporter.exportReport();
		}
		catch(Exception e){
			throw new MinisterioException("Error al generar el PDF en Memoria ");
		} 
	}

}
