package es.velvovia.comunes.stubs.oracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

import org.h2.api.ErrorCode;

/**
 * STAND-IN: sustituto de un servidor Oracle para las pruebas, sobre H2 en modo Oracle.
 * <p>
 * Cada conexión abre la base de datos H2 en memoria del nombre dado y se envuelve para que se
 * comporte como Oracle en lo que usa la librería: una tabla <code>nombre@enlace</code> se lee
 * como la tabla local <code>nombre</code>, y los errores de clave duplicada y de clave padre que
 * falta llevan los códigos de Oracle (1 y 2291).
 * </p>
 */
public class OracleSustituto implements InvocationHandler {

	/** Tabla remota a través de un enlace de base de datos */
	private static final Pattern TABLA_ENLACE = Pattern.compile("(\\w+)@\\w+");

	/** Código de Oracle para una clave duplicada (ORA-00001) */
	public static final int ORA_CLAVE_DUPLICADA = 1;

	/** Código de Oracle para una clave padre que no existe (ORA-02291) */
	public static final int ORA_CLAVE_PADRE = 2291;

	private final Object oReal;

	private OracleSustituto(Object oReal) {
		this.oReal = oReal;
	}

	/**
	 * Abre una conexión a la base de datos en memoria sBaseDatos.
	 */
	public static Connection conectar(String sBaseDatos) throws SQLException {
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + sBaseDatos
				+ ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1");
		return (Connection) envolver(conn, Connection.class);
	}

	private static Object envolver(Object oReal, Class<?> cInterfaz) {
		return Proxy.newProxyInstance(OracleSustituto.class.getClassLoader(), new Class<?>[] { cInterfaz },
				new OracleSustituto(oReal));
	}

	public Object invoke(Object proxy, Method metodo, Object[] aArgs) throws Throwable {
		if (aArgs != null && aArgs.length > 0 && aArgs[0] instanceof String) {
			aArgs[0] = TABLA_ENLACE.matcher((String) aArgs[0]).replaceAll("$1");
		}
		try {
			Object oResultado = metodo.invoke(oReal, aArgs);
			if (oResultado instanceof Statement && metodo.getReturnType().isInterface()) {
				return envolver(oResultado, metodo.getReturnType());
			}
			return oResultado;
		} catch (InvocationTargetException e) {
			throw traducir(e.getCause());
		}
	}

	private static Throwable traducir(Throwable t) {
		if (t instanceof SQLException) {
			SQLException se = (SQLException) t;
			if (se.getErrorCode() == ErrorCode.DUPLICATE_KEY_1) {
				return new SQLException(se.getMessage(), se.getSQLState(), ORA_CLAVE_DUPLICADA, se);
			}
			if (se.getErrorCode() == ErrorCode.REFERENTIAL_INTEGRITY_VIOLATED_PARENT_MISSING_1) {
				return new SQLException(se.getMessage(), se.getSQLState(), ORA_CLAVE_PADRE, se);
			}
		}
		return t;
	}
}
