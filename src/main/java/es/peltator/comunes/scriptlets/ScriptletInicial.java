package es.peltator.comunes.scriptlets;

import es.velvovia.comunes.excepcion.MinisterioException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for report setup hooks. It holds the connection, the incoming parameters, the new
 * parameters and the report name, and subclasses supply beforeReport and afterReport.
 */
public abstract class ScriptletInicial {
   
  /**
   * Conexion BD con la que se ejecuta
   */
   private Connection conn=null;
   /**
    * Mapa de parametros
    */
   private Map<String,String> parametersMap=null;
   /**
    * Mapa de parametros nuevos.
    */
   private Map<String,String> paramNuevosMap=new HashMap<String,String>();
   /**
    * Nombre del report
    */
   private String nombreReport=null;


   /**
    * Para ejecutar antes de la generación del informe
    */
   abstract public void beforeReport() throws MinisterioException;
   
   /**
    * Para ejecutar despues de la generación del informe
    */
   abstract public void afterReport() throws MinisterioException;
   
   /**
    * Devuelve la conexion actual
    * @return Connection
    */
   public Connection getConnection() {
     return conn;
   }
   
   /**
    * Establece la conexion actual
    *
    * @param conn La conexion
    */
   public void setConnection(Connection  conn) {
       this.conn = conn;
   }

	/**
	 * parametersMap: parameters list
	 * @return Map<String,String>
	 */
	public Map<String,String> getParametersMap() {
		// Returns the held map itself, or null if none was set or added.
		return parametersMap;
	}
   
   /**
	 * parametersMap: parametros del report
	 * @param Map<String,String>
	 */
	public void setParametersMap(Map<String,String>  parametersMap) {
		// Stores the given reference. Passing null makes the next addParametro start a fresh map.
		this.parametersMap = parametersMap;
	}
	
	/**
 	 * Añade un parametro
 	 * @param sNomParametro: Nombre de parametro
 	 * @param sValorParametro: Valor del parametro
 	 */
	public void addParametro(String sNomParametro,String sValorParametro) {
		// Created on first use, so parameters can be added before setParametersMap. A repeated
		// name replaces the earlier value.
		if(parametersMap == null) 
			parametersMap = new HashMap<String,String>();
		parametersMap.put(sNomParametro,sValorParametro);
	}
   /**
 	 * Devuelve el valor de uno de los parametros
 	 * @param sNomParametro: Nombre de parametro
 	 * @return valor del parametro 
 	 */
	protected String getParametro(String sNomParametro) {
		// Null both when no map exists and when the name is absent.
		if(parametersMap == null) return null;
		return parametersMap.get(sNomParametro);
	}
	
	/**
	 * Establece el nombre del Report
	 * @param nombrereport
	 */
	public void setNombreReport(String nombrereport) {
		nombreReport=nombrereport;
	}
	
    /**
	 * Nombre del Report:
	 * @return String
	 */
	protected String getNombreReport() {
		return nombreReport;
	}

	/**
	 * Devuelve los parametros nuevos.
	 * @return
	 */
	public Map<String,String> getParametrosNuevos() {
		// Never null, since it is created with the instance. It is separate from parametersMap,
		// and adding here does not touch the report parameters.
		return paramNuevosMap;
	}
	
	  /**
	 	 * Añade un parametro nuevo.
	 	 * @param sNomParametro: Nombre de parametro
	 	 * @param sValorParametro: Valor del parametro
	 	 */
		public void addParametroNuevo(String sNomParametro,String sValorParametro) {
			paramNuevosMap.put(sNomParametro,sValorParametro);
		}
	   /**
	 	 * Devuelve el valor de uno de los parametros nuevos
	 	 * @param sNomParametro: Nombre de parametro
	 	 * @return valor del parametro 
	 	 */
		protected String getParametroNuevo(String sNomParametro) {
			return paramNuevosMap.get(sNomParametro);
		}
}
