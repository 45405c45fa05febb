/*
 * Reads fixed-width text files uploaded as multipart requests, turning each line into a map of
 * typed field values for a subclass to handle. For each request, doPost stores the request,
 * collects plain form fields as parameters and reads each uploaded file part. For each file part
 * it calls inicializar and then validaNombreFichero, can save a copy of the file, and sends every
 * line through tratarLineaHash and procesaLinea. The field layout comes from addCampo calls and is
 * cleared by reiniciarValores. Success ends in finalProceso and any exception ends in
 * procesaError; the per-request state lives in instance fields, which is why doPost is
 * synchronized.
 */
package es.velvovia.comunes.ficheros;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

/**
 * Clase para el procesado de ficheros de texto guardando los valores para cada línea en un registro de tipo Hashtable
 * mediante el uso de un Servlet con Commons file Upload.
 * Estos registros leidos son pasados a un metodo para su tratamiento individual.
 */
public abstract class ProcesaFichero extends HttpServlet
{
	private static final long serialVersionUID = -6557547379894764976L;
	protected static final boolean ADMITE_VACIO = true;
	protected static final boolean NO_ADMITE_VACIO = false;
	/**
	 * Default date returned for an empty date field that is allowed to be empty.
	 */
	protected static final String FECHA_CERO = "01/01/0001";
	protected static final int ENTERO_VACIO = -1;
	/**
	 * Ordered field layout: each line is cut into consecutive slices in this order.
	 */
	private List lCampos = new ArrayList();
	private List lParametros = null;
	/**
	 * Sum of all field lengths; a line must have exactly this many characters.
	 */
	private int iLongTotalLinea = 0;
	private String nombreFichero = null;
	private String rutaFicheroGrabado = null;
	private String mascaraFecha = "ddMMyyyy";
	private HttpServletRequest oHTTPRequest = null;
	/**
	 * Line counter for the current file, used only in error messages.
	 */
	private int nLinea = 0;
	private final Logger log = Logger.getLogger(this.getClass());
	/**
	 * Text parsed in place of an empty int or long field that is allowed to be empty.
	 */
	private String valorNumeroVacio = "-1";
	
	/**
	 * Llamada al metodo para inicializar los diversos valores para un nuevo fichero
	 */
	protected abstract void inicializar();

	/**
	 * Receives one map per line, keyed by field name, with values already converted to each
	 * field's declared type.
	 */
	protected abstract void procesaLinea(Hashtable campos) throws Exception;

	/**
	 * An exception here stops the whole request before the file is read; the finally block still
	 * deletes the upload.
	 */
	protected abstract void validaNombreFichero(String sNombreFichero) throws Exception;

	protected abstract void finalProceso(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;

	protected abstract void procesaError(HttpServletRequest req, HttpServletResponse res, Exception ex);

	public void init() throws ServletException
	{
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {			
		doPost(request, response);
	}

	/**
	 * Atiende una petición cada vez: el fichero en curso, sus campos y sus parámetros se guardan en el servlet.
	 */
	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Exceptions from parsing, validation, procesaLinea or finalProceso itself all go to
		// procesaError, so finalProceso runs only if every file was processed.
		try
		{
			oHTTPRequest = request;
			tratarFichero(request);
			finalProceso(request, response);
		} 
		catch (Exception ex)
		{
			procesaError(request, response, ex);
		}
	}

	private void tratarFichero(HttpServletRequest request) throws Exception
	{
		String linea = null;

		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		LineNumberReader lnr;

		if (!isMultipart)
		{
			throw new Exception("La peticion no es de tipo MultipartContent...");
		}

		List items = upload.parseRequest(request);
		if (items == null)
		{
			throw new Exception("No se han encontrado elementos");
		}

		Iterator iter = items.iterator();
		// Parameters are rebuilt in the order the parts arrive, so form fields sent after a file
		// part are not yet available while that file's lines are processed.
		this.lParametros = new ArrayList();
		while (iter.hasNext())
		{
			FileItem item;
			try
			{
				item = (FileItem) iter.next();
			} 
			catch (ClassCastException ex)
			{
				continue;
			}
			if (item.isFormField())
			{
				Parametro oParam = new Parametro();
				oParam.setNombre(item.getFieldName());
				oParam.setValor(item.getString());
				this.lParametros.add(oParam);
			} 
			else
			{
				this.nombreFichero = item.getName();
				// Keeps the text after the last backslash: "C:\datos\f.txt" becomes "f.txt", while
				// a name with no backslash stays whole because lastIndexOf gives -1 and the slice
				// starts at 0.
				this.nombreFichero = this.nombreFichero.substring(this.nombreFichero.lastIndexOf("\\") + 1, this.nombreFichero.length());
				// Runs once per file part, before validation and reading, so the layout in force
				// is whatever has been set up by this point.
				inicializar();

				lnr = null;
				try
				{
					validaNombreFichero(this.nombreFichero);
					lnr = obtenFlujoFichero(item);

					// When a save path is set, each file part is written to that same path before
					// its lines are read.
					if (this.getRutaFichero() != null)
					{
						item.write(new File(this.getRutaFichero()));
					}

					if (lnr != null)
					{
						linea = lnr.readLine();
						// The counter restarts for each file, so error messages give line numbers
						// within that file.
						nLinea = 0;
						while (linea != null)
						{						
							tratarLinea(linea);
							linea = lnr.readLine();
						}
					}
				}
				finally
				{
					// Se cierra el fichero y se borra su temporal, se haya leído entero o no.
					if (lnr != null) lnr.close();
					item.delete();
				}
			}
		}
	}	

	public void tratarLinea(String sLinea) throws Exception
	{
		Hashtable hCampos = tratarLineaHash(sLinea);
		procesaLinea(hCampos);
	}

	public Hashtable tratarLineaHash(String sLinea) throws Exception
	{
		nLinea++;
		// readLine has already removed the line terminator; with fields of 2 and 8 characters, a
		// 9-character line or a trailing empty line throws.
		if (sLinea.length() != iLongTotalLinea)
		{
			throw new Exception("Longitud de línea " + nLinea + " inválida (Esperados " + iLongTotalLinea + " caracteres, recibidos: " + sLinea.length() + " caracteres).");
		}
		int posActual = 0;
		Hashtable hCampos = new Hashtable();
		for (int i = 0; i < lCampos.size(); i++)
		{
			Campo oCampo = (Campo) lCampos.get(i);
			int ilon = oCampo.iLongitud;
			String sValor = sLinea.substring(posActual, posActual + ilon);
			// A second field with the same name replaces the first field's value in the map.
			hCampos.put(oCampo.getNombre(), validarTipo(oCampo, sValor));
			posActual += ilon;
		}
		return hCampos;
	}

	private LineNumberReader obtenFlujoFichero(FileItem item) throws Exception
	{
		try
		{
			// Uses the platform's default charset to decode the upload.
			return new LineNumberReader(new InputStreamReader(item.getInputStream()));
		} catch (IOException ex)
		{
			throw new Exception("Excepcion de E/S" + ex.getLocalizedMessage());
		}
	}	

	private Object validarTipo(Campo oCampo, String sValor) throws Exception
	{
		// Every value, text fields included, is trimmed, so "  42 " becomes 42.
		sValor = sValor.trim();
		// Types are matched by class name. Only int.class and Integer.class match the int branch,
		// only the primitive long.class matches the long branch, and any other class reaches the
		// final error.
		if (oCampo.getClase().getName().equals("java.lang.String"))
		{
			return sValor;
		} 
		else if (oCampo.getClase().getName().equals("int") || oCampo.getClase().getName().equals("java.lang.Integer"))
		{
			int num;
			try
			{
				// An empty value is replaced only when the field allows empty values; otherwise
				// parsing "" fails and the line is reported as not numeric.
				if (oCampo.isVacia() && sValor.equals("")){
					sValor = this.valorNumeroVacio;
				}
				num = Integer.parseInt(sValor);
			} 
			catch (NumberFormatException ex)
			{
				throw new Exception("Línea " + nLinea + ": El campo \"" + oCampo.getDescripcion() + "\" no es numérico (" + sValor + ")");
			}
			return num;
		} 
		else if (oCampo.getClase().getName().equals("long"))
		{
			long num;
			try
			{
				if (oCampo.isVacia() && sValor.equals("")){
					sValor = this.valorNumeroVacio;
				}
				num = Long.parseLong(sValor);
			} 
			catch (NumberFormatException ex)
			{
				throw new Exception("Línea " + nLinea + ": El campo \"" + oCampo.getDescripcion() + "\" no es numérico (" + sValor + ")");
			}
			return num;
		} 
		else if (oCampo.getClase().getName().equals("java.math.BigDecimal"))
		{
			BigDecimal num = null;
			try
			{
				if (oCampo.isVacia() && sValor.equals("")){
					// For BigDecimal, an allowed empty value becomes zero rather than
					// valorNumeroVacio.
					sValor = "0";
				}
				num = new BigDecimal(sValor);
				return num;
			} 
			catch (NumberFormatException ex)
			{
				throw new Exception("Línea " + nLinea + ": El campo \"" + oCampo.getDescripcion() + "\" no es numérico (" + sValor + ")");
			}
		} 
		else if (oCampo.getClase().getName().equals("java.util.Date"))
		{
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date fecha = sdf.parse(ProcesaFichero.FECHA_CERO);
				// Strict parsing rejects impossible dates, such as day 31 in February.
				sdf = new SimpleDateFormat(mascaraFecha);
				sdf.setLenient(false);
				// Equivalent to: parse unless the field allows empty values and this value is
				// empty.
				if ((oCampo.isVacia() && !sValor.equals("")) || !oCampo.isVacia())
				{
					fecha = sdf.parse(sValor);
					// The round-trip check rejects text the parser only partly uses: with mask
					// ddMMyyyy, "01012020ab" parses as 01/01/2020 but formats back to "01012020",
					// so it fails.
					if (!sdf.format(fecha).equals(sValor)) throw new ParseException("Error al parsear la fecha",0);
				}
				return fecha;
			} 
			catch (ParseException ex)
			{
				log.error("Error", ex);
				// The original ParseException is only logged here; it is not attached to the new
				// exception.
				throw new Exception("Línea " + nLinea + ": El campo \"" + oCampo.getDescripcion() + "\" no es una fecha válida (" + sValor + ")");
			}
		} 
		else
		{
			throw new Exception("Línea " + nLinea + ": Tipo de campo (" + oCampo.getClase().getName() + ") no válido");
		}
	}

	/**
	 * Returns a fresh array of the current request's form fields, or null if no request has been
	 * parsed yet.
	 */
	protected Parametro[] getParametros()
	{
		Parametro[] retorno = null;
		if (this.lParametros != null)
		{
			Parametro[] aParametros = new Parametro[this.lParametros.size()];
			retorno = (Parametro[]) this.lParametros.toArray(aParametros);
		}
		return retorno;
	}

	/**
	 * Returns the first parameter with the given name; if none matches, it throws instead of
	 * returning null.
	 */
	protected Parametro getParametro(String id) throws Exception
	{

		Parametro parametro;

		for (int i = 0; i < this.lParametros.size(); i++)
		{
			parametro = (Parametro) this.lParametros.get(i);
			log.debug(parametro.getNombre());
			if (parametro.getNombre().equals(id))
			{
				return parametro;
			}
		}
		throw new Exception("Parámetro no encontrado");
	}

	/**
	 * Fields add up across calls, so each call extends both the layout and the expected line
	 * length.
	 */
	protected void addCampo(String Nombre, String sDescripcion, int iLongitud, Class cTipoClase, boolean admiteVacia)
	{
		Campo oCampo = new Campo();
		oCampo.setClase(cTipoClase);
		oCampo.setNombre(Nombre);
		oCampo.setDescripcion(sDescripcion);
		oCampo.setLongitud(iLongitud);
		oCampo.setVacia(admiteVacia);
		this.lCampos.add(oCampo);
		this.iLongTotalLinea += iLongitud;
	}

	/**
	 * Clears the layout so that a new set of fields can be declared.
	 */
	protected void reiniciarValores()
	{
		this.iLongTotalLinea = 0;
		this.lCampos = new ArrayList();
	}

	/**
	 * Describes one fixed-width column; tratarLineaHash reads iLongitud directly.
	 */
	private class Campo
	{
		private String sNombre = "";
		private String sDescripcion = "";
		private Class oClase;
		private int iLongitud = 0;
		private boolean vacia = false;

		public boolean isVacia()
		{
			return this.vacia;
		}

		public void setVacia(boolean vacia)
		{
			this.vacia = vacia;
		}

		public void setLongitud(int longitud)
		{
			this.iLongitud = longitud;
		}

		public String getNombre()
		{
			return this.sNombre;
		}

		public void setNombre(String nombre)
		{
			this.sNombre = nombre;
		}

		public String getDescripcion()
		{
			return this.sDescripcion;
		}

		public void setDescripcion(String Descripcion)
		{
			this.sDescripcion = Descripcion;
		}

		public Class getClase()
		{
			return oClase;
		}

		public void setClase(Class clase)
		{
			oClase = clase;
		}
	}

	protected class Parametro
	{
		private String sNombre = "";
		private String sValor = "";

		public String getNombre()
		{
			return this.sNombre;
		}

		public void setNombre(String nombre)
		{
			this.sNombre = nombre;
		}

		public String getValor()
		{
			return this.sValor;
		}

		public void setValor(String valor)
		{
			this.sValor = valor;
		}
	}

	protected String getMascaraFecha()
	{
		return mascaraFecha;
	}
	
	protected void setMascaraFecha(String mascaraFecha)
	{
		this.mascaraFecha = mascaraFecha;
	}
	
	/**
	 * Returns the request of the latest doPost call, set before any file is read.
	 */
	public HttpServletRequest getHTTPRequest()
	{
		return oHTTPRequest;
	}
	
	protected String getRutaFichero()
	{
		return rutaFicheroGrabado;
	}
	
	protected void setRutaFichero(String rutaFichero)
	{
		this.rutaFicheroGrabado = rutaFichero;
	}
	
	protected String getNombreFichero()
	{
		return nombreFichero;
	}
	
	public String getValorNumeroVacio() {
		return valorNumeroVacio;
	}
	
	/**
	 * Used only for int and long fields; a non-numeric value makes every allowed empty field fail
	 * as not numeric.
	 */
	public void setValorNumeroVacio(String valorNumeroVacio) {
		this.valorNumeroVacio = valorNumeroVacio;
	}
}
