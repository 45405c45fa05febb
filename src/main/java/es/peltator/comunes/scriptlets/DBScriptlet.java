/*
 * Runs single-value SQL queries and database function calls from JasperReports expressions, using
 * a JDBC Connection the caller passes in. Each method first rejects a null or closed connection,
 * then binds parameters by position and reads one value: column 1 of the first row, or out
 * parameter 1 of a call. An SQLException is turned into a JRScriptletException that carries only
 * the driver's message. The query methods close their statement with try-with-resources, and
 * ejecutaFuncion closes its CallableStatement in finally.
 */
package es.peltator.comunes.scriptlets;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

/**
 * Scriptlet que contiene una serie de métodos para obtener información de la BD.
 */
public class DBScriptlet extends JRDefaultScriptlet {

	/**
	 * Método que nos devuelve la descripción asociada al valor de un parametro
	 * @param conn
	 * @param sSentencia
	 * @param sParametro
	 * @return
	 * @throws JRScriptletException
	 */
	public String getDescripcionParametro(Connection conn, String sSentencia, String sParametro) throws JRScriptletException {
		// The connection check sits inside the try because isClosed can throw SQLException, which
		// is then wrapped like any other SQL failure.
		try {
			if (conn == null || conn.isClosed()) {
				throw new JRScriptletException("Conexión a la BD no encontrada o cerrada");
			}
			// sSentencia must hold at least one placeholder; if it has none, setString(1) fails
			// with an SQLException.
			try (PreparedStatement pt = conn.prepareStatement(sSentencia)) {
			pt.setString(1, sParametro);
			ResultSet rs = pt.executeQuery();
			// Only the first row is read and any further rows are ignored; the error message
			// includes the parameter value.
			if (!rs.next()) {
				throw new JRScriptletException ("Descripción para el parámetro con valor: "+ sParametro +", no encontrada");
			} 
			// A SQL NULL in the first column is returned as null.
			String sDescripcion = rs.getString(1);
			rs.close();
			pt.close();
			return sDescripcion;
			}
		} catch (JRScriptletException e) {
			throw e;
		} catch (SQLException e) {
			// Only the message text of the SQL error is kept in the new exception.
			throw new JRScriptletException("Error de SQL: " + e.getMessage());
		}
	}
	
	/**
	 * Método que nos devuelve la descripción obtenida de una selección de BD
	 * @param conn
	 * @param sSentencia
	 * @param oParametros
	 * @return
	 * @throws JRScriptletException
	 */
	public String getDescripcionParametros(Connection conn, String sSentencia, Object...oParametros) throws JRScriptletException {
		try {
			if (conn == null || conn.isClosed()) {
				throw new JRScriptletException("Conexión a la BD no encontrada o cerrada");
			}
			try (PreparedStatement pt = conn.prepareStatement(sSentencia)) {
			// Placeholders are numbered from 1 in argument order, so ("A", 5) binds setString(1,
			// "A") and then setInt(2, 5).
			int i=1;
			for(Object oParametro:oParametros){
				if(oParametro instanceof String){
					pt.setString(i, (String)oParametro);
				}
				else if(oParametro instanceof Integer){
					pt.setInt(i, (Integer)oParametro);
				}
				else if(oParametro instanceof BigDecimal){
					pt.setBigDecimal(i, (BigDecimal)oParametro);
				}
				else{
					// Any other type, for example Long, is rejected before the query runs.
					throw new JRScriptletException("Tipo no soportado ("+oParametro.getClass()+")");
				}
				i++;
			}
			ResultSet rs = pt.executeQuery();
			if (!rs.next()) {
				// With no row found, the error message does not name the parameters.
				throw new JRScriptletException ("Descripción no encontrada");
			} 
			String sDescripcion = rs.getString(1);
			rs.close();
			pt.close();
			return sDescripcion;
			}
		} catch (JRScriptletException e) {
			throw e;
		} catch (SQLException e) {
			throw new JRScriptletException("Error de SQL: " + e.getMessage());
		}
	}
	
	/**
	 * Método que nos devuelve la cantidad obtenida de una selección de BD
	 * @param conn
	 * @param sSentencia
	 * @param oParametros
	 * @return
	 * @throws JRScriptletException
	 */
	public BigDecimal getCantidad(Connection conn, String sSentencia, Object...oParametros) throws JRScriptletException {
		try {
			if (conn == null || conn.isClosed()) {
				throw new JRScriptletException("Conexión a la BD no encontrada o cerrada");
			}
			try (PreparedStatement pt = conn.prepareStatement(sSentencia)) {
			// Binding follows the same rules as getDescripcionParametros: positions start at 1 and
			// only String, Integer and BigDecimal are accepted.
			int i=1;
			for(Object oParametro:oParametros){
				if(oParametro instanceof String){
					pt.setString(i, (String)oParametro);
				}
				else if(oParametro instanceof Integer){
					pt.setInt(i, (Integer)oParametro);
				}
				else if(oParametro instanceof BigDecimal){
					pt.setBigDecimal(i, (BigDecimal)oParametro);
				}
				else{
					throw new JRScriptletException("Tipo no soportado ("+oParametro.getClass()+")");
				}
				i++;
			}
			ResultSet rs = pt.executeQuery();
			if (!rs.next()) {
				throw new JRScriptletException ("Cantidad no encontrada");
			} 
			// A SQL NULL in the first column gives null, not zero.
			BigDecimal bdCantidad = rs.getBigDecimal(1);
			rs.close();
			pt.close();
			return bdCantidad;
			}
		} catch (JRScriptletException e) {
			throw e;
		} catch (SQLException e) {
			throw new JRScriptletException("Error de SQL: " + e.getMessage());
		}
	}
	
	/**
	 * Método que nos permite calcular el valor de una función de BD
	 * @param conn
	 * @param sSentencia
	 * @param cClaseRetorno
	 * @param oParametros
	 * @return
	 * @throws JRScriptletException
	 */
	public Object ejecutaFuncion(Connection conn, String sSentencia, Class<?> cClaseRetorno, Object...oParametros) throws JRScriptletException {
		CallableStatement cstmt=null;
		try {
			if (conn == null || conn.isClosed()) {
				throw new JRScriptletException("Conexión a la BD no encontrada o cerrada");
			}
			// The text is wrapped in JDBC escape braces, so "? = call f(?, ?)" becomes "{? = call
			// f(?, ?)}".
			cstmt = conn.prepareCall("{" + sSentencia + "}");
			// El parametro de retorno _debe_ ser el número 1
			if(String.class.getName().equalsIgnoreCase(cClaseRetorno.getName())){
				cstmt.registerOutParameter(1, Types.VARCHAR);
				
			}
			else if(Integer.class.getName().equalsIgnoreCase(cClaseRetorno.getName())){
				cstmt.registerOutParameter(1,Types.INTEGER);
			}
			else if(BigDecimal.class.getName().equalsIgnoreCase(cClaseRetorno.getName())){
				cstmt.registerOutParameter(1,Types.NUMERIC);
			}
			else{
				throw new JRScriptletException ("Tipo de retorno no soportado");
			}
			// Inputs start at position 2 because position 1 is the return value, so two arguments
			// are bound to 2 and 3.
			int i=2;
			for(Object oParametro:oParametros){
				if(oParametro instanceof String){
					cstmt.setString(i, (String)oParametro);
				}
				else if(oParametro instanceof Integer){
					cstmt.setInt(i,(Integer)oParametro);
				}
				else if(oParametro instanceof BigDecimal){
					cstmt.setBigDecimal(i, (BigDecimal)oParametro);
				}
				else{
					throw new JRScriptletException ("Tipo ("+oParametro.getClass()+") no soportado");
				}
				i++;
			}
			// The result is read from out parameter 1 rather than from a result set.
			cstmt.executeQuery();

			
			if(String.class.getName().equalsIgnoreCase(cClaseRetorno.getName())){
				return cstmt.getString(1);
			}
			else if(Integer.class.getName().equalsIgnoreCase(cClaseRetorno.getName())){
				// getInt gives 0 for a SQL NULL, so an Integer function that returns NULL yields 0
				// here, not null.
				return new Integer(cstmt.getInt(1));
			}
			else if(BigDecimal.class.getName().equalsIgnoreCase(cClaseRetorno.getName())){
				return cstmt.getBigDecimal(1);
			}
			else{
				throw new JRScriptletException ("Tipo de retorno no soportado");
			}
		} catch (JRScriptletException e) {
			throw e;
		} catch (SQLException e) {
			throw new JRScriptletException("Error de SQL: " + e.getMessage());
		} finally {
			// Close failures are swallowed so they cannot replace the returned value or the
			// exception already being thrown.
			if (cstmt != null) {
				try {
					cstmt.close();
				} catch (Exception e) {
					
				}
			}
		}
	}
}
