package es.velvovia.comunes.util.http;

import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class HttpGestion {


	public HttpGestion(){


	}
	
	/**
	 * 
	 * Devuelve un hash con los parametros de una jsp.
	 * 
	 * Controles:
	 * - Formulario multipart
	 * - Fichero
	 * 
	 * @param request
	 * @return Tabla con los campos del formulario y los ficheros recibidos.
	 * @throws Exception
	 */
	public Hashtable parametrosPagina(HttpServletRequest request) throws Exception {
		
		//Cuando usemos un enctype="multipart/form-data"
		
		boolean isMultipart=ServletFileUpload.isMultipartContent(request);
		
		if (!isMultipart){

			throw new Exception("La petición no es multipart");
		}

		Hashtable hParametros=new Hashtable();

		DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();

		ServletFileUpload upload = new ServletFileUpload(diskFileItemFactory);

		List fileItems = upload.parseRequest(request);

		for(int i=0; i<fileItems.size(); i++){

			FileItem nodo = (FileItem) fileItems.get(i);

			if(nodo.isFormField()){

				hParametros.put(nodo.getFieldName(), nodo.getString());
			}
			else{

				Fichero fichero=new Fichero();

				if (nodo.getName()==null || nodo.getName().equals("")){

					hParametros.put(nodo.getFieldName(), fichero);
				}
				else{

					String url = nodo.getName().replace("\\", "/");

					String nombreFichero = url.substring(url.lastIndexOf("/") + 1, url.length());

					String extension = "";

					if(nombreFichero.lastIndexOf(".") != -1){
						extension = nombreFichero.substring(nombreFichero.lastIndexOf(".") + 1, nombreFichero.length());
						nombreFichero = nombreFichero.substring(0, nombreFichero.lastIndexOf("."));
					}

					String ruta = "";

					try {
						ruta = url.substring(0, url.lastIndexOf("/"));
					} catch (StringIndexOutOfBoundsException e) {}

					fichero.setDatos(nodo.get());
					fichero.setNombre(nombreFichero);
					fichero.setExtension(extension);
					fichero.setRuta(ruta);
					hParametros.put(nodo.getFieldName(), fichero);
				}
			}
			// Ya leídos sus datos, se borra el fichero temporal que pueda tener el elemento.
			nodo.delete();
		}

		return hParametros;


	}



}
