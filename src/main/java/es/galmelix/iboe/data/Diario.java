package es.galmelix.iboe.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/*
 * Información sobre un diario boe
*/
public class Diario implements Serializable {
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 6895026575009469585L;
	private Integer diarioNum; //Num diario
	private Date pubDate; //Fecha
	private ArrayList<String> listaSecciones = new ArrayList<String>(); //Lista de secciones
	private ArrayList<Disposicion> disposiciones = new ArrayList<Disposicion>(); //Lista de disposiciones
	
	/**
	 * Lists start empty so the getters never return null unless a setter is given null.
	 */
	public Diario(){}
	
	/*
	 * Getter lista de secciones
	 */
	public ArrayList<String> getListaSecciones() {
		// Returns the stored list itself; changes by callers change this diario.
		return listaSecciones;
	}

	/*
	 * Getter and setter lista de disposiciones
	 */
	public ArrayList<Disposicion> getDisposiciones() {
		return disposiciones;
	}
	public void setDisposiciones(ArrayList<Disposicion> disposiciones) {
		this.disposiciones = disposiciones;
	}

	/*
	 * Method para asignar la lista de secciones
	 */
	public void setListaSecciones(ArrayList<String> secciones) {
		this.listaSecciones = secciones;
	}
	
	/*
	 * GETTERS AND SETTERS
	 */
	public Date getPubDate() {
		return pubDate;
	}
	public Integer getDiarioNum() {
		return diarioNum;
	}
	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}
	public void setDiarioNum(Integer diarioNum) {
		this.diarioNum = diarioNum;
	}
}
