/*
 * Renders each log4j event as an HTML table fragment. The rows are the level; the class and line,
 * when location info is present; the date to the second; the user from the MDC key
 * ConstantesBase.USUARIO_SESSION, when set; the rendered message; and, if a throwable is attached,
 * one row per stack trace line. format clears or replaces the shared StringBuffer field and then
 * fills it, handing the same buffer to appendThrowableAsHTML for the trace rows.
 */
package es.peltator.comunes.log4j;

import es.peltator.comunes.ConstantesBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.Transform;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

public class MinisterioPatternLayout extends Layout {
	
   // Output in HTML is included within <table> </table>
	
    protected final int BUF_SIZE = 256;
    /**
     * A buffer that has grown past this capacity is replaced by a new 256-char one instead of
     * being cleared.
     */
    protected final int MAX_CAPACITY = 1024;
    /**
     * Continuation trace lines are indented by two non-breaking spaces inside a full-width cell.
     */
    private static String TRACE_PREFIX = "<tr><td colspan=\"2\">&nbsp;&nbsp;";
    private static String TRACE_SUFIX = "</td></tr>";
    /**
     * Formats to whole seconds and is shared by every format call on this instance.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private StringBuffer sbuf = new StringBuffer(BUF_SIZE);

    public String getContentType(){
        return "text/html";
    }

    /**
     * Formatea el evento como una tabla HTML.
     * @param event
     * @return java.lang.String
     */
    public String format(LoggingEvent event) {
        // Example: a long stack trace grows the buffer to 4000 chars, so the next call starts with
        // a fresh 256-char buffer and the large one is dropped, while a buffer still at or under
        // 1024 is only reset to length 0.
        if(sbuf.capacity()>MAX_CAPACITY) {
            sbuf = new StringBuffer(BUF_SIZE); 
        } else {
            sbuf.setLength(0);
        }
        sbuf.append("<table border=\"0\" style=\"width:100%\">");
        sbuf.append("<tr><td style=\"width:90px;\"><b>Error del tipo</b>:<td>")
        		.append(event.getLevel())
        		.append("</td></tr>");
        LocationInfo locInfo=event.getLocationInformation();
        if(locInfo!=null){
        	sbuf.append("<tr><td><b>Clase del error</b>:<td>")
        			.append(locInfo.getClassName())
        			.append("</td></tr>");
        	sbuf.append("<tr><td><b>Linea del error</b>:<td>")
		    		.append(locInfo.getLineNumber())
		    		.append("</td></tr>");
        }
        sbuf.append("<tr><td><b>Fecha del error</b>:<td>")
		    	  .append(sdf.format(new Date(event.timeStamp)))
		    	  .append("</td></tr>");
        // The MDC value is cast to String, so a non-String value stored under this key raises
        // ClassCastException here.
        Object oUsuario=event.getMDC(ConstantesBase.USUARIO_SESSION);
        if(oUsuario!=null){
        	sbuf.append("<tr><td><b>Usuario: </b>:<td>")
        	.append((String)oUsuario)
        	.append("</td></tr>");
        }
        // This is the only line break among the header rows, which are otherwise written on a
        // single line.
        sbuf.append(Layout.LINE_SEP);
        // The message and the stack trace lines pass through Transform.escapeTags.
        sbuf.append("<tr><td><b>Error: </b>:</td><td>")
        		.append(Transform.escapeTags(event.getRenderedMessage()))
        	  .append("</td></tr>");
        // Null when the event carries no throwable, in which case neither the trace heading row
        // nor any trace rows are written.
        final String[] aLinError=event.getThrowableStrRep();
        if(aLinError!=null){
        	sbuf.append("<tr><td colspan=\"2\"><b>Pila error: </b>:</td></tr>");
        	appendThrowableAsHTML(aLinError, sbuf);
        }
        sbuf.append("</table>");
        return sbuf.toString();
    }

    private void appendThrowableAsHTML(String[] aLinError, StringBuffer sbuf) {
        if(aLinError != null) {
            int len = aLinError.length;
            // An empty array adds no rows, but the heading row has already been written by format.
            if(len == 0)
                return;
            // The first trace line gets a full-width row of its own. Only the following lines get
            // TRACE_PREFIX and TRACE_SUFIX.
            sbuf.append("<tr><td colspan=\"2\">");
            sbuf.append(Transform.escapeTags(aLinError[0]));
            sbuf.append(TRACE_SUFIX);
            sbuf.append(Layout.LINE_SEP);
            for(int i = 1; i < len; i ++) {
                sbuf.append(TRACE_PREFIX);
                sbuf.append(Transform.escapeTags(aLinError[i]));
                sbuf.append(TRACE_SUFIX);
                sbuf.append(Layout.LINE_SEP);
            }
        }        
    }

    public void activateOptions() {
    	//El formato no admite opciones.
    }   

    /**
     * Returning false tells log4j appenders that this layout writes the throwable itself, so they
     * do not print the trace separately.
     */
    public boolean ignoresThrowable() {
    	return false;
    }
   
}
