/*
 * Builds JasperReports documents from compiled report files: the constructor picks where files are
 * found (an external directory, class resources or the servlet context), cargaJasper resolves and
 * loads the file, rellenaJasper fills it from a JDBC connection, a bean list, an XML DOM or an
 * empty source, and the result is exported as PDF bytes or handed to JasperExport for a file or
 * stream. Every public creator runs load, then fill, then export in that order. urlJasper is
 * instance state overwritten by each load. Static helpers encode an image to Base64, merge the
 * pages of several prints and show a print in a desktop viewer.
 */
package es.velvovia.comunes.jasperReport;

import es.velvovia.comunes.excepcion.MinisterioException;
import es.velvovia.comunes.util.Cadenas;
import es.velvovia.comunes.util.Conversion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.fill.JRExpressionEvalException;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.axis.encoding.Base64;
import org.w3c.dom.Document;

public class Jasper {
	/**
	 * Empty means "look inside the application" through cClase or oServletContexto, and only a
	 * non-empty path switches cargaJasper to the file system.
	 */
	private String rutaJaspers = "";
	/**
	 * Holds the URL of the report loaded last; each cargaJasper call replaces it before loading.
	 */
	private URL urlJasper;
	/**
	 * Each constructor sets just one source, and when both this and oServletContexto are set
	 * cargaJasper uses this one.
	 */
	private Class cClase;
	private ServletContext oServletContexto;

	public Jasper(String sRutaJaspers){
		this.rutaJaspers = sRutaJaspers;
	}
	public Jasper(Class cClase){
		this.cClase=cClase;
	}
	
	public Jasper(ServletContext oServletContexto){
		this.oServletContexto = oServletContexto;
	}


	/**
	 * Neither a connection nor a list is passed, so the fill falls through to an empty data source
	 * and only parameters feed the report.
	 */
	public byte [] crearJasper(String sNombreJasper, Map<String,Object> mParametros)throws MinisterioException{
		JasperReport oJasperReport = this.cargaJasper(sNombreJasper);		
		JasperPrint oJasperPrint = this.rellenaJasper(oJasperReport,null, null,mParametros);
		return this.exportarJasperBytes(oJasperPrint,JasperExport.TIPO_PDF);
		
	}
	
	public byte [] crearJasper(String sNombreJasper, Connection conn, Map<String,Object> mParametros)throws MinisterioException{
		JasperReport oJasperReport = this.cargaJasper(sNombreJasper);
		JasperPrint oJasperPrint = this.rellenaJasper(oJasperReport,conn, null,mParametros);
		return this.exportarJasperBytes(oJasperPrint,JasperExport.TIPO_PDF);
	}
	
	public byte [] crearJasper(String sNombreJasper, List lista, Map<String,Object> mParametros)throws MinisterioException{
		JasperReport oJasperReport = this.cargaJasper(sNombreJasper);
		JasperPrint oJasperPrint = this.rellenaJasper(oJasperReport, null, lista,mParametros);		
		return this.exportarJasperBytes(oJasperPrint,JasperExport.TIPO_PDF);
	}
	
	/**
	 * Both conn and lista are accepted, but rellenaJasper uses conn whenever it is non-null and
	 * ignores lista in that case.
	 */
	public void crearJasperFichero(String sNombreJasper, Connection conn, List lista, Map<String,Object> mParametros, int iTipo, File oFicheroSalida)throws MinisterioException{
		if(oFicheroSalida==null)
			throw new MinisterioException("Fichero de salida del informe no encontrado");
		JasperReport oJasperReport = this.cargaJasper(sNombreJasper);
		JasperPrint oJasperPrint = this.rellenaJasper(oJasperReport, conn, lista,mParametros);		
		// The stream argument is null, so JasperExport writes to OUTPUT_FILE instead.
		JasperExport.exportarJasperFicheroStream(oJasperPrint, null,oFicheroSalida,iTipo);
	}

	public void crearJasperEnStream(String sNombreJasper, Connection conn, List lista, Map<String,Object> mParametros, int iTipo, OutputStream oStreamSalida)throws MinisterioException{
		if(oStreamSalida==null)
			throw new MinisterioException("OutputStream de salida del informe no encontrado");
		JasperReport oJasperReport = this.cargaJasper(sNombreJasper);
		JasperPrint oJasperPrint = this.rellenaJasper(oJasperReport, conn, lista,mParametros);
		JasperExport.exportarJasperFicheroStream(oJasperPrint, oStreamSalida, null,iTipo);
	}

	/**
	 * sXPath is the select expression that JRXmlDataSource uses to pick which DOM nodes become
	 * report records.
	 */
	public byte [] crearJasperXML(String sNombreJasper, Document oDoc, Map<String,Object> mParametros, String sXPath)throws MinisterioException{
		if(oDoc==null)
			throw new MinisterioException("DOM de XML no encontrado");
		
		JasperReport oJasperReport = this.cargaJasper(sNombreJasper);
		JasperPrint oJasperPrint = this.rellenaJasper(oJasperReport, null, null,oDoc,sXPath,mParametros);
		return this.exportarJasperBytes(oJasperPrint,JasperExport.TIPO_PDF);
	}
	
	/**
	 * Resolution order: an external rutaJaspers path first, then a class resource, then the
	 * servlet context's real path, failing if none is configured.
	 */
	private JasperReport cargaJasper(String sNombreJasper) throws MinisterioException{
		if(Cadenas.esVacioONulo(sNombreJasper)){
			throw new MinisterioException("Nombre del jasperReports no encontrado");
		}
		
		try{
			if(Cadenas.esVacioONulo(this.rutaJaspers)){ //se toman los jasper de dentro del aplicativo
				if(this.cClase!=null)
					this.urlJasper = this.cClase.getResource(sNombreJasper);
				else if(this.oServletContexto!=null){
					// getRealPath returns null when the resource cannot be mapped to a disk path,
					// which leaves urlJasper null and triggers the "No se encuentra la URL" error
					// below.
					String sRutaReal = this.oServletContexto.getRealPath(sNombreJasper);
					this.urlJasper = sRutaReal == null ? null : new File(sRutaReal).toURI().toURL();
				}
				else 
					throw new MinisterioException("Directorio de los jasperReports no encontrado");
			}
			else{ //ruta externa
				// getRutaJaspers supplies the trailing separator, so "informes" plus
				// "factura.jasper" becomes "informes" + separator + "factura.jasper".
				File oFichero = new File(getRutaJaspers() + sNombreJasper);
				this.urlJasper = oFichero.toURI().toURL();
			}
			
		}
		catch(MalformedURLException e1){
			throw new MinisterioException("Imposible crear el informe. URL mal formada", e1);
		}
		if(this.urlJasper==null)
			throw new MinisterioException("Imposible crear el informe. No se encuentra la URL");
		try{
			// The file must be an already compiled .jasper object; it is loaded as is, with no
			// compilation step.
			return (JasperReport) JRLoader.loadObject(this.urlJasper);
		}
		catch(JRException e){
			throw new MinisterioException("Error cargando el report, no encontrado");
		}
		
	}
	
	/**
	 * Stops before export so callers can merge the result with unirJaspers or open it with
	 * probarLocal.
	 */
	public JasperPrint cargarRellenarJasper(String sNombreJasper, Connection conn, List lista, Map<String,Object> mParametros) throws MinisterioException{
		JasperReport oJasperReport = this.cargaJasper(sNombreJasper);
		return this.rellenaJasper(oJasperReport, conn, lista, null, null,mParametros);
	}
	
	private JasperPrint rellenaJasper(JasperReport oReport, Connection conn, List lista, Map<String,Object> mParametros)throws MinisterioException{
		return this.rellenaJasper(oReport, conn, lista, null,null,mParametros);
	}
	
	/**
	 * The first non-null source wins in the order conn, lista, oDoc; with none, JREmptyDataSource
	 * supplies a single empty record so parameter-only reports still print.
	 */
	private JasperPrint rellenaJasper(JasperReport oReport, Connection conn, List lista, Document oDoc, String sPath, Map<String,Object> mParametros)throws MinisterioException{
		JasperPrint oJasperPrint = null;
		try{
			if(conn!=null)
				oJasperPrint = JasperFillManager.fillReport(oReport, mParametros , conn);
			else if(lista!=null)
				oJasperPrint = JasperFillManager.fillReport(oReport, mParametros , new JRBeanCollectionDataSource(lista) );
			else if(oDoc!=null)
				oJasperPrint = JasperFillManager.fillReport(oReport, mParametros , new JRXmlDataSource(oDoc,sPath) );
			else
				oJasperPrint = JasperFillManager.fillReport(oReport, mParametros , new JREmptyDataSource());
			return oJasperPrint;
		}
		catch(JRExpressionEvalException eval){
			throw new MinisterioException("Error al evaluar una expresion del informe", eval);
		}
		catch(JRException e){
			throw new MinisterioException("Error llenando el report ", e);
		}
	}
	
	/**
	 * PDF and XML go straight through JasperExportManager; the other formats are written by
	 * JasperExport into an in-memory buffer that is then returned as bytes.
	 */
	public byte [] exportarJasperBytes(JasperPrint oJasperPrint,int iTipo)throws MinisterioException{
		try{
			switch(iTipo){
			case JasperExport.TIPO_PDF:
				return JasperExportManager.exportReportToPdf(oJasperPrint);
			case JasperExport.TIPO_HTML:
				ByteArrayOutputStream byStreamHtml = new ByteArrayOutputStream();
				JasperExport.exportarJasperFicheroStream(oJasperPrint, byStreamHtml, null, iTipo);
				return byStreamHtml.toByteArray();
			case JasperExport.TIPO_CSV:
				ByteArrayOutputStream byStreamCsv = new ByteArrayOutputStream();
				JasperExport.exportarJasperFicheroStream(oJasperPrint, byStreamCsv, null, iTipo);
				return byStreamCsv.toByteArray();
			case JasperExport.TIPO_RTF:
				ByteArrayOutputStream byStreamRtf = new ByteArrayOutputStream();
				JasperExport.exportarJasperFicheroStream(oJasperPrint, byStreamRtf, null, iTipo);
				return byStreamRtf.toByteArray();
			case JasperExport.TIPO_TXT:
				ByteArrayOutputStream byStreamTxt = new ByteArrayOutputStream();
				JasperExport.exportarJasperFicheroStream(oJasperPrint, byStreamTxt, null, iTipo);
				return byStreamTxt.toByteArray();
			case JasperExport.TIPO_XLS:
				ByteArrayOutputStream byStreamXls = new ByteArrayOutputStream();
				JasperExport.exportarJasperFicheroStream(oJasperPrint, byStreamXls, null, iTipo);
				return byStreamXls.toByteArray();
			case JasperExport.TIPO_XML:
				// String.getBytes here uses the platform default charset.
				return JasperExportManager.exportReportToXml(oJasperPrint).getBytes();
			}
			// Reached only for a code outside the cases above; the catch below wraps it again as
			// "Error al exportar el informe".
			throw new MinisterioException("Tipo de exportación no permitido");
		}
		catch(Exception e){
			throw new MinisterioException("Error al exportar el informe", e);
		}
	}
	
	
//***************************
//***************************
//***** GETTERS/SETTERS *****
//***************************
//***************************
	public String getRutaJaspers() {
		// Only a trailing "/" counts as terminated: "informes/" is returned unchanged, and any
		// other value gets File.separator appended.
		if(!this.rutaJaspers.endsWith("/"))
			return this.rutaJaspers+File.separator;
		return this.rutaJaspers;
	}
	
	public void setRutaJaspers(String rutaJaspers) {
		this.rutaJaspers = rutaJaspers;
	}
	
	
	
//************************************
//************************************
//**** Métodos Estáticos Extra 	****
//************************************
//************************************	
	public static String imgToBase64(String sRutaFichero)throws MinisterioException{
		// Checks that the file exists before reading it, so a wrong path gets its own message
		// instead of a read failure.
		File fFichero = new File(sRutaFichero);
		if(!fFichero.exists())
			throw new MinisterioException("No se ha encontrado la ruta de la imagen");
		
		byte[] byImagen = null;
		try{
			byImagen = Conversion.FileToByteArray(fFichero);
		}
		catch(Exception e){
			throw new MinisterioException();
		}		
		
		// Returns the bytes as Base64 text, for example to pass an image to a report as a string
		// parameter.
		return Base64.encode(byImagen);
	}
	
	/**
	 * Appends every page of jpSecundario to jpInicial, modifying and returning jpInicial itself,
	 * while jpSecundario keeps its own page list.
	 */
	public static JasperPrint unirJaspers(JasperPrint jpInicial, JasperPrint jpSecundario)  {
		List<JRPrintPage> lJrPaginasUnir = jpSecundario.getPages();
		for(int count=0; count<lJrPaginasUnir.size(); count++){
			jpInicial.addPage(lJrPaginasUnir.get(count));
		}
		return jpInicial;
	}
	
	/**
	 * Needs at least two arguments and a non-null first one; null entries after the first are
	 * skipped, and all pages are accumulated into arJaspers[0].
	 */
	public static JasperPrint unirJaspers(JasperPrint... arJaspers) throws MinisterioException{
		if(arJaspers==null || arJaspers.length<2){
			throw new MinisterioException("Para unir páginas de JasperReports, al menos deben haber 2 páginas");
		}
		
		if(arJaspers[0]==null)
			throw new MinisterioException("Para unir páginas de JasperReports, al menos no puede ser nula la primera");
			
		JasperPrint jpInicial = arJaspers[0];
		for(int i=1; i<arJaspers.length; i++){
			if(arJaspers[i]!=null)
				unirJaspers(jpInicial,arJaspers[i]) ;
		}
		return jpInicial;
	}
	
	public static void probarLocal(JasperPrint oJasperPrint){
		// The false argument keeps the JVM running when the viewer window is closed.
		JasperViewer viewer = new JasperViewer(oJasperPrint, false);
	    viewer.setVisible(true);
	}
}
