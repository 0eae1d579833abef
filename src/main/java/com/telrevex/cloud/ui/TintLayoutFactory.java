/*
 * Hooks into view inflation so that every view the activity's layouts create passes through
 * onCreateView. AppCompat builds each view first. A view whose XML sets the colorFilter attribute
 * to a non-zero value gets that filter applied, with a plain framework view built when AppCompat
 * returns none. Every EditText also gets EmojiInputFilter placed ahead of its existing filters.
 */
package com.telrevex.cloud.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.ViewUtil;

import com.telrevex.cloud.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TintLayoutFactory implements LayoutInflaterFactory {
	AppCompatActivity activity;
	LayoutInflater inflater;
	public TintLayoutFactory(AppCompatActivity activity) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// The AppCompat delegate builds the widget first, so AppCompat styling is kept and the
		// tint is applied on top of it.
		View view = activity.getDelegate().createView(parent, name, context, attrs);
		@ViewUtil.ColorFilter int tintAttr = getTintAttr(context, attrs);
		if(tintAttr != 0){
			// A fallback view is built only when a tint is requested; untinted unknown tags keep
			// the null result.
			if(view == null)
				view = createFallbackView(parent, name, context, attrs);
			ViewUtil.applyColorFilter(view, tintAttr);
		}
		if(view instanceof EditText){
			EditText editText = (EditText) view;
			InputFilter[] filters = editText.getFilters();
			// Prepending keeps any filters already set in XML (for example a maxLength filter) and
			// makes the emoji check run first: one existing filter gives a new array of length 2,
			// with the emoji filter at index 0.
			InputFilter[] newfilter = new InputFilter[filters.length + 1];
			newfilter[0] = new EmojiInputFilter();
			System.arraycopy(filters, 0, newfilter, 1, filters.length);
			editText.setFilters(newfilter);
		}
		return view;
	}

	@ViewUtil.ColorFilter
	private int getTintAttr(Context context, AttributeSet attrs) {
		// Reads the single colorFilter attribute; a default of 0 means no tint. recycle returns
		// the TypedArray to the framework and must follow the read.
		TypedArray array = context.obtainStyledAttributes(attrs, new int[]{R.attr.colorFilter});
		int tintAttr = array.getInt(0, 0);
		array.recycle();
		return tintAttr;
	}

	private View createFallbackView(View parent, String name, Context context, AttributeSet attrs){
		try {
			if ("FrameLayout".equals(name)){
		        return new FrameLayout(context, attrs);
		    }
			if ("LinearLayout".equals(name)){
		        return new LinearLayout(context, attrs);
		    }
			if ("RelativeLayout".equals(name)) {
				return new RelativeLayout(context, attrs);
			}
			// LayoutInflater.createView with a null prefix needs a fully qualified class name, so
			// short names other than the three layouts above yield null.
			if (name.indexOf('.') == -1) {
		        return null;
		    }
			return inflater.createView(name, null, attrs);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	class EmojiInputFilter implements InputFilter {
		// Rejects emoji, miscellaneous symbols and angle brackets
		Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\uD83E\uDC00-\uD83E\uDFFF]|[\u2600-\u27ff]|[<>]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		@Override
		public CharSequence filter(CharSequence source, int i, int i1, Spanned spanned, int i2, int i3) {
			Matcher matcher = emojiPattern.matcher(source);
			// The whole source is searched, and a match returns "", which drops all the inserted
			// text; null tells the EditText to keep the input unchanged.
			if(matcher.find()){
				return "";
			}
			return null;
		}
	}
}
