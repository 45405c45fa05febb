package es.velvovia.comunes.displayTag;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Evento de página de iText que escribe al pie de cada página el texto indicado seguido de
 * "página X de Y". El total Y se rellena al cerrar el documento.
 */
public class PDFiTextPageXofY extends PdfPageEventHelper {

	/** Tamaño de la letra del pie */
	private static final float TAMANO_FUENTE = 8;

	/** Texto del pie de página */
	private String texto;

	/** Plantilla en la que se escribe el total de páginas */
	private PdfTemplate plantillaTotal;

	/** Fuente del pie */
	private BaseFont fuente;

	public PDFiTextPageXofY(String texto) {
		this.texto = texto;
	}

	/**
	 * Crea la fuente y la plantilla del total al abrir el documento.
	 */
	public void onOpenDocument(PdfWriter writer, Document document) {
		try {
			fuente = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
		} catch (Exception e) {
			throw new IllegalStateException("No se ha podido crear la fuente del pie de página", e);
		}
		plantillaTotal = writer.getDirectContent().createTemplate(50, 20);
	}

	/**
	 * Escribe el pie de la página que termina.
	 */
	public void onEndPage(PdfWriter writer, Document document) {
		String sPie = texto + " página " + writer.getPageNumber() + " de ";
		float fX = document.left();
		float fY = document.bottom() - 20;
		PdfContentByte cb = writer.getDirectContent();
		cb.beginText();
		cb.setFontAndSize(fuente, TAMANO_FUENTE);
		cb.setTextMatrix(fX, fY);
		cb.showText(sPie);
		cb.endText();
		cb.addTemplate(plantillaTotal, fX + fuente.getWidthPoint(sPie, TAMANO_FUENTE), fY);
	}

	/**
	 * Escribe el total de páginas en la plantilla.
	 */
	public void onCloseDocument(PdfWriter writer, Document document) {
		plantillaTotal.beginText();
		plantillaTotal.setFontAndSize(fuente, TAMANO_FUENTE);
		plantillaTotal.setTextMatrix(0, 0);
		plantillaTotal.showText(String.valueOf(writer.getPageNumber() - 1));
		plantillaTotal.endText();
	}
}
