package es.peltator.comunes.beans;

import java.util.Date;

/**
 * Bean de un municipio del catálogo territorial, con sus fechas de alta y baja.
 */
public class Municipio {

	/** Código */
	private String id;

	/** Descripción */
	private String descripcion;

	/** Fecha de alta */
	private Date alta;

	/** Fecha de baja */
	private Date baja;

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

	public Date getAlta() {
		return alta;
	}

	public void setAlta(Date alta) {
		this.alta = alta;
	}

	public Date getBaja() {
		return baja;
	}

	public void setBaja(Date baja) {
		this.baja = baja;
	}
}
