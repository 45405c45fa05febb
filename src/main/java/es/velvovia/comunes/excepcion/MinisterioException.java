package es.velvovia.comunes.excepcion;

/** Clase de ministerio para la gestión de exepciones */
public class MinisterioException extends Exception
{
	/*PROPERTIES*/
	private static final long serialVersionUID = -297200033692185363L;
	private String mensaje;

	/*CONSTRUCTORES*/
	/** Contructor vacio. */
	public MinisterioException(){}

	/** Constructor con el valor del mensaje.
	 * @param mensaje : String con el mensaje de la exepcion */
	public MinisterioException(String mensaje)
	{
		super(mensaje);		
		this.mensaje = mensaje;
	}
	
	/** Constructor con el valor del mensaje y el Throwable.
	 * @param mensaje : String con el mensaje de la exepcion
	 * @param excepcion : Throwable */
	public MinisterioException(String mensaje, Throwable excepcion)
	{
		super(mensaje, excepcion);
		this.mensaje = mensaje;
	}
	
	/** Constructor con el Throwable.	 
	 * @param excepcion : Throwable */
	public MinisterioException(Throwable excepcion)
	{
		super(excepcion);
		this.mensaje = excepcion.getMessage();
	}

	/*METODOS PUBLICOS*/
	/** Obtenemos el mensaje de la exepcion
	 * @return String con el mensaje de la exepcion. */
	public String getMensaje() 
	{
		return mensaje;
	}
}
//MinisterioException
