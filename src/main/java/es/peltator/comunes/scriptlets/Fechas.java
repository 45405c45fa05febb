package es.peltator.comunes.scriptlets;

import es.velvovia.comunes.excepcion.MinisterioException;
import es.velvovia.comunes.util.Cadenas;
import es.velvovia.comunes.validacion.Tipos;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.sf.jasperreports.engine.JRDefaultScriptlet;

public class Fechas extends JRDefaultScriptlet{

	/**
	 * Formato para las fechas.
	 */
	public static final String FORMATO_FECHA="dd/MM/yyyy";
	/**
	 * Formato para las fechas de HTML5.
	 */
	public static final String FORMATO_FECHA_HTML5="yyyy-MM-dd";

	/**
	 * Metodo que comprueba si una cadena es nula, vacía o está formateada con espacios en blanco.
	 * @param str La cadena a validar.
	 * @return Si está vacía o es nula.
	 */
	private static boolean isBlank(String str) {
		// Null, empty and whitespace-only strings, as judged by Character.isWhitespace, all count
		// as blank.
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if ((Character.isWhitespace(str.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Convierte un string a fecha, probando otro formato aparte del DD/MM/YYYY.
	 * @param str La cadena.
	 * @return La fecha.
	 * @throws MinisterioException Si el formato está corrupto.
	 */
  private static Date stringToDate(String str) throws MinisterioException {
    Date dFecha=null;
	  // Blank input returns null without trying to parse.
	  if(!isBlank(str)){
      //try con formato DD/MM/YYYY
      try{
    	  // The parser is lenient by default, so out-of-range fields roll over. For example,
    	  // 32/01/2020 becomes 1 February 2020.
    	  SimpleDateFormat sdf=new SimpleDateFormat(FORMATO_FECHA);
        dFecha=sdf.parse(str);
      }
      catch(ParseException pe){
        //try con formato YYYY-MM-DD
        SimpleDateFormat sdf=new SimpleDateFormat(FORMATO_FECHA_HTML5);
        try{
          dFecha=sdf.parse(str);
        }
        catch(ParseException pe2){
          throw new MinisterioException("La fecha "+str+" no tiene un formato válido.");
        }
      }
    }
	  return dFecha;
  }

  /**
   * Obtiene la fecha formateada.
   * @param str La cadena con formato.
   * @return Formato de fecha
   */
  public static String fechaFormateada(String str) throws MinisterioException{
    Calendar cal=Calendar.getInstance();
  	// Blank input leaves the calendar at the current date. The month name comes from the JVM
  	// default locale, for example "15 DE MARZO DE 2020".
  	if(!isBlank(str)){
  		cal.setTime(stringToDate(str));
  	}
    return cal.get(Calendar.DAY_OF_MONTH)+" DE "+cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()).toUpperCase()+" DE "+cal.get(Calendar.YEAR);
  }

  /**
   * Devuelve una fecha ya formateada.
   * @param fechaOri
   * @param formatoOri
   * @param formatoSalida
   * @return String
   * @throws MinisterioException
   */
  public static String formateaFecha(String fechaOri,String formatoOri,String formatoSalida) throws MinisterioException{
    Date dFecha=null;
    if(!isBlank(fechaOri)){
      //try con el formato de origen
      try{
        SimpleDateFormat sdf=new SimpleDateFormat(formatoOri);
        dFecha=sdf.parse(fechaOri);
      }
      catch(ParseException pe){
    	  throw new MinisterioException("La fecha orignal "+fechaOri+" no tiene un formato válido.");
      }
      //try con el formato de salida
      try{
    	  SimpleDateFormat sdf=new SimpleDateFormat(formatoSalida);
    	  return sdf.format(dFecha);
      }
      catch(Exception pe2){
    	  throw new MinisterioException("El formato "+formatoSalida+" no es válido.");
      }
    }
    // Blank input is an error here, whereas fechaCortaFormateada returns "".
    throw new MinisterioException("La fecha original "+fechaOri+" no se ha encontrado.");
  }

  /**
   * Devuelve una fecha corta. En formato DD/MM/YYYY.
   * @param fecha. Fecha a validar.
   * @return String. Fecha validada.
   * @throws MinisterioException
   */
  public static String fechaCortaFormateada(String fecha) throws MinisterioException{
	  if(Cadenas.esVacioONulo(fecha)){
		  return "";
	  }  
	  if(Tipos.validarFecha(fecha, FORMATO_FECHA)){
		  return fecha;
	  }
	  else if (Tipos.validarFecha(fecha,FORMATO_FECHA_HTML5)){
		  // Rearranges by position: "2020-03-15" becomes "15/03/2020".
		  return fecha.substring(8) + "/" + 
		  fecha.substring(5, 7) + "/" + 
		  fecha.substring(0, 4);
	  }
	  else{
		  throw new MinisterioException("La fecha '"+ fecha+"' no es correcta");
	  }
   }

  /**
   * Devuelve una fecha ya formateada.
   * @param dFecha
   * @param sFormatoSalida
   * @return String
   * @throws MinisterioException
   */
  public static String formateaFecha(java.util.Date dFecha,String sFormatoSalida) throws MinisterioException{
    if(dFecha!=null){
      try{
        SimpleDateFormat sdf=new SimpleDateFormat(sFormatoSalida);
        return sdf.format(dFecha);
      }
      catch(Exception pe2){
        throw new MinisterioException("El formato "+sFormatoSalida+" no es válido.");
      }
    }
    // A null date is always an error.
    throw new MinisterioException("La fecha no se ha encontrado.");
  }
}
