/*
 * Loads a friend list from the server each time the screen comes to the front, sorts it by
 * username ignoring case and shows it in a ListView through AddedFriendAdapter. onResume starts
 * ApiFriendList only when online and passes the handler, which reads the reply. A reply with arg1
 * 1 carries the list in obj, and a reply with arg1 2 clears the list. The header opens
 * SearchFriend or the slide menu, and that menu is bound in onResume before the header's left
 * button can use it.
 */
package com.garlano.workpool.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.garlano.workpool.R;
import com.garlano.workpool.adapter.AddedFriendAdapter;
import com.garlano.workpool.api.ApiFriendList;
import com.garlano.workpool.bean.FriendBean;
import com.garlano.workpool.slidingmenu.SlideMenu;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FriendList extends BaseActivity
{

	private Header							header					= null;

	/**
	 * Holds the list from the latest successful reply, which replaces the previous one rather than
	 * adding to it.
	 */
	private ArrayList<FriendBean>			arrFriend				= null;
	private TextView						txt_no_list_found		= null;
	private ListView						lv_friend				= null;

	/**
	 * A new adapter is built for each non-empty reply instead of updating the old one.
	 */
	private AddedFriendAdapter				adapter;

	private AdView							adView					= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			activity = this;
			setContentView(R.layout.friend_list);
			overridePendingTransition(0, 0);
			// Written each time the screen is created; it is a static value shared through Const.
			Const.Friend_Mode = 0;
			header = (Header) findViewById(R.id.header_friend_list);
			setHeader();
			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);

			lowestLayout = (RelativeLayout) findViewById(R.id.friendList_lowestLayout);
			// Touches on the background layout go to BaseActivity's swipe detector.
			activitySwipeDetector = new BaseActivity.ActivitySwipeDetector(this);
			lowestLayout.setOnTouchListener(this.activitySwipeDetector);

			txt_no_list_found = (TextView) findViewById(R.id.txt_no_list_found);
			lv_friend = (ListView) findViewById(R.id.lv_friend);
			// When the adapter is null or has no rows, the ListView hides itself and shows
			// txt_no_list_found instead.
			lv_friend.setEmptyView(txt_no_list_found);

			adView = (AdView) findViewById(R.id.adView);

			// findViewById returns null when the layout has no view with this id, so an ad is
			// requested only if the layout includes one.
			if (adView != null)
			{
				adView.loadAd(new AdRequest());
			}
		} catch (Exception e)
		{
			// A setup failure is only logged, so the activity keeps running with whatever views
			// were bound before the exception.
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), "" + e);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The menu is bound here rather than in onCreate, and the header's left button relies on
		// it.
		slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
		slidemenu.init(this, R.menu.slider, this, 333);
		activity = this;
		if (adView != null)
		{
			// Together with the request in onCreate, a first start loads two ads.
			adView.loadAd(new AdRequest());
		}
		// Since this runs on every resume, the list is fetched again each time the user comes back
		// to this screen.
		if (WebInterface.isOnline(activity))
		{
			// No chapter here: 0 is only echoed back in arg2.
			new ApiFriendList(activity, handler, 0).execute();
		}
		else
		{
			Utils.showAlert(activity, getString(R.string.title_internet), getString(R.string.Check_Internet_connection), getString(R.string.ok));
		}

	}

	/**
	 * Created while the activity is being built on the main thread, so replies are handled there
	 * and may change views directly.
	 */
	private Handler	handler	= new Handler()
							{
								@Override
								public void handleMessage(Message msg)
								{
									if (msg.what == 0)
									{
										if (msg.arg1 == 1)
										{
											arrFriend = (ArrayList<FriendBean>) msg.obj;
											// A null or empty list with arg1 1 leaves any earlier
											// adapter in place.
											if (arrFriend != null && arrFriend.size() > 0)
											{
												// sort friends by user name, ignoring case
												Collections.sort(arrFriend, new Comparator<FriendBean>()
												{
													@Override
													public int compare(FriendBean lhs, FriendBean rhs)
													{
														// For example, "bob" and "Alice" end up in the order
														// Alice, bob, while a plain compareTo would put
														// "Alice" first only because capitals sort before
														// lowercase letters.
														return lhs.username.compareToIgnoreCase(rhs.username);
													}
												});

												adapter = new AddedFriendAdapter(activity, arrFriend);
												lv_friend.setAdapter(adapter);
											}
										}
										else if (msg.arg1 == 2)
										{
											Toast.makeText(activity, getString(R.string.no_records_found), Toast.LENGTH_SHORT).show();
											// Removing the adapter makes the empty view from
											// onCreate show again.
											lv_friend.setAdapter(null);
										}
									}
								}
							};

	private void setHeader()
	{
		header.txtTitle.setText(R.string.title_activity_friend_list);
		header.btnSearch.setVisibility(View.VISIBLE);
		header.btnSearch.setOnClickListener((new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, SearchFriend.class);
				// CLEAR_TOP reuses a SearchFriend already in the task and removes any activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
			}
		}));

		header.btn_left_menu.setVisibility(View.VISIBLE);
		header.btn_left_menu.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				slidemenu.show();
			}
		});
	}
}
