package com.garlano.workpool.uc;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.garlano.workpool.util.Log;

/**
 * The chapter editor: bold, italic and underline toggles style the selection and what is typed
 * next, image buttons insert an asset picture at the cursor, and the text is read back as HTML.
 */
public class WriterEditText extends EditText {

	private ToggleButton boldToggle, italicsToggle, underlineToggle;

	public WriterEditText(Context context) {
		super(context);
		init();
	}

	public WriterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			private int start, count;

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				this.start = start;
				this.count = count;
			}

			public void afterTextChanged(Editable s) {
				// What was just typed takes the styles whose toggles are on.
				if (count > 0 && start + count <= s.length()) {
					styleRange(s, start, start + count);
					count = 0;
				}
			}
		});
	}

	public void setBoldToggleButton(ToggleButton button) {
		boldToggle = button;
		setToggle(button);
	}

	public void setItalicsToggleButton(ToggleButton button) {
		italicsToggle = button;
		setToggle(button);
	}

	public void setUnderlineToggleButton(ToggleButton button) {
		underlineToggle = button;
		setToggle(button);
	}

	/** A tap on the button puts the asset picture of that name at the cursor. */
	public void setImageInsertButton(View button, final String assetName) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Drawable drawable = Drawable.createFromStream(getContext().getAssets().open(assetName), assetName);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					int start = Math.max(getSelectionStart(), 0);
					int end = Math.max(getSelectionEnd(), 0);
					getText().replace(Math.min(start, end), Math.max(start, end), "\uFFFC");
					getText().setSpan(new ImageSpan(drawable, assetName), Math.min(start, end), Math.min(start, end) + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (Exception e) {
					Log.error(getClass().getSimpleName(), e);
				}
			}
		});
	}

	public void setClearButton(View button) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setText("");
			}
		});
	}

	public String getTextHTML() {
		return Html.toHtml(getText());
	}

	/** A toggle restyles the selected text at once. */
	private void setToggle(ToggleButton button) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int start = getSelectionStart(), end = getSelectionEnd();
				if (start == end)
					return;
				Editable text = getText();
				Class<?> kind = v == underlineToggle ? UnderlineSpan.class : StyleSpan.class;
				int style = v == boldToggle ? Typeface.BOLD : Typeface.ITALIC;
				for (Object span : text.getSpans(Math.min(start, end), Math.max(start, end), kind))
					if (kind == UnderlineSpan.class || ((StyleSpan) span).getStyle() == style)
						text.removeSpan(span);
				if (((ToggleButton) v).isChecked())
					text.setSpan(kind == UnderlineSpan.class ? new UnderlineSpan() : new StyleSpan(style),
							Math.min(start, end), Math.max(start, end), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		});
	}

	private void styleRange(Editable text, int start, int end) {
		if (boldToggle != null && boldToggle.isChecked())
			text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (italicsToggle != null && italicsToggle.isChecked())
			text.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (underlineToggle != null && underlineToggle.isChecked())
			text.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
