package es.velvovia.comunes.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.sql.DataSource;

import net.sf.log4jdbc.ConnectionSpy;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

/**
 * GestionDB. Gestiona la conexión y la ejecución de sentencias sobre BBDD de Oracle.
 * 
 */
public class GestionDB {

    private final Logger log = Logger.getLogger(getClass());

    /**
     * The single connection this object owns. Every statement, commit, rollback and close acts on
     * it.
     */
    private Connection conexion = null;
    /**
     * Holds only the statement from the latest ejecutaConsulta(String) call. Each call replaces
     * it, and cierraStatement closes only that one.
     */
    protected Statement statement = null;

    /**
     * Connects immediately. On failure the SQLException propagates and no object is returned.
     */
    protected GestionDB(String sNombreDataSource, boolean bLog4jdbc) throws SQLException {
        conecta(sNombreDataSource, bLog4jdbc);
    }

    /**
     * bDataSourceOracle chooses between the OracleDataSource lookup and the generic DataSource
     * lookup. Everything else, including auto-commit off, is the same.
     */
    protected GestionDB(String sNombreDataSource, boolean bLog4jdbc, boolean bDataSourceOracle) throws SQLException {
        if (bDataSourceOracle) {
            conectaOracle(sNombreDataSource, bLog4jdbc);

        } else {
            conecta(sNombreDataSource, bLog4jdbc);
        }
    }

    /**
     * ClassNotFoundException comes from loading the Oracle driver in conectar.
     */
    protected GestionDB(String sCadenaCon, String sUsuario, String sPassword) throws SQLException, ClassNotFoundException {
        conectar(sCadenaCon, sUsuario, sPassword);
    }

    public void conecta(String sNombreDataSource) throws SQLException {
        conecta(sNombreDataSource, false);
    }

    public void conectaOracle(String sNombreDataSource) throws SQLException {
        conectaOracle(sNombreDataSource, false);
    }

    public void conectaLog4jdbc(String sNombreDataSource) throws SQLException {
        conecta(sNombreDataSource, true);
    }

    public void conectaOracleLog4jdbc(String sNombreDataSource) throws SQLException {
        conectaOracle(sNombreDataSource, true);
    }

    /**
     * Este método crea internamente la la conexión desde el {@link javax.sql.DataSource} que le pasemos por parámetro.
     * 
     * @param sNombreDataSource <code>String</code> con el nombre del <code>DataSource</code> a partir del cual se creará la
     *            conexión
     * @param bLog4jdbc <code>boolean</code> que indica si la conexión se realiza conectándose con los paquetes de Logging. Por
     *            defecto, está configurado como <code>false</code>.
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos.
     * @see net.sf.log4jdbc.ConnectionSpy
     */
    private void conecta(String sNombreDataSource, boolean bLog4jdbc) throws SQLException {

        try {
            if (log.isDebugEnabled()) {
                log.debug("Iniciando conexi\u00f3n gen\u00e9rica: " + hashCode());
            }

            // Se busca primero en el contexto "java:/comp/env" y, si falla, directamente en el contexto inicial
            DataSource ds = null;
            // Any failure in this first attempt moves on to the plain InitialContext lookup: a
            // missing env context, an unbound name, or an object of another type.
            try {
                Context initContext = new InitialContext();
                Context envContext = (Context) initContext.lookup("java:/comp/env");

                ds = (DataSource) envContext.lookup(sNombreDataSource);

            } catch (Exception e) {
                try {
                    InitialContext contexto = new InitialContext();
                    ds = (DataSource) contexto.lookup(sNombreDataSource);

                } catch (NameNotFoundException n) {
                    // Only a missing name gets this message. Other naming or cast errors from the
                    // fallback reach the outer catch and are wrapped with their message only.
                    throw new SQLException("No se ha encontrado el DataSource: " + sNombreDataSource);
                }
            }

            if (bLog4jdbc) {
                // (re)factorizamos, para crear una SpyConnection y no una connection propia del Driver de Oracle.
                conexion = new ConnectionSpy(ds.getConnection());

            } else {
                conexion = ds.getConnection();
            }

            // Auto-commit is turned off on every path, so each caller has to call commit() or
            // rollback() itself.
            conexion.setAutoCommit(false);

        } catch (SQLException se) {
            log.fatal("ERROR de inicializaci\u00f3n de BD: \n" + se.getLocalizedMessage());
            // Rewrapping keeps the SQLState and vendor error code of the driver exception.
            throw new SQLException("ERROR de inicializaci\u00f3n de BD: \n" + se.getLocalizedMessage(), se.getSQLState(),
                    se.getErrorCode());

        } catch (Exception e) {
            log.fatal("ERROR de inicializaci\u00f3n de BD: \n" + e.getLocalizedMessage());
            throw new SQLException("ERROR de inicializaci\u00f3n de BD: \n" + e.getLocalizedMessage());
        }
    }

    /**
     * Este método crea internamente la la conexión desde el {@link javax.sql.DataSource} que le pasemos por parámetro. Este
     * método es una variante del <code>conecta</code> y nos permite conectarnos desde un {@link oracle.jdbc.pool.OracleDataSource}
     * pero manteniendo su conectividad a través de los paquetes de Logging.
     * 
     * @param sNombreDataSource <code>String</code> con el nombre del <code>DataSource</code> a partir del cual se creará la
     *            conexión
     * @param bLog4jdbc <code>boolean</code> que indica si la conexión se realiza conectándose con los paquetes de Logging. Por
     *            defecto, está configurado como <code>false</code>.
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos.
     * @see net.sf.log4jdbc.ConnectionSpy
     */
    private void conectaOracle(String sNombreDataSource, boolean bLog4jdbc) throws SQLException {

        try {
            if (log.isDebugEnabled()) {
                log.debug("Iniciando conexi\u00f3n de Oracle: " + hashCode());
            }

            // Se busca primero en el contexto "java:/comp/env" y, si falla, directamente en el contexto inicial
            OracleDataSource ds = null;
            try {
                Context initContext = new InitialContext();
                Context envContext = (Context) initContext.lookup("java:/comp/env");

                // A DataSource that is not an OracleDataSource fails both this cast and the
                // fallback cast. It ends as a generic initialization SQLException without
                // SQLState.
                ds = (OracleDataSource) envContext.lookup(sNombreDataSource);

            } catch (Exception e) {
                try {
                    InitialContext contexto = new InitialContext();
                    ds = (OracleDataSource) contexto.lookup(sNombreDataSource);

                } catch (NameNotFoundException n) {
                    throw new SQLException("No se ha encontrado el DataSource: " + sNombreDataSource);
                }
            }

            if (bLog4jdbc) {
                // (re)factorizamos, para crear una SpyConnection y no una connection propia del Driver de Oracle.
                conexion = new ConnectionSpy(ds.getConnection());

            } else {
                conexion = ds.getConnection();
            }
            conexion.setAutoCommit(false);
        } catch (SQLException se) {
            log.fatal("ERROR de inicializaci\u00f3n de BD: \n" + se.getLocalizedMessage());
            throw new SQLException("ERROR de inicializaci\u00f3n de BD: \n" + se.getLocalizedMessage(), se.getSQLState(),
                    se.getErrorCode());

        } catch (Exception e) {
            log.fatal("ERROR de inicializaci\u00f3n de BD: \n" + e.getLocalizedMessage());
            throw new SQLException("ERROR de inicializaci\u00f3n de BD: \n" + e.getLocalizedMessage());
        }
    }

    public void conectar(String sCadenaConexion, String sUsuario, String sPassword) throws ClassNotFoundException, SQLException {

        try {
            if (log.isDebugEnabled()) {
                log.debug("Iniciando conexi\u00f3n: " + hashCode());
            }

            // cargamos el Driver genérico de Oracle para crear la conexión
            Class.forName("oracle.jdbc.OracleDriver");

            // Iniciamos la conexión con el String
            conexion = DriverManager.getConnection("jdbc:oracle:thin:@" + sCadenaConexion, sUsuario, sPassword);

            conexion.setAutoCommit(false);
        } catch (ClassNotFoundException ex) {
            log.error("ERROR en el controlador: \n" + ex.getMessage());
            throw new ClassNotFoundException("ERROR en el controlador: \n" + ex.getMessage());

        } catch (SQLException sql) {
            log.error("ERROR al conectar a la BD: \n" + sql.getMessage());
            throw new SQLException("ERROR al conectar a la BD: \n" + sql.getMessage());
        }
    }

    /**
     * <p>
     * Obtengo la conexión que está abierta y activa en este momento en este punto.
     * </p>
     * <p>
     * Se utiliza para pasárselo a todos los métodos que lo necesitan.
     * </p>
     * 
     * @return <code>Conexión</code> con la canal de comunicación con la BBDD
     * @throws SQLException <code>Exception</code>
     */
    public Connection getConnection() throws SQLException {
        // Returns the shared connection itself. If a caller closes it, later commit and rollback
        // calls only log a warning and do nothing.
        return conexion;
    }

    /**
     * Devuelve un objeto PreparedStatement para ejecutar sentencias SQL
     * 
     * @param sbSQL <code>StringBuffer</code> con la sentencia SQL precompilada
     * @return <code>PreparedStatement</code> que contiene la sentencia SQL precompilada
     * @throws SQLException
     */
    public PreparedStatement getPreparedStatement(StringBuffer sbSQL) throws SQLException {
        return getPreparedStatement(sbSQL.toString());
    }

    /**
     * Devuelve un objeto PreparedStatement para ejecutar sentencias SQL
     * 
     * @param sSQL <code>String</code> con la sentencia SQL precompilada
     * @return <code>PreparedStatement</code> que contiene la sentencia SQL precompilada
     * @throws SQLException
     */
    public PreparedStatement getPreparedStatement(String sSQL) throws SQLException {
        // Every statement comes from the shared connection, so its work belongs to the same
        // transaction and waits for commit().
        return getConnection().prepareStatement(sSQL);
    }

    /**
     * Devuelve un objeto CallableStatement para ejecutar un procedimiento/función almacenada en la BD
     * 
     * @param sSQL <code>String</code> con la llamada a la función que realiza la operación sobre la BD
     * @return <code>CallableStatement</code> que contiene la llamada ala función
     * @throws SQLException
     */
    public CallableStatement getCallableStatement(String sSQL) throws SQLException {
        return getConnection().prepareCall(sSQL);
    }

    /**
     * Permite lanzar consultas SQL tipo SELECT
     * 
     * @param sSql <code>String</code> con la sentencia SQL para seleccionar información
     * @return <code>ResultSet</code> con la lista original de los resultados de la consulta
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public ResultSet ejecuta_consulta(String sSql) throws SQLException {
        return ejecutaConsulta(sSql);
    }

    /**
     * Permite lanzar consultas SQL tipo SELECT
     * 
     * @param sbSql <code>StringBuffer</code> con la sentencia SQL para seleccionar información
     * @return <code>ResultSet</code> con la lista original de los resultados de la consulta
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public ResultSet ejecutaConsulta(StringBuffer sbSql) throws SQLException {
        return ejecutaConsulta(sbSql.toString());
    }

    /**
     * Permite lanzar consultas SQL tipo SELECT
     * 
     * @param sSql <code>String</code> con la sentencia SQL para seleccionar información
     * @return <code>ResultSet</code> con la lista original de los resultados de la consulta
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public ResultSet ejecutaConsulta(String sSql) throws SQLException {
        try {
            statement = conexion.createStatement();
            // Closing this statement through cierraStatement also closes the returned ResultSet,
            // so read the rows first.
            return this.statement.executeQuery(sSql);

        } catch (SQLException e) {
            log.error("ERROR en la sentencia SQL: " + e.getMessage());
            // The new message carries the SQL text. The driver's own message is only logged.
            throw new SQLException("ERROR en la sentencia SQL: " + sSql, e.getSQLState(), e.getErrorCode());
        }
    }

    /**
     * Permite lanzar consultas SQL tipo INSERT, UPDATE y INSERT
     * 
     * @param sSql <code>String</code> con la sentencia SQL para actualizar información
     * @return int <code>integer</code> con los registros afectados por la operación
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public int ejecuta_update(String sSql) throws SQLException {
        return ejecutaUpdate(sSql);
    }

    /**
     * Permite lanzar consultas SQL tipo INSERT, UPDATE y INSERT
     * 
     * @param sbSql <code>StringBuffer</code> con la sentencia SQL para actualizar información
     * @return int <code>integer</code> con los registros afectados por la operación
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public int ejecutaUpdate(StringBuffer sbSql) throws SQLException {
        return ejecutaUpdate(sbSql.toString());
    }

    /**
     * Permite lanzar consultas SQL tipo INSERT, UPDATE y INSERT
     * 
     * @param sSql <code>String</code> con la sentencia SQL para actualizar información
     * @return int <code>integer</code> con los registros afectados por la operación
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public int ejecutaUpdate(String sSql) throws SQLException {
        // The update runs on a statement of its own, closed on return, so the statement field
        // keeps the latest ejecutaConsulta(String) one.
        try (Statement stUpdate = conexion.createStatement()) {
            return stUpdate.executeUpdate(sSql);

        } catch (SQLException e) {
            log.error("Se ha producido una sql exception, al lanzar la consulta: " + sSql, e);
            int numError = e.getErrorCode();
            log.debug("El n\u00famero de error es " + e.getErrorCode());
            // Vendor code 1 is reported as an already existing code, and 2291 as a missing
            // referenced code. Any other code gets a generic message with the number. SQLState and
            // error code are kept in all three cases.
            if (numError == 1) {
                throw new SQLException("El código del atributo que intenta introducir ya existe ", e.getSQLState(), e
                        .getErrorCode());

            } else if (numError == 2291) {
                throw new SQLException("El código del atributo que intenta introducir no existe ", e.getSQLState(), e.getErrorCode());
            } else {
                throw new SQLException("Se ha producido un error al insertar, el código de error es " + numError, e
                        .getSQLState(), e.getErrorCode());
            }
        }
    }

    /**
     * Permite lanzar consultas SQL tipo SELECT
     * 
     * @param psSql <code>PreparedStatement</code> con las sentencias SQL precompiladas para actualizar información
     * @return <code>Resulset</code> con los registros obtenidos por la consulta
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public ResultSet ejecuta_consulta(PreparedStatement psSql) throws SQLException {
        return ejecutaConsulta(psSql);
    }

    /**
     * Permite lanzar consultas SQL tipo SELECT
     * 
     * @param psSql <code>PreparedStatement</code> con las sentencias SQL precompiladas para actualizar información
     * @return <code>Resulset</code> con los registros obtenidos por la consulta
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public ResultSet ejecutaConsulta(PreparedStatement psSql) throws SQLException {
        try {
            // The caller keeps ownership of psSql and of the returned ResultSet, and must close
            // them.
            return psSql.executeQuery();

        } catch (SQLException e) {
            log.error("ERROR en la sentencia SQL: " + e.getMessage());
            throw new SQLException("ERROR en la sentencia SQL", e.getSQLState(), e.getErrorCode());
        }
    }

    /**
     * Permite lanzar consultas SQL tipo INSERT, UPDATE y INSERT
     * 
     * @param psSql <code>PreparedStatement</code> con las sentencias SQL precompiladas para actualizar información
     * @return Se devuelve true si el primer resultado es un <code>ResultSet</code>
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public boolean ejecuta_update(PreparedStatement psSql) throws SQLException {
        return ejecutaUpdate(psSql);
    }

    /**
     * Permite lanzar consultas SQL tipo INSERT, UPDATE y INSERT
     * 
     * @param psSql <code>PreparedStatement</code> con las sentencias SQL precompiladas para actualizar información
     * @return Se devuelve true si el primer resultado es un <code>ResultSet</code>
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public boolean ejecutaUpdate(PreparedStatement psSql) throws SQLException {
        try {
            // execute() returns true only when the first result is a ResultSet, so an INSERT,
            // UPDATE or DELETE gives false. It is not a row count.
            return psSql.execute(); // retorna TRUE o FALSE
        } catch (SQLException e) {
            log.error("ERROR en la sentencia SQL: " + e.getMessage());
            throw new SQLException("ERROR en la sentencia SQL", e.getSQLState(), e.getErrorCode());
        }
    }

    /**
     * Inyecta una lista de parámetros al objeto preparedstatement
     * 
     * @param ps <code>PreparedStatement</code> con las sentencias SQL precompiladas
     * @param lstParametros <code>List</code> de objetos que se inyectarán en el preparedstatement
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public void setParamsPreparedStatement(PreparedStatement ps, List<Object> lstParametros) throws SQLException {
        int i;

        try {
            // A null or empty list sets nothing. List position i binds to parameter i+1, since
            // JDBC counts from 1: [a, b] sets ?1 = a and ?2 = b.
            if ((lstParametros != null) && (!lstParametros.isEmpty())) {
                for (i = 0; i < lstParametros.size(); i++) {
                    // setObject leaves the SQL type to the driver, unlike PreparedStatements,
                    // which picks a setter for each Java type.
                    ps.setObject(i + 1, lstParametros.get(i));
                }

                if (log.isDebugEnabled()) {
                    log.debug("Nº parámetros inyectados al PreparedStatement: " + lstParametros.size());
                }
            }
        } catch (SQLException se) {
            log.fatal("ERROR al inyectar la lista de parámetros al PreparedStatement", se);
            throw new SQLException("ERROR al inyectar la lista de parámetros al PreparedStatement", se.getSQLState(), se
                    .getErrorCode());
        }
    }

    /**
     * Obtiene el número de columnas de la consulta que se le pase por parámetro
     * 
     * @param rs <code>ResultSet</code> que contiene los datos que devuelve una consulta SQL
     * @return int <code>Integer</code> con en número de columnas que contiene el resultset pasada por parámetro
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    public int getColumnCount(ResultSet rs) throws SQLException {
        try {
            ResultSetMetaData rsmd = rs.getMetaData();
            return rsmd.getColumnCount();

        } catch (SQLException se) {
            log.fatal("ERROR al consultar el número de columnas del ResultSet", se);
            throw new SQLException("ERROR al consultar el número de columnas del ResultSet", se.getSQLState(), se.getErrorCode());
        }
    }

    /**
     * Realiza un commit de la conexión
     */
    public void commit() throws SQLException {
        // A null or closed connection is not treated as an error: it is logged as a warning and
        // the method returns.
        if ((conexion != null) && (!conexion.isClosed())) {
            if (log.isDebugEnabled()) {
                log.debug("Haciendo COMMIT ...");
            }

            conexion.commit();

        } else {
            log.warn("No se hace COMMIT. La conexión " + hashCode() + " o es nula, o ya está cerrada.");
        }
    }

    /**
     * Realiza un rollback de la conexión
     */
    public void rollback() throws SQLException {
        if ((conexion != null) && (!conexion.isClosed())) {
            if (log.isDebugEnabled()) {
                log.debug("Haciendo ROLLBACK ...");
            }

            conexion.rollback();

        } else {
            log.warn("No se hace ROLLBACK. La conexión " + hashCode() + " o es nula, o ya está cerrada.");
        }
    }

    /**
     * @deprecated Usar el método cierraConexion().
     * @throws SQLException <code>Exception</code> La excepción específica del acceso a la base de datos
     */
    @Deprecated
    public void cierra_conexion() throws SQLException {
        cierraConexion();
    }

    public void cierraConexion() throws SQLException {
        // Does nothing if the connection is already closed, so repeated calls only have effect
        // once. The statement field is left untouched.
        if ((conexion != null) && (!conexion.isClosed())) {
            if (log.isDebugEnabled()) {
                log.debug("Cerrando la conexión " + hashCode());
            }

            conexion.close();
        }
    }

    /**
     * @deprecated Usar el método cierraStatement();
     */
    @Deprecated
    public void cierra_statement() throws SQLException {
        if (statement != null) {
            statement.close();
        }
    }

    public void cierraStatement() {
        try {
            // With no statement yet, the NullPointerException is caught and nothing happens. The
            // field is cleared only when close succeeds.
            statement.close();
            statement = null;

        } catch (NullPointerException | SQLException e) {}
    }

    protected int getNumeroConexion() {
        // Identifies this GestionDB object, not the JDBC connection, and matches the number
        // printed in the debug and warning messages.
        return hashCode();
    }

}
