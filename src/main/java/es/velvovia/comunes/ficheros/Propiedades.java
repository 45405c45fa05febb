package es.velvovia.comunes.ficheros;

import es.velvovia.comunes.util.Conversion;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/** Clase para la gestion de las propiedades del aplicativo. */
public class Propiedades 
{
	/*PROPERTIES*/
	private final Logger log = Logger.getLogger(this.getClass());
	private Properties oProperties = null;	

	/*CONSTRUCTORES*/
	/** Constructor con el valor del fichero que uiliza para generar el oProperties.
	 * @param fisProperties : FileInputStream con el la información de las propiedades. */
	public Propiedades(FileInputStream fisProperties) throws IOException 
	{		
		inicializaPropiedades(fisProperties);
	}	
	
	/** Constructor con el nombre del fichero.
	 * @param sNombreFichero : String nombre del fichero con las propiedades. */
	public Propiedades(String sNombreFichero) throws IOException
	{
		inicializaPropiedades(Propiedades.class.getResourceAsStream(sNombreFichero));
	}	

	/** Constructor con el path y el nombre del fichero.
	 * @param sPaquete : String path para situar el fichero.
	 * @param sNombreFichero : String nombre del fichero con las propiedades. */
	public Propiedades(String sPaquete, String sNombreFichero) throws IOException
	{
		inicializaPropiedades(Propiedades.class.getResourceAsStream(sPaquete + sNombreFichero));
	}
	
	/*METODOS PRIVADOS*/
	/** Metodo para inicilizar la información de las propiedades a través del 
	 * InputStream pasado por parametro.
	 * @param fisProperties : InputStream con la definicion de las propiedades. */
	private void inicializaPropiedades(InputStream fisProperties) throws IOException
	{		
		try 
		{			
			oProperties = new Properties();		
			if (fisProperties == null) throw new FileNotFoundException("Recurso no encontrado");
			oProperties.load(fisProperties);
		} 
		catch (IOException exc) 
		{		
			log.error("Excepcion :"	+ exc.getLocalizedMessage(),exc);	
			throw new IOException("No se ha encontrado el fichero de propiedades.");
		}
		finally
		{
			if (fisProperties != null) fisProperties.close();
		}
	}
	
	
	/*METODOS PUBLICOS*/
	/** Obtenemos el valor de la propiedad buscada.
	 * @param isPropiedad : String con el nombre de la propiedad que se quiere consultar. 
	 * @return String con el valor de la propiedad o null si no existe. */
	public String getPropiedad(String isPropiedad)
	{
		if (oProperties != null) 
		{
			return oProperties.getProperty(isPropiedad);
		}

		return null;
	}	

	/** Obtenemos el valor numerico de la propiedad buscada.
	 * @param isPropiedad : String con el nombre de la propiedad que se quiere consultar. 
	 * @return int con el valor de la propiedad. */
	public int getPropiedadInt(String isPropiedad)
	{
		if (oProperties != null) 
		{
			String sAux = String.valueOf(getPropiedad(isPropiedad));
			return Conversion.StringToint(sAux);
		}

		return 0;
	}

	/** Obtenemos el valor numerico de la propiedad buscada.
	 * @param isPropiedad : String con el nombre de la propiedad que se quiere consultar. 
	 * @return double con el valor de la propiedad.*/
	public double getPropiedadDouble(String isPropiedad)
	{
		if (oProperties != null) 
		{
			String sAux = String.valueOf(getPropiedad(isPropiedad));
			return Conversion.StringTodouble(sAux);
		}

		return 0;
	}

	/** Obtenemos el valor booleano de la propiedad buscada.
	 * @param isPropiedad : String con el nombre de la propiedad que se quiere consultar. 
	 * @return boolean con el valor de la propiedad. */
	public boolean getPropiedadBoolean(String isPropiedad)
	{
		if (oProperties != null) 
		{
			String sAux = String.valueOf(getPropiedad(isPropiedad));
			return Conversion.StringToboolean(sAux);
		}

		return false;
	}

	/** Obtenemos el valor numerico de la propiedad buscada.
	 * @param isPropiedad : String con el nombre de la propiedad que se quiere consultar. 
	 * @return long con el valor de la propiedad.*/
	public long getPropiedadLong(String isPropiedad)
	{
		if (oProperties != null) 
		{
			String sAux = String.valueOf(getPropiedad(isPropiedad));
			return Conversion.StringTolong(sAux);
		}

		return 0;
	}

	/** Obtenemos la lista de valores de la propiedad, separados por '#'.
	 * @param isPropiedad : String con el nombre de la propiedad que se quiere consultar. 
	 * @return List con los valores o null si no existe. */
	public List getListaPropiedades(String isPropiedad)
	{
		String sPropiedad = this.getPropiedad(isPropiedad);		
		List lResultado = null;
		if(sPropiedad !=null)
		{
			StringTokenizer sAux = new StringTokenizer(sPropiedad,"#");
			lResultado = new ArrayList();
			while (sAux.hasMoreElements()) 
			{
				lResultado.add(sAux.nextElement());			
			}
		}
		return lResultado;
	}
}
