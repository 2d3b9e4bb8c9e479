/*
 * Shows one diario taken from the launching Intent: its disposiciones in the main list and its
 * secciones in a side menu, on top of ListWithDetailActivity. delegateOnCreate reads the extras,
 * fills the inherited lists and builds both adapters. When a BoeData extra is present, the screen
 * is tracked under the latest-BOE name and gains a reload button. That button runs
 * ReloadDiariosAsyncTask behind a spinner dialog. The title shows the diario number and date, and
 * updateTitleForFilter adds a section label to it.
 */
package es.galmelix.iboe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import es.galmelix.iboe.conf.BoeConstants;
import es.galmelix.iboe.conf.BoeData;
import es.galmelix.iboe.custom.DisposicionesListAdapter;
import es.galmelix.iboe.custom.ReloadDiariosAsyncTask;
import es.galmelix.iboe.custom.SeccionesListAdapter;
import es.galmelix.iboe.data.Diario;
import es.galmelix.iboe.data.Disposicion;
import es.galmelix.iboe.data.SeccionBoe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Esta clase activity muestra el contenido de un diario dado.
 */
public class SumarioActivity extends ListWithDetailActivity{

	//propiedades
	public BoeData boeData;
	/**
	 * Read by reloadSecciones, delegateSetTitulo and updateTitleForFilter, so it must be set
	 * before any of them runs.
	 */
	public Diario diario; 
	
	
	//constants
	public static final int DIALOG_RELOAD_SUMARIO = 3001;
	
	
	/**
	 * Cargamos el diario recibido
	 */
	@Override
	public void delegateOnCreate(Bundle savedInstanceState) {
		//obtenemos una instancia del diario a pintar
		boeData = (BoeData)getIntent().getSerializableExtra(BoeConstants.PARAM_DIARIO_BOE_DATA);
		// The diario extra is required: if it is missing, the next line throws a
		// NullPointerException.
		diario = (Diario)getIntent().getSerializableExtra(BoeConstants.PARAM_DIARIO_BOE);
		listaDisposiciones = diario.getDisposiciones();
		listaSecciones = diario.getListaSecciones();
		// The shown list starts as the full list; reloadDisposiciones later points it at whatever
		// list it is given.
		listaDisposicionesVista = listaDisposiciones;
        // The sections menu is filled before the list, and both are built from the same diario.
        reloadSecciones();
		reloadDisposiciones(listaDisposicionesVista);
		
		// A non-null BoeData switches on latest-BOE mode: a different analytics screen and a
		// visible reload button. Without it, the button keeps its layout visibility.
		if(boeData != null){
			//lanzamos evento google analytics
			getDefaultTracker().trackView(getString(R.string.screen_ultimo_boe));
			
			//establecemos el listener del boton para recargar el boe
	        ImageButton reloadSumarioButton = (ImageButton)findViewById(R.id.reload_button);
		    reloadSumarioButton.setOnClickListener(reloadSumarioOnclickListener);
		    reloadSumarioButton.setVisibility(View.VISIBLE);
		}else{
			//lanzamos evento google analytics
			getDefaultTracker().trackView(getString(R.string.screen_boe_fecha));
		}
	}
	
	/**
	 * Cargamos de nuevo la lista de disposiciones.
	 * @param listaDisposiciones
	 */
	public void reloadDisposiciones(ArrayList<Disposicion> listaDisposiciones){
		// Each call swaps in the given list, builds a new adapter over it and resets both toolbar
		// icons to the disposiciones and search images.
		listaDisposicionesVista = listaDisposiciones;
		resetView();
		DisposicionesListAdapter adapter = new DisposicionesListAdapter(this, listaDisposicionesVista, getShowDate());
        ((ImageButton) findViewById(R.id.secciones_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_disposiciones)); 
		((ImageButton) findViewById(R.id.search_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_lupa)); 

		ListView lv = (ListView) findViewById(R.id.disposicionesList);
	    lv.setAdapter(adapter);
	}
	
	
	
	
	/**
     * Recargamos el interior del menu de secciones.
     */
    public void reloadSecciones(){
		ListView listView = (ListView) findViewById(R.id.secciones_menu_options);
		// Builds the menu from the diario itself rather than from the listaSecciones field. Both
		// come from the same getter at load time.
		SeccionesListAdapter seccionesListAdapter = new SeccionesListAdapter(this, diario.getListaSecciones());
		listView.setAdapter(seccionesListAdapter);
		listView.setOnItemClickListener(selectSeccionListener);
    }
    
	
	@Override
	public void unDeployDetail() {
		super.unDeployDetail();
		// Going back from a detail re-tracks the same screen name that onCreate tracked, chosen by
		// the same BoeData check.
		if(boeData != null){
			//lanzamos evento google analytics
			getDefaultTracker().trackView(getString(R.string.screen_ultimo_boe));
		}else{
			//lanzamos evento google analytics
			getDefaultTracker().trackView(getString(R.string.screen_boe_fecha));
		}
	}

	
	@Override
	protected boolean allowSectionFilter() {
		// This screen allows filtering by section but not deleting favourites.
		return true;
	}

	@Override
	protected boolean allowDeleteFavorites() {
		return false;
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
      // The superclass builds its own dialogs first; only DIALOG_RELOAD_SUMARIO is replaced, and
      // any other id returns what the superclass gave.
      Dialog dialog = super.onCreateDialog(id);
      switch(id) {
	      case DIALOG_RELOAD_SUMARIO:{
	    	  ProgressDialog pDialog = new ProgressDialog(this); 
		      pDialog.setTitle(R.string.loading_title);
		      pDialog.setMessage(getText(R.string.reloading_sumario));
		      pDialog.setCancelable(true);
		      pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		      dialog = pDialog;
	      }
      }
      return dialog;
    }
    
    private View.OnClickListener reloadSumarioOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        
			//lanzamos evento google analytics
			String eventString = getString(R.string.event_recargar);
	        // The event is tracked before the connectivity check, so every tap is counted, even
	        // offline.
	        getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
			
			// Offline, the reload does not start and DIALOG_NO_NETWORK from the superclass is shown
			// instead.
			if(isOnline()){
				//mostramos el dialog
				showDialog(DIALOG_RELOAD_SUMARIO);
			
				//iniciamos el thread para recargar el sumario del ultimo boe
				ReloadDiariosAsyncTask asyncTask = new ReloadDiariosAsyncTask(SumarioActivity.this);
		        // The dialog is shown before the task starts, and the task is handed this
		        // activity.
		        asyncTask.execute();		        
		        playSound(idClickSound);
			}else{
        		//mostramos el dialog informativo
        		showDialog(DIALOG_NO_NETWORK);
        	}
		}
	};

	@Override
	public void delegateSetTitulo() {		
		//averiguamos la fecha
        SimpleDateFormat dateFormat = new SimpleDateFormat(BoeConstants.FORMAT_DISPOSICION_DATE);
        
        //establecemos el titulo
		TextView tv = (TextView) findViewById(R.id.titulo_lista);
	    // For example, diario number 45 published on 3 March 2012 gives the acronym followed by "
	    // 45, 03/03/2012".
	    tv.setText(getString(R.string.boe_acronimo) + " " + diario.getDiarioNum() + ", " + dateFormat.format(diario.getPubDate()));
		
	}
	
	/**
     * Actualizar el titulo y las disposiciones cuando se selecciona un filtro
     * de seccion.
     * @param identificadorSeccion
     */
	public void updateTitleForFilter(String identificadorSeccion){
		
		//averiguamos el nombre abreviado corto
		String seccAbbr = "";
		// equals is called on the argument, so a null id throws. An id that matches none of these
		// branches leaves seccAbbr empty, and the title matches the one from delegateSetTitulo.
		// With ID_SECCION_3 and the diario above, the title reads the acronym, " 45, ", the
		// secc_title_3 text, ", 03/03/2012".
		if(identificadorSeccion.equals(SeccionBoe.ID_SECCION_1)){
			seccAbbr = getString(R.string.secc_title_1) + ", ";
		}else if(identificadorSeccion.equals(SeccionBoe.ID_SECCION_2A)){
			seccAbbr = getString(R.string.secc_title_2A) + ", ";
		}else if(identificadorSeccion.equals(SeccionBoe.ID_SECCION_2B)){
			seccAbbr = getString(R.string.secc_title_2B) + ", ";
		}else if(identificadorSeccion.equals(SeccionBoe.ID_SECCION_3)){
			seccAbbr = getString(R.string.secc_title_3) + ", ";
		}else if(identificadorSeccion.equals(SeccionBoe.ID_SECCION_4)){
			seccAbbr = getString(R.string.secc_title_4) + ", ";
		}else if(identificadorSeccion.equals(SeccionBoe.ID_SECCION_5A)){
			seccAbbr = getString(R.string.secc_title_5A) + ", ";
		}else if(identificadorSeccion.equals(SeccionBoe.ID_SECCION_5B)){
			seccAbbr = getString(R.string.secc_title_5B) + ", ";
		}else if(identificadorSeccion.equals(SeccionBoe.ID_SECCION_5C)){
			seccAbbr = getString(R.string.secc_title_5C) + ", ";
		}else if(identificadorSeccion.equals(SeccionBoe.ID_SECCION_CONSTITUCIONAL)){
			seccAbbr = getString(R.string.secc_title_constitucional) + ", ";
		}
		
        //averiguamos la fecha
        SimpleDateFormat dateFormat = new SimpleDateFormat(BoeConstants.FORMAT_DISPOSICION_DATE);
        
        //establecemos el titulo
		TextView tv = (TextView) findViewById(R.id.titulo_lista);
	    tv.setText(getString(R.string.boe_acronimo) + " " + diario.getDiarioNum() + ", " + seccAbbr + dateFormat.format(diario.getPubDate()));
	}

	@Override
	public boolean getShowDate() {
		// Passed to the list adapter in reloadDisposiciones. Here it is false, and the diario's
		// date is shown in the title instead.
		return false;
	}
}
