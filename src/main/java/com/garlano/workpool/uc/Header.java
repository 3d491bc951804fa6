/*
 * Compound header view that inflates the header layout into itself and exposes its image buttons
 * and title as public fields for the hosting screen to wire up.
 */
package com.garlano.workpool.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlano.workpool.R;

public class Header extends RelativeLayout {

    private Context context;
    public ImageView btnAdd, btnBack, btnSearch, btn_left_menu, btn_complete_chapter, btn_publish_book;
    public TextView txtTitle;

    public Header(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * This constructor is used when Header is declared in an XML layout; both constructors call
     * initView, so the fields are set either way.
     */
    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // Passing true attaches the inflated layout as this view's children, so the lookups below
        // search the header itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.header, this, true);

        btnAdd = (ImageView) view.findViewById(R.id.btnAdd);
        btnBack = (ImageView) view.findViewById(R.id.btnBack);
        btn_left_menu = (ImageView) view.findViewById(R.id.btn_left_menu);
        btn_complete_chapter = (ImageView) view.findViewById(R.id.btn_complete_chapter);
        btnSearch = (ImageView) view.findViewById(R.id.btnSearch);
        btn_publish_book = (ImageView) view.findViewById(R.id.btn_publish_book);

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);

    }

}
