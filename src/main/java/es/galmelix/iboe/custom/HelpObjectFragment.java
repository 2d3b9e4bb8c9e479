package es.galmelix.iboe.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.galmelix.iboe.R;
import es.galmelix.iboe.conf.BoeConstants;

/**
 * Fragment que muestra un item dentro del 
 * HelpActivity usando un sliding view con layout 
 * personalizado que contiene una ImageView y un TextView
 */
public class HelpObjectFragment extends Fragment {
	/**
	 * Builds one help page from the "help_page" drawable id and "help_text" string id in its
	 * arguments; both must be set, since missing keys read as 0 and resolving resource id 0
	 * throws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(
                R.layout.help_page, container, false);
        // Arguments are required here; a fragment created without them fails on the next line with
        // a null pointer.
        Bundle args = getArguments();
        //Obtenemos las referencia al drawable que hay que mostrar
        // y al texto asociado a dicha imagen
        int imagenHelp = args.getInt(BoeConstants.PARAM_HELP_PAGE);
        int textoHelp = args.getInt(BoeConstants.PARAM_HELP_TEXT);
        
        //Obtenemos los controles del layout del fragment
        ImageView imagenHelpView = (ImageView)rootView.findViewById(R.id.help_image_view);
        imagenHelpView.setImageDrawable(rootView.getResources().getDrawable(imagenHelp));
        TextView textoHelpView = (TextView)rootView.findViewById(R.id.help_text);
        textoHelpView.setText(getString(textoHelp));
        
        return rootView;
	}
}
