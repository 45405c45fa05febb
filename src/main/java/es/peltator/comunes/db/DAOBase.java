package es.peltator.comunes.db;

import es.velvovia.comunes.db.DAOracle;
import es.velvovia.comunes.db.DBException;
import es.velvovia.comunes.excepcion.MinisterioException;
import es.velvovia.comunes.util.Cadenas;
import es.peltator.comunes.beans.Autonomia;
import es.peltator.comunes.beans.Municipio;
import es.peltator.comunes.beans.Provincia;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * AutoCloseable, so try-with-resources disconnects. close, desconectar and rollback swallow
 * DBException and never report failure to the caller.
 */
public class DAOBase extends DAOracle implements AutoCloseable {
		
	private Logger log = Logger.getLogger(getClass());
	
	public DAOBase(String sDataSource) throws DBException{
		super(sDataSource, false);
	}
	
	public DAOBase(String sDataSource,boolean bTraza) throws DBException{
		super(sDataSource, bTraza);
	}
	
	public DAOBase(String sCadenaCon, String sUsuario, String sPassword) throws DBException{
		super(sCadenaCon, sUsuario, sPassword);
	}
	@Override
	public void close() {
		desconectar();
	}
	public void desconectar() {
    	try{super.desconectar();} catch (DBException e) {};
    }
	
	public void rollback() {
    	try{super.rollback();} catch (DBException e) {};
    }
	
	public Connection getConnection() throws DBException{
		try{
			return gestionDB.getConnection();
		}catch (SQLException e) {
			// The SQLException is wrapped so callers only handle DBException.
			throw new DBException(e);
		}
	}
	
	public PreparedStatement getPreparedStatement(String sSQL) throws SQLException{
		return gestionDB.getPreparedStatement(sSQL);
		
	}
	
	/**
	 * Devuelve un objeto list con las autononias y las provincias seguin que el usuario sea administrador o no
	 * 
	 * @param bAdministrador que indica si el usuario es administrador o no
	 * @param sAutoUsuario con el cod. de la autonomia
	 * @param sProvUsuario con el cod. de la provincia
	 * @return con las autonomias y provincias, si es administrador se muestran todas
	 * @throws MinisterioException en caso de error controlado
	 */	
	public List<Object> obtenerAutonomiaProvincias(boolean bAdministrador,String sAutoUsuario,String sProvUsuario) throws MinisterioException{
		// The list mixes Autonomia and Provincia beans. Only autonomies with more than one
		// province add province rows. Ordering by AUTO_ID then AUTO_DESC puts each autonomy row
		// before its provinces, because Oracle sorts their null AUTO_DESC last.
		StringBuffer sbConsulta=new StringBuffer();
		List <Object> lst= new ArrayList<Object>();
		List <String> lParametros= new ArrayList<String>();
		try{
			sbConsulta.append("SELECT * FROM (");
			sbConsulta.append("   SELECT au.ID AS AUTO_ID, au.DESCRIPCION AS AUTO_DESC, null AS PROV_ID, null AS PROV_DESC  FROM EST_AUTONOMIAS@comun au");
			sbConsulta.append("    UNION ");
			sbConsulta.append("    SELECT AUTONOMIA_ID AS AUTO_ID,null AS AUTO_DESC,pr.ID AS PROV_ID,pr.DESCRIPCION AS PROV_DESC FROM est_provincias@comun pr");
			sbConsulta.append("           WHERE pr.AUTONOMIA_ID IN (  SELECT AUTONOMIA_ID FROM est_provincias@comun GROUP BY AUTONOMIA_ID HAVING COUNT (1) > 1)");
			// "WHERE 1=1" lets each optional filter be appended with AND.
			sbConsulta.append(") WHERE 1=1");
				// Administrators ignore both codes. A non-empty province code also drops every
				// autonomy row, whose PROV_ID is null.
				if(!bAdministrador){
					if(!Cadenas.esVacioONulo(sAutoUsuario)){sbConsulta.append(" AND AUTO_ID = ?");lParametros.add(sAutoUsuario);}
					if(!Cadenas.esVacioONulo(sProvUsuario)){sbConsulta.append(" AND PROV_ID = ?");lParametros.add(sProvUsuario);}
				}
			sbConsulta.append(" ORDER BY AUTO_ID,AUTO_DESC,PROV_ID ");
			 if(log.isDebugEnabled()) log.debug(sbConsulta.toString());
			try(PreparedStatement pt=getPreparedStatement(sbConsulta.toString())){
			// Values are bound in the order their placeholders were appended, starting at 1.
			for(int i=0;i<lParametros.size();i++){pt.setString(i+1, lParametros.get(i));}
			ResultSet rs= pt.executeQuery();
 			 if(rs!=null){
 				Object objeto=null;
 				String sIdProvincia=null;
 				 while(rs.next()){
 					sIdProvincia=rs.getString("PROV_ID");
 					// A null PROV_ID marks an autonomy row.
 					if(sIdProvincia==null){
 					  objeto=new Autonomia(rs.getString("AUTO_ID"),rs.getString("AUTO_DESC"));
 					 }else{
 					  objeto= new Provincia(rs.getString("PROV_ID"),rs.getString("PROV_DESC"));
 					 }
 					lst.add(objeto);
 				 }
 			 }
 			rs.close();
 			return lst; 			
			}
		}catch (SQLException ex) {
			throw new MinisterioException("Error al obtener las autonomías y provincias",ex);
		}catch (Exception e) {
			throw new  MinisterioException("Error al obtener las autonomías y provincias");
		}
	}
	
	/**
	 * Devuelve un objeto list con todas las autonomias
	 * @return Arraylist con los bean de Autonomia
	 * @throws MinisterioException en caso de error controlado
	 */
	public List<Autonomia> obtenerAutonomias() throws MinisterioException{
		// Returns an empty list when the table has no rows or no result set comes back.
		List <Autonomia> lAutonomias= new ArrayList<Autonomia>();
		String consulta="";
		
		try{
			consulta="SELECT ID,DESCRIPCION FROM est_autonomias@comun order by DESCRIPCION";
			try(ResultSet rs= gestionDB.ejecutaConsulta(consulta)){
			if(rs!=null){
				while(rs.next()){
					Autonomia lBean=new Autonomia();
					lBean.setId(rs.getString("ID"));
					lBean.setDescripcion(rs.getString("DESCRIPCION"));
					lAutonomias.add(lBean);
					}
			rs.close();
			}
			return lAutonomias; 			
			}
		}catch (SQLException ex) {
			throw new MinisterioException("Error al obtener las autonomías",ex);
		}catch (Exception e) {
			throw new  MinisterioException("Error al obtener las autonomías");
		}
	}
	
	/**
	 * Devuelve la autonomia introducida por parametro
	 * @param sId a consultar
	 * @return Objeto de la autonomia
	 * @throws MinisterioException en caso de error controlado
	 */
	public Autonomia obtenerAutonomia(String sId) throws MinisterioException{
		// When no row matches, an empty Autonomia is returned instead of null.
		Autonomia oAutonomia=new Autonomia();
		String consulta="SELECT ID,DESCRIPCION FROM est_autonomias@comun WHERE ID =?";
		try{
			try(PreparedStatement pt=getPreparedStatement(consulta)){
			pt.setString(1, sId);
			ResultSet rs=pt.executeQuery();
			 if(rs!=null && rs.next()){
				 oAutonomia.setId(rs.getString("ID"));
				 oAutonomia.setDescripcion(rs.getString("DESCRIPCION"));
			 }
			 rs.close();
			 return oAutonomia; 			
		}
	}catch (SQLException ex) {
		throw new MinisterioException("Error al obtener la autonomía",ex);
		}catch (Exception e) {
			throw new  MinisterioException("Error al obtener la autonomía");
		}
	}
	
	/**
	 * Devuelve un objeto list con todas las provincias
	 * @return lProvincias con el objeto de una Provincia
	 * @throws MinisterioException en caso de error controlado
	 */
	public List<Provincia> obtenerProvincias() throws MinisterioException{
		List <Provincia> lProvincias= new ArrayList<Provincia>();
		String consulta="";
		
		try{
			consulta="SELECT ID,DESCRIPCION FROM est_provincias@comun order by DESCRIPCION";
			try(ResultSet rs= gestionDB.ejecutaConsulta(consulta)){
			if(rs!=null){
				while(rs.next()){
					Provincia lBeanProvincia=new Provincia();
					lBeanProvincia.setId(rs.getString("ID"));
					lBeanProvincia.setDescripcion(rs.getString("DESCRIPCION"));
					lProvincias.add(lBeanProvincia);
					}
			rs.close();
			}
			return lProvincias; 			
			}
		}catch (SQLException ex) {
			throw new MinisterioException("Error al obtener las provincias",ex);
		}catch (Exception e) {
			throw new  MinisterioException("Error al obtener las provincias");
		}
	}
	
	/**
	 * Devuelve un objeto list con todas las provincias de la autonomia introducida como parametro
	 * @param sCA con el la autonomia sobre la que consultarlas provincias
	 * @return lProvincia objeto de una Provincia.
	 * @throws MinisterioException con error
	 */
	public List<Provincia> obtenerProvinciasAutonomia(String sCA) throws MinisterioException{
		// A null or empty sCA returns every province.
		List <Provincia> lProvincias= new ArrayList<Provincia>();
		StringBuffer sbConsulta=new StringBuffer();
		try{
			sbConsulta.append("SELECT ID,DESCRIPCION FROM est_provincias@comun");
			sbConsulta.append(" WHERE 1=1");
			boolean bFiltroCA=!Cadenas.esVacioONulo(sCA);
			if(bFiltroCA){sbConsulta.append(" AND AUTONOMIA_ID = ?");}
			sbConsulta.append(" order by DESCRIPCION");
			try(PreparedStatement pt=getPreparedStatement(sbConsulta.toString())){
			// Bound only when the placeholder was appended, so the parameter count matches.
			if(bFiltroCA){pt.setString(1, sCA);}
			ResultSet rs= pt.executeQuery();
			if(rs!=null){
				while(rs.next()){
					Provincia lBeanProvincia=new Provincia();
					lBeanProvincia.setId(rs.getString("ID"));
					lBeanProvincia.setDescripcion(rs.getString("DESCRIPCION"));
					lProvincias.add(lBeanProvincia);
					}
			rs.close();
			}
			return lProvincias;
			}
		}catch (SQLException ex) {
			throw new MinisterioException("Error al obtener las provincias de una autonomia (" + sCA + ")",ex);
		}catch (Exception e) {
			throw new  MinisterioException("Error al obtener las provincias de una autonomia (" + sCA + ")");
		}
	}
	
	/**
	 * Recupera de la base de datos los datos de una provincia
	 * 
	 * @param sIDProvincia
	 *            con el ID de la provincia que queremos obtener
	 * @return la provincia con el ID que se le ha pasado
	 * @throws MinisterioException
	 */
	public Provincia obtenerProvincia(String sIDProvincia) throws MinisterioException{
		String consulta="";
		// No match gives an empty Provincia, and if several rows match, the last one read fills
		// the bean.
		Provincia oProvincia = new Provincia();
		
		try{
			consulta= "SELECT ID,DESCRIPCION FROM est_provincias@comun WHERE ID = ? order by DESCRIPCION";
			try(PreparedStatement pt=getPreparedStatement(consulta)){
			pt.setString(1, sIDProvincia);
			ResultSet rs= pt.executeQuery();
			
			if(rs!=null){
				while(rs.next()) {
					oProvincia.setId(rs.getString("ID"));
					oProvincia.setDescripcion(rs.getString("DESCRIPCION"));
				}
				rs.close();
			}
			return oProvincia; 			
			}
		}catch (SQLException ex) {
			throw new MinisterioException("Error al obtener las provincias",ex);
		}catch (Exception e) {
			throw new  MinisterioException("Error al obtener la provincia");
		}
	}
	/**
	 * Devuelve un objeto list con todos los municipios
	 * @param sIdProvincia con el cod de la provincia
	 * @return lMunicipio objeto de un Municipio
	 * @throws MinisterioException en caso de error controlado
	 */
	public List<Municipio> obtenerMunicipios(String sIdProvincia) throws MinisterioException{
		// Also copies the ALTA and BAJA dates, each null when its column is NULL.
		List <Municipio> lMunicipios= new ArrayList<Municipio>();
		
		try{
			String consulta="SELECT m.ID,m.DESCRIPCION,m.ALTA,m.BAJA " +
							"FROM est_municipios@comun m, est_provincias@comun p " +
							"where m.PROVINCIA_ID = p.ID " +
							"and p.ID = ? " +
							"order by m.DESCRIPCION";
			try(PreparedStatement pt=getPreparedStatement(consulta)){
			pt.setString(1, sIdProvincia);
			ResultSet rs= pt.executeQuery();
			if(rs!=null){
				while(rs.next()) {
					Municipio lBeanMunicipio=new Municipio();
					lBeanMunicipio.setId(rs.getString("ID"));
					lBeanMunicipio.setDescripcion(rs.getString("DESCRIPCION"));
					lBeanMunicipio.setAlta(rs.getDate("ALTA"));
					lBeanMunicipio.setBaja(rs.getDate("BAJA"));
					lMunicipios.add(lBeanMunicipio);
				}
				rs.close();
			}
			return lMunicipios; 			
			}
		}catch (SQLException ex) {
			throw new MinisterioException("Error al obtener los municipios",ex);
		}catch (Exception e) {
			throw new  MinisterioException("Error al obtener los municipios");
		}
	}
	
	/**
	 * Devuelve un municipio en concreto
	 * @param sIdProvincia con el cod de la provincia
	 * @param sIdMunicipio con el cod del municipio
	 * @return lMunicipio con el bean del municipio
	 * @throws MinisterioException en caso de error controlado
	 */
	public Municipio obtenerMunicipio(String sIdProvincia,String sIdMunicipio) throws MinisterioException{
		// No match gives an empty Municipio. Only ID and DESCRIPCION are filled.
		Municipio lBeanMunicipio=new Municipio();
		String consulta="";
		try{
			consulta="SELECT m.ID,m.DESCRIPCION FROM est_municipios@comun m, est_provincias@comun p " +
			"where p.ID=? and m.ID=? and m.provincia_id = p.ID order by m.DESCRIPCION";
			try(PreparedStatement pt=getPreparedStatement(consulta)){
			pt.setString(1, sIdProvincia);
			pt.setString(2, sIdMunicipio);
			ResultSet rs= pt.executeQuery();
			if(rs!=null){
				while(rs.next()) {
					lBeanMunicipio.setId(rs.getString("ID"));
					lBeanMunicipio.setDescripcion(rs.getString("DESCRIPCION"));
				}
				rs.close();
			}
			return lBeanMunicipio; 			
			}
		}catch (SQLException ex) {
			throw new MinisterioException("Error al obtener los municipios",ex);
		}catch (Exception e) {
			throw new  MinisterioException("Error al obtener los municipios");
		}
	}

	/**
	 *  Este método se utiliza cuando tenemos una sentencia SQL que
	 *  tiene que contar cuantos registros existen en la BBDD, y nos permite
	 *  saber si la cuenta es mayor que 0.
	 *  POR FAVOR, sometedlo a pruebas de carga antes de usarlo de manera MASIVA.
	 * @param consulta
	 * @return
	 * @throws MinisterioException
	 */
	public boolean evaluarContando(String consulta) throws MinisterioException
	{
		// The statement runs as given, without parameters, and must return the count in the first
		// column of its first row. A result with no row raises MinisterioException.
		ResultSet rsContar = null;
		try
		{
			rsContar = gestionDB.ejecutaConsulta(consulta);			
			if (!rsContar.next())
			{
				throw new MinisterioException("Error al ejecutar la sentencia de conteo");
			}
			// A NULL count reads as 0 under JDBC and so yields false.
			return (rsContar.getInt(1) > 0);
		}
		catch (SQLException s)
		{
			throw new MinisterioException("Error al ejecutar la sentencia",s);
		}
		finally
		{
			// Close errors are ignored so they cannot replace the result or the exception being
			// thrown.
			if (rsContar != null)
				try { rsContar.close(); } 
				catch (SQLException e) {}
		}
	}
	
	/**
	 *  Este método se utiliza cuando tenemos una sentencia SQL que
	 *  tiene que contar cuantos registros existen en la BBDD, y nos permite
	 *  saber si la cuenta es mayor que 0.
	 *  POR FAVOR, sometedlo a pruebas de carga antes de usarlo de manera MASIVA.
	 * @param consulta
	 * @return
	 * @throws MinisterioException
	 */
	public boolean evaluarContando(StringBuffer consulta) throws MinisterioException
	{
		// Same contract as the String version.
		return evaluarContando(consulta.toString());
	}

	
	/**
	 *  Este método se utiliza cuando tenemos una sentencia SQL que
	 *  tiene que contar cuantos registros existen en la BBDD, y NOS DECLARA DE FORMA NATIVA
	 *  (usando el tipo long) SU VALOR. Así, no necesitamos usar un entero con el riesgo de desbordamiento
	 *  correspondiente.
	 *  POR FAVOR, sometedlo a pruebas de carga antes de usarlo de manera MASIVA.
	 * @param consulta
	 * @return El valor declarado como long.
	 * @throws MinisterioException
	 */
	public long evaluarContandores(String consulta) throws MinisterioException
	{
		// Same contract as evaluarContando, but returns the count itself as a long, with NULL read
		// as 0.
		ResultSet rsContar = null;
		try
		{
			rsContar = gestionDB.ejecutaConsulta(consulta);			
			if (!rsContar.next())
			{
				throw new MinisterioException("Error al ejecutar la sentencia de conteo");
			}
			return (rsContar.getLong(1));
		}
		catch (SQLException s)
		{
			throw new MinisterioException("Error al ejecutar la sentencia",s);
		}
		finally
		{
			if (rsContar != null)
				try { rsContar.close(); } 
				catch (SQLException e) {}
		}
	}
   
}
