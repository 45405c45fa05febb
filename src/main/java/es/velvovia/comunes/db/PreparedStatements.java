/*
 * Builds SQL text piece by piece alongside an ordered list of parameter values, then turns both
 * into a PreparedStatement from a GestionDB connection, binding each value by its runtime type.
 * Values are bound in the order addParam was called, starting at index 1, so the order of addParam
 * calls must match the order of placeholders in the text. Input streams are wrapped in ParamStream
 * when added.
 */
package es.velvovia.comunes.db;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * La clase PreparedStatements obtiene apuntar las distintas partes de una sentencia SQL a través del append y posteriormente
 * asignar los parametros segun su tipo. Ademas permite obtener un prepareStatement.
 * 
 */
public class PreparedStatements {

    private StringBuffer sbSentencia;

    private List<Object> lstSets;

    public PreparedStatements() {
        sbSentencia = new StringBuffer();
        lstSets = new ArrayList<Object>();
    }

    public void append(String sSubCadena) {
        sbSentencia.append(sSubCadena);
    }

    public void addParam(Object obj) {
        if (obj instanceof java.io.InputStream) {

            try {
                ParamStream stream = new ParamStream();
                stream.setInputStream((InputStream) obj);
                // available() counts only the bytes readable without blocking; on IOException the
                // raw stream is kept unwrapped.
                stream.setLongitud(((InputStream) obj).available());
                lstSets.add(stream);

            } catch (IOException i) {
                lstSets.add(obj);
            }

        } else {
            lstSets.add(obj);
        }
    }

    public void setSentencia(String sSentencia) {
        // Clearing the buffer makes the new text replace earlier appends rather than extend them;
        // parameters already added are kept.
        sbSentencia.setLength(0);
        sbSentencia.append(sSentencia);
    }

    @Override
    public String toString() {
        return sbSentencia.toString();
    }

    public PreparedStatement createPreparedStatement(GestionDB oGestionDB) throws SQLException {
        Object obj;
        // The statement is returned open, and this method does not close it.
        PreparedStatement ps = oGestionDB.getPreparedStatement(sbSentencia.toString());
        int i = 1;
        for (Iterator<Object> iter = lstSets.iterator(); iter.hasNext();) {
            obj = iter.next();
            // java.util.Date and its java.sql subclasses are bound as a Timestamp, so the time of
            // day is kept.
            if (obj instanceof java.util.Date) {
                ps.setTimestamp(i++, new java.sql.Timestamp(((java.util.Date) obj).getTime()));

            } else if (obj instanceof java.lang.Integer) {
                ps.setInt(i++, ((java.lang.Integer) obj).intValue());

            } else if (obj instanceof java.lang.Long) {
                ps.setLong(i++, ((java.lang.Long) obj).longValue());

            } else if (obj instanceof java.lang.Double) {
                ps.setDouble(i++, ((java.lang.Double) obj).doubleValue());

            } else if (obj instanceof java.lang.Float) {
                ps.setFloat(i++, ((java.lang.Float) obj).floatValue());

            } else if (obj instanceof ParamStream) {
                ps.setBinaryStream(i++, ((ParamStream) obj).getInputStream());

            } else {
                // Any other value, including null, is cast to String and bound with setString.
                ps.setString(i++, (String) obj);
            }
        }

        return ps;
    }

    public class ParamStream {

        private InputStream inputStream;

        private int longitud;

        public InputStream getInputStream() {
            return inputStream;
        }

        public void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        public int getLongitud() {
            return longitud;
        }

        public void setLongitud(int longitud) {
            this.longitud = longitud;
        }
    }
}
