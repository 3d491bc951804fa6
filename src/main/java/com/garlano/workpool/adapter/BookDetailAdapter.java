/*
 * Lists chapters read-only, one row per ChapterBean, with a numbered label and the chapter's
 * title. A null list counts as empty.
 */
package com.garlano.workpool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.ChapterBean;

import java.util.ArrayList;

public class BookDetailAdapter extends BaseAdapter {

	private ArrayList<ChapterBean> arrItem = null;
	private LayoutInflater inflater = null;
	private Context context;

	public BookDetailAdapter(Context context, ArrayList<ChapterBean> arrItem) {
		this.context = context;
		this.arrItem = arrItem;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrItem != null ? arrItem.size() : 0;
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

		if (convertView == null) {
			view = inflater.inflate(R.layout.book_detail_list_row, null);
		} else {
			view = convertView;
		}
		TextView txt_chap_no = (TextView) view.findViewById(R.id.txt_chap_no);
		TextView txt_chap_name = (TextView) view.findViewById(R.id.txt_chap_name);

		ChapterBean bean = new ChapterBean();
		bean = arrItem.get(position);
		// The label comes from the position, not the bean: position 0 shows Chapter 1 and position
		// 4 shows Chapter 5. It goes into txt_chap_name, while the title goes into txt_chap_no.
		txt_chap_name.setText("Chapter "+(position+1));
		// Concatenating with an empty string turns a null title into the text null instead of
		// failing.
		txt_chap_no.setText(bean.chapter_title+"");

		return view;
	}
}
