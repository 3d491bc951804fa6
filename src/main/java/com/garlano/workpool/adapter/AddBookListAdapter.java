/*
 * Lists chapters by title and lets each row's edit icon rename its chapter through a dialog. A
 * rename is rejected when the text is empty or matches, ignoring case, another chapter's title.
 * Otherwise the title is changed in the shared list and the list is redrawn. A copy holding the
 * chapter id and new title is then appended to Const.arrChapterOld.
 */
package com.garlano.workpool.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;

import java.util.ArrayList;

public class AddBookListAdapter extends BaseAdapter {

	private ArrayList<ChapterBean> arrItem = null;
	private LayoutInflater inflater = null;
	/**
	 * Every getView call reuses this field, so it holds only the row bound last; the click
	 * handlers read arrItem.get(position) instead.
	 */
	private ChapterBean bean;
	private Context context;
	private InputMethodManager manager;

	public AddBookListAdapter(Context context, ArrayList<ChapterBean> arrItem) {
		this.context = context;
		this.arrItem = arrItem;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public int getCount() {
		return arrItem.size();
	}

	@Override
	public Object getItem(int position) {
		return arrItem.get(position);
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
				view = inflater.inflate(R.layout.add_book_list_row, null);
			} else {
				view = convertView;
			}
			final TextView txt_add_chapter = (TextView) view
					.findViewById(R.id.txt_add_chapter);
			final ImageView img_edit_chap_name = (ImageView) view
					.findViewById(R.id.img_edit_chap_name);
			bean = arrItem.get(position);
			txt_add_chapter.setText(bean.chapter_title);
			img_edit_chap_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(context,
							android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.alert_edit_box);
					TextView txt_btn_done = (TextView) dialog
							.findViewById(R.id.txt_btn_done);
					TextView txt_btn_cancel = (TextView) dialog
							.findViewById(R.id.txt_btn_cancel);
					final EditText et_chap_title = (EditText) dialog
							.findViewById(R.id.et_chap_title);
					// Prefilled from the list at click time, so an earlier rename of this row
					// shows up.
					et_chap_title.setText(arrItem.get(position).chapter_title);

					txt_btn_done.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Hides the keyboard first so it does not stay up once the dialog
							// closes.
							manager.hideSoftInputFromWindow(v.getWindowToken(),
									0);
							int FLAG = 0;

							if (!et_chap_title.getText().toString().equals("")) {
							
								// Stops at the first case-insensitive match, and a match at this
								// row's own position is allowed, so changing only the case of the
								// title saves. Example: with titles Intro and Ending, renaming row
								// 1 to intro matches row 0 and shows the already-exists toast.
								for (int i = 0; i < arrItem.size(); i++) {

									if (arrItem.get(i).chapter_title
											.equalsIgnoreCase(et_chap_title
													.getText().toString())) {
										if (i != position) {
											FLAG = 1;
										}

										break;
									}
								}

								if (FLAG == 1) {
									Toast.makeText(context,
											context.getString(R.string.chapter_name_already_exist),
											Toast.LENGTH_SHORT).show();

								} else {
									Log.print("Book Title "+arrItem.get(position).chapter_title+" Chapter ID "+arrItem.get(position).chapterid);
									arrItem.get(position).chapter_title = et_chap_title
											.getText().toString();
									AddBookListAdapter.this.notifyDataSetChanged();

									// Created on first need. Each successful save appends a new
									// entry, so a chapter renamed twice appears twice, once with
									// each new title.
									if (Const.arrChapterOld == null) {
										Const.arrChapterOld = new ArrayList<ChapterBean>();
									}

									// A separate bean, so the entry keeps this title even if the
									// row is renamed again.
									ChapterBean bean = new ChapterBean();
									bean.chapter_title = et_chap_title.getText()
											.toString();
									bean.chapterid = arrItem.get(position).chapterid;
									Const.arrChapterOld.add(bean);

								}

							} else {
								Toast.makeText(
										context,
										context.getString(R.string.please_enter_chapter_name),
										Toast.LENGTH_SHORT).show();
							}

							// Reached on every Done path, so an empty or duplicate name also
							// closes the dialog and the user must tap the edit icon again.
							dialog.dismiss();

						}
					});

					txt_btn_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), "" + e);
		}
		return view;
	}
}
