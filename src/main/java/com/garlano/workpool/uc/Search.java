package com.garlano.workpool.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlano.workpool.R;

/**
 * Compound view that inflates R.layout.search into itself and exposes its search box and clear
 * button as public fields.
 */
public class Search extends RelativeLayout {

	private Context context;
	public EditText et_search;
	public ImageView img_search_clear;

	public Search(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public Search(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		View view = LayoutInflater.from(this.context).inflate(R.layout.search, this, true);
		et_search = (EditText) view.findViewById(R.id.et_search);
		img_search_clear = (ImageView) view.findViewById(R.id.img_search_clear);
	}
}
