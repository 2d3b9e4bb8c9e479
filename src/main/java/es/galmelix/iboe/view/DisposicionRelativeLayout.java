package es.galmelix.iboe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Fila de la lista de disposiciones; recuerda si esta desplegada.
 */
public class DisposicionRelativeLayout extends RelativeLayout {

	/**
	 * Every newly inflated row starts folded.
	 */
	public boolean expanded = false;

	public DisposicionRelativeLayout(Context context) {
		super(context);
	}

	public DisposicionRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
