package es.galmelix.iboe.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.galmelix.iboe.R;
import es.galmelix.iboe.conf.BoeConstants;
import es.galmelix.iboe.data.SeccionBoe;

import java.util.ArrayList;

/*
 * ListAdapter para secciones
 */
public class SeccionesListAdapter extends BaseAdapter {
	/*
	 * Atributos
	 */
	private ArrayList<SeccionBoe> listaSeccion = new ArrayList<SeccionBoe>();
	/**
	 * Used to inflate rows and resolve the section description strings.
	 */
	public Context context;
	
	/*
	 * Constructor
	 */
	public SeccionesListAdapter(Context c, ArrayList<String> listaSeccionesDisposiciones){
		// Keeps the order of BoeConstants.SECCIONES_BOE and only sections present in the given
		// list.
		this.context = c;
		
		//Procesamos la lista de secciones del BOE para quedarnos sólo
		//con las que tienen disposiciones reales
		for(int i=0; i<BoeConstants.SECCIONES_BOE.length; i++){
			// The given list must hold lowercase identifiers; "2a" matches section "2A" but "2A"
			// does not.
			if(listaSeccionesDisposiciones.contains(BoeConstants.SECCIONES_BOE[i].identificador.toLowerCase())
				|| BoeConstants.SECCIONES_BOE[i].identificador.equals(SeccionBoe.ID_SECCION_COMPLETO)){
				this.listaSeccion.add(BoeConstants.SECCIONES_BOE[i]);
			}
		}
	}

	@Override
	public int getCount() {
		return this.listaSeccion.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listaSeccion.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is the row id, so ids change if the filtered list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		
		// if it's not recycled, inflate the layout
        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            item = inflater.inflate(R.layout.secciones_list_item, null);
        }
		
		//Obtenemos la sección del ítem seleccionado
		SeccionBoe seccion = (SeccionBoe)getItem(position);
		
		//Obtenemos los controles de texto de la fila seleccionada
        TextView seccionDesc = (TextView)item.findViewById(R.id.seccion_descripcion);
        // descripcion is a string resource id, not text.
        seccionDesc.setText(context.getString(seccion.descripcion));
		
		return item;
	}

}
