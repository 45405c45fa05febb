package es.peltator.comunes.scriptlets;

import es.velvovia.comunes.excepcion.MinisterioException;
import es.velvovia.comunes.util.Conversion;
import es.peltator.comunes.util.NumeroLetras;

import java.math.BigDecimal;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

/**
 * Number and percentage helpers for reports, plus access to the DESFORMAT report parameter.
 */
public class ScripletComunes extends JRDefaultScriptlet {
	/**
	 * Name of the report parameter that holds the export format, as read by getDesformat.
	 */
	private static final String DESFORMAT="DESFORMAT";
	/**
	 * Metodo para obtener un número pasado como cadena en formato cadena en una propiedad.
	 * @param sNumero El numero a convertir. 
	 * @return El numero cadena.
	 * @throws JRScriptletException De producirse un error.
	 */
	public String getCadenaNumero(String sNumero) throws JRScriptletException{
		String sCadena=null;
		try{
			sCadena=NumeroLetras.convertir(sNumero);
		}
		catch(MinisterioException m){
			throw new JRScriptletException(m);
		}
		catch(Exception e){
			throw new JRScriptletException("No se ha podido convertir el número a cadena");
		}
		return sCadena;
	}
	
	/**
	 * Metodo para obtener un número pasado en formato double en una propiedad.
	 * @param dNumero El numero a convertir. 
	 * @return El numero cadena.
	 * @throws JRScriptletException De producirse un error.
	 */
	public String getCadenaNumero(double dNumero) throws JRScriptletException{
		String sCadena=null;
		try{
			sCadena=NumeroLetras.convertir(dNumero);
		}
		catch(MinisterioException m){
			throw new JRScriptletException(m);
		}
		catch(Exception e){
			throw new JRScriptletException("No se ha podido convertir el número a cadena");
		}
		return sCadena;
	}
	
	/**
	 * Metodo para obtener un número pasado en formato BigDecimal en una propiedad.
	 * @param bdNumero El numero a convertir. 
	 * @return El numero cadena.
	 * @throws JRScriptletException De producirse un error.
	 */
	public String getCadenaNumero(BigDecimal bdNumero) throws JRScriptletException{
		String sCadena=null;
		try{
			sCadena=NumeroLetras.convertir(bdNumero);
		}
		catch(MinisterioException m){
			throw new JRScriptletException(m);
		}
		catch(Exception e){
			throw new JRScriptletException("No se ha podido convertir el número a cadena");
		}
		return sCadena;
	}
	
	/**
	 * Metodo para obtener un número pasado como cadena en formato cadena en una propiedad,
	 * completada con los céntimos.
	 * @param sNumero El numero a convertir. 
	 * @return El numero cadena.
	 * @throws JRScriptletException De producirse un error.
	 */
	public String getCadenaNumeroEuro(String sNumero) throws JRScriptletException{
		String sCadena=null;
		try{
			sCadena=NumeroLetras.convertirEuros(sNumero);
		}
		catch(MinisterioException m){
			throw new JRScriptletException(m);
		}
		catch(Exception e){
			throw new JRScriptletException("No se ha podido convertir el número a cadena");
		}
		return sCadena;
	}
	
	/**
	 * Metodo para obtener un número pasado en formato double en una propiedad,
	 * completada con los céntimos.
	 * @param dNumero El numero a convertir. 
	 * @return El numero cadena.
	 * @throws JRScriptletException De producirse un error.
	 */
	public String getCadenaNumeroEuro(double dNumero) throws JRScriptletException{
		String sCadena=null;
		try{
			sCadena=NumeroLetras.convertirEuros(dNumero);
		}
		catch(MinisterioException m){
			throw new JRScriptletException(m);
		}
		catch(Exception e){
			throw new JRScriptletException("No se ha podido convertir el número a cadena");
		}
		return sCadena;
	}
	
	
	/**
	 * Metodo para obtener un número pasado en formato BigDecimal en una propiedad,
	 * completada con los céntimos.
	 * @param bdNumero El numero a convertir. 
	 * @return El numero cadena.
	 * @throws JRScriptletException De producirse un error.
	 */
	public String getCadenaNumeroEuro(BigDecimal bdNumero) throws JRScriptletException{
		String sCadena=null;
		try{
			sCadena=NumeroLetras.convertirEuros(bdNumero);
		}
		catch(MinisterioException m){
			throw new JRScriptletException(m);
		}
		catch(Exception e){
			throw new JRScriptletException("No se ha podido convertir el número a cadena");
		}
		return sCadena;
	}
	
	/**
	 * Método para obtener la cadena en números romanos de un número.
	 * @param iNumero El número a convertir.
	 * @return El número en la cadena.
	 * @throws JRScriptletException
	 */
	public String getCadenaRomanos(int iNumero) throws JRScriptletException{
		String sCadena=null;
		try{
			// Every failure is turned into the same generic message, and the cause is not kept.
			sCadena=NumeroLetras.convertirRomanos(iNumero);
		}
		catch(Exception e){
			throw new JRScriptletException("No se ha podido convertir el número a números romanos");
		}
		return sCadena;		
	}
	
	/**
	 * Metodo para formatear un numero.
	 * @param dNumero. El numero a formatear.
	 * @return El numero formateado
	 */
	public String formateaDecimal(double dNumero) throws JRScriptletException{
		return formateaDecimal(dNumero, false);
	}
	/**
	 * Metodo para formatear un numero.
	 * @param dNumero. El numero a formatear.
	 * @param bMiles. Si se quiere con separador de miles.
	 * @return El numero formateado
	 */
	public String formateaDecimal(double dNumero,boolean bMiles) throws JRScriptletException{
		String sCadena=null;
		try{
			sCadena=Conversion.doubleToString(dNumero,bMiles);
		}
		catch(Exception e){
			throw new JRScriptletException("No se ha podido convertir el número '"+dNumero+"' a cadena");
		}
		return sCadena;
	}
	/**
	 * Método para formatear un número.
	 * @param bdNumero El número a formatear.
	 * @return El número formateado
	 */
	public String formateaDecimal(BigDecimal bdNumero) throws JRScriptletException{
		return formateaDecimal(bdNumero, false);
	}
	
	/**
	 * Método para formatear un número
	 * @param bdNumero El número a formatear.
	 * @param bMiles Si se quiere con separador de miles.
	 * @return El número formateado
	 */
	public String formateaDecimal(BigDecimal bdNumero,boolean bMiles) throws JRScriptletException{
		String sCadena=null;
		try{
			// A null number returns null, not an exception.
			if(bdNumero==null){
				return null;
			}
			sCadena=Conversion.bigDecimalToString(bdNumero,bMiles);
		}
		catch(Exception e){
			throw new JRScriptletException("No se ha podido convertir el número '"+bdNumero+"' a cadena");
		}
		return sCadena;
	}
	
	/**
	 * Metodo para calcular un porcentaje.
	 * @param bdNumerador
	 * @param bdDenominador
	 * @return
	 */
	public BigDecimal getPorcentaje(BigDecimal bdNumerador,BigDecimal bdDenominador){
		// A null numerator, or a null or zero denominator, gives 0.
		if(bdNumerador==null || bdDenominador==null || bdDenominador.signum()==0){
			return new BigDecimal(0);
		}
		// The calculation goes through double. For example, 1 of 3 gives a BigDecimal with many
		// unrounded digits, starting 33.3333.
		return getPorcentaje(bdNumerador.doubleValue(),bdDenominador.doubleValue());
	}
	
	/**
	 * Metodo para calcular un porcentaje.
	 * @param dNumerador
	 * @param dDenominador
	 * @return
	 */
	public BigDecimal getPorcentaje(double dNumerador,double dDenominador){
		// Only an exact 0 denominator is caught. A NaN or infinite quotient makes new
		// BigDecimal(double) throw NumberFormatException.
		if(dDenominador==0d){
			return new BigDecimal(0);
		}
		return new BigDecimal((dNumerador/dDenominador)*100d);
	}
	
	/**
	 * Metodo para calcular un porcentaje.
	 * @param iNumerador. El numerador.
	 * @param iDenominador. El denominador.
	 * @return El resultado.
	 */
	public BigDecimal getPorcentaje(Integer iNumerador,Integer iDenominador){
		// Both Integers must be non-null. A zero denominator gives 0, and 1 of 4 gives 25.
		if(iDenominador.intValue()==0){
			return new BigDecimal(0);
		}
		return new BigDecimal((iNumerador.doubleValue()/iDenominador.doubleValue())*100d);
	}
	
	/**
	 * Devuelve un porcentaje fomateado con dos posiciones decimales y 0 si el 
	 * denominador es 0.
	 * @param iNumerador numerador
	 * @param iDenominador denominador
	 * @return String porcentaje formateado
	 * @throws JRScriptletException
	 */
	public String getPorcentajeFormateado(Integer iNumerador,Integer iDenominador) throws JRScriptletException {
		BigDecimal bd=getPorcentaje(iNumerador, iDenominador);
		return Conversion.bigDecimalToString(bd, false, 2);
	}
	
	public String getDesformat() throws JRScriptletException{
		// Stays "" when the parameter lookup throws. It becomes null if the parameter exists with
		// a null value.
		String sDesFormat="";
		try{
			// The parameter value must be a String, otherwise the cast throws ClassCastException.
			sDesFormat=(String)super.getParameterValue(DESFORMAT);
		}
		catch(JRScriptletException e){
			
		}
		return sDesFormat;
	}
	
	public boolean isExportXls() throws JRScriptletException{
		String sDesFormat=getDesformat();
		// equalsIgnoreCase returns false for null, so a missing format is simply "not XLS".
		if("XLS".equalsIgnoreCase(sDesFormat)){
			return true;
		}
		return false;
	}

	public boolean isExportPdf() throws JRScriptletException{
		String sDesFormat=getDesformat();
		if("PDF".equalsIgnoreCase(sDesFormat)){
			return true;
		}
		return false;
	}
}
