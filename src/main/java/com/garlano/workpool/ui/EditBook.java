/*
 * Lets the user edit an existing book. It fills a form from the launching intent's extras, lets
 * the user replace the cover from the camera or gallery, pick a category from a server list and
 * append new chapter titles, then sends everything through ApiAddBook. Network tasks report back
 * through one Handler whose arg1 picks the outcome: 1 update done, 2 title exists, 3 category list
 * arrived, 4 no data. The cover bitmap is shared through the static Const.bmpAddBook, which the
 * image loader, onActivityResult, onResume and submit all read or write. Going back, or a
 * successful update, clears these statics.
 */
package com.garlano.workpool.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.garlano.workpool.R;
import com.garlano.workpool.WPApplication;
import com.garlano.workpool.adapter.AddBookListAdapter;
import com.garlano.workpool.adapter.CategoryListAdapter;
import com.garlano.workpool.api.ApiAddBook;
import com.garlano.workpool.api.ApiBookCategory;
import com.garlano.workpool.bean.BookDetailBean;
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.bean.RunningBookBean;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.uc.ListviewHelper;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.ImageFactory;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The activity is itself the click listener for the cover image, the add-chapter button and the
 * submit button. The category row has its own listener class because its work ends in a network
 * call.
 */
public class EditBook extends Activity implements OnClickListener {

    /**
     * Holds the same object as this, so anonymous listeners and API tasks can use it as their
     * Context.
     */
    private Activity activity;
    private EditText et_edit_book_title, et_edit_book_desc, et_edit_add_chap;
    private Header header;
    private ImageView img_editBook;
    private Button btn_edit_chapter, btn_submit_edit_book;
    /**
     * Every click handler uses it to close the soft keyboard before acting.
     */
    private InputMethodManager manager;
    private ListView lv_edited_chapter;
    /**
     * Stays null until the list has its first chapter. It is created in onCreate or on the first
     * add, and is notified after every later add.
     */
    private AddBookListAdapter adapter;
    private ProgressBar spinner;
    /**
     * Chapters typed on this screen that are not yet on the server. It is created lazily on the
     * first add, sent as title-only JSON on submit, and set back to null after a successful
     * update.
     */
    ArrayList<ChapterBean> arrEdit = null;
    /**
     * Holds the category list from the last ApiBookCategory reply and feeds the category dialog.
     */
    private ArrayList<BookDetailBean> arrayList;
    private RelativeLayout rl_category;
    private TextView txt_select_category;
    /**
     * This is the id sent as the book's category. It starts from the CAT_ID extra and is replaced
     * when a category is picked. Submit validates the visible label, not this id.
     */
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Keeps the keyboard closed when the screen opens, even though the form starts with
            // editable fields.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            activity = EditBook.this;
            setContentView(R.layout.edit_book);
            // Passing zero for both resources turns off the enter animation.
            overridePendingTransition(0, 0);
            header = (Header) findViewById(R.id.header_edit_book);
            setHeader();

            img_editBook = (ImageView) findViewById(R.id.img_editBook);
            spinner = (ProgressBar) findViewById(R.id.loading);
            et_edit_book_title = (EditText) findViewById(R.id.et_edit_book_title);
            et_edit_book_desc = (EditText) findViewById(R.id.et_edit_book_desc);
            et_edit_add_chap = (EditText) findViewById(R.id.et_edit_add_chap);
            rl_category = (RelativeLayout) findViewById(R.id.rl_category);
            txt_select_category = (TextView) findViewById(R.id.txt_select_category);
            btn_edit_chapter = (Button) findViewById(R.id.btn_edit_chapter);
            btn_submit_edit_book = (Button) findViewById(R.id.btn_submit_edit_book);
            lv_edited_chapter = (ListView) findViewById(R.id.lv_edited_chapter);

            Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);
            Utils.fontAssets(activity, et_edit_book_desc, Typeface.NORMAL);
            Utils.fontAssets(activity, btn_submit_edit_book, Typeface.BOLD);
            Utils.fontAssets(activity, (TextView) findViewById(R.id.txt_desc_lbl), Typeface.NORMAL);

            img_editBook.setOnClickListener(this);
            btn_edit_chapter.setOnClickListener(this);
            btn_submit_edit_book.setOnClickListener(this);
            rl_category.setOnClickListener(new CategoryClickListener());

            // Extras from the launching screen prefill the form. A missing extra gives null, which
            // setText shows as an empty field.
            et_edit_book_title.setText(getIntent().getStringExtra("TITLE"));
            txt_select_category.setText(getIntent().getStringExtra("Category"));
            et_edit_book_desc.setText(getIntent().getStringExtra("DESC"));
            ListviewHelper.getListViewSize(lv_edited_chapter);
            categoryId = getIntent().getStringExtra("CAT_ID");

            // Starts an asynchronous load of the current cover URL. See imageLoaderClass for how
            // the spinner and Const.bmpAddBook follow it.
            imageLoaderClass(getIntent().getStringExtra("IMAGE"), img_editBook);
            // The chapter list arrives as a Serializable extra, so the cast is unchecked. The
            // add-chapter branch reads the same key again.
            ArrayList<ChapterBean> arrChap = (ArrayList<ChapterBean>) getIntent().getSerializableExtra("ARRAYLIST");
            // The adapter is only created here when the extra holds at least one chapter. Otherwise
            // the first chapter added creates it.
            if (arrChap != null && arrChap.size() > 0) {
                adapter = new AddBookListAdapter(activity, arrChap);
                lv_edited_chapter.setAdapter(adapter);
            }

            // Once a touch starts on the list, the parent is asked not to intercept it, so drags
            // scroll the list rather than its container. Returning false leaves normal list
            // handling in place.
            lv_edited_chapter.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            // The multi-line description gets the same treatment. On ACTION_UP the parent may
            // intercept again, so outer scrolling works on the next gesture.
            et_edit_book_desc.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.getId() == R.id.et_edit_book_desc) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        // Masking removes the pointer index bits, so the action compares correctly
                        // during multi-touch.
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            // A setup failure is logged and swallowed. The screen stays open even if it is only
            // partly wired.
            e.printStackTrace();
            Log.error(getClass().getSimpleName(), e);
            Log.debug(getClass().getSimpleName(), "" + e);
        }
    }

    /**
     * The handler is built while the activity is constructed on the main thread, so its messages
     * run there and may touch views. Only what == 0 is handled, and an arg1 other than 1 to 4 is
     * ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.arg1 == 1) {// Response check for successfully add Book
                    // Cover and chapter state is cleared before moving on, so the next form does
                    // not start with this book's picture or pending chapters.
                    Const.bmpAddBook = null;
                    Const.IMAGE_NAME = null;
                    arrayList = null;
                    arrEdit = null;
                    Toast.makeText(activity, getString(R.string.book_updated_successfully), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(activity, RunningBook.class);
                    startActivity(intent);
                } else if (msg.arg1 == 2) {
                    Toast.makeText(activity, getString(R.string.book_already_exists), Toast.LENGTH_LONG).show();
                } else if (msg.arg1 == 3) { // Category list
                    // msg.obj must be an ArrayList of BookDetailBean. A null or empty list opens
                    // no dialog.
                    arrayList = (ArrayList<BookDetailBean>) msg.obj;
                    if (arrayList != null && arrayList.size() > 0) {
                        categoryList(arrayList);
                    }
                } else if (msg.arg1 == 4) {
                    Toast.makeText(activity, getString(R.string.no_data_available), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * The back arrow finishes the screen and clears the cover name, the cover bitmap and the
     * old-chapter list. onBackPressed does the same, so both ways out leave no stale state for the
     * next screen that reads these statics.
     */
    private void setHeader() {
        header.txtTitle.setText(R.string.title_activity_edit_book);
        header.btnBack.setVisibility(View.VISIBLE);
        header.btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Const.bmpAddBook = null;
                Const.IMAGE_NAME = null;
                Const.arrChapterOld = null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Clears the same three statics as the header back arrow.
        Const.bmpAddBook = null;
        Const.IMAGE_NAME = null;
        Const.arrChapterOld = null;
        Log.print(getClass().getSimpleName() + ":: onBackPressed");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.print(getClass().getSimpleName() + ":: onResume");
            // onResume runs after onActivityResult when returning from the camera or gallery, so a
            // picture stored in Const.bmpAddBook is shown here. With nothing stored, the
            // placeholder drawable is shown instead. FIT_XY stretches the picture to fill the
            // view.
            if (Const.bmpAddBook != null) {
                Log.print(getClass().getSimpleName() + ":: onResume  ifff");
                img_editBook.setScaleType(ScaleType.FIT_XY);
                img_editBook.setImageBitmap(Const.bmpAddBook);
            } else {
                Log.print(getClass().getSimpleName() + ":: onResume  elseee");
                img_editBook.setImageResource(R.drawable.bg_add_book);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.error(getClass().getSimpleName(), e);
            Log.debug(getClass().getSimpleName(), "" + e);
        }
    }

    private void alertPhoto() {
        // Choices are matched by their label text, so each branch depends on these strings staying
        // distinct. Both picking branches set IMAGE_NAME to the current time in milliseconds plus
        // .jpg.
        final CharSequence[] items = {
                getString(R.string.capture_image), getString(R.string.choose_from_library),
                getString(R.string.btn_cancel)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.select_photo));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.capture_image))) {
                    Const.IMAGE_NAME = System.currentTimeMillis() + ".jpg";
                    Log.print("Camera Image name :" + Const.IMAGE_NAME);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Request code 1000 is how onActivityResult recognizes a camera result. With
                    // no output Uri given, the camera returns only a small bitmap in the data
                    // extra.
                    startActivityForResult(cameraIntent, 1000);
                } else if (items[item].equals(getString(R.string.choose_from_library))) {
                    Const.IMAGE_NAME = System.currentTimeMillis() + ".jpg";
                    Log.print("Gallery Image name :" + Const.IMAGE_NAME);
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 1100 marks a gallery result. The chooser offers every app that
                    // can serve image content.
                    startActivityForResult(Intent.createChooser(intent,
                            getString(R.string.select_photo)), 1100);
                } else if (items[item].equals(getString(R.string.btn_cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Categories are fetched only when the device is online. The reply arrives in handler with
     * arg1 3 (a list) or 4 (nothing), and the dialog is opened from there, not here.
     */
    private class CategoryClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (WebInterface.isOnline(activity)) {
                    new ApiBookCategory(activity, handler).execute();
                } else {
                    Utils.showAlert(activity, getString(R.string.app_name),
                            getString(R.string.Check_Internet_connection), getString(R.string.ok));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.error(getClass().getSimpleName(), e);
                Log.debug(getClass().getSimpleName(), "" + e);
            }
        }
    }

    /**
     * Shows the categories in a list inside a dialog. Tapping a row closes the dialog, copies that
     * row's category name into the label and copies its category_id into categoryId, which submit
     * then sends. The parameter shadows the field of the same name.
     */
    private void categoryList(ArrayList<BookDetailBean> arrayList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.select_category));
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = layoutInflaterAndroid.inflate(R.layout.category_list, null);
        ListView listView = (ListView) view1.findViewById(R.id.listView);
        CategoryListAdapter adapter = new CategoryListAdapter(activity, arrayList);
        listView.setAdapter(adapter);
        builder.setView(view1);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                try {
                    alertDialog.dismiss();
                    // The position indexes the same list the adapter was built from, so the tapped
                    // row and the bean match.
                    BookDetailBean bean = arrayList.get(position);
                    String categorName = bean.category;
                    categoryId = bean.category_id;
                    txt_select_category.setText(categorName);
                    Log.print("Category name :" + categorName + ": id :" + categoryId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.error(getClass().getSimpleName(), e);
                    Log.debug(getClass().getSimpleName(), "" + e);
                }
            }
        });
    }

    // Escapes backslashes and quotes so the value can be placed inside a JSON string literal
    private static String jsonEscape(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of
        // each quote is not doubled again. For example, a"b\c becomes a\"b\\c. Null is returned
        // unchanged, and the string concatenation at the caller then writes the text null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * The keyboard is hidden first for every button. The add-chapter branch rejects an empty name,
     * and any name that matches a title already in the intent's list or in arrEdit, ignoring case.
     * The input field is cleared whatever the outcome.
     */
    @Override
    public void onClick(View v) {
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.img_editBook:
                alertPhoto();
                break;
            case R.id.btn_edit_chapter:
                // Any match sets this to 1, and the chapter is added only while it stays 0.
                int FLAG = 0;
                if (et_edit_add_chap.getText().toString().trim().equals("")) {
                    Toast.makeText(activity, getString(R.string.please_enter_chapter_name), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    int i;
                    ArrayList<ChapterBean> arrChap = (ArrayList<ChapterBean>) getIntent().getSerializableExtra(
                            "ARRAYLIST");
                    // When there is no chapter extra, an empty list is created and put back into
                    // the intent, so later clicks find it under the same key.
                    if (arrChap == null) {
                        arrChap = new ArrayList<ChapterBean>();
                        getIntent().putExtra("ARRAYLIST", arrChap);
                    }
                    if (arrChap != null && arrChap.size() > 0) {
                        for (i = 0; i < arrChap.size(); i++) {
                            // The stored title is compared with the trimmed input, ignoring case,
                            // so Intro and intro clash. A match in both lists shows the toast once
                            // for each list.
                            if (arrChap.get(i).chapter_title.equalsIgnoreCase(et_edit_add_chap.getText().toString()
                                    .trim())) {
                                FLAG = 1;
                                Toast.makeText(activity,
                                        getString(R.string.chapter_name_already_exist),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    if (arrEdit == null) {
                        arrEdit = new ArrayList<ChapterBean>();
                    }
                    if (arrEdit != null && arrEdit.size() > 0) {
                        for (i = 0; i < arrEdit.size(); i++) {
                            if (arrEdit.get(i).chapter_title.equalsIgnoreCase(et_edit_add_chap.getText().toString()
                                    .trim())) {
                                FLAG = 1;
                                Toast.makeText(activity,
                                        getString(R.string.chapter_name_already_exist),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    if (FLAG == 0) {
                        ChapterBean chapBean = new ChapterBean();
                        // The title is stored trimmed, as the duplicate check compared it.
                        chapBean.chapter_title = et_edit_add_chap.getText().toString().trim();
                        // The chapter is added to both lists. arrChap feeds the visible list, and
                        // arrEdit holds what submit sends as new chapters.
                        arrChap.add(chapBean);
                        arrEdit.add(chapBean);
                        Log.print(chapBean.chapter_title);
                        // This handles the first chapter on a book that had none: the adapter is
                        // built over arrChap now.
                        if (adapter == null) {
                            adapter = new AddBookListAdapter(activity, arrChap);
                            lv_edited_chapter.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // The field is emptied after every attempt, including rejected ones.
                et_edit_add_chap.setText("");
                break;
            case R.id.btn_submit_edit_book:
                try {
                    // Only the title and the category label are required; the description may be
                    // empty.
                    if (et_edit_book_title.getText().toString().trim().equals("")) {
                        Toast.makeText(activity, getString(R.string.please_enter_book_title), Toast.LENGTH_SHORT)
                                .show();
                    } else if (txt_select_category.getText().toString().trim().equals("")) {
                        Toast.makeText(activity, getString(R.string.please_select_category), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (WebInterface.isOnline(activity)) {
                            // A fresh name is made at submit time, replacing the one set when a
                            // photo was picked.
                            Const.IMAGE_NAME = System.currentTimeMillis() + ".jpg";
                            // The cover is read back from the view, so whatever bitmap the view
                            // shows at submit becomes Const.bmpAddBook and is what getImageString
                            // encodes.
                            BitmapDrawable drawable = (BitmapDrawable) img_editBook.getDrawable();
                            Const.bmpAddBook = drawable.getBitmap();

                            RunningBookBean bookBean = new RunningBookBean();

                            bookBean.bookid = getIntent().getStringExtra("BOOK_ID");
                            // Falls back to "0" when no user id is saved.
                            bookBean.userid = Pref.getValue(activity, Const.USER_ID, "0");
                            bookBean.booktitle = et_edit_book_title.getText().toString();
                            bookBean.category = categoryId;
                            bookBean.description = et_edit_book_desc.getText().toString();
                            // The add-chapter field is emptied after each add, so this carries
                            // only text typed but not yet added.
                            bookBean.chapter = et_edit_add_chap.getText().toString();
                            bookBean.imagename = Const.IMAGE_NAME;
                            // Holds the cover as Base64 JPEG, or an empty string if encoding
                            // failed.
                            bookBean.imagecontent = getImageString();

                            //Old Chapter's List
                            String chapterJSON = "", editChapterJSON = "";
                            int i;
                            // Old chapters are sent with both id and title. The array is built by
                            // hand: the first element opens with [, later ones start with a comma,
                            // and the last one adds ]. Two chapters give [{"chp_id":"A",
                            // "chp_title":"x"},{"chp_id":"B", "chp_title":"y"}]. A single chapter
                            // takes the i == 0 last-element branch and gives [{...}]. A null or
                            // empty list leaves an empty string, not [].
                            if (Const.arrChapterOld != null && Const.arrChapterOld.size() > 0) {
                                for (i = 0; i < Const.arrChapterOld.size(); i++) {
                                    if (i == (Const.arrChapterOld.size() - 1)) { // For last Chapter of array
                                        if (i == 0) { // For only one Chapter of array
                                            editChapterJSON = editChapterJSON +
                                                    "[{" +
                                                    "\"chp_id\":\"" + Const.arrChapterOld.get(i).chapterid + "\", " +
                                                    "\"chp_title\":\"" + jsonEscape(Const.arrChapterOld.get(i).chapter_title) + "\"}]";
                                        } else { // More than one Chapter of array
                                            editChapterJSON = editChapterJSON +
                                                    ",{" +
                                                    "\"chp_id\":\"" + Const.arrChapterOld.get(i).chapterid + "\", " +
                                                    "\"chp_title\":\"" + jsonEscape(Const.arrChapterOld.get(i).chapter_title) + "\"}]";
                                        }
                                    } else { // For other than last Chapter of array
                                        if (i == 0) {
                                            // When i == 0 and more chapters follow, the string is
                                            // started fresh. The branches for i > 0 append to it.
                                            editChapterJSON = "[{" +
                                                    "\"chp_id\":\"" + Const.arrChapterOld.get(i).chapterid + "\", " +
                                                    "\"chp_title\":\"" + jsonEscape(Const.arrChapterOld.get(i).chapter_title) + "\"}";
                                        } else { // From 1 to 2 Or 3 To 4 .... of array
                                            editChapterJSON = editChapterJSON +
                                                    ",{" +
                                                    "\"chp_id\":\"" + Const.arrChapterOld.get(i).chapterid + "\", " +
                                                    "\"chp_title\":\"" + jsonEscape(Const.arrChapterOld.get(i).chapter_title) + "\"}";
                                        }
                                    }
                                }
                            }

                            // New chapters use the same bracket scheme but carry only chp_title.
                            // Beans made by the add button never get a chapterid.
                            if (arrEdit != null && arrEdit.size() > 0) {
                                Log.print("Submit arrEdit ====> " + arrEdit.size());
                                for (i = 0; i < arrEdit.size(); i++) {
                                    if (i == (arrEdit.size() - 1)) { // For last Chapter of array
                                        if (i == 0) { // For only one Chapter  of array
                                            chapterJSON = chapterJSON +
                                                    "[{" +
                                                    "\"chp_title\":\"" + jsonEscape(arrEdit.get(i).chapter_title) + "\"}]";
                                        } else { // More than one Chapter of array
                                            chapterJSON = chapterJSON +
                                                    ",{" +
                                                    "\"chp_title\":\"" + jsonEscape(arrEdit.get(i).chapter_title) + "\"}]";
                                        }
                                        Log.print("Submit arrEdit 1====> " + i + "::" + chapterJSON);
                                    } else {
                                        if (i == 0) {
                                            chapterJSON = "[{" +
                                                    "\"chp_title\":\"" + jsonEscape(arrEdit.get(i).chapter_title) + "\"}";
                                            Log.print("Submit arrEdit 2====> " + i + "::" + chapterJSON);
                                        } else { // From 1 to 2 Or 3 To 4 .... of array
                                            chapterJSON = chapterJSON +
                                                    ",{" +
                                                    "\"chp_title\":\"" + jsonEscape(arrEdit.get(i).chapter_title) + "\"}";
                                            Log.print("Submit arrEdit 3====> " + i + "::" + chapterJSON);
                                        }
                                    }
                                }
                            } else {
                                bookBean.chapterjson = "";
                            }
                            Log.print("New Chapter JSON", chapterJSON);
                            // Old chapters are cleared once copied into the JSON, so a second
                            // submit from this screen sends an empty editchapterjson.
                            Const.arrChapterOld = null;
                            bookBean.chapterjson = chapterJSON;
                            bookBean.editchapterjson = editChapterJSON;
                            // The reply is handled in handler, where arg1 1 means updated and 2
                            // means the title already exists.
                            new ApiAddBook(activity, handler, bookBean, 1).execute();
                        } else {
                            Utils.showAlert(activity, getString(R.string.app_name),
                                    getString(R.string.Check_Internet_connection), getString(R.string.ok));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.error(getClass().getSimpleName(), e);
                    Log.debug(getClass().getSimpleName(), "" + e);
                }
                break;
        }
    }

    /**
     * Only RESULT_OK with code 1000 or 1100 changes the cover. RESULT_OK with any other code shows
     * the not-taken toast, RESULT_CANCELED shows it too, and any other result code does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                try {
                    // Is_Capture is set before the bitmap is read and reset to false if reading
                    // throws. This branch stores the bitmap but does not touch the view; onResume,
                    // which runs next, displays it.
                    Const.Is_Capture = true;
                    // A missing data Intent or a missing extra throws here and lands in the outer
                    // catch.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    Const.bmpAddBook = null;
                    try {
                        Const.bmpAddBook = photo;
                    } catch (OutOfMemoryError ex) {
                        Const.bmpAddBook = photo;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.error(getClass().getSimpleName() + ":: CAMERA_REQUEST=======>", ex);
                    }
                    Log.print("::::: Camera picture  ::::" + data.getExtras().get("data").toString());
                } catch (Exception ex) {
                    Const.Is_Capture = false;
                    ex.printStackTrace();
                    Log.error(this.getClass() + "::: onResultActivity", ex);
                }
            } else if (requestCode == 1100) {
                try {
                    Uri selectedImageUri = data.getData();
                    // getPath can return null or throw. A null path skips decoding and leaves
                    // Const.bmpAddBook as it was, but the view is still set from it below.
                    String selectedImagePath = getPath(selectedImageUri);
                    Log.print("::::: Gallery picture  path ::::" + selectedImagePath);
                    if (selectedImagePath != null) {
                        // The EXIF orientation of the file decides the rotation. A file without
                        // the tag reads as ORIENTATION_NORMAL.
                        ExifInterface ei = new ExifInterface(selectedImagePath);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        Log.print("::::: Gallery picture  orientation ::::" + orientation);
                        Log.print("::::: Gallery picture  orientation 90 ::::" + ExifInterface.ORIENTATION_ROTATE_90);
                        Log.print("::::: Gallery picture  orientation 180 ::::" + ExifInterface.ORIENTATION_ROTATE_180);
                        Log.print("::::: Gallery picture  orientation 270 ::::" + ExifInterface.ORIENTATION_ROTATE_270);

                        InputStream is = null;
                        boolean flag = false;
                        Bitmap bitmap = null;
                        try {
                            bitmap = ImageFactory.decodeBitmapSmall(selectedImagePath);
                            if (bitmap != null) {
                                try {
                                    // Only the three rotation tags are handled: 180, 90 and 270
                                    // degrees. Any other value, including mirrored ones, keeps the
                                    // bitmap as decoded. If rotating fails, the unrotated bitmap
                                    // is kept.
                                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                        Const.bmpAddBook = ImageFactory.rotateImage(bitmap, 180);
                                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                        Const.bmpAddBook = ImageFactory.rotateImage(bitmap, 90);
                                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                        Const.bmpAddBook = ImageFactory.rotateImage(bitmap, 270);
                                    } else {
                                        Const.bmpAddBook = bitmap;
                                    }
                                } catch (OutOfMemoryError ex) {
                                    Const.bmpAddBook = bitmap;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Const.bmpAddBook = bitmap;
                                }
                            } else {
                                Log.print(this.getClass()
                                        + ":::: Gallery Request - Bitmap not decoded ::::");
                            }
                        } catch (OutOfMemoryError ex) {
                            Const.bmpAddBook = bitmap;
                        } finally {
                            if (flag) {
                                try {
                                    is.close();
                                    if (bitmap != null) {
                                        bitmap = null;
                                    }
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    Log.error(getClass().getSimpleName() + "=======>", ex);
                                }
                            }
                        }
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                    // Unlike the camera branch, this branch updates the view immediately, even
                    // when Const.bmpAddBook is null.
                    img_editBook.setScaleType(ScaleType.FIT_XY);
                    img_editBook.setImageBitmap(Const.bmpAddBook);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.error(getClass().getSimpleName() + ":: GALLARY_REQUEST =======>", e);
                }
            } else {
                try {
                    Const.Is_Capture = false;
                    Toast.makeText(this, getString(R.string.picture_not_taken),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.error(this.getClass() + "::: onResultActivity", ex);
                }
            }
        } else {
            try {
                if (resultCode == RESULT_CANCELED) {
                    Const.Is_Capture = false;
                    Toast.makeText(this, getString(R.string.picture_not_taken),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.error(this.getClass() + "::: onResultActivity", ex);
            }
        }
    }

    /**
     * Compresses Const.bmpAddBook to JPEG at quality 90 and Base64-encodes it; the DEFAULT flag
     * wraps output lines every 76 characters. A null bitmap throws inside the try, so the method
     * returns an empty string instead of failing.
     */
    public String getImageString() {
        String image_str = "";
        try {
            Bitmap bitmapOrg = Const.bmpAddBook;
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 90, bao);
            byte[] ba = bao.toByteArray();
            image_str = Base64.encodeToString(ba, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image_str;
    }

    /**
     * Returns the DATA column of the first row for the Uri. The build details are only logged. A
     * provider without that column makes getColumnIndexOrThrow throw, and an empty cursor makes
     * getString throw. Both reach the caller's catch, the cursor closed. The value itself can be
     * null for providers that store no file path.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String debug = "Debug-infos:";
        debug += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
        debug += "\n OS API Level: " + android.os.Build.VERSION.SDK;
        debug += "\n Device: " + android.os.Build.DEVICE;
        debug += "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";

        Log.print("=====android====" + debug);

        int apiVersrion = android.os.Build.VERSION.SDK_INT;
        Log.print("=====apiVersrion====" + apiVersrion);

        Cursor cursor;
        // From API 11 on, the query goes through the support CursorLoader, with loadInBackground
        // called directly on the current thread. Earlier versions query the ContentResolver. Both
        // read the column the same way.
        if (apiVersrion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            CursorLoader loader = new CursorLoader(activity, uri, projection, null, null, null);
            cursor = loader.loadInBackground();
            if (cursor == null) {
                return null;
            } else {
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    return cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
        } else {
            cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            } else {
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    return cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }

        }
    }

    /**
     * Displays the URL through the shared Universal Image Loader with the application's options.
     * The spinner shows on start and hides on failure or success.
     */
    private void imageLoaderClass(String imageName, ImageView imgView) {
        try {
            WPApplication.imageLoader.displayImage(imageName, imgView,
                    WPApplication.options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            // Failure reasons become log text only; the user sees no message. A
                            // type not listed here leaves the message null.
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
                                default:
                                    break;
                            }
                            Log.error(getClass().getSimpleName() + "", message);
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                            // A loaded cover is kept in Const.bmpAddBook, so onResume shows it
                            // again when the user returns from the photo picker without choosing.
                            Const.bmpAddBook = loadedImage;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Log.error(getClass().getSimpleName() + "", e);
        }
    }

}
