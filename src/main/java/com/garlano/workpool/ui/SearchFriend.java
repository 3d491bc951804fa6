/*
 * Lists the user's friends fetched by ApiSearchFriend and filters them as the user types. onCreate
 * hides the soft keyboard, binds the header and search box, starts the fetch when online and finds
 * the list view. The handler stores a code 1 result in friendList and shows it; code 2 shows a
 * no-records toast. Each text change rebuilds friendListSearch from friendList by case-insensitive
 * username prefix, and setAdaperToListview copies the chosen list into friendListItem, the one
 * list the adapter holds.
 */
package com.garlano.workpool.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import com.garlano.workpool.R;
import com.garlano.workpool.adapter.SeachFriendAdapter;
import com.garlano.workpool.api.ApiSearchFriend;
import com.garlano.workpool.bean.FriendBean;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.uc.Search;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;

public class SearchFriend extends BaseActivity {

	private Search search;
	private Header header;
	private ListView lv_friendSearch;

	/**
	 * Full fetched list; null until the handler receives code 1.
	 */
	private ArrayList<FriendBean> friendList = null;
	/**
	 * Backing list of the adapter; it is cleared and refilled rather than replaced, so the adapter
	 * keeps seeing the same object.
	 */
	private ArrayList<FriendBean> friendListItem = new ArrayList<FriendBean>();
	private ArrayList<FriendBean> friendListSearch = null;

	public FriendBean bean;
	private SeachFriendAdapter adapter;
	private InputMethodManager objInputMethodManager;
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (msg.arg1 == 1) {
					friendList = (ArrayList<FriendBean>) msg.obj;
					if (friendList != null) {
						if (friendList.size() > 0) {
							setAdaperToListview(friendList);
						}
					}
				} else if (msg.arg1 == 2) {
					Toast.makeText(activity,
							getString(R.string.no_records_found),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			objInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Keeps the keyboard hidden when the screen opens, before the user taps the search
			// box.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setContentView(R.layout.search_friend);
			activity = this;
			header = (Header) findViewById(R.id.header_search_friend);
			search = (Search) findViewById(R.id.search_friend);
			setHeader();
			setSearch();
			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);
			Utils.fontAssets(activity, search.et_search, Typeface.NORMAL);
			if (WebInterface.isOnline(activity)) {
				new ApiSearchFriend(activity, handler).execute();
			} else {
				Utils.showAlert(activity, getString(R.string.app_name),
						getString(R.string.Check_Internet_connection),
						getString(R.string.ok));
			}
			// Assigned after the fetch starts; the handler's message cannot run until onCreate
			// returns on the same main thread, so the list view is set by then.
			lv_friendSearch = (ListView) findViewById(R.id.lv_friendSearch);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), "" + e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		activity = this;
	}

	private void setSearch() {
		try {
			search.et_search.setHint(getString(R.string.txt_search));
			friendListSearch = new ArrayList<FriendBean>();
			search.img_search_clear.setVisibility(View.VISIBLE);

			// filter friends whose username starts with the typed text
			search.et_search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
					// Example: typing "jo" keeps "John" and "JOANNA" but not "Bjorn"; names
					// shorter than the text are skipped by the length check before substring.
					String searchString = search.et_search.getText().toString();
					int textLength = searchString.length();
					friendListSearch.clear();
					if (friendList != null && friendList.size() > 0) {
						for (int i = 0; i < friendList.size(); i++) {
							String title = friendList.get(i).username;
							if (textLength <= title.length()) {
								if (searchString.equalsIgnoreCase(title.substring(0, textLength))) {
									friendListSearch.add(friendList.get(i));
								}
							}
						}
						setAdaperToListview(friendListSearch);
					} else {
						friendListSearch.clear();
						setAdaperToListview(friendList);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {


				}
			});

			// Listener to hide soft keyboard on enter key press from search box
			search.et_search.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returns true only for Enter key-down, consuming it; every other key reaches
					// the text field.
					boolean status = false;
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							objInputMethodManager
									.hideSoftInputFromWindow(
											v.getWindowToken(), 0);
							status = true;
						}
					}
					return status;
				}
			});

			// Clear searched text and hide soft keyboard
			search.img_search_clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					objInputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
					// Setting empty text fires onTextChanged with "", which every username's
					// zero-length prefix matches, so the full list comes back.
					search.et_search.setText("");
				}
			});
		}

		catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), "" + e);
		}
	}

	private void setHeader() {
		header.btnBack.setVisibility(View.VISIBLE);
		header.txtTitle.setText(R.string.title_activity_search_friend);
		header.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Copies the given list into friendListItem, or shows a no-records toast when it is null or
	 * empty, leaving the shown list empty.
	 */
	private void setAdaperToListview(ArrayList<FriendBean> list) {
		friendListItem.clear();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				FriendBean bean = list.get(i);
				friendListItem.add(bean);
			}
		} else {
			Toast.makeText(activity, getString(R.string.no_records_found),
					Toast.LENGTH_LONG).show();
		}
		// The adapter is created on the first call only; later calls just notify it, since it
		// already holds friendListItem.
		if (adapter == null) {
			adapter = new SeachFriendAdapter(activity, friendListItem);
			lv_friendSearch.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

}
