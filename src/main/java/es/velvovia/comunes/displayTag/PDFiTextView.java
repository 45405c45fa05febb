package es.velvovia.comunes.displayTag;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.displaytag.Messages;
import org.displaytag.exception.BaseNestableJspTagException;
import org.displaytag.exception.SeverityEnum;
import org.displaytag.export.BinaryExportView;
import org.displaytag.export.PdfView;
import org.displaytag.model.Column;
import org.displaytag.model.ColumnIterator;
import org.displaytag.model.HeaderCell;
import org.displaytag.model.Row;
import org.displaytag.model.RowIterator;
import org.displaytag.model.TableModel;

/**
 * Clase generadora del pdf
 * <p>
 * 
 */
public abstract class PDFiTextView implements BinaryExportView {

	/**
	 * setParameters sets the model, and it must run before doExport.
	 */
	protected TableModel model;

	/** Exportar o no toda la lista (aunque no se visualice) */
	protected boolean exportFull;

	/** Incluir cabecera */
	protected boolean header;

	/** Aplicar decoradores */
	protected boolean decorated;

	/**
	 * iniciarTabla rebuilds the table on every doExport.
	 */
	protected PdfPTable tablePDF;

	/** Número de columnas de la tabla */
	protected int numeroColumnas = 0;

	/** Anchuras de las columnas de la tabla */
	protected int[] anchurasColumnas;

	/** Si debe repetir las cabeceras en las paginas sucesivas */
	protected boolean repetirCabeceras = true;

	/** Texto a colocar al pie de página */
	protected String textoPiePagina = null;

	/**
	 * Margenes para las paginas creadas.<br>
	 * [0] -> Izquierdo<br>
	 * [1] -> Derecho<br>
	 * [2] -> Superior<br>
	 * [3] -> Inferior
	 */
	protected int[] margenes = { 36, 36, 36, 54 };

	/** Cabecera de las páginas del documento */
	protected HeaderFooter cabecera = null;

	/*
	 * Orden de las columnas Se pueden ordenar de manera independiente a como
	 * están en la tabla
	 */
	protected Hashtable<String, Integer> orden = new Hashtable<String, Integer>();

	protected Font smallFont;

	/**
	 * @see org.displaytag.export.BinaryExportView#setParameters(org.displaytag
	 *      .model.TableModel, boolean, boolean, boolean)
	 */
	public void setParameters(TableModel tableModel, boolean exportFullList, boolean includeHeader,
			boolean decorateValues) {
		this.model = tableModel;
		this.exportFull = exportFullList;
		this.header = includeHeader;
		this.decorated = decorateValues;
	}

	/**
	 * @see org.displaytag.export.ExportView#getMimeType()
	 */
	public String getMimeType() {
		return "application/pdf";
	}

	/**
	 * Genera el pdf y lo a&ntilde;ade al stream de salida
	 * 
	 * @see org.displaytag.export.BinaryExportView#doExport(java.io.OutputStream)
	 * 
	 * @throws JspException
	 */
	public void doExport(OutputStream out) throws JspException {
		try {
			// The table and smallFont must exist before generarCabecera and generarFilas add
			// cells.
			iniciarTabla();
			// A4 landscape. The margins given here are replaced by margenes further down.
			Document document = new Document(PageSize.A4.rotate(), 60, 60, 40, 40);
			document.addCreationDate();
			PdfWriter writer = PdfWriter.getInstance(document, out);
			if (this.textoPiePagina != null) {
				// The page event is registered before open, so it also applies to the first page.
				writer.setPageEvent(new PDFiTextPageXofY(textoPiePagina));
			}
			// margenes must hold four values, in left, right, top, bottom order.
			document.setMargins(margenes[0], margenes[1], margenes[2], margenes[3]);
			if (cabecera != null) {
				// The header is set before open, so it appears from the first page on.
				document.setHeader(cabecera);
			}
			if (this.header) {
				generarCabecera();

			}
			generarFilas();
			document.open();
			// All cells are built first and the table is added in one step.
			document.add(tablePDF);
			document.close();
		} catch (Exception e) {
			throw new PdfGenerationException(e);
		}
	}

	/**
	 * Inicializa la tabla de salida
	 * 
	 * @throws DocumentException
	 */
	protected void iniciarTabla() throws DocumentException {

		if (numeroColumnas == 0) {
			// Sin número de columnas establecido se usan las del modelo
			this.tablePDF = new PdfPTable(model.getNumberOfColumns());
			if (repetirCabeceras) {
				// One header row, repeated on each page, when the header is included.
				this.tablePDF.setHeaderRows(header ? 1 : 0);
			}
		} else {
			this.tablePDF = new PdfPTable(numeroColumnas);
			if (repetirCabeceras) {
				// One header row, repeated on each page, when the header is included.
				this.tablePDF.setHeaderRows(header ? 1 : 0);
			}
		}
		// The table fills the full width between the margins.
		this.tablePDF.setWidthPercentage(100);
		if (anchurasColumnas != null) {
			// iText throws DocumentException when the number of widths differs from the number of
			// table columns.
			this.tablePDF.setWidths(anchurasColumnas);
		}

		// Default cell font: Helvetica 7 pt, black.
		smallFont = FontFactory.getFont(FontFactory.HELVETICA, 7, Font.NORMAL, new Color(0, 0, 0));
	}

	/**
	 * Devuelve una celda para generar la tabla pdf. Establece el texto con la
	 * fuente definida por defecto en <i>smallFont</i>
	 * 
	 * @param value
	 * @return
	 * @throws BadElementException
	 */
	protected PdfPCell getCell(String value) throws BadElementException {
		return getCell(value, smallFont);
	}

	/**
	 * Devuelve una celda para generar la tabla pdf. Establece el texto con la
	 * fuente recibida
	 * 
	 * @param value
	 * @param fFuente
	 * @return
	 * @throws BadElementException
	 */
	protected PdfPCell getCell(String value, Font fFuente) throws BadElementException {
		// A null value gives an empty cell, and surrounding spaces are removed.
		PdfPCell cell = new PdfPCell(new Phrase(StringUtils.trimToEmpty(value), fFuente));
		cell.setVerticalAlignment(Element.ALIGN_TOP);
		return cell;
	}

	/**
	 * Devuelve el iterador por defecto de las columnas de la fila, en el mismo
	 * orden que se recorren las columnas en la tabla.
	 * 
	 * @param rFila
	 * @return
	 */
	protected ColumnIterator getListaColumnas(Row rFila) {
		return rFila.getColumnIterator(model.getHeaderCellList());
	}

	/**
	 * Devuelve un array con las columnas de la fila. Se usa los valores
	 * establecidos en el campo <i>orden</i>
	 * 
	 * @param rFila
	 * @return
	 */
	protected Column[] getListaColumnasOrdenadas(Row rFila) {
		// The array size is taken from orden. Every column's property name must be a key in orden,
		// with a position from 0 to size - 1. Example: {"nombre"->0, "fecha"->1} returns [nombre,
		// fecha] whatever the table order.
		Column[] arCol = new Column[orden.size()];
		ColumnIterator columnIterator = getListaColumnas(rFila);
		while (columnIterator.hasNext()) {
			Column column = columnIterator.nextColumn();
			// A property missing from orden throws NullPointerException when unboxing. A position
			// out of range throws ArrayIndexOutOfBoundsException.
			int iPos = (orden.get(column.getHeaderCell().getBeanPropertyName()));
			// Two columns with the same position overwrite each other and leave a null slot.
			arCol[iPos] = column;
		}
		return arCol;
	}

	/**
	 * Genera la cabecera del pdf
	 * 
	 * @throws BadElementException
	 */
	protected abstract void generarCabecera() throws BadElementException;

	/**
	 * Genera las filas del pdf
	 * 
	 * @throws DocumentException
	 * @throws JspException
	 */
	protected abstract void generarFilas() throws JspException, DocumentException;

	/**
	 * Recorre todas las cabeceras de las columnas y utilizando el contenido de
	 * la cabecera crea los elementos PdfCell.
	 * 
	 * Se incluye este proceso en un método para que si se quiere personalizar
	 * sea más sencillo
	 */
	protected void generarCabeceraDefecto() throws BadElementException {
		for (Iterator iterator = model.getHeaderCellList().iterator(); iterator.hasNext();) {
			HeaderCell headerCell = (HeaderCell) iterator.next();
			String columnHeader = headerCell.getTitle();

			if (columnHeader == null) {
				columnHeader = StringUtils.capitalize(headerCell.getBeanPropertyName());
			}

			PdfPCell hdrCell = getCell(columnHeader);
			// Light grey: 0 is black and 1 is white.
			hdrCell.setGrayFill(0.9f);
			tablePDF.addCell(hdrCell);

		}
	}

	/**
	 * Recorre todas las filas obteniendo todos sus valores y con ellos crea
	 * los elementos PdfCell.
	 * 
	 * Se incluye este proceso en un método para que si se quiere personalizar
	 * sea más sencillo.<br>
	 * Se pueden hacer modificaciones para incluir un tipo de fuente.
	 * 
	 */
	protected void generarFilasDefecto() throws JspException, BadElementException {
		Object value;
		Column column;
		PdfPCell cell;

		for (RowIterator rowIterator = model.getRowIterator(exportFull); rowIterator.hasNext();) {
			Row row = rowIterator.next();
			for (ColumnIterator columnIterator = row.getColumnIterator(model.getHeaderCellList()); columnIterator
					.hasNext();) {
				column = columnIterator.nextColumn();
				value = column.getValue(decorated);
				// ObjectUtils.toString turns null into "".
				cell = getCell(ObjectUtils.toString(value));
				tablePDF.addCell(cell);
			}
		}
	}

	/**
	 * Obtiene el <i>ServletRequest</i> a partir del contexto de página del
	 * decorador de la tabla
	 * 
	 * @return
	 * @throws PdfGenerationException
	 */
	protected ServletRequest getRequest() throws PdfGenerationException {
		try {
			// A table without a decorator has no page context, so it fails with an explicit
			// message.
			if (this.model.getTableDecorator() == null) {
				throw new PdfGenerationException(
						new Exception("No se puede obtener el request sin decorador"));
			}
			return this.model.getTableDecorator().getPageContext().getRequest();
		} catch (NullPointerException n) {
			// A null page context or request found further down is wrapped in the same exception.
			throw new PdfGenerationException(n);
		}
	}

	/**
	 * Exception thrown when the pdf cannot be generated.
	 */
	static class PdfGenerationException extends BaseNestableJspTagException {
		/**
		 * long serial.
		 */
		private static final long serialVersionUID = 899149338534L;

		/**
		 * Instantiate a new PdfGenerationException.
		 * 
		 * @param cause
		 *            Previous exception
		 */
		public PdfGenerationException(Throwable cause) {
			// The exception is reported under display tag's PdfView class and its standard PDF
			// export message.
			super(PdfView.class, Messages.getString("PdfView.errorexporting"), cause);
		}

		/**
		 * @see BaseNestableJspTagException#getSeverity()
		 */
		public SeverityEnum getSeverity() {
			return SeverityEnum.ERROR;
		}
	}
}
