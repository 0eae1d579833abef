/*
 * Scrolls one line of text from the right edge to the left, marquee style, by drawing the text
 * itself at a moving x offset and redrawing every frame while running. prepareScroll must run
 * before any scrolling draw, since it captures the text and paint, measures the text, and fixes
 * the start point and limit that onDraw uses. A click toggles startScroll and stopScroll, and the
 * offset and running flag are kept across state saving through SavedState.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

public class AutoScrollTextView extends AppCompatTextView implements View.OnClickListener {
	private float textWidth = 0;
    private float viewWidth = 0;
	private float scrollOffset = 0;
	private float baselineY = 0;
	private float startX = 0;
	private float scrollLimit = 0;
	/**
	 * Read by onDraw on every frame; setting it to true without invalidating draws nothing new
	 * until the next redraw.
	 */
	public boolean running = false;
	private Paint paint = null;
	private String scrollText = "";

	public AutoScrollTextView(Context context) {
		super(context);
        initClickListener();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initClickListener();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initClickListener();
	}

    private void initClickListener() {
        setOnClickListener(this);
    }

    /**
     * Clears the widget's own text so only the captured scrollText is drawn, at x = startX -
     * scrollOffset; after the first draw getText() is empty, so prepareScroll must be called
     * before it. With textWidth 200 and viewWidth 500 the text starts at x = 500, the right edge,
     * and moves 2 px left per frame. When the offset passes 900 the text sits at x = -200, fully
     * off the left, and the offset jumps back to 200 so the text re-enters from the right.
     */
    @Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setText("");
		canvas.drawText(scrollText, startX - scrollOffset, baselineY, paint);
		if( ! running) { return; }

		scrollOffset += 2.0;
		if( this.scrollOffset > this.scrollLimit ) {
			this.scrollOffset = this.textWidth;
		}
		// Invalidating from inside onDraw schedules the next frame, and the early return above
		// ends this loop once running is false.
		invalidate();
	}

    @Override
    public void onClick(View view) {
        if(running)
            stopScroll();
        else
            startScroll();
    }

    /////////////////////////////////////////////////////////////////////////////////
    // state saving
    @Override
    public Parcelable onSaveInstanceState(){
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        // Only the offset and running flag are saved; the measured widths are not, so
        // prepareScroll has to run again after restore.
        savedState.offset = scrollOffset;
        savedState.running = running;

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state){
        if(!(state instanceof SavedState)){
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());

        scrollOffset = savedState.offset;
        running = savedState.running;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    // state saved structure
    public static class SavedState extends View.BaseSavedState {

        boolean running = false;
        float offset = 0;

        /**
         * Reads in exactly the order writeToParcel writes: the super state, then a one-element
         * boolean array, then the float.
         */
        private SavedState(Parcel in) {
            super(in);
            boolean[] b = new boolean[1];
            in.readBooleanArray(b);
            running = b[0];
            offset = in.readFloat();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[]{running});
            out.writeFloat(offset);
        }

        /**
         * Parcel uses this to rebuild SavedState when the view hierarchy restores state.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

	/**
	 * 在开始滚动之前执行的准备
	 * @param wm, 窗口管理器，控件宽度为 0 时用于获取屏幕宽度
	 */
	public void prepareScroll(WindowManager wm) {
		this.paint = getPaint();
		this.scrollText =  getText().toString();
		this.textWidth = paint.measureText(scrollText);
		this.viewWidth = getWidth(); // layout 未完成时，控件的宽度可能为 0
        // Falls back to the full display width; if wm is null the width stays 0 and the text
        // starts at x = textWidth - textWidth = 0.
        if(this.viewWidth == 0 && wm != null ) {
            viewWidth = wm.getDefaultDisplay().getWidth();
        }

		// Starting the offset at textWidth makes the first draw x equal to startX - textWidth =
		// viewWidth, just past the right edge.
		this.scrollOffset = this.textWidth;
		this.startX = this.textWidth + this.viewWidth;
		// At this offset x = viewWidth - textWidth - viewWidth... concretely startX - scrollLimit
		// = -textWidth, so the whole text has left the view.
		this.scrollLimit = this.textWidth*2 + this.viewWidth;

		// Places the baseline one text size below the top padding.
		this.baselineY = getTextSize() + getPaddingTop();
    }

	public void startScroll()
	{
		running = true;
		invalidate(); // 触发第一次绘画
	}

	public void stopScroll()
	{
		running = false;
		invalidate();
	}
}
