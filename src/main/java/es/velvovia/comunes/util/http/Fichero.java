/*
 * Holds one uploaded file's directory path, base name, extension and bytes. The emptiness flag
 * starts true, and only setNombre or setDatos clear it, so a freshly built instance reports empty.
 */
package es.velvovia.comunes.util.http;

public class Fichero {

	private String nombre;

	private String extension;

	private String ruta;

	private byte[] datos;

	private boolean vacio=true;

	public Fichero() {

		nombre="";
		extension="";
		ruta="";

		vacio=true;

	}

	public boolean esVacio(){

		return vacio;
	}

	public void setNombre(String nombre) {

		this.nombre = nombre;
		vacio=false;

	}

	public void setExtension(String extension) {

		this.extension = extension;
	}

	public void setDatos(byte[] datos) {

		this.datos = datos;
		vacio=false;

	}

	public void setRuta(String ruta) {

		this.ruta = ruta;
	}

	public String getNombre() {

		return nombre;

	}

	public String getExtension() {

		return extension;

	}

	public byte[] getDatos() {

		return datos;
	}

	public String getRuta() {

		return ruta;
	}

	public String toString(){

		StringBuffer sAux=new StringBuffer();

		// Parts are appended in path, name, extension order with no separator added between them,
		// and any null part is skipped.
		if (this.getRuta()!=null){sAux.append(this.getRuta());}
		if (this.getNombre()!=null){sAux.append(this.getNombre());}
		if (this.getExtension()!=null){sAux.append(this.getExtension());}

		return sAux.toString();
	}


}
