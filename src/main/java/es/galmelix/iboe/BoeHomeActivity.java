/*
 * Drives the home screen: it builds one row per configured home item, and a tap opens a date
 * picker, starts a background download, opens the summary screen or launches the activity class
 * the item names. Lists of journals or themed channels appear in an overlay that slides in over
 * the main menu. Nested channels are browsed by pushing each parent menu, with its own ListView,
 * onto pilaMenuCanal; the back key pops them and finally slides the overlay away. Dialogs are
 * built by id in onCreateDialog, and the last one built is dismissed on stop. Any download
 * requested while offline reports a no-network BoeException instead.
 */
package es.galmelix.iboe;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.galmelix.iboe.conf.BoeConstants;
import es.galmelix.iboe.conf.BoeData;
import es.galmelix.iboe.conf.BoeUtils;
import es.galmelix.iboe.conf.HomeItem;
import es.galmelix.iboe.conf.NavigationItem;
import es.galmelix.iboe.conf.NavigationMenu;
import es.galmelix.iboe.custom.Animator;
import es.galmelix.iboe.custom.BoeAnteriorAsyncTask;
import es.galmelix.iboe.custom.DownloadCanalSeleccionadoAsynctask;
import es.galmelix.iboe.custom.DownloadCanalesAsynctask;
import es.galmelix.iboe.custom.DownloadUltimosDiariosAsynctask;
import es.galmelix.iboe.custom.NavigationListAdapter;
import es.galmelix.iboe.data.Diario;
import es.galmelix.iboe.exception.BoeException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Stack;

public class BoeHomeActivity extends BoeActivity implements GestureDetector.OnGestureListener {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog's switch, so each must stay
	 * distinct.
	 */
	public static final int DATE_DIALOG_ID = 1000;
	public static final int LOADING_DIARIOS_HOY_DIALOG_ID = 1001;
	public static final int LOADING_DIARIOS_ANTERIORES_DIALOG_ID = 1002;
	public static final int LOADING_CANALES_TEMATICOS_DIALOG_ID = 1003;
	public static final int LOADING_DIARIOS_DIALOG_ID = 1004;
	public static final int LOADING_CANAL = 1005;
	public static final int DATE_FUTURE_DIALOG_ID = 1006;
	private static final String LOG_TAG = "BoeHomeActivity";
	/**
	 * Decides what the back key does: while true it walks back through the overlay, otherwise the
	 * activity finishes.
	 */
	private boolean isSubmenuDeployed = false;
	private LinearLayout menuLayout;
	private RelativeLayout menuWrapper;
	/**
	 * The ListView currently on screen in the overlay; the drill-down and back handlers swap it
	 * and use it as the template for the next list.
	 */
	public ListView lv = null;
	private RelativeLayout overLayout; // La ventana donde se crea el menu

	/**
	 * Menu contenedor de submenú de diarios
	 */
	public NavigationMenu subMenuDiarios;
	private RelativeLayout parentLayout;

	/** La ventana desplegada del dialog que se usa */
	private Dialog activeDialog;
	/**
	 * While null, the themed-channels home item starts a download instead of rebuilding the menu;
	 * during drill-down it holds the menu being shown.
	 */
	public NavigationMenu subMenuCanales = null;
	public ArrayList<NavigationItem> canalesItems = null;
	/**
	 * Journals received in the launching intent; list item ids are parsed as indexes into this
	 * list.
	 */
	public ArrayList<Diario> diarios = null;
	public ArrayList<Diario> diariosAnteriores = null;
	public BoeData lastBoeData = null;
	/**
	 * Parent channel menus, each carrying the ListView it was shown in, so back can restore both
	 * the menu and its view.
	 */
	public Stack<NavigationMenu> pilaMenuCanal = new Stack<NavigationMenu>();

	/**
	 * La estructura completa ya descargada
	 */
	public ArrayList<NavigationItem> estructuraItems = null;

	/**
	 * Detector de gestos
	 */
	public GestureDetector gestureDetector = null;

	/**
	 * Called when a date is picked; it does nothing while a BoeAnteriorAsyncTask is still recorded
	 * as running, so repeated picks don't start a second lookup.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (isOnline()) {
				if (asyncTaskInExecution == null
						|| !(asyncTaskInExecution instanceof BoeAnteriorAsyncTask)) {
					String eventString = BoeHomeActivity.this
							.getString(R.string.event_calendario_ejecutar);
					getDefaultTracker().trackEvent(eventString, eventString,
							eventString, null);

					// Only year, month and day are replaced, so the time of day stays that of this
					// instant; the month from the picker is zero-based like Calendar.MONTH.
					Calendar calendar = GregorianCalendar.getInstance();
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					// Si es anterior a la fecha actual
					if (calendar.getTime().before(
							GregorianCalendar.getInstance().getTime())) {
						showDialog(LOADING_DIARIOS_DIALOG_ID);
						Log
								.i(
										"DatePickerDialog.OnDateSetListener",
										"Lanzo tarea as\u00edncrona!!!!");
						BoeAnteriorAsyncTask asyncTask = new BoeAnteriorAsyncTask(
								BoeHomeActivity.this);
						asyncTask.execute(calendar.getTime());
						asyncTaskInExecution = asyncTask;

					} else {
						// The picker is closed explicitly only here, before the alert replaces it.
						dismissDialog(DATE_DIALOG_ID);
						showDialog(DATE_FUTURE_DIALOG_ID);

					}
				}
			} else {
				onError(new BoeException(new Exception(), BoeHomeActivity.this
						.getString(R.string.no_network),
						BoeException.CATEGORY_NO_NETWORK));
			}
		}// ondateset

	};

	private View.OnClickListener configurationClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(BoeHomeActivity.this,
					ConfigurationActivity.class);
			BoeHomeActivity.this.startActivity(intent);
			BoeHomeActivity.this.overridePendingTransition(
					R.anim.slide_from_right, R.anim.slide_from_left_reverse);

			// Both the click and the slide sound play, since the screen change slides in a new
			// activity.
			playSound(idClickSound);
			playSound(idSlideSound);
		}// clickconfiguracion

	};

	private View.OnClickListener onMenuItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The tapped row is matched back to its HomeItem by comparing its visible label text
			// with each configured label.
			TextView tv = (TextView) v.findViewById(R.id.menu_home_item_text);

			ArrayList<HomeItem> items = getApplicationConf().getHomeItems();
			boolean encontrado = false;

			playSound(idClickSound);

			HomeItem homeItem = null;

			/* Se obtiene el elemento del menú deseado */
			for (int i = 0; i < items.size() && !encontrado; i++) {
				homeItem = items.get(i);
				if (homeItem.getLabel().equals(tv.getText())) {
					encontrado = true;
				}// if
			}// for

			// The item id picks the action; anything other than the three known ids falls through
			// to launching an activity by class name.
			if (homeItem.getId().equals(BoeConstants.ID_ITEM_BOE_ANTERIOR)) {
				showDialog(BoeHomeActivity.DATE_DIALOG_ID);
			} else if (homeItem.getId().equals(BoeConstants.ID_ITEM_CANALES_TEMATICOS)) {
				if (subMenuCanales == null) {
					if (isOnline()) {
						DownloadCanalesAsynctask asyncTask = new DownloadCanalesAsynctask(
								BoeHomeActivity.this);
						asyncTask.execute();
						asyncTaskInExecution = asyncTask;
					} else {
						onError(new BoeException(new Exception(),
								BoeHomeActivity.this
										.getString(R.string.no_network),
								BoeException.CATEGORY_NO_NETWORK));
					}
				} else {
					// Once the channels are known, the top-level menu is rebuilt from the cached
					// estructuraItems rather than downloaded again.
					subMenuCanales = new NavigationMenu(estructuraItems,
							Integer.MAX_VALUE);

					// creamos adaptador y asignamos a la vista
					NavigationListAdapter adaptador = new NavigationListAdapter(
							getApplicationContext(), subMenuCanales);
					// This looks up the overlay's list, which exists in the view tree only after
					// generateWindowOver has added the overlay.
					ListView lv = (ListView) findViewById(R.id.opciones_list);
					lv.setAdapter(adaptador);
					lv.setOnItemClickListener(selectSubmenuListener);
					deploySubmenu(subMenuCanales);
				}
			} else if (homeItem.getId().equals(BoeConstants.ID_ITEM_BOE_HOY)) {
				// si la lista esta cargada y la fecha del último diario es la
				// actual
				if (diarios != null
						&& BoeUtils.isSameYearDay(lastBoeData.getDate(),
								new Date())) {
					// Si solo hay un diario se abre directamente su sumario
					if (diarios.size() == 1) {
						getDefaultTracker().trackView(
								BoeHomeActivity.this
										.getString(R.string.screen_ultimo_boe));
						Intent intent = new Intent(BoeHomeActivity.this,
								SumarioActivity.class);
						intent.putExtra(BoeConstants.PARAM_DIARIO_BOE, diarios.get(0));
						intent.putExtra(BoeConstants.PARAM_DIARIO_BOE_DATA, lastBoeData);
						BoeHomeActivity.this.startActivity(intent);
						playSound(idSlideSound);
						overridePendingTransition(R.anim.slide_from_right,
								R.anim.slide_from_left_reverse);
					} else {

						playSound(idSlideSound);
						subMenuDiarios = new NavigationMenu(diarios, BoeConstants.TIPO_ITEM_DIARIO);
						deploySubmenu(subMenuDiarios);
					}

				} else if (diarios != null
						&& !BoeUtils.isSameYearDay(lastBoeData.getDate(),
								new Date())) {
					if (isOnline()) { // Si hay conexión
						DownloadUltimosDiariosAsynctask asyncTask = new DownloadUltimosDiariosAsynctask(
								BoeHomeActivity.this);
						asyncTask.execute();
						asyncTaskInExecution = asyncTask;
					} else {

						onError(new BoeException(new Exception(),
								BoeHomeActivity.this
										.getString(R.string.no_network),
								BoeException.CATEGORY_NO_NETWORK));
					}// else
				} else if (diarios == null) {
					if (isOnline()) { // Si hay conexión
						DownloadUltimosDiariosAsynctask asyncTask = new DownloadUltimosDiariosAsynctask(
								BoeHomeActivity.this);
						asyncTask.execute();
						asyncTaskInExecution = asyncTask;
					} else { // Si no hay internet
						onError(new BoeException(new Exception(),
								BoeHomeActivity.this
										.getString(R.string.no_network),
								BoeException.CATEGORY_NO_NETWORK));
					}// else
				}

			} else {
				playSound(idSlideSound);
				Class<?> clase = null;
				try {
					// getIntent on the item is treated as a fully qualified class name; if it
					// can't be loaded the exception is swallowed and no screen opens, although the
					// slide sound has already played.
					clase = getClassLoader().loadClass(homeItem.getIntent());
					Intent intent = new Intent(BoeHomeActivity.this, clase);
					// Every configured parameter is copied as a string extra under its own name.
					Enumeration<String> parameterItems = homeItem
							.getParameters().keys();
					while (parameterItems.hasMoreElements()) {
						String parameterName = parameterItems.nextElement();
						intent.putExtra(parameterName, homeItem
								.getParameter(parameterName));
					}// while
					BoeHomeActivity.this.startActivity(intent);
					BoeHomeActivity.this.overridePendingTransition(
							R.anim.slide_from_right,
							R.anim.slide_from_left_reverse);
				} catch (ClassNotFoundException e) {
				}// catch

			}// else
		}// onClick
	};

	/**
	 * Handles taps in overlay lists according to the item type: fetch a channel, drill into a
	 * sub-channel, open a past journal or open one of today's journals.
	 */
	private AdapterView.OnItemClickListener selectSubmenuListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			ListView lv = (ListView) l;
			NavigationListAdapter adapter = (NavigationListAdapter) lv
					.getAdapter();
			NavigationItem item = (NavigationItem) adapter.getItem(position);

			if (item.getTipo() == BoeConstants.TIPO_ITEM_ITEM) {
				if (isOnline()) { // Si hay conexión
					DownloadCanalSeleccionadoAsynctask asyncTask = new DownloadCanalSeleccionadoAsynctask(
							BoeHomeActivity.this);
					// The selected channel is fetched from the item's URL in the background.
					asyncTask.execute(item.getUrl());
					Log.i(LOG_TAG, "OnSubmenuItemClick!!! item=" + item.getUrl() + ")");
					asyncTaskInExecution = asyncTask;
				} else { // Si no hay internet
					onError(new BoeException(new Exception(),
							BoeHomeActivity.this
									.getString(R.string.no_network),
							BoeException.CATEGORY_NO_NETWORK));
				}// else

			} else if (item.getTipo() == BoeConstants.TIPO_ITEM_CANAL) {

				if (isOnline()) { // Si hay conexión

					Log.i(LOG_TAG, "OnCanal pos" + position);
					Log.i(LOG_TAG, "OnCanal size"
							+ subMenuCanales.getItems().size());

					RelativeLayout rl = (RelativeLayout) findViewById(R.id.list_container);
					// Drill-down happens only when the tapped position exists and that item has
					// children; otherwise the tap is ignored.
					if (subMenuCanales.getItems().size() > position
							&& subMenuCanales.getItems().get(position)
									.getItems().size() != 0) {
						// Guardamos la anterior con objeto de poder hacer las
						// animaciones pertinentes.
						ListView lvAntigua = BoeHomeActivity.this.lv;

						playSound(idClickSound);
						// The outgoing list is stored in the menu before it is pushed, so
						// onBackPressed can slide that same view back in.
						subMenuCanales.setLv(lvAntigua);
						pilaMenuCanal.push(subMenuCanales);

						Animator.slideFromLeftReverseAnimation(
								BoeHomeActivity.this, lvAntigua);

						// The new list copies the old one's layout, divider and cache colour so
						// the swap looks seamless.
						ListView lvs = new ListView(BoeHomeActivity.this);
						lvs.setLayoutParams(lvAntigua.getLayoutParams());
						lvs.setDividerHeight(lvAntigua.getDividerHeight());
						lvs.setCacheColorHint(lvAntigua.getCacheColorHint());
						Log.i(LOG_TAG, "OnCanal pos" + position);
						Log.i(LOG_TAG, "OnCanal size"
								+ subMenuCanales.getItems().size());
						TextView tv = (TextView) findViewById(R.id.titulo_lista_canales);
						tv.setText(subMenuCanales.getItems().get(position)
								.getLabel());

						String label = subMenuCanales.getItems().get(position)
								.getLabel();

						// The child menu is built from the current items and the tapped position;
						// the label is kept first because subMenuCanales is overwritten here.
						subMenuCanales = new NavigationMenu(subMenuCanales
								.getItems(), position);
						NavigationListAdapter adaptador = new NavigationListAdapter(
								getApplicationContext(), subMenuCanales);
						if (adaptador.getCount() > 0) {
							lvs.setAdapter(adaptador);

							// The old list is not removed from list_container; it stays there,
							// hidden by its animation, until back removes the newer list.
							rl.addView(lvs);
							Log.i(LOG_TAG, "OnCanal lv" + lvs.getCount());
							subMenuCanales.setLabel(label);
							Animator.slideFromRightAnimation(
									BoeHomeActivity.this, lvs);

							lvs
									.setOnItemClickListener(selectSubmenuListener);

							BoeHomeActivity.this.lv = lvs;

						}

					} // Else no hago nada
				} else { // Si no hay internet
					onError(new BoeException(new Exception(),
							BoeHomeActivity.this
									.getString(R.string.no_network),
							BoeException.CATEGORY_NO_NETWORK));
				}

			} else if (item.getTipo() == BoeConstants.TIPO_ITEM_DIARIO_ANTERIOR) {

				if (isOnline()) { // Si hay conexión

					playSound(idClickSound);

					getDefaultTracker().trackView(
							BoeHomeActivity.this
									.getString(R.string.screen_boe_fecha));

					Intent intent = new Intent(BoeHomeActivity.this,
							SumarioActivity.class);
					// The item id must be a decimal index into diariosAnteriores; a non-numeric id
					// throws NumberFormatException.
					intent.putExtra(BoeConstants.PARAM_DIARIO_BOE, diariosAnteriores
							.get(Integer.parseInt(item.getId())));
					BoeHomeActivity.this.startActivity(intent);
					BoeHomeActivity.this.overridePendingTransition(
							R.anim.slide_from_right,
							R.anim.slide_from_left_reverse);

				} else { // Si no hay internet
					onError(new BoeException(new Exception(),
							BoeHomeActivity.this
									.getString(R.string.no_network),
							BoeException.CATEGORY_NO_NETWORK));
				}// else

			} else {
				// Ir directamente al sumario
				if (isOnline()) { // Si hay conexión
					getDefaultTracker().trackView(
							BoeHomeActivity.this
									.getString(R.string.screen_ultimo_boe));

					Intent intent = new Intent(BoeHomeActivity.this,
							SumarioActivity.class);
					// Same indexing rule as for past journals, but into today's diarios, and the
					// BoeData goes along as well.
					intent.putExtra(BoeConstants.PARAM_DIARIO_BOE, diarios.get(Integer
							.parseInt(item.getId())));
					intent.putExtra(BoeConstants.PARAM_DIARIO_BOE_DATA, lastBoeData);
					BoeHomeActivity.this.startActivity(intent);
					BoeHomeActivity.this.overridePendingTransition(
							R.anim.slide_from_right,
							R.anim.slide_from_left_reverse);

				} else { // Si no hay internet
					onError(new BoeException(new Exception(),
							BoeHomeActivity.this
									.getString(R.string.no_network),
							BoeException.CATEGORY_NO_NETWORK));
				}// else

			}// else

		}// onitemclick
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDefaultTracker()
				.trackView(getString(R.string.screen_menu_principal));

		setContentView(R.layout.home);

		// Both extras may be absent, leaving diarios and lastBoeData null, which makes the today
		// item start a download.
		diarios = (ArrayList<Diario>) getIntent().getSerializableExtra(
				BoeConstants.PARAM_DIARIO_BOE);
		lastBoeData = (BoeData) getIntent().getSerializableExtra(
				BoeConstants.PARAM_DIARIO_BOE_DATA);

		parentLayout = (RelativeLayout) findViewById(R.id.home_container);
		menuLayout = (LinearLayout) findViewById(R.id.home_menu);

		this.menuWrapper = (RelativeLayout) findViewById(R.id.home_wrapper_for_animation);

		this.generateMenu();

		this.gestureDetector = new GestureDetector(this, this);

		/* Recuperar el menú de diarios si viene en el intent y desplegarlo */
		if (getIntent().hasExtra(BoeConstants.PARAM_DIARIO_NAVIGATION_MENU)) {
			subMenuDiarios = (NavigationMenu) getIntent()
					.getSerializableExtra(BoeConstants.PARAM_DIARIO_NAVIGATION_MENU);
			deploySubmenu(subMenuDiarios);
		}
		ImageButton configurationButton = (ImageButton) findViewById(R.id.configuration_button);
		configurationButton.setOnClickListener(configurationClickListener);

	}// onCreate

	/**
	 * Generar Menú
	 */
	private void generateMenu() {
		// One row is inflated per configured home item, in configuration order, each with the
		// shared click listener.
		LayoutInflater localView = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ArrayList<HomeItem> items = getApplicationConf().getHomeItems();
		// The count starts at 1 so it equals the list size on the last row; with four items only
		// the fourth hides its lower bar. An empty list adds no rows.
		int count = 1;
		for (HomeItem homeItem : items) {
			View view = localView.inflate(R.layout.home_menu_item, null);
			TextView tv = (TextView) view.findViewById(R.id.menu_home_item_text);
			tv.setText(homeItem.getLabel());

			menuLayout.addView(view);
			view.setOnClickListener(onMenuItemClickListener);

			if (count == items.size()) {
				View lowerBar = view.findViewById(R.id.lower_bar_menu_item);
				lowerBar.setVisibility(View.GONE);
			}// if
			count++;
		}// for
	}// generateMenu

	public void onStop() {
		super.onStop();
		// activeDialog is whichever dialog onCreateDialog built last, which is not always the one
		// on screen.
		if (activeDialog != null) {
			activeDialog.dismiss();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this only the first time for each id, so tracking and setup below run
		// once per id, not once per show.
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		case DATE_DIALOG_ID:
			String eventString = getString(R.string.event_calendario_desplegar);
			getDefaultTracker().trackEvent(eventString, eventString,
					eventString, null);

			Calendar cal = GregorianCalendar.getInstance();
			// Cargamos la fecha de ayer
			long milisegundos = cal.getTimeInMillis() - 86400000;
			cal.setTimeInMillis(milisegundos);
			dialog = new DatePickerDialog(this, mDateSetListener, cal
					.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
					.get(Calendar.DAY_OF_MONTH));

			break;
		case LOADING_DIARIOS_HOY_DIALOG_ID:
			ProgressDialog pHoyDialog = new ProgressDialog(this);
			pHoyDialog.setTitle(R.string.loading_title);
			pHoyDialog.setMessage(getText(R.string.loading_diario_hoy));
			// Each loading dialog can be cancelled, and cancelLoadListener then handles the
			// cancellation.
			pHoyDialog.setCancelable(true);
			pHoyDialog.setOnCancelListener(cancelLoadListener);
			pHoyDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = pHoyDialog;
			break;
		case LOADING_DIARIOS_ANTERIORES_DIALOG_ID:
			ProgressDialog pAntDialog = new ProgressDialog(this);
			pAntDialog.setTitle(R.string.loading_title);
			pAntDialog.setMessage(getText(R.string.loading_diario_anteriores));
			pAntDialog.setCancelable(true);
			pAntDialog.setOnCancelListener(cancelLoadListener);
			pAntDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = pAntDialog;
			break;
		case LOADING_CANALES_TEMATICOS_DIALOG_ID:
			ProgressDialog pCanalesDialog = new ProgressDialog(this);
			pCanalesDialog.setTitle(R.string.loading_title);
			pCanalesDialog.setMessage(getText(R.string.loading_canales));
			pCanalesDialog.setCancelable(true);
			pCanalesDialog.setOnCancelListener(cancelLoadListener);
			pCanalesDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = pCanalesDialog;
			break;
		case LOADING_DIARIOS_DIALOG_ID:
			ProgressDialog pDiariosDialog = new ProgressDialog(this);
			pDiariosDialog.setTitle(R.string.loading_title);
			pDiariosDialog.setMessage(getText(R.string.loading_diarios));
			pDiariosDialog.setCancelable(true);
			pDiariosDialog.setOnCancelListener(cancelLoadListener);
			pDiariosDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = pDiariosDialog;
			break;
		case LOADING_CANAL:
			ProgressDialog pCanalDialog = new ProgressDialog(this);
			pCanalDialog.setTitle(R.string.loading_title);
			pCanalDialog.setMessage(getText(R.string.loading_canal));
			pCanalDialog.setCancelable(true);
			pCanalDialog.setOnCancelListener(cancelLoadListener);
			pCanalDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = pCanalDialog;
			break;

		case DATE_FUTURE_DIALOG_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getText(R.string.dialog_future_date_button));
			// The future-date alert closes only through its accept button.
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.dialog_aceptar_button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			dialog = builder.create();
			break;

		default:
			break;
		}
		// Unknown ids also land here, so activeDialog takes super's result for them.
		this.activeDialog = dialog;
		return dialog;
	}

	/**
	 * Generar la ventana emergente
	 */
	private void generateWindowOver() {
		LayoutInflater localView = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		overLayout = (RelativeLayout) localView.inflate(
				R.layout.intermediate_list, null);

		// Se añaden listeners para poder pillar los gestos en la ventana.
		overLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}// onTouch
		});

		ListView lv = (ListView) overLayout.findViewById(R.id.opciones_list);

		// La lista recibe también el toque, para sus clics, su marca y su desplazamiento.
		lv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning false leaves the event to the ListView as well.
				return false;
			}// onTouch
		});

		// The overlay starts hidden and is added only once, since deploySubmenu builds it only
		// while overLayout is null.
		overLayout.setVisibility(View.GONE);
		parentLayout.addView(overLayout);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				parentLayout.getWidth(), parentLayout.getHeight());
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// The size taken from parentLayout is replaced by the full screen size, so the overlay
		// always fills the display.
		params.width = getScreenSize().widthPixels;
		params.height = getScreenSize().heightPixels;
		overLayout.setLayoutParams(params);
	}// generateWindowOver

	/**
	 * Desplegar el submenu
	 * 
	 * @param navigationmenu
	 */
	public void deploySubmenu(NavigationMenu navigationmenu) {

		// Any menu passed in is loaded into the overlay list and slid in, while the main menu
		// slides out.
		getDefaultTracker().trackView(getString(R.string.screen_canales));
		playSound(idSlideSound);

		if (overLayout == null) {
			this.generateWindowOver();
		}

		// Carga de la lista
		NavigationListAdapter adaptador = new NavigationListAdapter(this,
				navigationmenu);
		ListView lv = (ListView) findViewById(R.id.opciones_list);
		lv.setAdapter(adaptador);
		lv.setOnItemClickListener(selectSubmenuListener);
		TextView tv = (TextView) findViewById(R.id.titulo_lista_canales);
		// The label "canal" picks the journals title; any other label gets the channels title.
		if (navigationmenu.getLabel().equals("canal")) {
			tv.setText(R.string.titulo_diarios);

		} else {
			tv.setText(R.string.titulo_canales);

		}
		// Recorded as the current list so drill-down and back use this view as their template.
		this.lv = lv;
		Log.i(LOG_TAG, "Animando deploy!!!");
		Animator.slideFromLeftReverseAnimation(this, menuWrapper);
		Animator.slideFromRightAnimation(this, overLayout);

		isSubmenuDeployed = true;

	}// deploySubmenu

	/**
	 * Desdesplegar el submenu
	 */
	private void unDeploySubmenu() {
		getDefaultTracker().trackView(getString(R.string.screen_menu_principal));
		Log.i(LOG_TAG, "Animando undeploy!!!");
		// The stack is empty when this runs, so only the top-level overlay is closed and the main
		// menu slides back.
		Animator.slideFromLeftAnimation(this, menuWrapper);
		Animator.slideFromRightReverseAnimation(this, overLayout);

		this.isSubmenuDeployed = false;
		overLayout.setVisibility(View.GONE);
	}

	/**
	 * Si se pulsa el botón de back
	 */
	public void onBackPressed() {
		if (this.isSubmenuDeployed) {
			// si la pila está vacía se pliega el submenu, si no se recupera
			// el menu anterior de la pila

			if (pilaMenuCanal.size() == 0) {

				unDeploySubmenu();
			} else {

				// Guardamos la anterior con objeto de poder hacer las
				// animaciones pertinentes.
				ListView lvAnterior = BoeHomeActivity.this.lv;

				// The popped menu brings back the ListView it was shown in; that view takes the
				// current list's layout before the two swap.
				subMenuCanales = pilaMenuCanal.pop();
				TextView tv = (TextView) findViewById(R.id.titulo_lista_canales);
				tv.setText(subMenuCanales.getLabel());
				ListView lv = subMenuCanales.getLv();
				lv.setLayoutParams(lvAnterior.getLayoutParams());
				lv.setDividerHeight(lvAnterior.getDividerHeight());
				lv.setCacheColorHint(lvAnterior.getCacheColorHint());

				Animator.slideFromLeftAnimation(this, lv);
				Animator.slideFromRightReverseAnimation(this, lvAnterior);
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.list_container);
				playSound(idSlideSound);
				// The newer list is removed from the container, while the restored one was never
				// removed.
				rl.removeView(lvAnterior);

				this.lv = lv;

			}// else
		} else {
			// With no overlay open, back leaves the screen using the reverse slide transition.
			super.onBackPressed();
			this.overridePendingTransition(R.anim.slide_from_left,
					R.anim.slide_from_right_reverse);
		}// else

	}// onBackPressed

	@Override
	public boolean onDown(MotionEvent e) {
		Log.i(LOG_TAG, "onDown!!!");
		// Returning true claims the gesture so that later events of it, such as fling, reach this
		// listener.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Obtenemos la distancia de x en que se le hace el swipe y el gesture.
		int distanciaX = Math.round(e1.getRawX() - e2.getRawX());
		int distanciaY = Math.round(e1.getRawY() - e2.getRawY());

		// A fling counts as horizontal only when the vertical travel is under
		// MAX_Y_INTERVAL_FOR_FLING pixels; either way it is consumed by returning true.
		if (Math.abs(distanciaY) < BoeConstants.MAX_Y_INTERVAL_FOR_FLING) {

			if (distanciaX > 0) { // Si es de derecha a izquierda

				Log.i(LOG_TAG, "onFling!!!! L2R");
			} else { // si es de izquierda a derecha
				Log.i(LOG_TAG, "onFling!!!! R2L");
			} // if
		} // if
		// Flings only log; nothing on screen changes.
		return true;
	}// onFling

	@Override
	public void onLongPress(MotionEvent e) {
		Log.i(LOG_TAG, "onLongPress!!!");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.i(LOG_TAG, "onScroll!!!");
		// Returning false leaves scrolling to the views themselves.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.i(LOG_TAG, "onShowPress!!!");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.i(LOG_TAG, "onSingleTapUp!!!");
		return false;
	}

} // BoeHomeActivity
