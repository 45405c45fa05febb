package es.peltator.comunes.axis;

import es.velvovia.comunes.excepcion.MinisterioException;

import java.util.Vector;

import org.apache.axis.MessageContext;
import org.apache.log4j.Logger;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.handler.WSHandlerResult;

/**
 * 
 * Codigo correspondiente a varios servicios web a los que se puede hacer referencia desde aqui
 * 
 */
public class ServiciosWeb {
	private final Logger log = Logger.getLogger(getClass());
	/**
	 * Devuelve el usuario autenticado
	 * 
	 * @return el dni del usuario autenticado
	 * @throws MinisterioException
	 */
	protected String extraerNIFUsuario() throws MinisterioException {
		// The Axis username is used when set. Otherwise the principal comes from the WSS4J results
		// stored under RECV_RESULTS. Either value is then cut by getNIFdelCN.
		String sUsuario;
		MessageContext msgContext = MessageContext.getCurrentContext();
		sUsuario = msgContext.getUsername();
		if(sUsuario == null) {
			Vector results = null;
			if((results = (Vector) msgContext.getProperty("RECV_RESULTS")) == null) {
				log.error("No se han encontrado resultado de seguridad");
				// Missing results count as an empty list, so the method then returns null.
				results = new Vector();
			}
			WSHandlerResult hResult;
			for(int i = 0;i < results.size();i++) {
				hResult = (WSHandlerResult)results.get(i);
				Vector hResults = hResult.getResults();
	
			    for (int j = 0; j < hResults.size(); j++) {
			    	WSSecurityEngineResult eResult =
			            (WSSecurityEngineResult) hResults.get(j);
		
			    	// Encryption results are skipped, and when several carry a principal the last
			    	// one wins.
			    	if (
			            eResult.getAction() != WSConstants.ENCR &&
			        	eResult.getPrincipal() != null)
			        {
			    		sUsuario = eResult.getPrincipal().getName();
			        }
			    }
			}
		}
		String sNIF = getNIFdelCN(sUsuario);
		if(log.isDebugEnabled())  {
			log.debug("Usuario autenticado: " + sNIF);
		}
	    return sNIF;
	}
	
	/**
	 * Devuelve el NIFdelCN
	 * @param Usuario
	 * @return Usuario=Autenticado
	 */
	private static String getNIFdelCN(String Usuario) {
		// The first prefix found, checked in this order, cuts the name: "XX DNI 123" yields "123".
		// A name with no prefix comes back unchanged, and null or empty gives null.
		String p1="DNI ";
		String p2="ID ";
		String p3="PSPT ";
		
		if (Usuario !=null && !Usuario.equals("")){
			if (Usuario.indexOf(p1)>=0){
				
			Usuario=Usuario.substring(Usuario.toUpperCase().indexOf(p1)+ p1.length() );
			} else if (Usuario.indexOf(p2)>=0){
			
			Usuario=Usuario.substring(Usuario.toUpperCase().indexOf(p2)+ p2.length() );
			} else if (Usuario.indexOf(p3)>=0){
				
				Usuario=Usuario.substring(Usuario.toUpperCase().indexOf("PSPT")+ p3.length() );
				}
		} else {
			Usuario=null;
		}
		return Usuario;
}
}
