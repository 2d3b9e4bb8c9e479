/*
 * Abstract list-and-detail screen: it shows a list of Disposicion rows, expands one selected row
 * with a toolbar, and can slide in a detail panel whose WebView loads that item's HTML. Subclasses
 * supply the data and title through delegateOnCreate and delegateSetTitulo, and decide whether the
 * date, the section filter and the delete-all-favourites button are offered. Taps and flings reach
 * the shared gestureDetector, whose callbacks in this class read actionOnFling,
 * lastTouchedDisposicionIndex and lastTouchedDisposicionView to decide what to select, open or
 * close. Search and section filters always start from listaDisposiciones and write their result
 * into listaDisposicionesVista, which is what the list adapter shows and what row indices refer
 * to. PDF and EPUB downloads run in DownloadFileAsync, write a private file while updating a
 * progress dialog, and open it through a content URI; the shared asyncTaskInExecution field lets
 * cancellation stop the copy loop.
 */
package es.galmelix.iboe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.galmelix.iboe.conf.BoeConstants;
import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.custom.Animator;
import es.galmelix.iboe.custom.DescargasProvider;
import es.galmelix.iboe.custom.DisposicionesListAdapter;
import es.galmelix.iboe.custom.SeccionesListAdapter;
import es.galmelix.iboe.data.Disposicion;
import es.galmelix.iboe.data.SeccionBoe;
import es.galmelix.iboe.exception.BoeException;
import es.galmelix.iboe.view.DisposicionRelativeLayout;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class ListWithDetailActivity extends BoeDataBaseActivity implements OnGestureListener {

	/**
	 * Holds the currently expanded row: its view, its position and its Disposicion. selectItemView
	 * creates one and unSelectItemView drops it. id is compared with lastTouchedDisposicionIndex
	 * to tell whether a tap hit the row that is already open.
	 */
	public class SelectedDisposicionItem{
		
		public View view;
		public long id;
		public Disposicion disposicion;
		
	}
	
	private static final String LOG_TAG = "ListWithDetailActivity";
	
	//Constantes de Estilo 
	private static final int ITEM_DISPOSICION_PADDING_DP = 10;
	/**
	 * Used as the menu's left and right margin, subtracted twice from the screen width to get the
	 * menu width, and subtracted again from the triangle offset, because that offset is measured
	 * from the menu's own left edge.
	 */
	private static final int SECCIONES_MARGIN_DP = 20;
	/**
	 * The three overlay margins are added to the parent's size when the detail panel is created.
	 * With all of them at zero the panel takes the parent's height, and its width is then
	 * overwritten with the screen width anyway.
	 */
	private static final int OVERLAY_MARGIN_LEFT = 0;
	private static final int OVERLAY_MARGIN_TOP = 0;
	
	// Ajustes medidas para zona de detalle
	private static final int OVERLAY_MARGIN_BOTTOM = 0;
	/**
	 * Values for actionOnFling, which tells onFling whether a swipe should open the detail (it
	 * started on a list row) or close it (it started on the detail WebView).
	 */
	public static final int ACTION_DEPLOY_DISPOSICION = 1;
	public static final int ACTION_UNDEPLOY_DISPOSICION = 2;
	/**
	 * Alpha on the 0–255 scale of Drawable.setAlpha, applied to the overlay background while the
	 * detail is shown; 200 is about 78% opaque. The overlay goes back to 0 (fully transparent)
	 * when the detail closes.
	 */
	private static final int OVERLAY_MAX_OPACITY = 200;
	
	// Constantes para el manejo de Dialogos
	protected static final int DIALOG_DOWNLOAD_PROGRESS = 2000;
	/**
	 * Dialog ids passed to showDialog. onCreateDialog builds each dialog the first time its id is
	 * shown, and the platform reuses it after that; only the download progress dialog is removed
	 * after each download, so it is rebuilt with a fresh bar every time.
	 */
	protected static final int DIALOG_NO_NETWORK = 2002;
	protected static final int DIALOG_DELETING_FAV = 2003;
	protected static final int DIALOG_WIFI_RECOMMEND = 2004;
	protected static final int DIALOG_FAV_DELETE_ALL = 2005;
	protected static final int DIALOG_OTHER_FORMATS = 2006;
	protected static final int DIALOG_FAVS_DELETED = 2007;
	
	/**
	 * These names serve both as the private file each download overwrites and as the key that
	 * openFile and downloadFileWithProgress use to pick the MIME type and the format-specific
	 * error code.
	 */
	private static final String TEMP_PDF_FILE_NAME = "tmp_boe.pdf";
	private static final String TEMP_EPUB_FILE_NAME = "tmp_boe.epub";
	
	
	/**
	 * Drives both onBackPressed and the full overlay's touch listener: while it is true, Back
	 * closes the detail and touches on the overlay go no further.
	 */
	private boolean isDetailDeployed = false;
	/**
	 * Lets the sections button and the Back key toggle the sections menu instead of tracking the
	 * menu's visibility.
	 */
	private boolean isDialogoSeccionesDeployed = false;
	/**
	 * Makes the search button a toggle: the first click opens the system search and the next one
	 * restores the unfiltered list. Picking a section resets it to false.
	 */
	private boolean searchOn = false;
	
	/**
	 * Full list that every filter starts from. listaDisposicionesVista is the subset the adapter
	 * shows and the list that lastTouchedDisposicionIndex indexes into; after a search is cleared,
	 * both fields point to the same list object.
	 */
	public ArrayList<Disposicion> listaDisposiciones = new ArrayList<Disposicion>();
	protected ArrayList<String> listaSecciones = new ArrayList<String>();
	public ArrayList<Disposicion> listaDisposicionesVista = new ArrayList<Disposicion>();
	
	/**
	 * The activity is its own listener, so every gesture fed to this detector ends in the
	 * onDown/onFling/onSingleTapUp methods below.
	 */
	public GestureDetector gestureDetector;
	public String titulo = null;
	
	/**
	 * Null whenever no row is expanded. Handlers check it before use, and filters and resetView
	 * set it to null without collapsing any view.
	 */
	public SelectedDisposicionItem selectedItem;
	
	/**
	 * Container that receives the inflated detail panel; it must already be laid out when the
	 * panel is created, because its width and height are read then.
	 */
	private RelativeLayout parentLayout;
	/**
	 * Dimming layer behind the detail panel. Its background alpha is 0 at start and set to
	 * OVERLAY_MAX_OPACITY while the detail is open.
	 */
	private RelativeLayout overlayLayout;
	/**
	 * Bound and sized only on the first sections-button click, in generateSeccionesDialog.
	 */
	private RelativeLayout seccionesMenuLayout;
	/**
	 * Detail panel, inflated once by generateWindowOver on the first row selection and reused for
	 * every item after that.
	 */
	private RelativeLayout overLayout;
	
	/**
	 * Created in onCreateDialog for DIALOG_DOWNLOAD_PROGRESS; the download code on the background
	 * thread updates its progress and can dismiss it.
	 */
	private ProgressDialog barProgressDialog;
	/**
	 * Only assigned in generateWindowOver, so the text-size listeners and unSelectItemView depend
	 * on a row having been selected at least once.
	 */
	private WebView webView;
	
	
	/**
	 * Raises the WebView text one WebSettings.TextSize step per click, for example NORMAL to
	 * LARGER. Because the checks are chained with else-if, a click never moves more than one step,
	 * and at LARGEST no branch matches so the size stays.
	 */
	private View.OnClickListener biggerTextOnclickListener = new OnClickListener() {
		
		public void onClick(View v) {
			if(webView.getSettings().getTextSize() == WebSettings.TextSize.LARGER){
				webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			}else if(webView.getSettings().getTextSize() == WebSettings.TextSize.NORMAL){
				webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			
			}else if(webView.getSettings().getTextSize() == WebSettings.TextSize.SMALLER){
				webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			
			}else if(webView.getSettings().getTextSize() == WebSettings.TextSize.SMALLEST){
				webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			
			}
			playSound(idClickSound);		
		}
	};
	
	/**
	 * Mirror of the bigger-text listener: LARGER becomes NORMAL, and so on, one step per click; at
	 * SMALLEST nothing changes.
	 */
	private View.OnClickListener smallerTextOnclickListener = new OnClickListener() {
		
		public void onClick(View v) {
			
			if(webView.getSettings().getTextSize() == WebSettings.TextSize.LARGEST){
				webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			}else if(webView.getSettings().getTextSize() == WebSettings.TextSize.LARGER){
				webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			
			}else if(webView.getSettings().getTextSize() == WebSettings.TextSize.NORMAL){
				webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			
			}else if(webView.getSettings().getTextSize() == WebSettings.TextSize.SMALLER){
				webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
			
			}
			playSound(idClickSound);
		}
	};
	
	//Eventos 
	public View.OnClickListener detailOnClickListener = new OnClickListener() {
		
		// Toggles the detail panel. Opening requires a connection; when offline it reports the
		// no-network error through onError instead of showing DIALOG_NO_NETWORK.
		public void onClick(View v) {
			if(!isDetailDeployed){
				String eventString = getString(R.string.event_button_detalle);
				getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
				
				if(isOnline())
					deployDetail();
				else
					onError(new BoeException(new Exception(), getString(R.string.no_network), BoeException.CATEGORY_NO_NETWORK));
			}
			else{
				unDeployDetail();
			}
			playSound(idClickSound);
		}

	};
	

	private View.OnTouchListener overLayLayoutOnTouchListener =  new OnTouchListener() {
		
		// Returning true while the detail is open stops touches from reaching the list behind the
		// overlay; returning false otherwise lets them pass through.
		public boolean onTouch(View v, MotionEvent event) {
			boolean eventConsumed = false;
			if(isDetailDeployed){
				// Consumir el evento para que no se propague
				eventConsumed = true;
			}
			return eventConsumed;
		}
	};
	
	private View.OnTouchListener partialOverlayLayoutOnTouchListener =  new OnTouchListener() {
		
		// Always consumes the touch, so while the sections menu is open the list underneath cannot
		// be scrolled or tapped.
		public boolean onTouch(View v, MotionEvent event) {
			// Consumir el evento para que no se propague
			return true;
		}
	};
	
	/**
	 * 	Cliente que controla el cambio de vista del webView al mostrar el html
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		
		// Fires for each resource the page loads, so the WebView is made visible again even if
		// displayNoHTMLAvailable hid it for an earlier item, and the spinner reappears until
		// onPageFinished hides it.
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			view.setVisibility(View.VISIBLE);
			findViewById(R.id.loading_disposicion).setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			findViewById(R.id.loading_disposicion).setVisibility(View.GONE);
		}
		
	};
	
	private View.OnClickListener favClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			// Works as a toggle: removing a favourite first asks for confirmation through
			// DIALOG_DELETING_FAV, whose positive button calls unMarkAsFavorite, while adding one
			// takes effect at once.
			if(selectedItem!=null)
			{
			
				if(selectedItem.disposicion.isFavorite(dataBase))
					showDialog(DIALOG_DELETING_FAV);
				else {
					String eventString = getString(R.string.event_add_favorito);
					getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
					markAsFavorite();
				}
				playSound(idClickSound);
			}
		}
	};
	
	private View.OnClickListener shareClickListener = new OnClickListener() {
		
		public void onClick(View v) {
			
			// Sharing sends a web link, so it needs a connection; offline it shows the no-network
			// dialog.
			if(isOnline())
				shareIt();
			else
				showDialog(DIALOG_NO_NETWORK);
			playSound(idClickSound);	
		}
	};
	
	
	private View.OnClickListener otherFormatsClikListener = new OnClickListener() {
		
		public void onClick(View v) {
			// The PDF/EPUB choice is offered only for section-1 items published in 2010 or later.
			// For example, a section-1 item dated 2009 goes straight to the PDF download.
			// getPubDate must not be null, because Calendar.setTime dereferences it.
			if(selectedItem!=null){
				Disposicion selectedDisposicion = selectedItem.disposicion;
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTime(selectedDisposicion.getPubDate());
				if(calendar.get(Calendar.YEAR) >= 2010  && selectedDisposicion.getSeccionNum()!=null && selectedDisposicion.getSeccionNum().equals(SeccionBoe.ID_SECCION_1)){				
					showDialog(DIALOG_OTHER_FORMATS);			
				}
				else {	
					downloadPDF();
				}
				playSound(idClickSound);
			}
		}
	};
	
	private View.OnClickListener seccionesClicklistener = new OnClickListener() {
		
		// The menu is bound and sized on the first click, which happens after layout, so the view
		// positions read in generateSeccionesDialog are real. After that, each click opens or
		// closes the menu.
		public void onClick(View v) {
			if(seccionesMenuLayout==null)
				generateSeccionesDialog();
			if(isDialogoSeccionesDeployed){
				unDeployDialogoSecciones();
			}else {
				deployDialogoSecciones();
			}
			playSound(idClickSound);
		}
	};
	
	
	private View.OnClickListener deleteAllFavoritesClicklistener = new OnClickListener() {
		public void onClick(View v) {
			// Only asks for confirmation; the deletion itself happens in the DIALOG_FAV_DELETE_ALL
			// positive button.
			showDialog(DIALOG_FAV_DELETE_ALL);
			playSound(idClickSound);
		}
	};
	
	
	protected AdapterView.OnItemClickListener selectSeccionListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Reads the SeccionBoe at the tapped position from the adapter, clears the search
			// state and the deployed flags, filters, and then closes the menu. A null section
			// skips the filter but still closes the menu.
			ListView parentView = (ListView) parent;
			SeccionesListAdapter adapter = (SeccionesListAdapter) parentView.getAdapter();
			SeccionBoe seccion = (SeccionBoe) adapter.getItem(position);
			searchOn = false;
			resetView();
			if(seccion !=null)
				applySeccionFilter(seccion);				
			unDeployDialogoSecciones();		
			Log.i(LOG_TAG, "OnSeccionesItemClick!!!"+" seccion=" + seccion+ ")");
			playSound(idClickSound);
		}		
	};
	
	
	// Listener encargado de generar el color de fondo de los elementos de la lista
	private AbsListView.OnScrollListener gradientScrollListener =  new OnScrollListener() {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		// Colours rows by their position on screen, not by their position in the adapter. count
		// only advances for non-null children, so the first visible row always gets
		// shape_list_item_0 and the sixth gets shape_list_item_5, even after scrolling to item 40.
		// The padding is set again afterwards because setting a background drawable can replace
		// the view's padding with the drawable's own.
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int count = 0;
			ListView lv = (ListView) view;
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				View v = lv.getChildAt(count);
				if (v != null){
					RelativeLayout disposicionContainerView = (RelativeLayout) v.findViewById(R.id.disposicion_data_container);
					switch (count) {
					case 0:
						disposicionContainerView.setBackgroundResource(R.drawable.shape_list_item_0);
						break;
					case 1:
						disposicionContainerView.setBackgroundResource(R.drawable.shape_list_item_1);
						break;
					case 2:
						disposicionContainerView.setBackgroundResource(R.drawable.shape_list_item_2);
						break;
					case 3:
						disposicionContainerView.setBackgroundResource(R.drawable.shape_list_item_3);
						break;
					case 4:
						disposicionContainerView.setBackgroundResource(R.drawable.shape_list_item_4);
						break;
					case 5:
						disposicionContainerView.setBackgroundResource(R.drawable.shape_list_item_5);
						break;
					default:
						disposicionContainerView.setBackgroundResource(R.drawable.shape_list_item_default);
						break;
					}
					int paddingInPx = dp2px(ITEM_DISPOSICION_PADDING_DP);
					disposicionContainerView.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
					count++;
				}
			}
		}
	};
	
	/************************************
	 * 		Metodos de Android
	 ************************************/
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: the layout must be set before any findViewById call, and
        // delegateOnCreate receives the intent extras before the title is set and before the views
        // are wired.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disposiciones_list);
        delegateOnCreate(getIntent().getExtras());
        delegateSetTitulo();
        parentLayout = (RelativeLayout) findViewById(R.id.disposiciones_container);
        overlayLayout = (RelativeLayout) findViewById(R.id.disposiciones_overlay);
        // The overlay starts fully transparent; deployDetail raises its alpha and unDeployDetail
        // lowers it back to 0.
        overlayLayout.getBackground().setAlpha(0);
        gestureDetector = new GestureDetector(this, this);
        ImageButton seccionesButton = (ImageButton) findViewById(R.id.secciones_button);
        seccionesButton.setOnClickListener(seccionesClicklistener);
        ImageButton deleteAllFavoritesButton = (ImageButton) findViewById(R.id.delete_all_favorites_button);
        deleteAllFavoritesButton.setOnClickListener(deleteAllFavoritesClicklistener);
        // Each subclass decides through its allow* hooks whether the sections and delete-all
        // buttons appear; GONE removes them from the toolbar layout as well.
        if (! allowSectionFilter()) {
        	seccionesButton.setVisibility(View.GONE);	
        } else {	
        	seccionesButton.setVisibility(View.VISIBLE);
        }
        
        if (! allowDeleteFavorites()){
        	deleteAllFavoritesButton.setVisibility(View.GONE);
        } else {
        	deleteAllFavoritesButton.setVisibility(View.VISIBLE);
        }
        
        // The partial overlay covers the list only while the sections menu is open, and its
        // listener swallows every touch there.
        RelativeLayout parcialOverlay = (RelativeLayout)findViewById(R.id.disposiciones_partial_overlay);
        parcialOverlay.setOnTouchListener(partialOverlayLayoutOnTouchListener);
        searchManagement();
        overlayLayout.setOnTouchListener(overLayLayoutOnTouchListener);
        
        // The gradient backgrounds are reapplied on every scroll callback, so they follow
        // whichever rows are visible at the moment.
        ListView lv = (ListView) findViewById(R.id.disposicionesList);
        lv.setOnScrollListener(gradientScrollListener);
	}
	
	
	/**
	 *  Cierra el detalle o el dialogo de secciones si estan desplegados; si no, vuelve a la pantalla anterior
	 */
	@Override
	public void onBackPressed() {
		if(isDetailDeployed){
			unDeployDetail();
		}
		else if(isDialogoSeccionesDeployed){
			unDeployDialogoSecciones();
		}
		else{
			super.onBackPressed();
			// overridePendingTransition has to run right after the activity finishes, which
			// super.onBackPressed does here, for the slide animation to apply to leaving this
			// screen.
			overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right_reverse);
			playSound(idSlideSound);
		}
	}
	
	
	
	/*************************
	 * 	Metodos de "Acciones"
	 *************************/
	private void displayNoHTMLAvailable() {
		// Used for items without an HTML URL: the spinner is hidden, and INVISIBLE keeps the
		// WebView's space in the panel while showing nothing.
		findViewById(R.id.loading_disposicion).setVisibility(View.GONE);
		webView.setVisibility(View.INVISIBLE);
	}


	/**
	 * Builds the detail panel the first time a row is selected, records the selection, marks the
	 * Disposicion as deployed and expands the row's text. It also shows the row toolbar with an
	 * animation, wires the toolbar buttons, syncs both favourite icons with the database and
	 * starts loading the HTML. The page therefore starts loading as soon as a row is selected,
	 * before deployDetail slides the panel in.
	 */
	public void selectItemView(View view, long id, Disposicion disposicion) {	
		if(overLayout == null)
			generateWindowOver();
		
		SelectedDisposicionItem item = new SelectedDisposicionItem();	
		item.view = view;
		item.id = id;
		item.disposicion = disposicion;	
		item.disposicion.setDeployed(true);
		selectedItem = item;
		
		expandText();	

		LinearLayout disposicionToolbar = (LinearLayout) item.view.findViewById(R.id.disposicion_toolbar);
		Animator.pushDownInAnimation(this, disposicionToolbar);
		disposicionToolbar.setVisibility(View.VISIBLE);


		// Toolbar listeners are attached each time a row is selected, because each row view
		// carries its own toolbar buttons.
		ImageView favButtonToolbar = (ImageView) item.view.findViewById(R.id.favs_toolbar_image_button);
		favButtonToolbar.setOnClickListener(favClickListener);
		ImageView shareButtonToolbar = (ImageView) item.view.findViewById(R.id.share_toolbar_image_button);
		shareButtonToolbar.setOnClickListener(shareClickListener);
		ImageView otherFormatsButtonToolbar = (ImageView) item.view.findViewById(R.id.other_formats_toolbar_image_button);
		otherFormatsButtonToolbar.setOnClickListener(otherFormatsClikListener);
		
		ImageButton favButton = (ImageButton) findViewById(R.id.mark_as_fav_button);
		
		// The row toolbar icon and the detail panel's favourite button are set together, so both
		// show the same state; markAsFavorite and unMarkAsFavorite keep them in sync later.
		if(selectedItem.disposicion.isFavorite(dataBase)){
			favButtonToolbar.setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_favorito_on));
			favButton.setImageDrawable(getResources().getDrawable(R.drawable.image_bottom_favorito_on));
		}
		else{
			favButtonToolbar.setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_favorito));
			favButton.setImageDrawable(getResources().getDrawable(R.drawable.image_bottom_favorito_1));
		}

		// A null URL or the literal text "null" counts as having no HTML. When offline nothing is
		// loaded, and the WebView keeps whatever it last showed.
		if(isOnline()){
			if(selectedItem.disposicion.getUrlHtml() == null || selectedItem.disposicion.getUrlHtml().equals("null"))
				displayNoHTMLAvailable();
			else{
				Log.i(LOG_TAG, "Pidiendo URL: " + selectedItem.disposicion.getUrlHtml());
				webView.loadUrl(selectedItem.disposicion.getUrlHtml());
			}
		}
		// This local variable hides the titulo field; the detail header shows the CVE with
		// BoeConstants.CVE_TITLE_PREFIX in front.
		TextView titulo = (TextView) findViewById(R.id.titulo_cve_detail);
		titulo.setText(BoeConstants.CVE_TITLE_PREFIX + selectedItem.disposicion.getCve());
	}
	
	public void unSelectItemView(SelectedDisposicionItem item, boolean playSound) {
		
		// A null item only clears selectedItem. The steps inside work on selectedItem rather than
		// on item, so callers pass selectedItem itself, as both calls in this class do.
		if(item != null){
			
			LinearLayout disposicionToolbar = (LinearLayout) item.view.findViewById(R.id.disposicion_toolbar);
			if(disposicionToolbar.getVisibility() == View.VISIBLE)
				disposicionToolbar.setVisibility(View.GONE);
		
			
			unExpandText(playSound);
			
			selectedItem.disposicion.setDeployed(false);
			// Stops any page still loading for the row being collapsed; webView exists at this
			// point, because a selected item implies generateWindowOver has run.
			webView.stopLoading();
		}
		selectedItem = null;
	}
	
	
	/**
	 * Reverses expandText: the title goes back to getSumaryNumberLines lines with an ellipsis, the
	 * emisor and seccion labels return as single lines, and the combined label and separators are
	 * hidden. The playSound flag lets selectItemDisposicion collapse the previous row silently
	 * before expanding the new one, so only one sound plays.
	 */
	private void unExpandText(boolean playSound) {
		
		TextView textViewTitulo = (TextView) selectedItem.view.findViewById(R.id.label_titulo);
		textViewTitulo.setEllipsize(TruncateAt.END);
		textViewTitulo.setMaxLines(getSumaryNumberLines());
		
		
		TextView textViewEmisor = (TextView) selectedItem.view.findViewById(R.id.label_emisor);
		textViewEmisor.setEllipsize(TruncateAt.END);
		textViewEmisor.setSingleLine(true);
		textViewEmisor.setVisibility(View.VISIBLE);
	
		TextView textViewSeccion = (TextView) selectedItem.view.findViewById(R.id.label_seccion);
		textViewSeccion.setEllipsize(TruncateAt.END);
		textViewSeccion.setSingleLine(true);
		textViewSeccion.setVisibility(View.VISIBLE);
		
		TextView textViewEmisorSeccion = (TextView) selectedItem.view.findViewById(R.id.label_emisor_seccion);
		textViewEmisorSeccion.setVisibility(View.GONE);
		
		selectedItem.view.findViewById(R.id.separator_bottom).setVisibility(View.GONE);
		selectedItem.view.findViewById(R.id.toolbar_separator).setVisibility(View.GONE);
		
				
		if(playSound)
			playSound(idExpandSound);
	
	}
	
	

	/**
	 * Shows the full title (no ellipsis, effectively unlimited lines) and swaps the separate
	 * emisor and seccion labels for the combined label. The row view must be a
	 * DisposicionRelativeLayout, because its expanded flag is set through a cast.
	 */
	private void expandText() {
		Log.i(getClass().getName(), "*Antes: " + selectedItem.view.getHeight());
		
		TextView textViewTitulo = (TextView) selectedItem.view.findViewById(R.id.label_titulo);
		textViewTitulo.setEllipsize(null);
		textViewTitulo.setMaxLines(Integer.MAX_VALUE - 1);
		
		TextView textViewEmisor = (TextView) selectedItem.view.findViewById(R.id.label_emisor);
		TextView textViewSeccion = (TextView) selectedItem.view.findViewById(R.id.label_seccion);
		
		textViewEmisor.setVisibility(View.GONE);
		textViewSeccion.setVisibility(View.GONE);
		
		TextView textViewEmisorSeccion = (TextView) selectedItem.view.findViewById(R.id.label_emisor_seccion);
		textViewEmisorSeccion.setVisibility(View.VISIBLE);
		
		selectedItem.view.findViewById(R.id.separator_bottom).setVisibility(View.VISIBLE);
		selectedItem.view.findViewById(R.id.toolbar_separator).setVisibility(View.VISIBLE);
		
		((DisposicionRelativeLayout) selectedItem.view).expanded = true;
		Log.i(getClass().getName(), "*Despu\u00e9s: " + selectedItem.view.getMeasuredHeight());
		
		playSound(idExpandSound);
		
	}


	/**
	 * Requires seccionesMenuLayout to be bound already; seccionesClicklistener makes sure of that
	 * before calling. Both views are made visible first so the fade-in animations have something
	 * to show.
	 */
	protected void deployDialogoSecciones() {		
		String eventString = getString(R.string.event_filtro_secciones_desplegar);
		getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
		
		RelativeLayout parcialOverlay = (RelativeLayout)findViewById(R.id.disposiciones_partial_overlay);
		// Se muestran antes de animar: al plegarse quedan ocultos (GONE)
		parcialOverlay.setVisibility(View.VISIBLE);
		seccionesMenuLayout.setVisibility(View.VISIBLE);
		Animator.runAnimation(this, parcialOverlay, R.anim.partial_fadein);
		Animator.runAnimation(this, seccionesMenuLayout, R.anim.fadein);

		isDialogoSeccionesDeployed = true;
		
	}
	
	
	
	
	/**
	 * Relies on the menu having been bound; onBackPressed only calls this while
	 * isDialogoSeccionesDeployed is true, which means a deploy has already run.
	 */
	protected void unDeployDialogoSecciones() {
		RelativeLayout parcialOverlay = (RelativeLayout)findViewById(R.id.disposiciones_partial_overlay);
		Animator.partialFadeOutAnimation(this, parcialOverlay);
		Animator.fadeOutAnimation(this, seccionesMenuLayout);
		isDialogoSeccionesDeployed = false;
		
	}


	
	
	/**
	 * Relies on overLayout having been created by selectItemView. It dims the overlay, slides the
	 * list wrapper out and the detail panel in, and sets the flag that Back and the overlay's
	 * touch listener check.
	 */
	public void deployDetail() {
		getDefaultTracker().trackView(getString(R.string.screen_disposicion));
		overlayLayout.getBackground().setAlpha(OVERLAY_MAX_OPACITY);
		Animator.slideFromLeftReverseAnimation(this, findViewById(R.id.disposiciones_list_wrapper));
		Animator.slideFromRightAnimation(this, overLayout);
		isDetailDeployed = true;
		playSound(idSlideSound);
	}


	
	public void unDeployDetail() {
		// The overlay goes back to transparent only when a row is still selected; the slide
		// animations and the flag change happen in every case.
		if(selectedItem!=null)
			overlayLayout.getBackground().setAlpha(0);
		Animator.slideFromLeftAnimation(this, findViewById(R.id.disposiciones_list_wrapper));
		Animator.slideFromRightReverseAnimation(this, overLayout);
		isDetailDeployed = false;
		playSound(idSlideSound);
	}


	
	/**
	 * Works out the menu's size and position from the screen size and the current view positions.
	 * Example with dp2px(20)=40 on a 1080x1920 screen: width=1080-80=1000 and height=960, and the
	 * top margin puts the menu's bottom edge at the lower toolbar's top. The list gets the menu
	 * height minus the triangle's height, so the triangle and the list together fill the menu.
	 */
	private void generateSeccionesDialog() {
		
		seccionesMenuLayout = (RelativeLayout) findViewById(R.id.secciones_menu);
		
		ImageButton seccionesButton = (ImageButton) findViewById(R.id.secciones_button);
		View lowerToolbar = findViewById(R.id.lower_toolbar);
				
		ImageView trianguloAzulImage = (ImageView) findViewById(R.id.secciones_triangulo_azul);
		ListView listView = (ListView) findViewById(R.id.secciones_menu_options);

		RelativeLayout.LayoutParams seccionesMenuLayoutParams = (RelativeLayout.LayoutParams) seccionesMenuLayout.getLayoutParams();
		
		int marginleft = dp2px(SECCIONES_MARGIN_DP);
		int marginRight = dp2px(SECCIONES_MARGIN_DP);
		
		int width = getScreenSize().widthPixels - dp2px(SECCIONES_MARGIN_DP)*2;
		int height =  getScreenSize().heightPixels/2;
		
		
		int marginTop = lowerToolbar.getTop() - height;		
		
		seccionesMenuLayoutParams.leftMargin = marginleft;
		seccionesMenuLayoutParams.rightMargin = marginRight;
		seccionesMenuLayoutParams.topMargin = marginTop;
		seccionesMenuLayoutParams.width = width;
		seccionesMenuLayoutParams.height = height;
	
		seccionesMenuLayout.setLayoutParams(seccionesMenuLayoutParams); 
		ImageView trianguloImageView = (ImageView) findViewById(R.id.secciones_triangulo_azul);
		
		RelativeLayout.LayoutParams trianguloLayoutParams = (RelativeLayout.LayoutParams)trianguloImageView.getLayoutParams();
		/* Se necesita recalcular el margen izquierdo del triangulo para que este alineado 
		   con el boton de secciones */
		int trianguloMarginLeft = seccionesButton.getLeft() + seccionesButton.getWidth()/2 
				- trianguloAzulImage.getWidth()/2 - dp2px(SECCIONES_MARGIN_DP); 
		trianguloLayoutParams.leftMargin = trianguloMarginLeft; 
		trianguloImageView.setLayoutParams(trianguloLayoutParams);
		
		RelativeLayout.LayoutParams listViewLayoutParams = (RelativeLayout.LayoutParams)listView.getLayoutParams();
		listViewLayoutParams.height = height - trianguloAzulImage.getHeight();	
		listView.setLayoutParams(listViewLayoutParams);
		
		// The adapter is built from listaSecciones once, when the menu is first opened.
		SeccionesListAdapter seccionesListAdapter = new SeccionesListAdapter(this, listaSecciones);
		listView.setAdapter(seccionesListAdapter);
		listView.setOnItemClickListener(selectSeccionListener);	
		
	}
	
	
	/**
	 * Inflates the detail layout hidden (GONE) so the slide-in animation can reveal it, forces its
	 * width to the screen width, and adds it to parentLayout. The button lookups come after
	 * addView because Activity.findViewById only finds views that are already attached to the
	 * window.
	 */
	private void generateWindowOver() {		
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		overLayout = ((RelativeLayout) li.inflate(R.layout.disposicion, null));
		overLayout.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(parentLayout.getWidth() + OVERLAY_MARGIN_LEFT,
				parentLayout.getHeight() + OVERLAY_MARGIN_TOP + OVERLAY_MARGIN_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.width = getScreenSize().widthPixels;
		params.topMargin = 0;
		params.bottomMargin = 0;
		
		overLayout.setLayoutParams(params);
		overLayout.bringToFront();
		parentLayout.addView(overLayout);
		
		ImageButton otherFormatsButton = (ImageButton) findViewById(R.id.other_formats_button);
		otherFormatsButton.setOnClickListener(otherFormatsClikListener);
		ImageButton favButton = (ImageButton) findViewById(R.id.mark_as_fav_button);
		favButton.setOnClickListener(favClickListener);
		ImageButton shareButton = (ImageButton) findViewById(R.id.share_button);
		shareButton.setOnClickListener(shareClickListener);
		
		ImageButton biggerButton = (ImageButton) findViewById(R.id.bigger_button);
		biggerButton.setOnClickListener(biggerTextOnclickListener);
		
		ImageButton smallerButton = (ImageButton) findViewById(R.id.smaller_button);
		smallerButton.setOnClickListener(smallerTextOnclickListener);

		
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(webViewClient);
		// Wide viewport together with overview mode makes pages zoom out to fit the screen width;
		// zoom is turned off so the bigger/smaller buttons are the only way to change the scale.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);	
		webView.getSettings().setSupportZoom(false);
		webView.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Marks every gesture that starts on the WebView as a close-detail swipe before
				// feeding it to the detector. Returning false leaves the event to the WebView, so
				// it still scrolls.
				actionOnFling = ACTION_UNDEPLOY_DISPOSICION;
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
	}

	
	/**
	 * Genera y devuelve los dialogos de la actividad
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// For ids not handled in the switch, the dialog from super is returned unchanged.
		Dialog dialog = super.onCreateDialog(id);
		
		switch (id) {
		
			// The maximum of 100 matches the percentage that copyStreamToFile computes. Because
			// the dialog is cancelable, cancelLoadListener runs when the user backs out of the
			// download.
			case DIALOG_DOWNLOAD_PROGRESS:
				barProgressDialog = new ProgressDialog(this);
				barProgressDialog.setMessage(getString(R.string.downloading_file));
				barProgressDialog.setIndeterminate(false);
				barProgressDialog.setMax(100);
				barProgressDialog.setCancelable(true);
				barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				barProgressDialog.setOnCancelListener(cancelLoadListener);
				return barProgressDialog;
				
			case DIALOG_NO_NETWORK:
				// This dialog is not cancelable, so the user must pick a button. Cancel calls
				// onBackPressed, which first closes the detail or the sections menu if one is
				// open, and only leaves the screen otherwise.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getText(R.string.no_network));
				builder.setCancelable(false);
				builder.setNegativeButton(getString(R.string.dialog_cancelar_button), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						onBackPressed();
					}
				});
				
				builder.setPositiveButton(getString(R.string.dialog_activar_button), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
					}
				});
				return builder.create();
				
			case DIALOG_DELETING_FAV:
				AlertDialog.Builder builderFav = new AlertDialog.Builder(this);
				builderFav.setMessage(getText(R.string.fav_delete_dialog));
				builderFav.setCancelable(false);
				builderFav.setNegativeButton(getString(R.string.dialog_cancelar_button), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				
				builderFav.setPositiveButton(getString(R.string.dialog_aceptar_button), new DialogInterface.OnClickListener() {
					
					// unMarkAsFavorite uses selectedItem.view, so a row must still be selected
					// when the user confirms.
					public void onClick(DialogInterface dialog, int id) {		
						unMarkAsFavorite();
					}
				});
				
				return builderFav.create();
												
			case DIALOG_WIFI_RECOMMEND:
				AlertDialog.Builder builderWifi = new AlertDialog.Builder(this);
				builderWifi.setMessage(getText(R.string.dialog_wifi_recomended));
				builderWifi.setCancelable(true);
				builderWifi.setNegativeButton(getString(R.string.dialog_cancelar_button), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			
				builderWifi.setPositiveButton(getString(R.string.dialog_continuar_button), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// The connection and the selection are checked again because time may pass
						// while the dialog is open. This path starts the PDF download without
						// repeating the size and reader checks from downloadPDF.
						if(isOnline()){
						if(selectedItem!=null){
							AsyncTask<String, String, Integer> asyncTask = new DownloadFileAsync(TEMP_PDF_FILE_NAME); 
							asyncTask.execute(selectedItem.disposicion.getUrlPdf());
							// Storing the task lets copyStreamToFile stop the copy loop when the
							// task is cancelled or cleared.
							asyncTaskInExecution = asyncTask;
							}
						}else
						{
							showDialog(DIALOG_NO_NETWORK);
						}	
				}
			});
				
				return builderWifi.create();		
				
			case DIALOG_FAV_DELETE_ALL:
				AlertDialog.Builder builderDeleteFavs = new AlertDialog.Builder(this);
				builderDeleteFavs.setMessage(getText(R.string.dialog_delete_all_fav));
				builderDeleteFavs.setCancelable(true);
				builderDeleteFavs.setNegativeButton(getString(R.string.dialog_cancelar_button), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
			
				builderDeleteFavs.setPositiveButton(getString(R.string.dialog_continuar_button), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();		
						String eventString = getString(R.string.event_elimina_todos_favoritos);
						getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
						// After deleting, the confirmation dialog's OK button calls onBackPressed,
						// so dismissing it can leave the screen.
						Disposicion.deleteAllFavorites(dataBase);
						showDialog(DIALOG_FAVS_DELETED);
				}
			});
				
				return builderDeleteFavs.create();
			case DIALOG_OTHER_FORMATS:
				final String[] choiceItems = new String[]{getString(R.string.pdf_option), getString(R.string.epub_option)};				
				AlertDialog.Builder builderOtherFormats = new AlertDialog.Builder(this);
				builderOtherFormats.setTitle(getString(R.string.other_formats_dialog_title));
				builderOtherFormats.setCancelable(true);
				builderOtherFormats.setItems(choiceItems, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// which follows the order of choiceItems: 0 is PDF and 1 is EPUB.
						switch (which) {
							case 0: // PDF
								dialog.dismiss();
								downloadPDF();
								break;
							case 1: // EPUB
								dialog.dismiss();
								downloadEPub();
								break;
							default:
								break;
						}
					}
				});
				builderOtherFormats.setNegativeButton(getString(R.string.dialog_cancelar_button), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				return builderOtherFormats.create();
				
			case DIALOG_FAVS_DELETED:
				AlertDialog.Builder delFavBuilder = new AlertDialog.Builder(this);
				delFavBuilder.setMessage(getText(R.string.dialog_favs_deleted));
				delFavBuilder.setCancelable(false);				
				delFavBuilder.setPositiveButton(getString(R.string.dialog_aceptar_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						onBackPressed();
				}
			});				
				return delFavBuilder.create();			
	
	}
	return dialog;
}

	private void downloadPDF()
	{		
		// The checks run in this order: connection, an installed PDF reader, a selection, and
		// finally the file size, so a missing reader is reported before any download starts.
		if(isOnline()){
			if (hasPdfReader()) {			
				if(selectedItem!=null){				
					Log.i(LOG_TAG, "OnPdfItemClick!!!"+" item=" + selectedItem.disposicion.getUrlPdf() + ")");
					String eventString = getString(R.string.event_descarga_pdf);
					getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
					/* Cuando el PDF es grande y se usa la red movil, se recomienda al usuario conectarse por wifi */
					if(selectedItem.disposicion.getPdfSize() >= BoeConstants.MAX_NO_WIFI_DOWNLOAD_SIZE_KB && isMobileOnline())
						showDialog(DIALOG_WIFI_RECOMMEND);
					else {
						AsyncTask<String, String, Integer> asyncTask = new DownloadFileAsync(TEMP_PDF_FILE_NAME); 
						asyncTask.execute(selectedItem.disposicion.getUrlPdf());
						asyncTaskInExecution = asyncTask;
					}
				}
			}
			else {
				String errorText = "No se puede abrir el PDF porque no hay aplicaciones registradas";		
				// The same categories as openFile uses when no app can handle the file.
				onError(new BoeException(new Exception(), errorText, BoeException.CATEGORY_NO_PDF_READER));
			}
		}
		else
		{
			showDialog(DIALOG_NO_NETWORK);
		}
	}
	
	
	private void downloadEPub()
	{
		// Same flow as downloadPDF but without the size check, and the analytics event is sent
		// before the reader check.
		if(isOnline()){
			String eventString = getString(R.string.event_descarga_epub);
			getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
			if (hasEpubReader()) {
				if(selectedItem!=null){				
					AsyncTask<String, String, Integer> asyncTask = new DownloadFileAsync(TEMP_EPUB_FILE_NAME); 
					asyncTask.execute(selectedItem.disposicion.getUrlEpub());
					asyncTaskInExecution = asyncTask;
				}
			}
			else {
				String errorText = "No se puede abrir el EPUB porque no hay aplicaciones registradas";
				
				onError(new BoeException(new Exception(), errorText, BoeException.CATEGORY_NO_EPUB_READER));
			}
		}
		else
		{
			showDialog(DIALOG_NO_NETWORK);
		}
	}
	

	/**
	 * Se encarga de descagar el archivo
	 * 
	 * @param url
	 */
	private Integer downloadFileWithProgress(String url, String fileName) {
		
		// Runs on the AsyncTask's background thread and returns a code that onPostExecute turns
		// into openFile or onError. The request is a POST. A Content-Type starting with text/html
		// is treated as a server page rather than the file, and gives the format-specific error.
		// contentType must be non-null for startsWith.
		Integer result;
		
		if(url != null){
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(url) ;
			
			try {
				HttpResponse response = client.execute(request);
		        
				String contentType = BoeUtils.getHeader(response, "Content-Type");
				Log.i(LOG_TAG, "Content type de la petici\u00f3n:" + contentType);
				
				if(! contentType.startsWith("text/html")) {
					// The file stays private; the external viewer reads it through the content URI
					// that openFile grants.
					FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
					// The entity's content length is passed on for percentage progress, and the
					// private output stream is closed by copyStreamToFile.
					copyStreamToFile(fos, response.getEntity().getContent(), response.getEntity().getContentLength(), barProgressDialog);
					result = DownloadFileAsync.RESULT_SUCCESS;
				}
				else {
					// Se está devolviendo texto
					barProgressDialog.dismiss();
					if (fileName.equals(TEMP_EPUB_FILE_NAME)) result = DownloadFileAsync.RESULT_ERROR_EPUB;
					else result = DownloadFileAsync.RESULT_ERROR_PDF;
				}
			}
			catch (ClientProtocolException e) {
				result = DownloadFileAsync.RESULT_ERROR_PROTOCOL;
			} 
			catch (IOException e) {
				// Error de timeOut
				result = DownloadFileAsync.RESULT_ERROR_TIME_OUT;
			}

		}
		else{
			// A missing URL is reported as a failure of the requested format; for example, a null
			// getUrlEpub gives RESULT_ERROR_EPUB.
			if (fileName.equals(TEMP_EPUB_FILE_NAME)) result = DownloadFileAsync.RESULT_ERROR_EPUB;
			else result = DownloadFileAsync.RESULT_ERROR_PDF;
		}
		
		return result;
		
	}

	
	/**
	 * Abre el archivo cuando se ha descargado
	 */
	private void openFile(String fileName) {

		// The MIME type comes from the fixed file name; any other name leaves it empty, and then
		// no error is reported if no app resolves.
		String mimeType = "";
		
		if (fileName.equals(TEMP_PDF_FILE_NAME)) mimeType = BoeConstants.PDF_MIMETYPE;
		else if (fileName.equals(TEMP_EPUB_FILE_NAME)) mimeType = BoeConstants.EPUB_MIMETYPE;

		Intent viewIntent = new Intent();
		viewIntent.setAction(Intent.ACTION_VIEW);		
		viewIntent.setDataAndType(DescargasProvider.getUri(fileName), mimeType);
		viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Checking for a matching activity first avoids the ActivityNotFoundException that
		// startActivity throws when no app handles the intent. FLAG_GRANT_READ_URI_PERMISSION lets
		// the chosen viewer read the provider URI.
		List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(viewIntent, 0);
		if (resolved != null && resolved.size() > 0) startActivity(viewIntent); 
		else {
			// No hay ninguna aplicación registrada
			
			if (mimeType.equals(BoeConstants.PDF_MIMETYPE))
				onError(new BoeException(new Exception(), "No se puede abrir el PDF porque no hay apliaciones registradas", BoeException.CATEGORY_NO_PDF_READER));
			else if (mimeType.equals(BoeConstants.EPUB_MIMETYPE))
				onError(new BoeException(new Exception(), "No se puede abrir el epub porque no hay apliaciones registradas", BoeException.CATEGORY_NO_EPUB_READER));
		}	
	}
	

	/**
	 * Copies in 1 KB chunks and sets the progress as total*100/fileLength. For example, 3072 of
	 * 10240 bytes gives 30. total is a long, so total*100 cannot overflow before the division, and
	 * the result is then cast to int.
	 */
	private void copyStreamToFile(FileOutputStream fos, InputStream in, long fileLength, ProgressDialog progressDialog) throws IOException {
		long total = 0;
		byte[] data = new byte[1024];
		int count;
		// The copy loop also stops when asyncTaskInExecution is null or cancelled, so cancelling
		// the progress dialog ends the download without an exception. The partial file is still
		// flushed and closed, and both streams are closed on a read or write error too.
		try {
			while (((count = in.read(data)) != -1) && (asyncTaskInExecution != null) && !(asyncTaskInExecution.isCancelled())) {
			    total += count;
			    progressDialog.setProgress((int)((total*100)/fileLength));
			    fos.write(data, 0, count);
			}
			fos.flush();
		} finally {
			fos.close();
			in.close();
		}
 	}
	
	
	/**
	 * Marca la disposicion seleccionada como favorita
	 */
	private void markAsFavorite() {
		// Both favourite icons are switched on and the row's favourite mark is shown and animated
		// before the database write. selectedItem must be non-null; favClickListener checks this.
		ImageButton favButton = (ImageButton) findViewById(R.id.mark_as_fav_button);
		ImageView favButtonToolbar = (ImageView) selectedItem.view.findViewById(R.id.favs_toolbar_image_button);
		favButtonToolbar.setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_favorito_on));
		favButton.setImageDrawable(getResources().getDrawable(R.drawable.image_bottom_favorito_on));
		
		ImageView favMark = (ImageView) selectedItem.view.findViewById(R.id.image_fav_disposicion);
		favMark.setVisibility(View.VISIBLE);
	
		Animator.runAnimation(this, favMark, R.anim.slide_from_top_fav);
	
		selectedItem.disposicion.markAsFavorite(dataBase);
	}

	
	/**
	 * Quita la condición de Disposición de Favorito
	 */
	private void unMarkAsFavorite() {
		// Mirrors markAsFavorite: the mark is made visible so the reverse slide animation can play
		// on it, and then the database entry is removed.
		String eventString = getString(R.string.event_elimina_favorito);
		getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
		
		ImageButton favButton = (ImageButton) findViewById(R.id.mark_as_fav_button);
		ImageView favButtonToolbar = (ImageView) selectedItem.view.findViewById(R.id.favs_toolbar_image_button);
		favButtonToolbar.setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_favorito));
		favButton.setImageDrawable(getResources().getDrawable(R.drawable.image_bottom_favorito_1));
		
		ImageView favMark = (ImageView) selectedItem.view.findViewById(R.id.image_fav_disposicion);
		favMark.setVisibility(View.VISIBLE);
	
		Animator.runAnimation(this, favMark, R.anim.slide_from_top_fav_reverse);
	
		selectedItem.disposicion.unMarkAsFavorite(dataBase);
	}
	
	
	/**
	 * Lanza el dialogo de compartir
	 */
	private void shareIt() {
		// The event is tracked even when nothing is selected. The shared text is
		// BoeConstants.URL_BOE_DATA followed by the item's CVE, and the chooser lets the user pick
		// the target app.
		String eventString = getString(R.string.event_compartir);
		getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
		
		if(selectedItem!=null){
			Log.i("Dorotea","estoy en shareit del list");
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sharingIntent.setType("text/plain");
			String URL = BoeConstants.URL_BOE_DATA + selectedItem.disposicion.getCve();
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, URL);
			startActivity(Intent.createChooser(sharingIntent, "Compartir"));
		}
	}
	
	
	/**
	 * Public so that the code handling row touches can record which row a gesture started on
	 * before passing it to gestureDetector. selectItemDisposicion uses the index in
	 * listaDisposicionesVista, so it must be valid for that list; -1 means no row yet.
	 */
	public int lastTouchedDisposicionIndex = -1;
	public View lastTouchedDisposicionView = null;
	// Accion a realizar en onFling: ACTION_DEPLOY_DISPOSICION o ACTION_UNDEPLOY_DISPOSICION
	public int actionOnFling = -1;
	
	/**
	 * Only logs; returning true reports the down event as handled to whoever forwarded it.
	 */
	public boolean onDown(MotionEvent e) {
		Log.i(LOG_TAG, "onDown!!!");
		return true;
	}

	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Both distances are start minus end, so a positive distanciaX means the finger moved
		// left. For example, going from x=600 to x=200 gives 400.
		int distanciaX = Math.round(e1.getRawX() - e2.getRawX());
		int distanciaY = Math.round(e1.getRawY() - e2.getRawY());
		switch (actionOnFling) { 
			// actionOnFling says where the gesture began. The detail WebView sets
			// ACTION_UNDEPLOY_DISPOSICION, and the list rows set ACTION_DEPLOY_DISPOSICION.
			case ACTION_DEPLOY_DISPOSICION: {
				if(distanciaX > 0){
					Log.i(LOG_TAG, "onFling!!!! L2R");
					String eventString = getString(R.string.event_swype_detalle);
					getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
					// Passing false keeps an already-open row open instead of toggling it off, so
					// the swipe always ends with that row selected before the detail is shown.
					// Only a non-null, non-empty HTML URL opens the panel.
					selectItemDisposicion(false);
					if(isOnline()){
						if(selectedItem.disposicion.getUrlHtml() != null && !selectedItem.disposicion.getUrlHtml().equals(""))
							deployDetail();
					}
					else
						onError(new BoeException(new Exception(), getString(R.string.no_network), BoeException.CATEGORY_NO_NETWORK));
				}
				else{
					Log.i(LOG_TAG, "onFling!!!! R2L");
					// A rightward swipe on a list row acts like Back: it closes the detail or the
					// menu if one is open, or else leaves the screen.
					onBackPressed();
				}
				break;
			}
			case ACTION_UNDEPLOY_DISPOSICION: {
				Log.i(LOG_TAG, "onFling!!!! L2R Vx=" + velocityX);
				// Closing the detail needs a swipe toward the right that is mostly horizontal
				// (under MAX_Y_INTERVAL_FOR_FLING px of vertical drift) and faster than 1000 px/s along x.
				if(distanciaX<0 && Math.abs(distanciaY)<BoeConstants.MAX_Y_INTERVAL_FOR_FLING && velocityX>1000){
					onBackPressed();
				}
				break;
			}
			default:
				break;
		} 
		return true;
	}

	
	/**
	 * Long presses, scrolls and show-press only log, to satisfy OnGestureListener; the list's own
	 * scrolling does not go through these methods.
	 */
	public void onLongPress(MotionEvent e) {
		Log.i(LOG_TAG, "onLongPress!!!");
	}

	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.i(LOG_TAG, "onScroll!!!");
		return true;
	}

	
	public void onShowPress(MotionEvent e) {
		Log.i(LOG_TAG, "onShowPress!!!");
	}

	
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i(LOG_TAG, "onSingleTapUp!!!");
		
		// Passing true makes a tap toggle: tapping the row that is already expanded collapses it.
		selectItemDisposicion(true);
		
		return true;
	}

	/**
	 * @param unsSelectionEnabled indica si se quiere ocultar el detalle al pulsar sobre el activo.
	 */
	private void selectItemDisposicion(boolean unsSelectionEnabled) {
		// Si la disposición pulsada ya estaba seleccionada solo se oculta cuando se permite; si no, se selecciona la nueva
		
		if(selectedItem != null && selectedItem.id == lastTouchedDisposicionIndex){
			if(unsSelectionEnabled)
				unSelectItemView(selectedItem, true);
		}
		else{
			// Otherwise the current row (possibly none) collapses silently, then the touched row
			// expands. For example, with row 3 open, tapping row 5 closes 3 without a sound and
			// opens 5. When offline, the old row still collapses and nothing is selected.
			unSelectItemView(selectedItem, false);
			if(isOnline())
				selectItemView(lastTouchedDisposicionView, lastTouchedDisposicionIndex, listaDisposicionesVista.get(lastTouchedDisposicionIndex));			
			else
				onError(new BoeException(new Exception(), getString(R.string.no_network), BoeException.CATEGORY_NO_NETWORK));
		}
	}
	
	/**
	 * Recibe el texto de la búsqueda y refresca la lista de disposiciones
	 */
	
	@Override
	protected void onNewIntent(Intent intent) {
			// setIntent makes later getIntent calls return the new intent. A search always filters
			// the full listaDisposiciones, so it replaces any section filter. Other intents only
			// send an event and rebuild the adapter on the current view list.
			setIntent(intent);
			Intent in = getIntent();
			if (Intent.ACTION_SEARCH.equals(in.getAction())) { 
				String eventString = getString(R.string.event_buscar_ejecutar);
				getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
				String query = in.getStringExtra(SearchManager.QUERY);
				listaDisposicionesVista = applyFilter(listaDisposiciones, query);
			} else {
				String eventString = getString(R.string.event_filtro_secciones_ejecutar);
				getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
			}
		
			DisposicionesListAdapter adapter = new DisposicionesListAdapter(this, listaDisposicionesVista,getShowDate());
			ListView lv = (ListView) findViewById(R.id.disposicionesList);
			lv.setAdapter(adapter);	
	}
	
	/**
	 * Filtra las disposiciones cuyo sumario o emisor contienen el texto buscado
	 * 
	 * @param lista disposiciones a filtrar
	 * @param query texto buscado
	 * @return disposiciones filtradas
	 */
	public ArrayList<Disposicion> applyFilter(ArrayList<Disposicion> lista, String query) {
		// Case-insensitive substring match on sumario or emisor; for example, "hacienda" matches
		// an emisor of "MINISTERIO DE HACIENDA". An empty query keeps every item, because
		// contains("") is true. The method also updates the subclass title and the toolbar icons,
		// so calling it changes the UI, not just a list. query, sumario and emisor must be
		// non-null.
		ArrayList<Disposicion> listaFiltrada = new ArrayList<Disposicion>();
		for (int i = 0; i < lista.size(); i++) {
			if ((lista.get(i).getSumario().toLowerCase().contains(query.toLowerCase())) 
			|| (lista.get(i).getEmisor().toLowerCase().contains(query.toLowerCase())))
				listaFiltrada.add(lista.get(i));
		}
		if (this instanceof SumarioActivity) {	
			SumarioActivity actividad = (SumarioActivity) this;
			actividad.updateTitleForFilter(query);
		}
		
		if (!query.equals("")){
			((ImageButton) findViewById(R.id.search_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_lupa_on));
			// Aprovechamos para resetear el botón de secciones	
			((ImageButton) findViewById(R.id.secciones_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_disposiciones));
						
		}
		else{
			((ImageButton) findViewById(R.id.search_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_lupa));
			((ImageButton) findViewById(R.id.secciones_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_disposiciones));
		}
		
		return listaFiltrada;
	}
	
	/**
	 * Filtra las disposiciones por sección
	 * 
	 * @param seccion sección elegida en el listado de secciones
	 */
	public void applySeccionFilter(SeccionBoe seccion){
		// Drops the selection without collapsing any view; the new adapter replaces the rows
		// anyway. The section button icon shows "on" for any section except the complete one, and
		// the search icon is always reset.
		selectedItem = null;
		listaDisposicionesVista = getDisposicionesBySeccion(listaDisposiciones, seccion);
		DisposicionesListAdapter adapter = new DisposicionesListAdapter(this, listaDisposicionesVista,getShowDate());
		ListView lv = (ListView) findViewById(R.id.disposicionesList);
		lv.setAdapter(adapter);	
		if (this instanceof SumarioActivity) {	
			SumarioActivity actividad = (SumarioActivity) this;
			actividad.updateTitleForFilter(seccion.identificador);
		}
		
		if (!seccion.identificador.equals(SeccionBoe.ID_SECCION_COMPLETO)){
			((ImageButton) findViewById(R.id.secciones_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_disposiciones_on));
			// Aprovechamos para resetear el botón de la busqueda	
			((ImageButton) findViewById(R.id.search_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_lupa));
					
		}
		else{
			((ImageButton) findViewById(R.id.secciones_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_disposiciones));
			((ImageButton) findViewById(R.id.search_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_lupa));
		}
	}
	
	/**
	 * Provee el conjunto de disposiciones de una sección (todas si el identificador es "0")
	 * @param lista
	 * @param seccion
	 * @return
	 */
	public ArrayList<Disposicion> getDisposicionesBySeccion(ArrayList<Disposicion> lista, SeccionBoe seccion) {
		// A substring match, so an identifier matches every seccionNum that contains it (an
		// identifier of "2" would match "2" and "2A" alike). The complete-section id keeps
		// everything. getSeccionNum must be non-null for every item, since it is lowercased before
		// the complete-section check runs.
		ArrayList<Disposicion> listaFiltrada = new ArrayList<Disposicion>();
		for (int i = 0; i < lista.size(); i++) {
			if ((lista.get(i).getSeccionNum().toLowerCase().contains(seccion.identificador.toLowerCase())) || (seccion.identificador.equals(SeccionBoe.ID_SECCION_COMPLETO)))
				listaFiltrada.add(lista.get(i));
		}
		return listaFiltrada;
	}
	
	/**
	 *		Pone todas las vistas en vista compacta
	 */
	public void resetView()	{
		
		// Clears the deployed flag on both lists, because after filtering they can be different
		// lists. Row views are not touched here; callers replace the adapter or open the search.
		for (Disposicion disposicionCache : listaDisposiciones)
			disposicionCache.setDeployed(false);
		
		for (Disposicion disposicionCache : listaDisposicionesVista)
			disposicionCache.setDeployed(false);
		
		selectedItem = null;
		
	}
	
	/**
	 * Manejamos la búsqueda con un botón propio.
	 * Al desactivar la búsqueda se vuelve a listar la totalidad de las disposiciones
	 */
	
	public void searchManagement(){
		// The first click opens the system search, and its result comes back through onNewIntent.
		// searchOn is already true at that point, so the next click restores the full list and
		// icons instead of searching again, even if the search was dismissed without a query.
		ImageButton search = (ImageButton) findViewById(R.id.search_button);
		
		search.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {			
				playSound(idClickSound);
				selectedItem = null;
				resetView();	
				if(!searchOn){
					searchOn = true;
					String eventString = getString(R.string.event_buscar_abrir);
					getDefaultTracker().trackEvent(eventString, eventString, eventString, null);
					onSearchRequested();					
				}
				else{
					((ImageButton) findViewById(R.id.search_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_lupa));
					((ImageButton) findViewById(R.id.secciones_button)).setImageDrawable(getResources().getDrawable(R.drawable.image_toolbar_disposiciones));
					DisposicionesListAdapter adapter = new DisposicionesListAdapter(ListWithDetailActivity.this, listaDisposiciones,getShowDate());
					// Reestablecemos la vista con toda la lista de Disposiciones sin el filtro de búsqueda aplicado
					listaDisposicionesVista = listaDisposiciones;
					ListView lv = (ListView) findViewById(R.id.disposicionesList);
					lv.setAdapter(adapter);	
				searchOn = false;
				}
			}
		});	
	}
	
	/**
	 * Métodos abstractos para la implementación según tipo de vista
	 */
	protected abstract void delegateOnCreate(Bundle extras);
	/**
	 * delegateOnCreate receives the intent extras before any view is wired, getShowDate is passed
	 * to every DisposicionesListAdapter created here, and the two allow* hooks decide in onCreate
	 * which toolbar buttons are visible.
	 */
	protected abstract void delegateSetTitulo();
	protected abstract boolean getShowDate();
	protected abstract boolean allowSectionFilter();
	protected abstract boolean allowDeleteFavorites();

	
	/**
	 * Download lifecycle: onPreExecute shows the progress dialog on the UI thread, which creates
	 * barProgressDialog the first time through onCreateDialog. doInBackground downloads the first
	 * URL only, and onPostExecute removes the dialog so the next download gets a new one. It then
	 * opens the file or reports the error and clears asyncTaskInExecution. fileName picks both the
	 * storage name and the MIME type.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, Integer> {
		
		/**
		 * Result codes returned by downloadFileWithProgress and matched in onPostExecute.
		 */
		public static final int RESULT_SUCCESS = 1;
		public static final int RESULT_ERROR_EPUB = 2;
		public static final int RESULT_ERROR_PDF = 3; 
		public static final int RESULT_ERROR_PROTOCOL = 4;
		public static final int RESULT_ERROR_TIME_OUT = 5; 
		
		public String fileName;
		
		public DownloadFileAsync(String fileName) {
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		@Override
		protected Integer doInBackground(String... aurl) {
			return downloadFileWithProgress(aurl[0], fileName);
		}

		@Override
		protected void onPostExecute(Integer result) {
			removeDialog(DIALOG_DOWNLOAD_PROGRESS);
			// The Integer result is unboxed for the switch; codes not listed here are ignored
			// silently.
			switch (result) {
			case RESULT_SUCCESS:
				openFile(fileName);
				break;
			case RESULT_ERROR_PDF:
				onError(new BoeException(new Exception(), "El PDF no ha podido descargarse.", BoeException.CATEGORY_ERROR_DOWNLOADING_CONTENTS));
				break;
			case RESULT_ERROR_EPUB:
				onError(new BoeException(new Exception(), "El ePub no ha podido descargarse.", BoeException.CATEGORY_NO_EPUB_FOUND));
				break;
			case RESULT_ERROR_PROTOCOL:
				onError(new BoeException(new Exception(), "Error de protocolo en el cliente.", BoeException.CATEGORY_ERROR_DOWNLOADING_CONTENTS));
				break;
			case RESULT_ERROR_TIME_OUT:
				onError(new BoeException(new Exception(), "Error de protocolo en el cliente.", BoeException.CATEGORY_ERROR_DOWNLOADING_CONTENTS));
				break;
			default:
				break;
			}
			// Clearing the shared field after every outcome means any copy loop still checking it
			// would stop.
			asyncTaskInExecution = null;			
		}		
	}

}
