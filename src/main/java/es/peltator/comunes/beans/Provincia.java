/*
 * Holds a province's code and description as a mutable bean. The two-argument constructor sets
 * both fields, and the empty one leaves them null until the setters run.
 */
package es.peltator.comunes.beans;

/**
 * Bean de una provincia del catálogo territorial.
 */
public class Provincia {

	/** Código */
	private String id;

	/** Descripción */
	private String descripcion;

	public Provincia() {
	}

	public Provincia(String id, String descripcion) {
		this.id = id;
		this.descripcion = descripcion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
