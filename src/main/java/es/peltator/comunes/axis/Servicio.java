/*
 * Builds an Axis client service whose created calls each carry a WS-Security header holding a
 * timestamp and a username token made from the credentials given to the constructor. createCall
 * takes the call from the Axis parent and adds the header built by generaWSS4jUsernameTime.
 */
package es.peltator.comunes.axis;

import javax.xml.rpc.ServiceException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.message.SOAPHeaderElement;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecTimestamp;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.w3c.dom.Document;

public class Servicio extends org.apache.axis.client.Service {

	private static final long serialVersionUID = -2856851857166076261L;
	
	private final String sUsuario;
	private final String sClave;

	
	public Servicio(String sUsuario, String sClave) {
		this.sUsuario=sUsuario;
		this.sClave=sClave;
	}
    /*
     * Crear la llamada al servicio
     */
	@Override
    public javax.xml.rpc.Call createCall() throws javax.xml.rpc.ServiceException {
        org.apache.axis.client.Call _call = (org.apache.axis.client.Call) super.createCall();
        // The header is rebuilt for every call, so each call gets its own nonce and creation time.
        _call.addHeader(generaWSS4jUsernameTime());
        
        return _call;
    }

    public SOAPHeaderElement generaWSS4jUsernameTime() throws javax.xml.rpc.ServiceException
    {
        // create and add security header
        try{
	    	// This SOAP 1.2 message only supplies a DOM document to build the security element in;
	    	// the message itself is not sent.
	    	MessageFactory            messageFactory = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
	        SOAPMessage 			  soapMessage = messageFactory.createMessage();
	        SOAPEnvelope              soapEnvelope = soapMessage.getSOAPPart().getEnvelope();
	        Document            	  doc = soapEnvelope.getOwnerDocument();
	        WSSecHeader               secHeader = new WSSecHeader("",false);
	        secHeader.insertSecurityHeader(doc);
	        WSSecTimestamp 			  timestamp= new WSSecTimestamp();
	        // The timestamp expires 30 seconds after it is created.
	        timestamp.setTimeToLive(30);
	        timestamp.prepare(doc);
	        timestamp.prependToHeader(secHeader);
	        WSSecUsernameToken        builder = new WSSecUsernameToken();
	        // PW_TEXT puts the password itself in the token, not a digest of it.
	        builder.setPasswordType(WSConstants.PW_TEXT);
	        builder.setUserInfo(sUsuario, sClave);
			builder.addCreated();
			builder.addNonce();
			builder.prepare(doc);
	        builder.appendToHeader(secHeader);
	        // Only the security element is wrapped as the Axis header.
	        SOAPHeaderElement cabecera = new SOAPHeaderElement(secHeader.getSecurityHeader());
			cabecera.setActor(null);
			
			return cabecera;
        }catch (Exception ee){
	        // Any failure while building surfaces as a ServiceException, so createCall fails as
	        // well.
	        throw new ServiceException("Error al generar la cabecera de seguridad: " + ee.getMessage(),ee);
        }
    }
}
