package es.galmelix.iboe.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.galmelix.iboe.exception.BoeException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 * Información sobre una disposícion en un diario boe
*/
public class Disposicion implements Serializable {
	/**
	 * Four display states combining favourite and expanded; DisposicionesListAdapter uses them as
	 * its row view types.
	 */
	public static final int STATE_FAV = 0;
	public static final int STATE_FAV_DEPLOYED = 1;
	public static final int STATE_NO_FAV = 2;
	public static final int STATE_NO_FAV_DEPLOYED = 3;
	
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -6318548967508278449L;
	private String urlPdf; //Url de descarga del pdf
	private String urlEpub; //Url de la disposición en epub
	private String urlHtml; //Url de descara del html
	private String cve; //Cve de la disposición
	private String sumario; //Sumario de la disposición
	private String emisor; //Emisor de la disposición
	private int pdfSize; //Tamaño del documento pdf
	private int paginas; //Número de páginas
	private Date pubDate; //Fecha
	private String seccion; //Nombre de la sección
	private String seccionNum; //Num de la sección
	private String epigrafe; //Epígrafe de la sección
	private int diario; //Num del diario
	private boolean deployed = false;
	private String departamento;
	
	public Disposicion(){}

	/*
	 * GETTERS AND SETTERS
	 */
	public String getUrlPdf() {
		return urlPdf;
	}
	public void setUrlPdf(String urlPdf) {
		this.urlPdf = urlPdf;
	}
	public String getUrlHtml() {
		return urlHtml;
	}
	public void setUrlHtml(String urlHtml) {
		this.urlHtml = urlHtml;
	}
	public String getCve() {
		return cve;
	}
	public void setCve(String cve) {
		this.cve = cve;
	}
	public String getSumario() {
		return sumario;
	}
	public void setSumario(String sumario) {
		this.sumario = sumario;
	}
	public String getEmisor() {
		return emisor;
	}
	public void setEmisor(String emisor) {
		this.emisor = emisor;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getPdfSize() {
		return pdfSize;
	}
	public void setPdfSize(int pdfSize) {
		this.pdfSize = pdfSize;
	}
	public Date getPubDate() {
		return pubDate;
	}
	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}
	public String getSeccion() {
		return seccion;
	}
	public String getSeccionNum() {
		return seccionNum;
	}
	public void setSeccion(String seccion) {
		this.seccion = seccion;
	}
	public void setSeccionNum(String seccionNum) {
		this.seccionNum = seccionNum;
	}
	public String getEpigrafe() {
		return epigrafe;
	}
	public void setEpigrafe(String epigrafe) {
		this.epigrafe = epigrafe;
	}
	public int getPaginas() {
		return paginas;
	}
	public void setPaginas(int paginas) {
		this.paginas = paginas;
	}
	public int getDiario() {
		return diario;
	}
	public void setDiario(int diario) {
		this.diario = diario;
	}
	
	public String getDepartamento() {
		return departamento;
	}

	public void setDepartamento(String departamento) {
		this.departamento = departamento;
	}

	/*
	 * Métodos y lógica de Database para favoritos
	 */
	public void markAsFavorite(SQLiteDatabase bd){
		// Dates are stored as "yyyy/MM/dd" text, e.g. 2013/05/07; getFavorites parses the same
		// pattern, so both must change together.
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy/MM/dd");
		// A missing html url is stored as an empty string rather than the text "null".
		String urlHtmlInsert = "";
		if(this.urlHtml != null)
			urlHtmlInsert = this.urlHtml;
		
		String insercion = "INSERT INTO disposicion"+
			"(url_pdf,url_html,url_epub,cve,sumario_resumen,emisor,pdf_size,pub_date,seccion,epigrafe, paginas)"+
			"\tvalues (?,?,?,?,?,?,?,?,?,?,?)";
		// Other null fields are stored as SQL NULL. pubDate must be set or format throws;
		// diario, seccionNum and departamento are not stored.
		bd.execSQL(insercion, new Object[]{this.urlPdf, urlHtmlInsert, this.urlEpub,
				this.cve, this.sumario, this.emisor, this.pdfSize,
				dateFormat.format(this.pubDate), this.seccion, this.epigrafe, this.paginas});
	}
	
	public void unMarkAsFavorite(SQLiteDatabase bd){
		// like with the cve as pattern: a "%" or "_" in a cve would match other rows too.
		String insercion = "delete from disposicion where cve like ?";
		bd.execSQL(insercion, new Object[]{String.valueOf(this.cve)});
	}
	
	/**
	 * @return the urlEpub
	 */
	public String getUrlEpub() {
		return urlEpub;
	}

	/**
	 * @param urlEpub the urlEpub to set
	 */
	public void setUrlEpub(String urlEpub) {
		this.urlEpub = urlEpub;
	}

	public boolean isFavorite(SQLiteDatabase bd){
		boolean esFavorito = false;
	    // True when at least one row has this cve; a null cve binds as null and finds nothing.
	    Cursor c = bd.rawQuery("select * from disposicion where cve=?", new String[]{this.cve});		
	    if (c.moveToFirst()) {
	    	esFavorito = true;
	    }
	    c.close();
	    return esFavorito;
	}
	
	/**
	 * Removes every favourite; the table itself stays.
	 */
	public static void deleteAllFavorites(SQLiteDatabase bd){
		String insercion = "delete from disposicion";
		bd.execSQL(insercion);
	}
	
	/**
	 * Rebuilds every stored favourite; fields not in the table (diario, seccionNum, departamento,
	 * deployed) come back at their defaults.
	 */
	public static ArrayList<Disposicion> getFavorites(SQLiteDatabase bd) throws BoeException{
		ArrayList<Disposicion> resultado = new ArrayList<Disposicion>();
		
	    Cursor c = bd.rawQuery("select * from disposicion", new String[]{});
	    while (c.moveToNext()) {
	    	Disposicion disp = new Disposicion();
	    	disp.setCve(c.getString(c.getColumnIndex("cve")));
	    	disp.setEmisor(c.getString(c.getColumnIndex("emisor")));
	    	disp.setEpigrafe(c.getString(c.getColumnIndex("epigrafe")));
	    	disp.setPaginas(c.getInt(c.getColumnIndex("paginas")));
	    	disp.setPdfSize(c.getInt(c.getColumnIndex("pdf_size")));
	    	disp.setSeccion(c.getString(c.getColumnIndex("seccion")));
	    	disp.setSumario(c.getString(c.getColumnIndex("sumario_resumen")));
	    	disp.setUrlHtml(c.getString(c.getColumnIndex("url_html")));
	    	disp.setUrlPdf(c.getString(c.getColumnIndex("url_pdf")));
	    	disp.setUrlEpub(c.getString(c.getColumnIndex("url_epub")));
	    	
	    	//Datos de fecha
	    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			Date publication;
			try {
				publication = dateFormat.parse(c.getString(c.getColumnIndex("pub_date")));
		    	disp.setPubDate(publication);
			} catch (ParseException e) {
				// One unparseable date aborts the whole load, and the cursor is then left open.
				throw new BoeException(e, 
						"No se puede parsear la fecha de publicaci\u00f3n de la disposici\u00f3n ("+c.getString(c.getColumnIndex("pub_date"))+").",
						BoeException.CATEGORY_ERROR_PARSING_DATE);
			}
	    	
	    	resultado.add(disp);
	    }
	    c.close();
	    return resultado;
	}

	public boolean isDeployed() {
		return deployed;
	}

	public void setDeployed(boolean deployed) {
		this.deployed = deployed;
	}
}
