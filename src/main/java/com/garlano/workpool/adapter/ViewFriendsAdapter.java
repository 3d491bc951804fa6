/*
 * Binds friend beans to rows in one of two layouts, chosen by the global Const.Friend_Mode each
 * time a row is bound. In mode 1 the image is hidden and the row shows only a day count. In any
 * other mode it shows the username, "(first last)" in brackets, and a rounded avatar loaded in the
 * background through the shared image loader, with a spinner. Any exception thrown while binding
 * is caught and logged, and the view assigned so far is returned.
 */
package com.garlano.workpool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.garlano.workpool.R;
import com.garlano.workpool.WPApplication;
import com.garlano.workpool.bean.FriendBean;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;

import java.util.ArrayList;

public class ViewFriendsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<FriendBean> friendItem;
	private LayoutInflater inflater = null;
	/**
	 * Overwritten on every getView call, so it only describes the row currently being bound.
	 */
	private FriendBean bean;

	public ViewFriendsAdapter(Context c, ArrayList<FriendBean> friendItem) {
		context = c;
		this.friendItem = friendItem;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return friendItem != null ? friendItem.size() : 0;
	}

	@Override
	public String getItem(int index) {
		// Returns the username string, not the bean; getView uses it for the name text.
		return friendItem != null ? friendItem.get(index).username : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void onItemSelected(int position) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = null;
		try {

			if (convertView == null) {
				vi = inflater.inflate(R.layout.friend_list_row, null);
			} else
				vi = convertView;

			final ImageView image = (ImageView) vi.findViewById(R.id.img_friend);
			
			final ProgressBar spinner = (ProgressBar) vi.findViewById(R.id.loading);
			TextView txtFriendName = (TextView) vi.findViewById(R.id.txt_friend_uname);
			TextView txt_friend = (TextView) vi
					.findViewById(R.id.txt_friend_full_name);

			// Const.Friend_Mode is static and read on every bind, so rows bound after a mode
			// change follow the new mode.
			bean = friendItem.get(position);
			
			if(Const.Friend_Mode == 1) {
				image.setVisibility(View.GONE);
				if (bean.days != null) {
					if (!bean.days.equals("null")) {
						// A days value of "5" shows "5 Day" in a larger text size.
						txtFriendName.setText("" + bean.days + " Day");
						txtFriendName.setTextSize(20);
					}
					else
						txtFriendName.setText("");
				} else txtFriendName.setText("");
			}
			else {
				if (bean.username != null) {
					if (!bean.username.equals("null"))
						txtFriendName.setText(getItem(position));
					else
						txtFriendName.setText("");
				} else txtFriendName.setText("");
				if (bean.first_name != null) {
					if (!bean.first_name.equals("null"))
						txt_friend.setText("(" + bean.first_name + " "
								+ bean.last_name + ")");
					else
						txt_friend.setText("");
				} else txt_friend.setText("");
	
				if (bean.image != null) {
					// A non-null URL starts a rounded avatar load; the spinner shows during the
					// load and hides on failure or completion.
					WPApplication.imageLoader.displayImage(bean.image,
							image, WPApplication.option_round70, new SimpleImageLoadingListener(){
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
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
							Log.error("" + this.getClass().getSimpleName(), message);
							spinner.setVisibility(View.GONE);
						}
						
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
				} else {
					// Cancelling stops a recycled row's earlier avatar request from drawing over
					// the cleared image; the spinner is hidden because no load is running.
					WPApplication.imageLoader.cancelDisplayTask(image);
					image.setImageDrawable(null);
					spinner.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			// Errors are printed and logged twice, at error level and at debug level, and the row
			// is still returned instead of failing the whole list.
			e.printStackTrace();
			Log.error(this.getClass().getSimpleName(), e);
			Log.debug(this.getClass().getSimpleName(), e.toString());
		}
		return vi;
	}
}
