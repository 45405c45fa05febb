package es.peltator.comunes.log4j;

import es.velvovia.comunes.util.Cadenas;
import es.peltator.comunes.ConstantesBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Objeto que define el formato de cada log de aplicación.
 */
public class MinisterioLayout extends Layout {
	
    /**
     * Initial capacity of the reused buffer, and the size it returns to after a large event.
     */
    protected final int BUF_SIZE = 256;
    /**
     * If the buffer grew past this many characters, format() discards it instead of only clearing
     * it.
     */
    protected final int MAX_CAPACITY = 1024;
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
    
  
    /**
     * One buffer per layout, reused by every format() call, so the returned String is built before
     * the next call clears it.
     */
    private StringBuffer sbuf = new StringBuffer(BUF_SIZE);

    /**
     * La cadena que identifica en el MDC al usuario
     */
    private String usuarioMDC;
    
    
    /**
     * Constructor por defecto
     */
    public MinisterioLayout(){
    	usuarioMDC=ConstantesBase.USUARIO_SESSION;
    }
    
    public MinisterioLayout(String usuarioMDC){
    	// A key that Cadenas.esVacioONulo accepts falls back to ConstantesBase.USUARIO_SESSION, so
    	// usuarioMDC is never left unset.
    	if(!Cadenas.esVacioONulo(usuarioMDC)){
    		this.usuarioMDC=usuarioMDC;
    	}
    	else{
    		this.usuarioMDC=ConstantesBase.USUARIO_SESSION;
    	}
    }
    

    public String getContentType(){
        return "text/plain";
    }

    /**
     * @return El mensaje formateado
     */
    public String format(LoggingEvent event) {
        // A long stack trace can grow the buffer. Replacing it keeps that memory from being held,
        // and smaller buffers are just emptied.
        if(sbuf.capacity()>MAX_CAPACITY) {
            sbuf = new StringBuffer(BUF_SIZE); 
        } else {
            sbuf.setLength(0);
        }
    	//Linea separadora
    	sbuf.append(LINE_SEP);
    	//Fecha de la linea.
        sbuf.append(sdf.format(new Date(event.timeStamp)))
        		  .append(" ")
        		  //Tipo de log.
        		 .append(Cadenas.rpad(event.getLevel().toString(),' ',5));
        //Usuario que lo genera.
        Object oUsuario=event.getMDC(usuarioMDC);
        // The user is written only if the MDC has a value under usuarioMDC. The cast expects that
        // value to be a String.
        if(oUsuario!=null){
        	sbuf.append("(").append((String)oUsuario).append(")");
        }
        //Informacion de la posicion en la que se genera.
        LocationInfo locInfo=event.getLocationInformation();
        if(locInfo!=null){
        	sbuf.append("(").append(locInfo.getClassName()).append(":").append(locInfo.getLineNumber()).append(")");
        }
        //Mensaje
        sbuf.append(" - ")
	  		  .append(event.getMessage());
  		   //Pila de errores
        String[] aLinError=event.getThrowableStrRep();
        // The trace starts on its own line. Each trace line is written as is and ends with LINE_SEP.
        if(aLinError!=null){
        	sbuf.append(LINE_SEP);
        	appendThrowable(aLinError, sbuf);
        }
        return sbuf.toString();
    }

    private void appendThrowable(String[] aLinError, StringBuffer sbuf) {
        if(aLinError != null) {
            int len = aLinError.length;
            if(len == 0)
                return;
            sbuf.append(aLinError[0]);
            sbuf.append(Layout.LINE_SEP);
            for(int i = 1; i < len; i ++) {
                sbuf.append(aLinError[i]);
                sbuf.append(Layout.LINE_SEP);
            }
        }        
    }

    public void activateOptions() {
    	//El formateador no admite opciones.
    }   

    /**
     * False tells log4j that this layout prints the throwable itself.
     */
    public boolean ignoresThrowable() {
    	return false;
    }
   
}
