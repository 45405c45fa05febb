/*
 * Checks the displaytag exports. ExcelHssfView writes an HSSF workbook, and a PDFiTextView
 * subclass writes PDF. Both are driven by setParameters and then doExport into a byte array, which
 * POI or PDFBox reads back. modelo builds the TableModel by hand with one Map per row. The tests
 * show that declared column types turn numeric text into numbers while the default keeps text. The
 * PDF must repeat its header on every page, number each page against the total, and order its
 * columns by the orden map.
 */
package es.velvovia.comunes.displayTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.displaytag.model.Column;
import org.displaytag.model.HeaderCell;
import org.displaytag.model.Row;
import org.displaytag.model.TableModel;
import org.displaytag.properties.TableProperties;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ExportacionTest {

	/**
	 * These are the Map keys of each row. A null title falls back to the capitalized property
	 * name, as "Codigo" in the asserts.
	 */
	private static final String[] PROPIEDADES = { "nombre", "importe", "codigo" };

	/** Modelo de la tabla tal como lo construye displaytag: cabeceras y filas de beans. */
	private static TableModel modelo(String[] aTitulos, Object[][] aFilas) {
		// The table properties are read from a mock request.
		TableModel model = new TableModel(TableProperties.getInstance(new MockHttpServletRequest()), "UTF-8", null);
		for (int i = 0; i < PROPIEDADES.length; i++) {
			HeaderCell cabecera = new HeaderCell();
			cabecera.setTitle(aTitulos[i]);
			cabecera.setBeanPropertyName(PROPIEDADES[i]);
			cabecera.setColumnNumber(i);
			model.addColumnHeader(cabecera);
		}
		for (int f = 0; f < aFilas.length; f++) {
			Map<String, Object> mBean = new HashMap<String, Object>();
			for (int i = 0; i < PROPIEDADES.length; i++) {
				mBean.put(PROPIEDADES[i], aFilas[f][i]);
			}
			// The cells hold null, so the exported values asserted below come from the row's Map.
			Row fila = new Row(mBean, f);
			for (int i = 0; i < PROPIEDADES.length; i++) {
				fila.addCell(new org.displaytag.model.Cell(null));
			}
			model.addRow(fila);
		}
		return model;
	}

	private static HSSFSheet excel(ExcelHssfView vista, TableModel model) throws Exception {
		vista.setParameters(model, true, true, false);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		vista.doExport(baos);
		// Only the first sheet is checked.
		return new HSSFWorkbook(new ByteArrayInputStream(baos.toByteArray())).getSheetAt(0);
	}

	/**
	 * The second row has an Integer and an empty string so the conversion edge cases are covered.
	 */
	private static final Object[][] FILAS = { { "Soria", new BigDecimal("21.05"), "12.5" }, { "Teruel", 3, "" } };

	@Test
	public void excelConTiposPorColumna() throws Exception {
		ExcelHssfView vista = new ExcelHssfView();
		// The third column holds strings but is declared numeric.
		vista.setTiposColumnas(new int[] { ExcelHssfView.TIPO_TEXTO, ExcelHssfView.TIPO_NUMERICO, ExcelHssfView.TIPO_NUMERICO });
		HSSFSheet hoja = excel(vista, modelo(new String[] { "Nombre", "Importe", null }, FILAS));
		assertEquals("Nombre", hoja.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Codigo", hoja.getRow(0).getCell(2).getStringCellValue());
		assertEquals("Soria", hoja.getRow(1).getCell(0).getStringCellValue());
		assertEquals(21.05, hoja.getRow(1).getCell(1).getNumericCellValue(), 0);
		// The text "12.5" is written as a numeric cell.
		assertEquals(12.5, hoja.getRow(1).getCell(2).getNumericCellValue(), 0);
		assertEquals(3, hoja.getRow(2).getCell(1).getNumericCellValue(), 0);
		// An empty string in a numeric column stays a text cell with an empty value.
		assertEquals(Cell.CELL_TYPE_STRING, hoja.getRow(2).getCell(2).getCellType());
		assertEquals("", hoja.getRow(2).getCell(2).getStringCellValue());
	}

	@Test
	public void excelConTiposPorDefecto() throws Exception {
		HSSFSheet hoja = excel(new ExcelHssfView(), modelo(new String[] { "Nombre", "Importe", "Código" }, FILAS));
		// Without declared types, the BigDecimal is written as its text.
		assertEquals(Cell.CELL_TYPE_STRING, hoja.getRow(1).getCell(1).getCellType());
		assertEquals("21.05", hoja.getRow(1).getCell(1).getStringCellValue());
		assertEquals("12.5", hoja.getRow(1).getCell(2).getStringCellValue());
	}

	/** Vista PDF de una aplicación, con la cabecera y las filas por defecto. */
	static class VistaPdf extends PDFiTextView {
		VistaPdf() {
			// This is the fixed part of the footer; the page numbering follows it.
			textoPiePagina = "Listado de provincias";
		}

		protected void generarCabecera() throws com.lowagie.text.BadElementException {
			generarCabeceraDefecto();
		}

		protected void generarFilas() throws javax.servlet.jsp.JspException, com.lowagie.text.DocumentException {
			generarFilasDefecto();
		}
	}

	/**
	 * The text is taken page by page, and PDFTextStripper counts pages from 1.
	 */
	private static String[] paginasPdf(TableModel model) throws Exception {
		VistaPdf vista = new VistaPdf();
		vista.setParameters(model, true, true, false);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		vista.doExport(baos);
		try (PDDocument pdf = PDDocument.load(baos.toByteArray())) {
			String[] aPaginas = new String[pdf.getNumberOfPages()];
			PDFTextStripper stripper = new PDFTextStripper();
			for (int i = 0; i < aPaginas.length; i++) {
				stripper.setStartPage(i + 1);
				stripper.setEndPage(i + 1);
				aPaginas[i] = stripper.getText(pdf);
			}
			return aPaginas;
		}
	}

	@Test
	public void pdfConCabeceraYPiePaginaXdeY() throws Exception {
		// The test expects these 80 rows to fill exactly two pages.
		Object[][] aFilas = new Object[80][];
		for (int i = 0; i < aFilas.length; i++) {
			aFilas[i] = new Object[] { "Fila " + i, i, "C" + i };
		}
		String[] aPaginas = paginasPdf(modelo(new String[] { "Nombre", "Importe", null }, aFilas));
		assertEquals(2, aPaginas.length);
		for (int i = 0; i < aPaginas.length; i++) {
			// The header appears on every page. The untitled third column shows "Codigo".
			assertTrue(aPaginas[i], aPaginas[i].contains("Nombre") && aPaginas[i].contains("Codigo"));
			// The total page count shows in the footer of each page, the first included.
			assertTrue(aPaginas[i], aPaginas[i].contains("Listado de provincias página " + (i + 1) + " de 2"));
		}
		assertTrue(aPaginas[0].contains("Fila 0") && aPaginas[1].contains("Fila 79"));
	}

	@Test
	public void pdfDeUnaTablaCorta() throws Exception {
		String[] aPaginas = paginasPdf(modelo(new String[] { "Nombre", "Importe", "Código" }, new Object[][] { FILAS[0] }));
		assertTrue(aPaginas[0], aPaginas[0].contains("Soria") && aPaginas[0].contains("21.05"));
	}

	@Test
	public void columnasOrdenadas() {
		VistaPdf vista = new VistaPdf();
		TableModel model = modelo(new String[] { "Nombre", "Importe", "Código" }, FILAS);
		vista.setParameters(model, true, true, false);
		// orden maps a property to its position, so "codigo" at 0 is listed before "nombre".
		vista.orden.put("codigo", 0);
		vista.orden.put("nombre", 1);
		vista.orden.put("importe", 2);
		Column[] aColumnas = vista.getListaColumnasOrdenadas((Row) model.getRowListFull().get(0));
		assertEquals("codigo", aColumnas[0].getHeaderCell().getBeanPropertyName());
		assertEquals("nombre", aColumnas[1].getHeaderCell().getBeanPropertyName());
	}
}
