package com.garlano.workpool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlano.workpool.R;
import com.garlano.workpool.bean.BookDetailBean;

import java.util.ArrayList;

/**
 * Rows of the category dialog, one category name each.
 */
public class CategoryListAdapter extends BaseAdapter {

	private ArrayList<BookDetailBean> arrItem = null;
	private LayoutInflater inflater = null;

	public CategoryListAdapter(Context context, ArrayList<BookDetailBean> arrItem) {
		this.arrItem = arrItem;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.category_list_row, null);
		TextView txt_category_name = (TextView) view.findViewById(R.id.txt_category_name);
		txt_category_name.setText(arrItem.get(position).category);
		return view;
	}
}
