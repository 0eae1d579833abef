/*
 * A two-tab status header: the left tab reports not-saved and the right tab reports saved. A down
 * arrow, visible only while the right tab is active, opens a full-screen popup that lists four
 * saved sub-statuses with counts. Every choice goes out through OnStatusListener, which also
 * supplies the count shown in each popup row, so the tabs and the arrow respond only once a
 * listener is set. The popup and its adapter are built lazily on the first arrow tap, and
 * setTipsVisible drives a red dot on both the header and the expiring row. Static helpers
 * translate status constants into other values.
 */
package com.telrevex.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ViewUtil;

import com.telrevex.cloud.R;

public class EvidStatusSwitch extends FrameLayout implements View.OnClickListener {

    /**
     * Tab statuses: the left tab reports 1 and the right tab reports 2.
     */
    public static final int STATUS_NOT_SAVED = 1;
    public static final int STATUS_SAVED = 2;

    /**
     * Popup-only statuses, reported from rows 1, 2 and 3 of the list; row 0 reports STATUS_SAVED.
     */
    public static final int STATUS_NOT_ISSUED = 3;//未出证
    public static final int STATUS_ISSUED = 4;//已出证

    public static final int STATUS_EXPIRING = 5;//即将到期的证据

    private TextView notSavedText;
    private TextView savedText;
    private ImageView arrowView;
    private PopupWindow popupWindow;
    private StatusAdapter statusAdapter;
    private RotateAnimation arrowAnimation;
    private OnStatusListener statusListener;
    private Paint dividerPaint;
    private int dividerWidth;
    private View tipsDot;
    /**
     * Read by the adapter each time a row is bound, so the popup's red dot follows this flag after
     * notifyDataSetChanged.
     */
    private boolean tipsVisible;

    public EvidStatusSwitch(Context context) {
        super(context);
        init(context, null);
    }

    public EvidStatusSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EvidStatusSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setOnStatusListener(OnStatusListener listener) {
        this.statusListener = listener;
    }

    private void init(Context context, AttributeSet attrs) {

        dividerPaint = new Paint();
        dividerPaint.setColor(0xFFECEFF0);
        dividerWidth = AppUtils.dp2px(context, 1f);

        int h = AppUtils.dp2px(context, 48f);

        // Each tab is half the screen width, so the layout assumes the switch spans the whole
        // screen; a 1080 px screen gives two 540 px tabs.
        final int halfScreenWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
        //未存证
        notSavedText = new TextView(context);
        notSavedText.setText("未存证");
        notSavedText.setBackground(createTabBackground());
        notSavedText.setSelected(true);
        notSavedText.setGravity(Gravity.CENTER);
        notSavedText.setOnClickListener(this);

        FrameLayout.LayoutParams p = new LayoutParams(halfScreenWidth, h);
        addView(notSavedText, p);

        //保全
        savedText = new TextView(context);
        savedText.setText("已存证");
        savedText.setBackground(createTabBackground());
        savedText.setSelected(false);
        savedText.setGravity(Gravity.CENTER);
        savedText.setOnClickListener(this);
        FrameLayout.LayoutParams p2 = new LayoutParams(halfScreenWidth, h);
        p2.leftMargin = halfScreenWidth;
        addView(savedText, p2);

        //tips 红点
        tipsDot = new View(context);
        tipsDot.setVisibility(tipsVisible ? VISIBLE : INVISIBLE);
        tipsDot.setBackgroundResource(R.drawable.red_point_shape);
        int tipsSize = AppUtils.dp2px(context, 6f);
        final LayoutParams tipsLayoutParams = new FrameLayout.LayoutParams(tipsSize, tipsSize);
        // Placed at 82% of the full screen width, inside the right tab: on a 1080 px screen, 0.82
        // × 1080 truncates to 885 px. The top margin is in raw pixels, not dp.
        tipsLayoutParams.leftMargin = (int) (0.82 * halfScreenWidth * 2);
        tipsLayoutParams.topMargin = 35;
        addView(tipsDot, tipsLayoutParams);

        //向下箭头
        arrowView = new ImageView(context);
        arrowView.setImageResource(R.mipmap.folder_arrow);
        arrowView.setOnClickListener(this);
        // Padding of two fifths of the height shrinks the icon; with h = 144 px the padding is 288
        // / 5 = 57 px, which leaves a 30 px icon area.
        int padding = 2 * h / 5;
        arrowView.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams p3 = new LayoutParams(h, h);
        p3.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        addView(arrowView, p3);

        // Starts on the left tab, which also hides the arrow.
        updateTabs(true);
        setWillNotDraw(false);//需要绘制分割线

        // Turns the arrow 180° about its centre over 200 ms; fillAfter keeps it turned until
        // clearArrowAnimation runs on dismiss.
        arrowAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowAnimation.setInterpolator(new LinearInterpolator());
        arrowAnimation.setDuration(200);
        arrowAnimation.setFillAfter(true);
        arrowAnimation.setStartOffset(10);

    }

    @Override
    public void onClick(View v) {
        // With no listener every tap is ignored, including tab switches, so the popup can only be
        // created once a listener exists.
        if (statusListener == null)
            return;
        if (v == notSavedText) {
            updateTabs(true);
            statusListener.onStatusSelected(STATUS_NOT_SAVED);
        } else if (v == savedText) {
            updateTabs(false);
            statusListener.onStatusSelected(STATUS_SAVED);
        } else if (v == arrowView) {
            // Built once and reused, so the spacer keeps the position measured on that first tap.
            if (popupWindow == null)
                createPopup();
            popupWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
            arrowView.startAnimation(arrowAnimation);
        }
    }

    /**
     * Any status other than STATUS_NOT_SAVED selects the right tab. For example, STATUS_EXPIRING
     * (5) shows the saved tab with the arrow, and the listener then receives 5 unchanged. Unlike
     * onClick, this moves the tabs even when no listener is set.
     */
    public void selectStatus(int status) {
        if (status != STATUS_NOT_SAVED)
            updateTabs(false);
        else
            updateTabs(true);
        if (statusListener != null)
            statusListener.onStatusSelected(status);
    }

    public void setTipsVisible(boolean pTipsVisible) {
        tipsVisible = pTipsVisible;
        tipsDot.setVisibility(tipsVisible ? VISIBLE : INVISIBLE);
        // The adapter exists only after the popup has first been opened; before that, the first
        // bind reads tipsVisible directly.
        if (statusAdapter != null)
            statusAdapter.notifyDataSetChanged();
    }

    private void createPopup() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // The transparent spacer is 24 dp plus the switch's top edge on screen, which pushes the
        // list down above the gray area.
        int statusBarHeight = AppUtils.dp2px(getContext(), 24);
        View mTopSpace = new View(getContext());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                statusBarHeight + loc[1]);
        root.addView(mTopSpace, p);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = new ListView(getContext());
        statusAdapter = new StatusAdapter();
        listView.setAdapter(statusAdapter);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setLayoutParams(lp);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to statuses in the same order the adapter titles its rows. The
                // popup is only built after onClick's listener check, so the listener is set here.
                // Row 3 also clears the red dot, and every row closes the popup.
                switch (position) {
                    case 0:
                        statusListener.onStatusSelected(STATUS_SAVED);
                        break;
                    case 1:
                        statusListener.onStatusSelected(STATUS_ISSUED);
                        break;
                    case 2:
                        statusListener.onStatusSelected(STATUS_NOT_ISSUED);
                        break;
                    case 3:
                        statusListener.onStatusSelected(STATUS_EXPIRING);
                        setTipsVisible(false);
                        break;
                }
                popupWindow.dismiss();
            }
        });
        root.addView(listView);
        // Taps that no child consumes, such as on the spacer or the gray area, fall through to the
        // root and dismiss the popup.
        root.setOnClickListener(this::dismissPopup);

        View gray = new View(getContext());
        gray.setBackgroundColor(0x7F000000);
        root.addView(gray);
        popupWindow = new PopupWindow(root);
        popupWindow.setTouchable(true);
        // Outside touch combined with a background lets the popup dismiss on touches outside its
        // window.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every dismissal path restores the arrow by clearing its kept rotation.
        popupWindow.setOnDismissListener(this::clearArrowAnimation);
    }

    private void dismissPopup(View v) {
        popupWindow.dismiss();
    }

    private void clearArrowAnimation() {
        arrowView.clearAnimation();
    }

    private Drawable createTabBackground() {
        StateListDrawable d = new StateListDrawable();
        // StateListDrawable uses the first matching entry, so selected wins over pressed, and the
        // empty state set must come last as the fallback.
        d.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0xFFFFFFFF));
        d.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFF6F9FB));
        d.addState(new int[]{}, new ColorDrawable(0xFFF6F9FB));//默认状态同pressed状态
        return d;
    }

    /**
     * The active tab is disabled so tapping it again does nothing, while the other tab stays
     * clickable; the arrow is visible only while the right tab is active.
     */
    private void updateTabs(boolean isState1On) {
        notSavedText.setEnabled(!isState1On);
        notSavedText.setSelected(isState1On);
        notSavedText.setTextColor(isState1On ? 0xFF606060 : 0xFFBCBCBC);
        savedText.setEnabled(isState1On);
        savedText.setSelected(!isState1On);
        savedText.setTextColor(isState1On ? 0xFFBCBCBC : 0xFF606060);

        //箭头
        arrowView.setVisibility(isState1On ? GONE : VISIBLE);
    }

    /**
     * Disabling turns off both tabs and the arrow. Enabling rebuilds the tab states from status
     * through updateTabs, which again leaves the active tab disabled.
     */
    public void setStatusEnabled(boolean enable, int status) {
        if (enable) {
            arrowView.setEnabled(true);
            if (status != STATUS_NOT_SAVED)
                updateTabs(false);
            else
                updateTabs(true);
        } else {
            notSavedText.setEnabled(false);
            savedText.setEnabled(false);
            arrowView.setEnabled(false);
        }
    }

    /**
     * Drawn after super.draw so the lines appear over the children's backgrounds.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        //绘制分割线
        final int dWidth = dividerWidth;
        // Example: a width of 1080 and a 3 px divider give left = 538, a stripe from 538 to 541
        // between the tabs.
        final int left = (int) ((getWidth() - dWidth) / 2);
        final int height = getHeight();
        canvas.drawRect(left, 0, left + dWidth, height, dividerPaint);//中间
        canvas.drawRect(0, height - dWidth, getWidth(), height, dividerPaint);//下边
    }

    private class StatusAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public int getCount() {
            // Fixed at four rows; positions 0 to 3 must stay in step with the click mapping in
            // createPopup.
            return 4;//所有状态
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are unused because rows are bound and clicked by position only.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView; each bind sets the title, the count and the dot, so a reused
            // row keeps no stale state.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.status_switch_item, parent, false);
            TextView title = (TextView) ViewUtil.findView(convertView, R.id.title);
            TextView number = (TextView) ViewUtil.findView(convertView, R.id.number);
            View redPoint = ViewUtil.findView(convertView, R.id.redPoint);
            // Only the expiring row shows the dot, and only while tipsVisible is true.
            redPoint.setVisibility(position == 3 && tipsVisible ? VISIBLE : INVISIBLE);
            int n = 0;
            switch (position) {
                case 0:
                    title.setText("全部已存证");
                    n = statusListener.countFor(STATUS_SAVED);
                    break;
                case 1:
                    title.setText("已出证");
                    n = statusListener.countFor(STATUS_ISSUED);
                    break;
                case 2:
                    title.setText("未出证");
                    n = statusListener.countFor(STATUS_NOT_ISSUED);
                    break;
                case 3:
                    title.setText("即将到期证据");
                    n = statusListener.countFor(STATUS_EXPIRING);
                    break;
            }
            number.setText(n + " 个证据");
            return convertView;
        }
    }

    /**
     * Returns STATUS_SAVED only for STATUS_NOT_SAVED; every other value, popup statuses included,
     * maps to STATUS_NOT_SAVED.
     */
    public static int invertStatus(int status) {
        return status == STATUS_NOT_SAVED ? STATUS_SAVED : STATUS_NOT_SAVED;
    }

    public interface OnStatusListener {
        /**
         * 选择状态
         */
        void onStatusSelected(int status);

        /**
         * Called for a row each time the list binds it, so counts reflect the listener's data at
         * display time.
         */
        int countFor(int status);
    }

    /**
     * Only the two issue statuses have a code; every other status returns null, which callers must
     * handle.
     */
    public static String toExportCode(int status) {
        switch (status) {
            case EvidStatusSwitch.STATUS_ISSUED:
                return "2";
            case EvidStatusSwitch.STATUS_NOT_ISSUED:
                return "0";
        }
        return null;
    }

    /**
     * Returns "1" only for STATUS_EXPIRING, and null for every other status.
     */
    public static String toExpiringCode(int status) {
        switch (status) {
            case STATUS_EXPIRING:
                return "1";
        }
        return null;
    }

}
