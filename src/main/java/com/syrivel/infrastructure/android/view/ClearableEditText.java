/*
 * Lays out a single-line EditText and a clear button side by side. The button empties the field
 * and then calls each text-cleared listener with the text it held. The other setters and the text
 * and focus listeners forward to the inner EditText, so text, hint, colours, selection and focus
 * all belong to it.
 */
package com.syrivel.infrastructure.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrivel.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line edit field with a control that clears it and tells the text-cleared listeners.
 */
public class ClearableEditText extends LinearLayout {

    public interface OnTextClearedListener {
        void onTextCleared(String clearedText);
    }

    private final EditText editText;
    private final List<OnTextClearedListener> textClearedListeners = new ArrayList<>();

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setSingleLine();
        // A width of 0 with weight 1 gives the field all the width the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView clearButton = new TextView(context);
        clearButton.setText(R.string.clearable_edit_text_clear);
        clearButton.setTextColor(getResources().getColor(R.color.white));
        // The padding is in pixels, not dp.
        clearButton.setPadding(16, 16, 16, 16);
        clearButton.setOnClickListener(v -> {
            // The text is read before clearing, so listeners get the old text: with "abc" typed,
            // each listener gets "abc".
            String clearedText = getText();
            // This setText already fires any TextWatcher added through addTextChangedListener,
            // before the text-cleared listeners run.
            editText.setText("");
            // Listeners run in the order they were added, and one added twice is called twice.
            for (OnTextClearedListener listener : textClearedListeners) {
                listener.onTextCleared(clearedText);
            }
        });
        addView(clearButton);
    }

    public void addTextClearedListener(OnTextClearedListener listener) {
        textClearedListeners.add(listener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        editText.setEllipsize(where);
    }

    public void setHintTextColor(int color) {
        editText.setHintTextColor(color);
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    /**
     * The listener follows the focus of the edit field.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        editText.setOnFocusChangeListener(listener);
    }
}
