/*
 * Shows a grid of books from the server: the full list, or the user's own books, depending on the
 * shared Const.COMEFROM value that is read on each resume. onResume, the search box and the clear
 * button each start ApiBookList with the handler. The handler flattens the reply's per-header book
 * lists into one BookBean list and gives it to BookGridAdapter together with the headers.
 * setHeader switches the title and header buttons between the two modes. onCreate also loads a
 * banner ad and registers for GCM messages, and onDestroy unregisters that receiver.
 */
package com.garlano.workpool.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.gcm.GCMRegistrar;
import com.garlano.workpool.R;
import com.garlano.workpool.adapter.BookGridAdapter;
import com.garlano.workpool.api.ApiBookList;
import com.garlano.workpool.api.ApiPushNotification;
import com.garlano.workpool.bean.BookBean;
import com.garlano.workpool.bean.BookDetailBean;
import com.garlano.workpool.gcm.CommonUtilities;
import com.garlano.workpool.gcm.WakeLocker;
import com.garlano.workpool.slidingmenu.SlideMenu;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.uc.Search;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * BookList class is the activity of the App which is used to display the
 * list of books, or the user's own books when Const.COMEFROM is 1
 * </p>
 * 
 */

public class BookList extends BaseActivity {

	private Header header;
	private Search search;

	private GridView gv_book_list;
	private InputMethodManager objInputMethodManager;
	private List<BookDetailBean> gridHeader = null;
	private List<BookBean> gridItemImage = null;
	private BookGridAdapter adapter = null;
	/**
	 * Copy of Const.COMEFROM, taken in onResume and again before each search; 0 sends list type 0
	 * to ApiBookList, and any other value sends 1.
	 */
	int comeFrom;
	private AdView adView;
	private SlideMenu slidemenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		try {

			// Call InputMethodManager
			objInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Keeps the keyboard closed at start even though the layout contains a search field.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			setContentView(R.layout.book_list);
			overridePendingTransition(0, 0);

			header = (Header) findViewById(R.id.header_book_list);
			search = (Search) findViewById(R.id.search_book_list);

			// Swipe detection
			lowestLayout = (RelativeLayout) findViewById(R.id.book_list_lowestLayout);
			activitySwipeDetector = new ActivitySwipeDetector(this);
			lowestLayout.setOnTouchListener(activitySwipeDetector);

			slidemenu = (SlideMenu) this.findViewById(R.id.book_list_slideMenu);
			slidemenu.init(this, R.menu.slider, this, 333);

			// setHeader runs here and again in onResume, so the header follows whatever
			// Const.COMEFROM holds each time the screen returns.
			setHeader();
			setSearch();
			gv_book_list = (GridView) findViewById(R.id.gv_book_list);

			adView = (AdView) this.findViewById(R.id.adView);
			if (adView != null)
				adView.loadAd(new AdRequest());

			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);

			// Registration comes before the finish check, so the receiver is registered even when
			// this instance hands straight off to Login; onDestroy unregisters it in both cases.
			registerGCM();

			final boolean finish = getIntent().getBooleanExtra("finish", false);
			Log.print(":::: is finish :::" + finish);
			// An intent carrying finish=true makes this screen open Login, clearing the activities
			// above an existing Login, and then close itself.
			if (finish) {
				Intent i = new Intent(activity, Login.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			}

		} catch (Exception e) {
			// Any setup failure is logged and swallowed, so the activity stays open with only the
			// views set up before the exception.
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), "" + e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.activity = this;
		comeFrom = Const.COMEFROM;
		Log.print("ComeFromOnResume", String.valueOf(comeFrom));
		setHeader();
		// The search text is cleared because the request below always asks for the unfiltered
		// list.
		search.et_search.setText("");

		if (adView != null)
			adView.loadAd(new AdRequest());

		// The list is fetched on every resume, so returning from another screen such as AddBook
		// reloads it; when offline only an alert appears and the grid keeps its previous contents.
		if (WebInterface.isOnline(activity))
			new ApiBookList(activity, handler, "", "500", "0", comeFrom == 0 ? 0 : 1).execute();
		else
			Utils.showAlert(activity, getString(R.string.title_internet), getString(R.string.Check_Internet_connection), getString(R.string.ok));

	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws if registerGCM failed before it registered the receiver,
			// hence the try; super.onDestroy still runs afterwards.
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.print("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	private void setHeader() {

		// COMEFROM 1 shows the user's own books, with a back button to Profile. Any other value
		// shows the full list with the slide menu and the add button. This runs on every resume,
		// so the listeners are re-attached and the other mode's buttons hidden each time.
		if (Const.COMEFROM == 1) {
			header.txtTitle.setText(R.string.title_my_book);
			header.btnBack.setVisibility(View.VISIBLE);
			header.btn_left_menu.setVisibility(View.INVISIBLE);
			header.btnAdd.setVisibility(View.GONE);
			// Back reaches Profile with CLEAR_TOP and SINGLE_TOP, which reuses an existing Profile
			// instance, and then this screen closes.
			header.btnBack.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(activity, Profile.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			});
		} else {
			header.txtTitle.setText(R.string.title_activity_book_list);
			header.btnBack.setVisibility(View.GONE);
			header.btn_left_menu.setVisibility(View.VISIBLE);
			header.btn_left_menu.setOnClickListener(new View.OnClickListener() {

				
				public void onClick(View v) {
					slidemenu.show();
				}
			});

			header.btnAdd.setVisibility(View.VISIBLE);
			header.btnAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// This screen is not finished here, so it resumes and fetches again after
					// AddBook closes.
					Intent i = new Intent(activity, AddBook.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					i.putExtra("MODE", 0);
					startActivity(i);

				}
			});
		}
		Log.print("POsition", String.valueOf(Const.COMEFROM));
	}

	/**
	 * Receives ApiBookList results on the main thread. Only what 0 is handled: arg1 1 carries a
	 * List<BookDetailBean> in obj, arg1 2 means no books, and other arg1 values are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				if (msg.arg1 == 1) {
					gv_book_list.setVisibility(View.VISIBLE);
					gridHeader = new ArrayList<BookDetailBean>();
					gridItemImage = new ArrayList<BookBean>();
					// The list allocated above is replaced by the reply object, and on every reply
					// that object is also appended to the shared Const.GRID_HEADER.
					gridHeader = (List<BookDetailBean>) msg.obj;
					Const.GRID_HEADER.addAll(gridHeader);
					int k = 0;

					// Copies six fields of each header's arrBook entries into new BookBeans,
					// keeping header order; for example, headers with 3 and 2 books give 5 grid
					// items.
					if (gridHeader != null && gridHeader.size() > 0) {
						for (int j = 0; j < gridHeader.size(); j++) {
							for (k = 0; k < gridHeader.get(j).arrBook.size(); k++) {
								BookBean bookBean = new BookBean();
								bookBean.bookid = gridHeader.get(j).arrBook.get(k).bookid;
								bookBean.book_name = gridHeader.get(j).arrBook.get(k).book_name;
								bookBean.author_name = gridHeader.get(j).arrBook.get(k).author_name;
								bookBean.image = gridHeader.get(j).arrBook.get(k).image;
								bookBean.ratting = gridHeader.get(j).arrBook.get(k).ratting;
								bookBean.visit = gridHeader.get(j).arrBook.get(k).visit;
								gridItemImage.add(bookBean);
							}
						}
					}

					for (int i = 0; i < gridItemImage.size(); i++) {
						Log.print("BookId", gridItemImage.get(i).bookid);
					}

					// A new adapter is built for each reply instead of updating the old one.
					adapter = new BookGridAdapter(activity, gridHeader, gridItemImage);
					gv_book_list.setAdapter(adapter);

				} else if (msg.arg1 == 2) {
					Toast.makeText(activity, getString(R.string.no_book_found), Toast.LENGTH_SHORT).show();
					// INVISIBLE hides the old results but keeps the grid's space in the layout.
					gv_book_list.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	private void setSearch() {
		try {

			search.et_search.setHint(getString(R.string.search_book));
			search.et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			// Only the IME search action starts a fetch and returns true to consume the event; any
			// other action returns false and gets default handling.
			search.et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					if (actionId == EditorInfo.IME_ACTION_SEARCH) {

						// Hide Input Method Manager
						objInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

						// Const.COMEFROM is read again at search time, and the typed text becomes
						// the query, with the same list type rule as onResume.
						comeFrom = Const.COMEFROM;
						// Book list Api Call
						if (comeFrom == 0)
							new ApiBookList(activity, handler, search.et_search.getText().toString(), "500", "0", 0).execute();
						else
							new ApiBookList(activity, handler, search.et_search.getText().toString(), "500", "0", 1).execute();

						return true;
					}
					return false;
				}
			});

			search.img_search_clear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Clearing a box that is already empty sends no request; otherwise the
					// unfiltered list is fetched again.
					if (!search.et_search.getText().toString().equals("")) {
						search.et_search.setText("");

						comeFrom = Const.COMEFROM;
						// Book list Api Call
						if (comeFrom == 0)
							new ApiBookList(activity, handler, "", "500", "0", 0).execute();
						else
							new ApiBookList(activity, handler, "", "500", "0", 1).execute();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), "" + e);
		}
	}

	/**
	 * Handles DISPLAY_MESSAGE_ACTION broadcasts by logging the message between acquiring and
	 * releasing a wake lock; a broadcast without extras throws inside the try and is logged.
	 */
	private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			try {
				String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
				// Waking up mobile if it is sleeping
				WakeLocker.acquire(getApplicationContext());
				Log.print("=========GCM BroadcastReceiver========" + newMessage);

				// Releasing wake lock
				WakeLocker.release();

			} catch (Exception e) {
				e.printStackTrace();
				Log.error(getClass().getSimpleName(), e);
				Log.debug(getClass().getSimpleName(), e.toString());
			}
		}
	};

	private void registerGCM() {
		try {

			// checkDevice and checkManifest throw when GCM is not usable, which skips the receiver
			// and the registration below.
			GCMRegistrar.checkDevice(activity);

			GCMRegistrar.checkManifest(activity);

			registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

			// The id is kept in Const.GCM_RegId; an empty string means the device has no
			// registration yet.
			Const.GCM_RegId = GCMRegistrar.getRegistrationId(activity);

			Log.print(" ------------First  regId :::::" + Const.GCM_RegId);

			// Check if regid already presents
			if (Const.GCM_RegId.equals(""))
				GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			else if (!GCMRegistrar.isRegisteredOnServer(this) && WebInterface.isOnline(activity)) {
				new ApiPushNotification(activity).execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), e.toString());
		}
	}

}
