/*
 * Provides a search field that switches between two looks: a collapsed wrap-width field with a
 * search icon, and an expanded full-width focusable field with a visible search button. A tap on
 * the layout or the field expands it and shows the keyboard, and focus changes on the field drive
 * setExpanded. The search button and the keyboard's search action both go through submit, which
 * forwards to the registered listener and then collapses the field, moving focus to the layout and
 * hiding the keyboard.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.jacky.util.ViewUtils;

public class SearchLayout extends FrameLayout {
    /**
     * Called only by submit rather than attached to the field, so it sees searches from both the
     * button and the keyboard; its key event argument is always null.
     */
    TextView.OnEditorActionListener actionListener;
    TextView editText;
    View searchButton;

    public SearchLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SearchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout itself is focusable, but not in touch mode, so a first tap reaches its click
     * listener. Losing focus collapses the field through the focus listener.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_layout, this, true);
        setBackgroundResource(R.drawable.edit_text_bg2);
        setFocusable(true);
        setFocusableInTouchMode(false);
        // Goes to the superclass directly because this class's setOnClickListener override throws.
        super.setOnClickListener(this::onLayoutClick);

        editText = (TextView) ViewUtils.findView(this, R.id.et_search);
        editText.setOnClickListener(this::onEditTextClick);
        searchButton = ViewUtils.findView(this, R.id.btn_search);
        searchButton.setOnClickListener(this::onSearchButtonClick);

        // Focus alone changes the look, so focus moving elsewhere collapses the field without
        // hiding the keyboard.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setExpanded(hasFocus);
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Returning true consumes the search action; any other action returns false so the
                // field handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }

    private void onLayoutClick(View v) {
        expand();
    }

    private void onEditTextClick(View v) {
        expand();
    }

    private void onSearchButtonClick(View v) {
        submit();
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void clearText() {
        // A null text leaves the field empty.
        editText.setText(null);
    }

    public CharSequence getText() {
        return editText.getText();
    }

    private void setExpanded(boolean expanded) {
        // The cast requires the field's params to be FrameLayout ones. They are changed in place
        // and then set again so the new width is laid out.
        FrameLayout.LayoutParams params = (LayoutParams) editText.getLayoutParams();
        if (expanded) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            searchButton.setVisibility(VISIBLE);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            searchButton.setVisibility(GONE);
            editText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_main_search, 0, 0, 0);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        editText.setLayoutParams(params);
        // While collapsed the field is not focusable, so a tap on it arrives as a click handled by
        // onEditTextClick instead of a focus change.
        editText.setFocusable(expanded);
        editText.setFocusableInTouchMode(expanded);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        throw new RuntimeException("this function doesn't use");
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private void expand() {
        // Must run before requestFocus because the collapsed field is not focusable and the
        // request would fail. The focus change that follows calls setExpanded(true) again, which
        // has no further effect.
        setExpanded(true);
        editText.requestFocus();
        Context ctx = getContext();
        ((InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText,
                InputMethodManager.SHOW_IMPLICIT);
    }

    private void submit() {
        // The listener reads the text before the collapse, and collapsing leaves the text in
        // place.
        if (actionListener != null) {
            actionListener.onEditorAction(editText, EditorInfo.IME_ACTION_SEARCH, null);
        }
        collapse();
    }

    public void collapse() {
        setExpanded(false);
        // The field lost focus when it became unfocusable; outside touch mode the layout takes it.
        requestFocus();
        Context ctx = getContext();
        InputMethodManager manager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides by the field's window token, which works whichever view now holds focus.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
