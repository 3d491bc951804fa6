/*
 * Shows friend-search results, each row with username, full name, round avatar and an add-friend
 * button whose visibility follows the result's status. Tapping add while online starts
 * ApiFriendRequestSend, marks the row's status "3" at once and refreshes so the button hides
 * without waiting for a reply. The reply comes back through the adapter's Handler: arg1 1 hides
 * the button in the sender's row and shows a success toast, arg1 2 shows an already-added toast.
 * arrItem must not be null, since getCount reads its size directly.
 */
package com.garlano.workpool.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.garlano.workpool.R;
import com.garlano.workpool.WPApplication;
import com.garlano.workpool.api.ApiFriendRequestSend;
import com.garlano.workpool.bean.FriendBean;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;

public class SeachFriendAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the caller's list object itself, so the status "3" written on click is also seen by
	 * the caller.
	 */
	private ArrayList<FriendBean> arrItem;

	public SeachFriendAdapter(Context context, ArrayList<FriendBean> arrSeachItem) {
		this.context = context;
		this.arrItem = arrSeachItem;
	}

	@Override
	public int getCount() {
		return arrItem.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, so no FriendBean can be fetched through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			// The inflater is looked up again on every call rather than kept in a field.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null)
				convertView = inflater.inflate(R.layout.search_friend_list_row, null);

			ImageView img_new_friend = (ImageView) convertView
					.findViewById(R.id.img_new_friend);
			TextView txt_friendName = (TextView) convertView
					.findViewById(R.id.txt_friendName);
			final TextView txt_add_friend = (TextView) convertView
					.findViewById(R.id.txt_add_friend);
			TextView txt_full_name = (TextView) convertView
					.findViewById(R.id.txt_full_name);
			Utils.fontAssets((Activity) context, txt_friendName, Typeface.ITALIC);
			Utils.fontAssets((Activity) context, txt_add_friend, Typeface.NORMAL);
			Utils.fontAssets((Activity) context, txt_full_name, Typeface.ITALIC);

			final ProgressBar spinner = (ProgressBar) convertView
					.findViewById(R.id.loading);
			final FriendBean bean = arrItem.get(position);

			if (bean.username!= null) {
				if (!bean.username.equals("null")) {
					txt_friendName.setText("" + bean.username);
				} else {
					txt_friendName.setText("");
				}
			} else txt_friendName.setText("");

			if (bean.first_name!= null) {
				if (!bean.first_name.equals("null")) {
					// First and last name are joined in parentheses, so "Ann" and "Lee" give "(Ann
					// Lee)"; only first_name is checked for missing values.
					txt_full_name.setText("("+bean.first_name+" "+bean.last_name+")");
				} else {
					txt_full_name.setText("");
				}
			} else txt_full_name.setText("");
			
			// An empty status shows the add button and "3" hides it; any other value, null or
			// "null" leaves whatever visibility the recycled row already had.
			if (bean.status != null) {
				if (!bean.status.equals("null")) {
					if ("".equals(bean.status)) {
						txt_add_friend.setVisibility(View.VISIBLE);
					}else if (bean.status.equals("3")) {
						txt_add_friend.setVisibility(View.GONE);
					}
				}
			}
			txt_add_friend.setOnClickListener(new View.OnClickListener() {

				// Read once when the listener is created for this binding, with "0" as the default
				// when no user id is stored.
				String user_id = Pref.getValue(context, Const.USER_ID, "0");

				@Override
				public void onClick(View arg0) {
					Log.print("----Friend ID-----" + bean.friendid
							+ " :: position ::" + position);

					// Only a result with empty status can send a request, so a tap after the
					// status became "3" does nothing.
					if ("".equals(bean.status)) {
						if (WebInterface.isOnline(context)) {
							new ApiFriendRequestSend(context, handler, user_id,
									bean.friendid, position, "", txt_add_friend, 0)
									.execute();
							// Setting "3" before any reply lets notifyDataSetChanged redraw the
							// row with the button hidden straight away; no shown code resets it if
							// the request fails.
							arrItem.get(position).status="3";
							notifyDataSetChanged();
						} else {
							// An offline tap changes no state and only shows an alert.
							Utils.showAlert(context,
									context.getString(R.string.app_name),
									context.getString(R.string.Check_Internet_connection),
									context
											.getString(R.string.ok));
						}
					}
				}

			});

			// A null image skips loading; the recycled row's pending load is cancelled and its
			// picture cleared.
			if (bean.image != null) {
				WPApplication.imageLoader.displayImage(bean.image, img_new_friend,
						WPApplication.option_round70,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								String message = null;
								switch (failReason.getType()) {
								case IO_ERROR:
									message = "Image not available";
									break;
								case DECODING_ERROR:
									message = "Image can't be decoded";
									break;
								case NETWORK_DENIED:
									message = "Downloads are denied";
									break;
								case OUT_OF_MEMORY:
									message = "Out Of Memory error";
									break;
								case UNKNOWN:
									message = "Unknown error";
									break;
								}

								Log.error(getClass().getSimpleName(), message);

								spinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {

								spinner.setVisibility(View.GONE);
							}
						});
			} else {
				WPApplication.imageLoader.cancelDisplayTask(img_new_friend);
				img_new_friend.setImageDrawable(null);
				spinner.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), e.toString());
		}
		return convertView;

	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter, which must be the UI thread for the view changes and toasts below.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:

				if (msg.arg1 == 1) {
					// msg.obj is cast to a TextView, and its parent is searched for
					// txt_add_friend, whose button is then hidden.
					TextView txt_add_friend1 = (TextView) msg.obj;
					if (txt_add_friend1 != null) {
						try {
							TextView txt = (TextView) ((ViewGroup) txt_add_friend1
									.getParent()).findViewById(R.id.txt_add_friend);
							txt.setVisibility(View.GONE);

							notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							Log.error(getClass().getSimpleName(), e);
							Log.debug(getClass().getSimpleName(), e.toString());
						}

					}
					// The success toast appears even when msg.obj is null or hiding the button
					// threw.
					Toast.makeText(
							context,
							context.getString(R.string.request_sent_successfully),
							Toast.LENGTH_SHORT).show();

				} else if (msg.arg1 == 2) {
					// arg1 2 only shows a toast; other arg1 values and other message codes are
					// ignored.
					Toast.makeText(context, context.getString(R.string.added_already),
							Toast.LENGTH_LONG).show();
				}
				break;

			}

		}
	};

}
