package es.galmelix.iboe.conf;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Esta clase es un bean que contiene informacion relativa al boe con un comportamiento reducido.
 */
public class BoeData implements Serializable{
	
	private static final long serialVersionUID = 4909960355538018105L;
	
	
	private int dia = 0;
	private int mes = 0;
	private int anno = 0;
	private int numero = 0;
	private Date date;

	/**
	 * Constructor con todos los datos de entrada
	 * 
	 * @param dia
	 * @param mes
	 * @param anno
	 * @param numero
	 */
	public BoeData(int dia, int mes, int anno, int numero){
		this.dia = dia;
		this.numero = numero;
		this.mes = mes;
		this.anno = anno;
		
		//creamos la fecha en funcion del dia, mes y año
		Calendar calendar = GregorianCalendar.getInstance();
		// Only day, month and year are set, so the time of day is whatever the instance was
		// created with; two BoeData for the same day can hold different Date values.
		calendar.set(Calendar.DAY_OF_MONTH, dia);
		// Calendar months run from zero, so mes is taken as 1 to 12: mes 3 gives March.
		calendar.set(Calendar.MONTH, mes - 1);
		calendar.set(Calendar.YEAR, anno);	
		date = calendar.getTime();
	}


	/**
	 * @return the dia
	 */
	public int getDia() {
		return dia;
	}


	/**
	 * @return the mes
	 */
	public int getMes() {
		return mes;
	}


	/**
	 * @return the anno
	 */
	public int getAnno() {
		return anno;
	}


	/**
	 * @return the numero
	 */
	public int getNumero() {
		return numero;
	}
	
	/**
	 * @return the Date
	 */
	public Date getDate() {
		return date;
	}
	
}
