/*
 * Shows friends with user name, full name and round image, and lets a row be deleted by swiping. A
 * right-to-left swipe reveals the delete button and a left-to-right swipe hides it. Tapping the
 * button asks for confirmation, then starts ApiFriendRequestSend with the stored user id, the
 * friend id, the row position and 1. The reply comes to the adapter's handler, which removes the
 * friend from the list the adapter shares with its creator and redraws. The context must be an
 * Activity, since fonts are applied through a cast.
 */
package com.garlano.workpool.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.garlano.workpool.ui.OnFlingGestureListener;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;

public class AddedFriendAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * getView overwrites this field on each call; the delete path reads the friend id from the
	 * button's tag instead.
	 */
	private FriendBean bean;
	private ArrayList<FriendBean> arrFriendList = null;
	private Context context;
	/**
	 * Receives ApiFriendRequestSend results. When what is 0, arg1 1 means the friend named in the
	 * reply's data is removed, and arg1 2 shows a retry toast. Other values are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				if (msg.arg1 == 1) {
					// arg2 carries the row position the request was sent with; it is only logged,
					// since removal goes by id.
					int pos = msg.arg2;
					Log.print("Position", pos + "");
					// Removal is by the friend id that the reply names, so a recycled row or
					// another delete in flight removes no other friend.
					String friendId = msg.getData().getString("Friendid");
					for (FriendBean friend : arrFriendList)
						if (friend.friendid.equals(friendId)) {
							arrFriendList.remove(friend);
							// Leaving the loop right after remove avoids the
							// ConcurrentModificationException that the for-each iterator would
							// throw on its next step.
							break;
						}
					notifyDataSetChanged();
					// This toast shows after every success, even when no friend with that id was
					// found, for example one already removed.
					Toast.makeText(context, "Delete successfully", Toast.LENGTH_SHORT).show();

				} else if (msg.arg1 == 2) {
					Toast.makeText(context,
							context.getString(R.string.please_try_again),
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	};

	public AddedFriendAdapter(Context context,
			ArrayList<FriendBean> arrFriendList) {
		this.context = context;
		this.arrFriendList = arrFriendList;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return arrFriendList != null ? arrFriendList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arrFriendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		try {

			if (convertView == null) {
				view = inflater.inflate(R.layout.friend_list_row, null);
			} else {
				view = convertView;
			}

			ImageView image = (ImageView) view.findViewById(R.id.img_friend);
			
			final ProgressBar spinner = (ProgressBar) view
					.findViewById(R.id.loading);
			TextView txt_friend_uname = (TextView) view
					.findViewById(R.id.txt_friend_uname);
			TextView txt_friend_full_name = (TextView) view
					.findViewById(R.id.txt_friend_full_name);

			final TextView btn_friend_delete = (TextView) view
					.findViewById(R.id.btn_friend_delete);
			// The cast throws when context is not an Activity. The catch below then logs it and
			// returns the row unbound.
			Utils.fontAssets((Activity) context, txt_friend_uname,
					Typeface.BOLD);
			Utils.fontAssets((Activity) context, txt_friend_full_name,
					Typeface.ITALIC);
			bean = arrFriendList.get(position);
			// The tag travels with the button, so the confirm dialog reads the id of the friend
			// this row showed when the button was last bound.
			btn_friend_delete.setTag(bean.friendid);

			// A new listener is set on each bind, so a recycled row's gestures act on its current
			// button.
			view.setOnTouchListener(new OnFlingGestureListener() {

				public void onBottomToTop() {
				}

				public void onLeftToRight() {
					btn_friend_delete.setVisibility(View.GONE);
				}

				public void onRightToLeft() {

					btn_friend_delete.setVisibility(View.VISIBLE);
					// The click listener is attached only on a right-to-left swipe and replaces
					// any earlier one.
					btn_friend_delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {

							AlertDialog.Builder alert = new AlertDialog.Builder(
									context);

							alert.setTitle(context.getString(R.string.app_name));
							alert.setMessage(context.getString(R.string.are_you_sure_delete_this_friend));

							// Only the positive button sends a request; Cancel just closes the
							// dialog and hides the button again.
							alert.setPositiveButton(
									context.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// v is the tapped delete button, so this is the id
											// that getView stored in its tag.
											String friendId = (String) v
													.getTag();

											// Online state is checked at confirm time; when
											// offline, an alert is shown and no request is
											// started.
											if (WebInterface
													.isOnline(context)) {
												new ApiFriendRequestSend(
														context,
														handler,
														Pref.getValue(context,
																Const.USER_ID,
																"0"), friendId,
														position, 1)
														.execute();
											} else {
												Utils.showAlert(
														context,
														context.getString(R.string.title_internet),
														context.getString(R.string.Check_Internet_connection),
														context.getString(R.string.ok));
											}

											// The button hides whether or not a request was sent,
											// including when offline.
											btn_friend_delete
													.setVisibility(View.GONE);
										}
									});
							alert.setNegativeButton(
									context.getString(R.string.btn_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											btn_friend_delete
													.setVisibility(View.GONE);

										}
									});
							alert.show();

						}
					});

				}

				public void onTopToBottom() {
				}
			});

			// The literal text "null" and a Java null are shown as empty, so a recycled view keeps
			// no other friend's text.
			if (bean.username != null) {
				if (!bean.username.equals("null")) {
					txt_friend_uname.setText(bean.username);
				} else {
					txt_friend_uname.setText("");
				}
			} else txt_friend_uname.setText("");

			if (bean.first_name != null) {
				if (!bean.first_name.equals("null")) {
					// Example: first name Ana and last name Ruiz give (Ana Ruiz).
					txt_friend_full_name.setText("("+bean.first_name + " " + bean.last_name+")");
				} else {
					txt_friend_full_name.setText("");
				}
			} else txt_friend_full_name.setText("");

			// With no image URL the loader is not called; the recycled row's pending load is
			// cancelled and its picture and spinner cleared.
			if (bean.image != null) {
				WPApplication.imageLoader.displayImage(bean.image, image,
						WPApplication.option_round70,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								String message = null;
								// Each failure type maps to a log message. The spinner is hidden
								// on failure and on completion, so it shows only while loading.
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
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}
						});

			} else {
				WPApplication.imageLoader.cancelDisplayTask(image);
				image.setImageDrawable(null);
				spinner.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), e.toString());
		}

		return view;
	}

	public void onItemSelected(int position) {

	}


}
