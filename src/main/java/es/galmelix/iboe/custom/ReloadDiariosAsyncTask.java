package es.galmelix.iboe.custom;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import es.galmelix.iboe.BoeHomeActivity;
import es.galmelix.iboe.R;
import es.galmelix.iboe.SumarioActivity;
import es.galmelix.iboe.conf.BoeConstants;
import es.galmelix.iboe.conf.BoeData;
import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.conf.NavigationMenu;
import es.galmelix.iboe.data.Diario;
import es.galmelix.iboe.exception.BoeException;

import java.util.ArrayList;

/*
 * 
 * Async task para recargar el sumario con los datos del último BOE.
 * Si en esa fecha hay un único diario se recargan sus disposiciones;
 * si hay varios se vuelve a la home con el listado de diarios.
 *
 */
public class ReloadDiariosAsyncTask extends AsyncTask<Void, Void, Object> {
	/**
	 * Also copied into the activity from the background thread while the task runs.
	 */
	private BoeData newBoeData = null;
	//Actividad en la que se ejecuta el asynctask
	private SumarioActivity sumarioActivity;

	public ReloadDiariosAsyncTask(SumarioActivity sumarioActivity){
		super();
		this.sumarioActivity = sumarioActivity;
	}

	@Override
	protected void onPreExecute(){}
	
	@Override
	protected Object doInBackground(Void... arg0) {
		try{
			// Returns a Diario for a single result, null after starting the home screen, or a
			// BoeException on error; onPostExecute branches on that type.
			if(sumarioActivity.isOnline()){
				//Obtenemos datos del último BOE
				this.newBoeData = BoeUtils.getUltimoBoeData();
				Log.i(this.getClass().getName(), "Recargando datos del \u00faltimo BOE");

				//Actualizamos los datos del boe que hay en la activity 
				this.sumarioActivity.boeData = this.newBoeData;
				
				//Obtenemos la lista de diarios para esa fecha
				ArrayList<Diario> diarios = 
					BoeUtils.getDiarios(this.newBoeData.getDate());
				
				//Si hay varios volvemos a la pantalla principal
				if(diarios.size() == 1){
					Log.i(this.getClass().getName(), "S\u00f3lo uno, recargamos las disposiciones");
					// Exactly one diario: the current screen reloads it in onPostExecute. Zero or
					// more than one go to the home screen.
					return diarios.get(0);
				}else{
					Log.i(this.getClass().getName(), "Varios, volvemos a la home");
					//Lanzamos la home con este listado
					Intent intent = new Intent(this.sumarioActivity, BoeHomeActivity.class);
					intent.putExtra(BoeConstants.PARAM_DIARIO_BOE, diarios);
					intent.putExtra(BoeConstants.PARAM_DIARIO_BOE_DATA, this.newBoeData);
					//Pasamos además el menú de navegación a la home
					NavigationMenu navigationMenu = new NavigationMenu(diarios, BoeConstants.TIPO_ITEM_DIARIO);
					intent.putExtra(BoeConstants.PARAM_DIARIO_NAVIGATION_MENU, navigationMenu);
					
					//Arrancamos la aplicación
					this.sumarioActivity.startActivity(intent);
					return null;
				}
			}else{
				// Offline is reported as an error object, not thrown, so onPostExecute can show it
				// to the user.
				return new BoeException(new Exception(), 
						sumarioActivity.getString(R.string.no_network),
						BoeException.CATEGORY_NO_NETWORK);
			}
		}catch(BoeException e){
			// Failures are returned as values, since doInBackground cannot pass checked exceptions
			// to the UI thread.
			return e;
		}
	}
	
	@Override
	protected void onPostExecute(Object boeObject){
		// The sound plays both after a reload and after the home screen has been started (null
		// result is excluded, so only the reload case reaches it).
		if(boeObject != null && !(boeObject instanceof BoeException)){
			if(boeObject != null && boeObject instanceof Diario){
				Diario diario = (Diario)boeObject;
				
				//Establecemos el nuevo diario
				this.sumarioActivity.diario = diario;
				
				//Pasamos las disposiciones al gridview
				this.sumarioActivity.reloadDisposiciones(diario.getDisposiciones());
				
				//Ponemos el título con el nuevo diario
				this.sumarioActivity.delegateSetTitulo();
			}
			
			//Sonido después de terminar 
			this.sumarioActivity.playSound(sumarioActivity.idSlideSound);
		}
		
		//Cerramos el dialog de espera
		this.sumarioActivity.removeDialog(SumarioActivity.DIALOG_RELOAD_SUMARIO);
		
		// The wait dialog is closed before the error is shown, on every outcome.
		if(boeObject != null && boeObject instanceof BoeException)
			//se pasa el error a la activity para que se informe al usuario
			this.sumarioActivity.onError((BoeException)boeObject);
		
	}
}
