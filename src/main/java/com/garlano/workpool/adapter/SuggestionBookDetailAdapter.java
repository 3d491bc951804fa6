/*
 * Binds chapter beans to rows that hold a title, a read link, and write and cancel buttons. The
 * completion flag picks which controls show: "0" shows write and cancel, "1" shows only read. Each
 * row stores its chapter id in the controls' tags, and every click listener reads the id from the
 * clicked view. Cancel checks that the device is online, then starts an ApiDelete request, removes
 * the row from the list at once and refreshes the list. Read splits an "id#title" tag and opens
 * ReadBook. Write opens WriteBook in mode 1 with this row's title. The context must be an Activity
 * for the font casts and must be able to start activities.
 */
package com.garlano.workpool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlano.workpool.R;
import com.garlano.workpool.api.ApiDelete;
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.ui.ReadBook;
import com.garlano.workpool.ui.WriteBook;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;

public class SuggestionBookDetailAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ChapterBean> arrItem = null;
	private LayoutInflater inflater = null;
	private ChapterBean bean;
	/**
	 * Handed unchanged to every ApiDelete request started from a cancel click.
	 */
	private Handler handler;
	/**
	 * Shared by all rows' listeners; each click sets it from its own tag before using it.
	 */
	private String chapter_id;

	public SuggestionBookDetailAdapter(Context c, ArrayList<ChapterBean> arr,
			Handler handler) {
		context = c;
		arrItem = arr;
		this.handler = handler;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return arrItem != null ? arrItem.size() : 0;
	}

	public Object getItem(int position) {
		return arrItem.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.suggest_book_detail_list_row, null);
		}
		TextView txt_suggest_book_detail_title = (TextView) vi

		.findViewById(R.id.txt_suggest_book_detail_title);

		TextView txt_read = (TextView) vi.findViewById(R.id.txt_read);

		Button btn_write = (Button) vi.findViewById(R.id.btn_write);

		Button btn_write_cancel = (Button) vi
				.findViewById(R.id.btn_write_cancel);

		Utils.fontAssets((Activity) context, txt_suggest_book_detail_title, Typeface.ITALIC);

		Utils.fontAssets((Activity) context, txt_read, Typeface.BOLD);
		Utils.fontAssets((Activity) context, btn_write, Typeface.NORMAL);
		Utils.fontAssets((Activity) context, btn_write_cancel, Typeface.NORMAL);

		bean = arrItem.get(position);
		// Title of this row's chapter, kept for the write button's click
		final String rowChapterTitle = bean.chapter_title;
		
		// The id goes in the tags so a click reads the clicked row's own id rather than the shared
		// bean field, which later binds overwrite.
		btn_write.setTag(bean.chapterid);
		btn_write_cancel.setTag(bean.chapterid);
		// The read tag joins id and title with '#', for example chapter 12 titled Intro gives
		// "12#Intro".
		txt_read.setTag(bean.chapterid + "#" + bean.chapter_title);

		// Only "0" and "1" change the controls' visibility; INVISIBLE keeps the buttons' space in
		// the row layout, while GONE removes the read text's space.
		if (bean.complition != null) {
			if (bean.complition.equals("0")) {
				btn_write.setVisibility(View.VISIBLE);
				btn_write_cancel.setVisibility(View.VISIBLE);
				txt_read.setVisibility(View.GONE);
			} else if (bean.complition.equals("1")) {
				btn_write.setVisibility(View.INVISIBLE);
				btn_write_cancel.setVisibility(View.INVISIBLE);
				txt_read.setVisibility(View.VISIBLE);
			}
		}

		if (bean.chapter_title != null) {
			// The literal text "null" shows as a blank title.
			if (!bean.chapter_title.equals("null"))
				txt_suggest_book_detail_title.setText(bean.chapter_title);
			else
				txt_suggest_book_detail_title.setText("");
		}
		// Listeners are rebuilt on every bind so each one captures this bind's position and title.
		btn_write_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(WebInterface.isOnline(context)) {
					// The success toast appears as soon as the request starts, before its result
					// is known.
					Toast.makeText(context, context.getString(R.string.delete_success),Toast.LENGTH_LONG).show();
					chapter_id = (String) v.getTag();
					new ApiDelete(context,handler,chapter_id,position, 3).execute();
					// The row is removed locally right away, by the position captured at bind
					// time; for example, removing position 2 moves the rows after it up by one.
					arrItem.remove(position);
					SuggestionBookDetailAdapter.this.notifyDataSetChanged();
				} else
					Utils.showAlert(context, context.getString(R.string.app_name), context
						.getString(R.string.Check_Internet_connection), context
						.getString(R.string.ok));
			}
		});
		
		txt_read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String chapter_title = "";
				String strvalue = (String) v.getTag();
				// "12#Intro" splits into ["12", "Intro"]; "12#" gives only ["12"] because split
				// drops trailing empty strings, so the title stays empty; a title containing '#'
				// gives more than two parts and also leaves the title empty.
				String[] str = strvalue.toString().split("#");
				if (str.length > 0) {
					chapter_id = str[0];
					if (str.length == 2 && !str[1].equals(""))
						chapter_title = str[1].toString();
				}
				Intent read = new Intent(context,ReadBook.class);
				// These flags bring an existing ReadBook to the front by clearing the activities
				// above it, instead of stacking a second copy.
				read.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				read.putExtra("COMEFROM", 3);
				read.putExtra("CHAPTER", chapter_id);
				read.putExtra("CHAPTER_TITLE", chapter_title);
				context.startActivity(read);
			}

		});
		btn_write.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent write = new Intent(context,WriteBook.class);
				write.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				write.putExtra("MODE", 1);
				chapter_id = (String) v.getTag();
				write.putExtra("CHAPTER", chapter_id);
				// The title comes from the bind-time capture, not from the tag, which holds only
				// the id.
				write.putExtra("CHAPTER_TITLE", rowChapterTitle);
				context.startActivity(write);
			}

		});
		return vi;
	}

}
