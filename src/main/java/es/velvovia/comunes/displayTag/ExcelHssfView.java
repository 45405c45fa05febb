package es.velvovia.comunes.displayTag;

import es.velvovia.comunes.util.Cadenas;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.displaytag.Messages;
import org.displaytag.exception.BaseNestableJspTagException;
import org.displaytag.exception.SeverityEnum;
import org.displaytag.export.BinaryExportView;
import org.displaytag.model.Column;
import org.displaytag.model.ColumnIterator;
import org.displaytag.model.HeaderCell;
import org.displaytag.model.Row;
import org.displaytag.model.RowIterator;
import org.displaytag.model.TableModel;

/**
 * Clase de exportación del display tag para excel usando Apache POI
 * <p>
 *
 */
public class ExcelHssfView implements BinaryExportView {

	/** Tipos de las columnas */
	private int[] aiTiposColumnas = { TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO,
			TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_NUMERICO, TIPO_NUMERICO, TIPO_TEXTO, TIPO_TEXTO,
			TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO,
			TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_NUMERICO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO,
			TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_NUMERICO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO,
			TIPO_TEXTO, TIPO_TEXTO, TIPO_TEXTO, };
	/**
	 * Header font. It is built with default bold red in doExport only when setFuenteCabecera has
	 * not set it first.
	 */
	private HSSFFont fuenteCabecera;

	/** Modelo que pasa display tag */
	private TableModel model;
	/** Exportar o no toda la lista (aunque no se visualice) */
	private boolean bExportarEntero;
	/** Incluir cabecera */
	private boolean bIncluirCabecera;
	/** Aplicar decoradores */
	private boolean bDecorarExportacion;

	/**
	 * Constantes para definir el tipo de columna
	 */
	public static int TIPO_TEXTO = 0;
	public static int TIPO_NUMERICO = 1;
	public static int TIPO_DATE = 2;
	public static int TIPO_CALENDAR = 3;

	/**
	 * One workbook per instance: doExport adds a sheet named "-" to it on every call and POI
	 * rejects a repeated sheet name, so each instance serves one export. Fonts made by
	 * setFuenteCabecera also belong to this workbook.
	 */
	private HSSFWorkbook wb = new HSSFWorkbook();

	/**
	 * @see 
	 * org.displaytag.export.BinaryExportView#setParameters(org.displaytag.model.TableModel,
	 * boolean, boolean, boolean)
	 */
	public void setParameters(TableModel tableModel, boolean bExportarEntero, boolean bIncluirCabecera,
			boolean bDecorarExportacion) {
		this.model = tableModel;
		this.bExportarEntero = bExportarEntero;
		this.bIncluirCabecera = bIncluirCabecera;
		this.bDecorarExportacion = bDecorarExportacion;
	}

	/**
	 * @see org.displaytag.export.ExportView#getMimeType()
	 */
	public String getMimeType() {
		return "application/vnd.ms-excel";
	}

	/**
	 * Genera el excel y lo a&ntilde;ade al stream de salida
	 * 
	 * @see org.displaytag.export.BinaryExportView#doExport(java.io.OutputStream)
	 * 
	 * @throws JspException
	 */
	public void doExport(OutputStream out) throws JspException {
		try {

			HSSFSheet sheet = wb.createSheet("-");
			ColumnIterator columnIterator;
			RowIterator rowIterator;
			int iNumFilas = 0;
			int iNumColumnas = 0;
			Column columna;
			HSSFRow xlsRow;
			HSSFCellStyle headerStyle;

			// header
			if (bIncluirCabecera) {
				// The header takes row 0, so data rows start at row 1. Without a header they start
				// at row 0.
				xlsRow = sheet.createRow(iNumFilas++);
				headerStyle = wb.createCellStyle();
				headerStyle.setFillBackgroundColor(HSSFColor.GREY_40_PERCENT.index);
				if (fuenteCabecera == null) {
					fuenteCabecera = wb.createFont();
					fuenteCabecera.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
					fuenteCabecera.setColor(HSSFFont.COLOR_RED);
				}
				headerStyle.setFont(fuenteCabecera);

				for (Iterator<HeaderCell> iterator = model.getHeaderCellList().iterator(); iterator.hasNext();) {
					HeaderCell headerCell = iterator.next();
					String sTituloCabecera = headerCell.getTitle();
					if (sTituloCabecera == null) {
						// A column with no title uses its property name with the first letter in
						// upper case, e.g. "importe" becomes "Importe".
						sTituloCabecera = StringUtils.capitalize(headerCell.getBeanPropertyName());
					}

					HSSFCell cell = xlsRow.createCell(iNumColumnas++);
					cell.setCellValue(new HSSFRichTextString(sTituloCabecera));
					cell.setCellStyle(headerStyle);
				}
			}

			// Recorrer elementos
			for (rowIterator = model.getRowIterator(bExportarEntero); rowIterator.hasNext();) {
				Row row = rowIterator.next();
				HSSFCell cell;

				xlsRow = sheet.createRow(iNumFilas++);
				// The column index starts again at 0 for each row.
				iNumColumnas = 0;

				for (columnIterator = row.getColumnIterator(model.getHeaderCellList()); columnIterator.hasNext();) {
					columna = columnIterator.nextColumn();
					Object value = columna.getValue(bDecorarExportacion);

					// Escribimos el valor según el tipo de la columna
					cell = xlsRow.createCell(iNumColumnas);
					// Column i takes aiTiposColumnas[i]. A type array shorter than the number of
					// table columns throws ArrayIndexOutOfBoundsException, and the catch below
					// turns it into ExcelGenerationException.
					escribeCelda(value, cell, aiTiposColumnas[iNumColumnas++]);
				}
			}

			// Autoajustar columnas
			int colCount = 0;
			// iNumColumnas holds the cell count of the last data row, or of the header when there
			// are no rows.
			while (colCount <= iNumColumnas) {
				sheet.autoSizeColumn(colCount++);
			}

			// The workbook is written only after every cell is built, so a failure earlier writes
			// nothing to the stream.
			wb.write(out);

		} catch (Exception e) {
			// Any exception, runtime ones included, reaches the caller as a JspException.
			throw new ExcelGenerationException(e);
		}
	}

	/**
	 * Escribe el valor en la celda correspondiente según el tipo que traiga.
	 * 
	 * @param oValor
	 * @param cell
	 * @param iTipo
	 */
	protected void escribeCelda(Object oValor, HSSFCell cell, int iTipo) {
		// Si hay tipo, lo ponemos teniendo en cuenta
		// si trae un Number, un Date, Calendar o texto
		if (iTipo == TIPO_TEXTO) {
			cell.setCellValue(new HSSFRichTextString(escapeColumnValue(oValor)));
		}
		else if (iTipo == TIPO_NUMERICO) {
			Number num = null;
			try {
				num = (Number) oValor;
				// A Number is stored as its double value.
				cell.setCellValue(num.doubleValue());
			} catch (ClassCastException e) {
				if (!Cadenas.esVacioONulo(oValor)) {
					// A non-empty String is parsed, e.g. "12.5" becomes 12.5. An unparsable one
					// throws NumberFormatException out of this method.
					num = Double.parseDouble((String) oValor);
					cell.setCellValue(num.doubleValue());
				} else {
					// Escribir vacio
					cell.setCellValue(new HSSFRichTextString(escapeColumnValue(oValor)));
				}
			}
		}
		else if (iTipo == TIPO_DATE) { 
			// The value must be a Date for TIPO_DATE and a Calendar for TIPO_CALENDAR. Any other
			// class throws ClassCastException.
			cell.setCellValue( (Date)oValor); 
		} 
		else if (iTipo == TIPO_CALENDAR) { 
			cell.setCellValue( (Calendar)oValor); 
		}
		else {
			// Unknown type codes are written as text.
			cell.setCellValue(new HSSFRichTextString(escapeColumnValue(oValor)));
		}
	}

	/**
	 * Escapa el contenido del campo para Excel.
	 * 
	 * @param oValue
	 *            object to escape
	 * @return string corresponding to the given value escaped to be included in
	 *         Excel file
	 */
	protected String escapeColumnValue(Object oValue) {
		if (oValue == null) {
			// A null value stays null and is not turned into an empty string.
			return null;
		}

		// 1. Trim string
		// 2. Escape column content (some characters like ; \ or " needs
		// to be escaped.
		// 3. Replace tabs and carriage returns
		String returnString = ObjectUtils.toString(oValue);

		// escapeJava turns a real tab or carriage return into two-character sequences, which the
		// replaces below can match. Example: "a\tb" becomes "a    b", and "a\nb" comes back
		// unchanged from unescapeJava.
		returnString = StringEscapeUtils.escapeJava(StringUtils.trimToEmpty(returnString));
		returnString = StringUtils.replace(StringUtils.trim(returnString), "\\t", "    ");
		returnString = StringUtils.replace(StringUtils.trim(returnString), "\\r", " ");
		returnString = StringEscapeUtils.unescapeJava(returnString);

		return returnString;
	}

	/**
	 * @return the aiTiposColumnas
	 */
	public int[] getTiposColumnas() {
		// Returns the field itself, so changes to the array affect later exports.
		return aiTiposColumnas;
	}

	/**
	 * @param aiTiposColumnas
	 *            the aiTiposColumnas to set
	 */
	public void setTiposColumnas(int[] aiTiposColumnas) {
		this.aiTiposColumnas = aiTiposColumnas;
	}

	/**
	 * @return the fuenteCabecera
	 */
	public HSSFFont getFuenteCabecera() {
		return fuenteCabecera;
	}

	/**
	 * Crea la fuente de la cabecera
	 * 
	 * @param sBold
	 *            grosor de la fuente (negrita si no es positivo)
	 * @param bItalic
	 *            si la fuente es cursiva
	 * @param sColor
	 *            color de la fuente (rojo si no es positivo)
	 */
	public void setFuenteCabecera(short sBold, boolean bItalic, short sColor) {
		// Each call creates a new font in the workbook. A value of zero or less falls back to bold
		// or red.
		fuenteCabecera = wb.createFont();
		if (sBold <= 0) {
			fuenteCabecera.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		} else {
			fuenteCabecera.setBoldweight(sBold);
		}
		fuenteCabecera.setItalic(bItalic);
		if (sColor <= 0) {
			fuenteCabecera.setColor(HSSFFont.COLOR_RED);
		} else {
			fuenteCabecera.setColor(sColor);
		}
	}

	/**
	 * Exception thrown when the excel cannot be generated.
	 */
	static class ExcelGenerationException extends BaseNestableJspTagException {
		/**
		 * Instantiate a new ExcelGenerationException.
		 * 
		 * @param cause
		 *            Previous exception
		 */
		public ExcelGenerationException(Throwable cause) {
			super(ExcelHssfView.class, Messages.getString("ExcelView.errorexporting"), cause);
		}

		/**
		 * @see org.displaytag.exception.BaseNestableJspTagException#getSeverity()
		 */
		public SeverityEnum getSeverity() {
			return SeverityEnum.ERROR;
		}
	}

}
