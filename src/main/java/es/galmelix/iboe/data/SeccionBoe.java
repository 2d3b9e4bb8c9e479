package es.galmelix.iboe.data;

/*
 * Información sobre una sección dentro de un diario boe
 */
public class SeccionBoe {
	/**
	 * Identifiers as the BOE uses them; SeccionesListAdapter always shows the "0" section and
	 * matches the rest in lowercase.
	 */
	public static final String ID_SECCION_COMPLETO 		= "0";
	public static final String ID_SECCION_1 		= "1";
	public static final String ID_SECCION_2A 		= "2A";
	public static final String ID_SECCION_2B 		= "2B";
	public static final String ID_SECCION_CONSTITUCIONAL 		= "T";
	public static final String ID_SECCION_3 		= "3";
	public static final String ID_SECCION_5A 		= "5A";
	public static final String ID_SECCION_5B 		= "5B";
	public static final String ID_SECCION_5C 		= "5C";
	public static final String ID_SECCION_4 		= "4";
	
	/*
	 * Atributos
	 */
	public int descripcion, //id recurso de texto con la descripción
		titulo; //id recurso del título
	public String identificador; //identificador de la sección en el boe
	
	/*
	 * Constructor
	 */
	public SeccionBoe(String identificador, int descripcion, int titulo){
		this.descripcion = descripcion;
		this.identificador = identificador;
		this.titulo = titulo;
	}
}
