/*
 * Fills a list with rows for a set of disposiciones, each showing the summary title, the emitter,
 * and either the section name or the publication date. A row's view type comes from two facts:
 * whether the disposicion is a favourite, read through the hosting activity's database, and
 * whether it is deployed. getView uses that type to show the favourite marker. It also switches
 * between a folded row with limited title lines and a deployed row with the full title, a merged
 * emitter line, separators and a toolbar. Touches on a row are recorded on the hosting activity
 * and handed to its gesture detector.
 */
package es.galmelix.iboe.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.galmelix.iboe.BoeDataBaseActivity;
import es.galmelix.iboe.ListWithDetailActivity;
import es.galmelix.iboe.R;
import es.galmelix.iboe.conf.BoeConstants;
import es.galmelix.iboe.data.Disposicion;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The context is cast to BoeDataBaseActivity and to ListWithDetailActivity in this adapter, so it
 * must be an activity of both types.
 */
public class DisposicionesListAdapter  extends BaseAdapter {

	private Context context;
	private ArrayList<Disposicion> listaDisposiciones;
	/**
	 * When true, the section label and the merged emitter line show the publication date instead
	 * of the section.
	 */
	private boolean showDate;	
	
	public DisposicionesListAdapter(Context context,
			ArrayList<Disposicion> listaDisposiciones, boolean showDate) {
		super();
		this.context = context;
		this.listaDisposiciones = listaDisposiciones;
		this.showDate = showDate;		
	}
	
	
	//View Types:
	//0 = Disposicion favorita plegada, sin toolbar ni separador final
	//1 = Disposicion favorita desplegada, con toolbar y separador final
	//2 = Disposicion no favorita plegada, sin toolbar ni separador final
	//3 = Disposicion no favorita desplegada, con toolbar y separador final
	
	@Override
	public int getItemViewType(int position) {
		// Starts as the folded favourite type; the four branches below cover every
		// favourite/deployed combination.
		int viewType = Disposicion.STATE_FAV;
		
		BoeDataBaseActivity activity = (BoeDataBaseActivity)this.context;
		SQLiteDatabase db = activity.getDatabaseInstance();
		
		Disposicion actualDisposicion = this.listaDisposiciones.get(position);
				
		// The favourite flag is read through the database on every call, and getView calls this
		// method several times per row.
		boolean isFavorite = actualDisposicion.isFavorite(db);
		
		if (isFavorite && actualDisposicion.isDeployed()){
			viewType = Disposicion.STATE_FAV_DEPLOYED;
		}else if(!isFavorite && actualDisposicion.isDeployed()){
			viewType = Disposicion.STATE_NO_FAV_DEPLOYED;
		}else if(!isFavorite && !actualDisposicion.isDeployed()){
			viewType = Disposicion.STATE_NO_FAV;
		}else if(isFavorite && !actualDisposicion.isDeployed()){
			viewType = Disposicion.STATE_FAV;
		}
						
		return viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		// One type per favourite/deployed combination; the list expects getItemViewType to return
		// values from 0 up to this count minus one.
		return 4;
	}
	
	@Override
	public int getCount() {
		return listaDisposiciones.size();
	}

	@Override
	public Object getItem(int position) {		
		return listaDisposiciones.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final Disposicion disposicionObj = (Disposicion)getItem(position);
		
		final View customView;
		// A recycled convertView keeps the text and visibility the previous row left, which is why
		// every field below is set again.
		if (convertView == null){
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			customView = inflater.inflate(R.layout.disposiciones_list_item,
					null);
		}else{
			customView = convertView; 
		}
				
		TextView tvTitulo = (TextView) customView.findViewById(R.id.label_titulo);
		tvTitulo.setText(disposicionObj.getSumario());
		tvTitulo.setEllipsize(TextUtils.TruncateAt.END);
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this.context);
		// The line limit is a string preference parsed as an integer, defaulting to 5; a value
		// that is not a number makes parseInt throw NumberFormatException.
		int numberLines = Integer.parseInt(SP.getString("pref_lineas_sumario", "5"));
		tvTitulo.setMaxLines(numberLines);		
		
		TextView tvEmisor = (TextView) customView.findViewById(R.id.label_emisor);
		TextView tvSeccion = (TextView) customView.findViewById(R.id.label_seccion);
		
		tvEmisor.setText(disposicionObj.getEmisor());
		tvEmisor.setEllipsize(TextUtils.TruncateAt.END);      	
		tvEmisor.setSingleLine(true);
		
		String seccion = disposicionObj.getSeccion();
		// Formatted with the BoeConstants pattern; the same string feeds the section label and the
		// merged line when showDate is true.
		DateFormat df = new SimpleDateFormat(BoeConstants.FORMAT_DISPOSICION_DATE);
		String fecha = df.format(disposicionObj.getPubDate());						
		if(showDate){
			tvSeccion.setText(fecha);
		}else{				
			// Tests the upper-cased section text and swaps in a localized title, and the first
			// match wins. For example, a section starting "III. OTRAS" skips the "I." test because
			// its second character is not a dot. Text that matches no test is shown unchanged.
			if (seccion.toUpperCase().startsWith("I.")){
				seccion = this.context.getString(R.string.secc_title_1);
			}else if(seccion.toUpperCase().contains("A. NOMBRAMIENTOS")){
				seccion = this.context.getString(R.string.secc_title_2A);										
			}else if(seccion.toUpperCase().contains("B. OPOSICIONES")){
				seccion = this.context.getString(R.string.secc_title_2B);										
			}else if(seccion.toUpperCase().startsWith("III. OTRAS")){
				seccion = this.context.getString(R.string.secc_title_3);					
			}else if(seccion.toUpperCase().startsWith("IV. ADMINISTRACI\u00d3N")){
				seccion = this.context.getString(R.string.secc_title_4);										
			}else if(seccion.toUpperCase().contains("A. ANUNCIOS")){
				seccion = this.context.getString(R.string.secc_title_5A);										
			}else if(seccion.toUpperCase().contains("B. OTROS")){
				seccion = this.context.getString(R.string.secc_title_5B);										
			}else if(seccion.toUpperCase().contains("C. ANUNCIOS")){
				seccion = this.context.getString(R.string.secc_title_5C);
			}else if(seccion.toUpperCase().contains("CONSTITUCIONAL")){
				seccion = this.context.getString(R.string.secc_title_constitucional);
			}
			
			tvSeccion.setText(seccion);
		}
		
		tvSeccion.setEllipsize(TextUtils.TruncateAt.END);      	
		tvSeccion.setSingleLine(true);
				
		final TextView tvEmisorSeccion = (TextView) customView.findViewById(R.id.label_emisor_seccion);
		if(showDate){
			tvEmisorSeccion.setText(disposicionObj.getEmisor() + " - " + fecha);	
		}else{
			// Uses the raw section text, not the localized title chosen above.
			tvEmisorSeccion.setText(disposicionObj.getEmisor() + " - " + disposicionObj.getSeccion());
		}
		
		ImageView detailImageButton = (ImageView) customView.findViewById(R.id.detail_toolbar_image_button);
		// Every row shares the activity's single detail click listener.
		detailImageButton.setOnClickListener(((ListWithDetailActivity)this.context).detailOnClickListener);

		final View disposicionDataContainer = customView.findViewById(R.id.disposicion_data_container);
		// Brought to the front so the data container and, next, the favourite marker draw above
		// the row's other children.
		disposicionDataContainer.bringToFront();
		
		// set favs image visibility
		View favDisposisicionView = customView.findViewById(R.id.image_fav_disposicion);
		favDisposisicionView.bringToFront();
		// Favourite rows show the marker whether they are folded or deployed.
		if (getItemViewType(position) == Disposicion.STATE_FAV || getItemViewType(position) == Disposicion.STATE_FAV_DEPLOYED) {
			favDisposisicionView.setVisibility(View.VISIBLE);
		} else {
			favDisposisicionView.setVisibility(View.GONE);
		}
		
		
		
		View toolbarView = customView.findViewById(R.id.disposicion_toolbar);
		// Deployed rows (the two _DEPLOYED types) show the whole title and the merged emitter line;
		// folded rows get back their limits, since a recycled view may come from a deployed row.
		if (getItemViewType(position) == Disposicion.STATE_FAV_DEPLOYED || getItemViewType(position) == Disposicion.STATE_NO_FAV_DEPLOYED) {

			tvTitulo.setEllipsize(null);
			tvTitulo.setMaxLines(Integer.MAX_VALUE);

			tvEmisor.setVisibility(View.GONE);
			tvSeccion.setVisibility(View.GONE);
			tvEmisorSeccion.setVisibility(View.VISIBLE);
			customView.findViewById(R.id.separator_bottom).setVisibility(View.VISIBLE);
			customView.findViewById(R.id.toolbar_separator).setVisibility(View.VISIBLE);
			toolbarView.setVisibility(View.VISIBLE);
		
		} else {
			tvTitulo.setEllipsize(TextUtils.TruncateAt.END);
			numberLines = Integer.parseInt(SP.getString("pref_lineas_sumario", "5"));
			tvTitulo.setMaxLines(numberLines);

			tvEmisor.setEllipsize(TextUtils.TruncateAt.END);
			tvEmisor.setSingleLine(true);
			tvEmisor.setVisibility(View.VISIBLE);
			tvSeccion.setEllipsize(TextUtils.TruncateAt.END);
			tvSeccion.setSingleLine(true);
			tvSeccion.setVisibility(View.VISIBLE);

			tvEmisorSeccion.setVisibility(View.GONE);
			customView.findViewById(R.id.separator_bottom).setVisibility(View.GONE);
			customView.findViewById(R.id.toolbar_separator).setVisibility(View.GONE);
			toolbarView.setVisibility(View.GONE);
		}
		
		//if the disposicion has not detail hide the detail button
		String urlHtml = disposicionObj.getUrlHtml();
		// A null or empty URL hides the button; the visible branch is needed because a recycled
		// row may have hidden it.
		if(urlHtml == null || urlHtml.equals("")){
			detailImageButton.setVisibility(View.GONE);			
		}else{
			detailImageButton.setVisibility(View.VISIBLE);
		}
				
		//pasar los toques al detector de gestos de la actividad:
		disposicionDataContainer.setOnTouchListener(new View.OnTouchListener() {
						
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				// set motion details
				ListWithDetailActivity activity = ((ListWithDetailActivity) DisposicionesListAdapter.this.context);
				// Records the touched row and view and sets the pending fling action to deploying
				// a disposicion, so the gesture detector's handling knows what to act on.
				activity.lastTouchedDisposicionIndex = position;
				activity.lastTouchedDisposicionView = customView;
				activity.actionOnFling = ListWithDetailActivity.ACTION_DEPLOY_DISPOSICION;

				// let the gesture detector interpret this event
				activity.gestureDetector.onTouchEvent(event);
				// Returning true consumes the touch so the container keeps receiving the rest of
				// the gesture.
				return true;
			}
		});
        
       	return customView; 		        
	}     
}
