/*
 * Screen where a user edits a chapter's formatted text, saves it and marks it complete, talking to
 * the server through ApiReadChapter and ApiEditCompleteChap. onCreate wires the editor and its
 * style buttons, reads MODE from the launching intent, and loads the chapter's stored content. The
 * submit button saves and the completion dialog completes. Every API reply returns through the
 * shared handler, which branches on the request code in arg2 and the result in arg1. The static
 * activity field is pointed at this screen in onCreate and onResume, so toasts and finish() act on
 * the current instance.
 */
package com.garlano.workpool.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garlano.workpool.R;
import com.garlano.workpool.api.ApiEditCompleteChap;
import com.garlano.workpool.api.ApiReadChapter;
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.uc.WriterEditText;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

public class WriteBook extends BaseActivity {

	private WriterEditText et_write_book;
	private Button btn_write_submit, btn_complete_chap, clearButton;
	private InputMethodManager manager;
	private Header header;

	private int comeFrom;

	private ChapterBean bean;

	private TextView txt_write_book_name;
	private ToggleButton boldToggle;

	private ToggleButton italicsToggle;

	private ToggleButton underlinedToggle;

	// arg2 carries the request code passed to the API call, arg1 its result
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Only messages with what == 0 are handled; any other value is dropped silently.
			if (msg.what == 0) {

				// Code 2 is the completion request sent for MODE 1; on success it opens
				// SuggestBook instead of only closing this screen.
				if (msg.arg2 == 2) {

					if (msg.arg1 == 1) {
						Intent mIntent = new Intent(WriteBook.this, SuggestBook.class);
						// CLEAR_TOP with NEW_TASK brings an existing SuggestBook forward and
						// removes any activities stacked above it, rather than piling up a new
						// copy.
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(mIntent);
						Toast.makeText(WriteBook.activity, getString(R.string.chapter_completed_successfully),
								Toast.LENGTH_SHORT).show();
						WriteBook.activity.finish();
					} else if (msg.arg1 == 2) {
						Toast.makeText(WriteBook.activity, getString(R.string.please_submit_before_completion),
								Toast.LENGTH_SHORT).show();
					} else if (msg.arg1 == 3) {
						Toast.makeText(WriteBook.activity, getString(R.string.chapter_1000_words), Toast.LENGTH_SHORT)
								.show();
					} else if (msg.arg1 == 4) {
						Toast.makeText(WriteBook.activity, getString(R.string.chapter_2500_words), Toast.LENGTH_SHORT)
								.show();
					}
				} else if (msg.arg2 == 0) {
					// Code 0 is the save request from the submit button; on success the screen
					// closes and returns to whatever launched it.
					if (msg.arg1 == 1) {
						Toast.makeText(WriteBook.activity, getString(R.string.chapter_updated_successfully),
								Toast.LENGTH_SHORT).show();
						WriteBook.activity.finish();
					} else if (msg.arg1 == 2) {
						Toast.makeText(WriteBook.activity, getString(R.string.please_submit_before_completion),
								Toast.LENGTH_SHORT).show();
					} else if (msg.arg1 == 3) {
						Toast.makeText(WriteBook.activity, getString(R.string.chapter_1000_words), Toast.LENGTH_SHORT)
								.show();
					} else if (msg.arg1 == 4) {
						Toast.makeText(WriteBook.activity, getString(R.string.chapter_2500_words), Toast.LENGTH_SHORT)
								.show();
					}
				} else if (msg.arg2 == 6 || msg.arg2 == 7) {

					if (msg.arg1 == 3) {
						bean = new ChapterBean();
						bean = (ChapterBean) msg.obj;
						// The chapter is stored as HTML, so it is parsed into styled text before
						// being shown; this lets the style toggles reflect existing formatting.
						et_write_book.setText(Html.fromHtml(bean.content));
					} else if (msg.arg1 == 4) {
						Toast.makeText(WriteBook.activity, getString(R.string.please_try_again), Toast.LENGTH_SHORT)
								.show();
					}
				} else if (msg.arg2 == 1) {

					// Code 1 is the completion request for MODE 2; success only closes this
					// screen, unlike code 2, which also opens SuggestBook.
					if (msg.arg1 == 1) {
						Toast.makeText(WriteBook.activity, getString(R.string.chapter_completed_successfully),
								Toast.LENGTH_SHORT).show();
						WriteBook.activity.finish();
					} else if (msg.arg1 == 2) {
						Toast.makeText(WriteBook.activity, getString(R.string.please_submit_before_completion),
								Toast.LENGTH_SHORT).show();
					} else if (msg.arg1 == 3) {
						Toast.makeText(WriteBook.activity, getString(R.string.chapter_1000_words), Toast.LENGTH_SHORT)
								.show();
					} else if (msg.arg1 == 4) {
						Toast.makeText(WriteBook.activity, getString(R.string.chapter_2500_words), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any setup, because the view helpers, dialogs and API calls below all take
		// activity as their context.
		activity = this;
		// Any exception during setup is logged and swallowed, so the screen can appear with some
		// buttons not wired.
		try {
			manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard stays hidden on entry, so the user sees the chapter before typing.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			setContentView(R.layout.write_book);
			overridePendingTransition(0, 0);
			header = (Header) findViewById(R.id.header_write_book);
			setHeader();
			txt_write_book_name = (TextView) findViewById(R.id.txt_write_book_name);
			et_write_book = (WriterEditText) findViewById(R.id.et_write_book);
			btn_write_submit = (Button) findViewById(R.id.btn_write_submit);
			btn_complete_chap = (Button) findViewById(R.id.btn_complete_chap);
			View coolButton = findViewById(R.id.CoolButton);
			View cryButton = findViewById(R.id.CryButton);
			boldToggle = (ToggleButton) findViewById(R.id.BoldButton);
			italicsToggle = (ToggleButton) findViewById(R.id.ItalicsButton);
			underlinedToggle = (ToggleButton) findViewById(R.id.UnderlineButton);
			clearButton = (Button) findViewById(R.id.ClearButton);

			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);
			Utils.fontAssets(activity, txt_write_book_name, Typeface.ITALIC);
			Utils.fontAssets(activity, (TextView) findViewById(R.id.txt_de), Typeface.NORMAL);
			Utils.fontAssets(activity, btn_write_submit, Typeface.BOLD);
			Utils.fontAssets(activity, btn_complete_chap, Typeface.BOLD);

			et_write_book.setSingleLine(false);
			et_write_book.setMinLines(10);
			// The editor is given the toggle buttons so it can apply bold, italics and underline
			// and keep each toggle's state in step with the text.
			et_write_book.setBoldToggleButton(boldToggle);
			et_write_book.setItalicsToggleButton(italicsToggle);
			et_write_book.setUnderlineToggleButton(underlinedToggle);
			// Each image button inserts the named gif asset into the text at the cursor.
			et_write_book.setImageInsertButton(coolButton, "smiley_cool.gif");
			et_write_book.setImageInsertButton(cryButton, "smiley_cry.gif");
			et_write_book.setClearButton(clearButton);

			// MODE chooses which extras hold the chapter: 1 uses CHAPTER and CHAPTER_TITLE, 2 uses
			// CHAP_ID and CHAP_TITLE. Any other value leaves the title blank and loads nothing.
			comeFrom = getIntent().getExtras().getInt("MODE");
			String title = getIntent().getStringExtra("CHAPTER_TITLE");
			Log.print("Title======", title);
			Log.print("Mode======", "" + comeFrom);
			if (comeFrom == 1) {
				txt_write_book_name.setText(getIntent().getStringExtra("CHAPTER_TITLE"));
			} else if (comeFrom == 2) {
				txt_write_book_name.setText(getIntent().getStringExtra("CHAP_TITLE"));
			}
			// Content is fetched only when online; offline, an alert is shown and the editor stays
			// empty.
			if (WebInterface.isOnline(activity)) {
				if (comeFrom == 1) {
					String chap_id = getIntent().getStringExtra("CHAPTER");
					new ApiReadChapter(activity, handler, 6, 0, chap_id, "").execute();
				} else if (comeFrom == 2) {
					String chapt_id = getIntent().getStringExtra("CHAP_ID");
					new ApiReadChapter(activity, handler, 7, 0, chapt_id, "").execute();
				}
			} else {
				Utils.showAlert(activity, getString(R.string.app_name),
						getString(R.string.Check_Internet_connection), getString(R.string.ok));
			}
			btn_write_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The keyboard is hidden first so the toast and the result are not covered.
					manager.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// The blank check runs on the plain text with whitespace trimmed, but the text
					// sent to the server is the HTML form from getTextHTML.
					if (et_write_book.getText().toString().trim().equals("")) {
						Toast.makeText(WriteBook.activity, getString(R.string.please_write_desc), Toast.LENGTH_SHORT)
								.show();
					} else {

						String content = et_write_book.getTextHTML();
						Log.print(getClass().getSimpleName() + " :: content ===>" + content);
						Log.print(getClass().getSimpleName() + " :: replace content ===>"
								+ content.replace("&nbsp;", " "));
						if (WebInterface.isOnline(activity)) {
							// MODE is read again from the intent, so this request goes out under
							// the same extras keys the load used.
							comeFrom = getIntent().getExtras().getInt("MODE");
							if (comeFrom == 1) {
								String chap_id = getIntent().getStringExtra("CHAPTER");
								String chap_Title = getIntent().getStringExtra("CHAPTER_TITLE");
								// Trailing arguments 0, 0 make this a save, answered in the
								// handler's arg2 == 0 branch.
								new ApiEditCompleteChap(activity, handler, chap_id, chap_Title,
										et_write_book.getTextHTML().toString(), 0, 0).execute();
							} else if (comeFrom == 2) {
								String chapter_id = getIntent().getStringExtra("CHAP_ID");
								String chapter_Title = getIntent().getStringExtra("CHAP_TITLE");
								new ApiEditCompleteChap(activity, handler, chapter_id, chapter_Title,
										et_write_book.getTextHTML().toString(), 0, 0).execute();
							}
						} else {
							Utils.showAlert(activity, getString(R.string.app_name),
									getString(R.string.Check_Internet_connection), getString(R.string.ok));
						}
					}
				}

			});
			// Completion always goes through the confirmation dialog; the header's own completion
			// button uses the same path.
			btn_complete_chap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					confirmCompleteDialog();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), "" + e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		activity = this;
	}

	/**
	 * Wires the shared header: back closes the screen. The header's completion button is hidden
	 * but still given the dialog action, so making it visible is enough to use it.
	 */
	private void setHeader() {
		header.btnBack.setVisibility(View.VISIBLE);
		header.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header.txtTitle.setText(R.string.title_activity_write_book);
		header.btn_complete_chapter.setVisibility(View.INVISIBLE);
		header.btn_complete_chapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				confirmCompleteDialog();

			}
		});
	}

	/**
	 * Asks for confirmation, then sends a completion request carrying only the chapter id. Title
	 * and content go as empty strings, so unsaved edits are not sent; the server's result 2 asks
	 * the user to submit first.
	 */
	private void confirmCompleteDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle(getString(R.string.app_name));
		alert.setMessage(getString(R.string.are_you_sure_complete));

		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				// getIntExtra falls back to 0 when MODE is missing, and then neither branch runs,
				// so nothing is sent.
				comeFrom = getIntent().getIntExtra("MODE", 0);
				// An empty editor blocks completion even though its text is not part of this
				// request.
				if (et_write_book.getText().toString().trim().equals("")) {
					Toast.makeText(WriteBook.activity, getString(R.string.chapter_complete_first), Toast.LENGTH_SHORT)
							.show();
				} else {
					if (WebInterface.isOnline(activity)) {
						if (comeFrom == 1) {
							Log.print("Completing Mode======", "" + comeFrom);
							String chap_id = getIntent().getStringExtra("CHAPTER");
							// Code 2 for MODE 1 leads the handler to open SuggestBook on success.
							new ApiEditCompleteChap(activity, handler, chap_id, "", "", 1, 2).execute();
						} else if (comeFrom == 2) {
							Log.print("Completing Mode======", "" + comeFrom);
							String chapter_id = getIntent().getStringExtra("CHAP_ID");
							// Code 1 for MODE 2 leads the handler to close the screen on success.
							new ApiEditCompleteChap(activity, handler, chapter_id, "", "", 1, 1).execute();
						}
					} else {
						Utils.showAlert(activity, getString(R.string.app_name),
								getString(R.string.Check_Internet_connection), getString(R.string.ok));
					}
				}
			}
		});

		alert.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel only closes the dialog; the editor and its unsaved text stay as they
				// were.
				dialog.dismiss();
			}
		});

		alert.show();
	}
}
