/*
 * A white bottom bar for an evidence list, built in code inside one FrameLayout: a select-all
 * checkbox, a count label and two notarisation buttons. The host feeds it the current selection
 * through showCount or updateSelection, which store the id set and derive the checkbox state. The
 * checkbox click goes back through OnCheckClickListener so the host can change the selection. The
 * right button hands the stored ids to UiActions.requestPermissionsLegacy, and the left button
 * joins them and sends them to batchApplyVoucher. On its first pre-draw the bar adds a shadow
 * image to the nearest FrameLayout or RelativeLayout ancestor and keeps that shadow's visibility
 * in step with its own.
 */
package com.telrevex.cloud.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.ToastUtils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.ui.UiActions;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Set;

@Deprecated
public class EvidApplyNotary extends FrameLayout implements View.OnClickListener {
    private TextView normalButton;
    private TextView letterButton;
    private CheckBox checkBox;
    private TextView countText;
    /**
     * Suffix added after the label text on each updateSelection call, so it only shows from the
     * next showCount or updateSelection onward.
     */
    private CharSequence leftTips;
    /**
     * Checkbox icon for the checked state, chosen by setRightViewEnableBackground; while it is 0
     * the checkbox keeps the unchecked icon set in init.
     */
    private int selectedIconRes;
    /**
     * Background for enabled buttons; while it is 0, enabled buttons also use the unselected
     * notary background.
     */
    private int rightBackgroundRes;
    private ImageView shadowView;
    /**
     * Distance from the ancestor's bottom edge to the shadow, set in init to the button height
     * plus its vertical margins.
     */
    private int bottomMargin = 0;

    /**
     * Ids from the last updateSelection call; this starts null because init passes null. Both
     * button clicks read its size, so the host must supply a set before enabling the buttons.
     */
    private Set<String> selectedIds;

    private OnCheckClickListener applyListener;


    public EvidApplyNotary(Context context) {
        super(context);
        init(context);
    }

    public EvidApplyNotary(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvidApplyNotary(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The children are built in a fixed order because showCount and setRightViewEnable are called
     * midway and touch the checkbox, the label and both buttons, which must already exist.
     */
    private void init(Context context) {
        int h = AppUtils.dp2px(context, 35);
        int pMini = AppUtils.dp2px(context, 8);
        int pNormal = AppUtils.dp2px(context, 6);
        int left = AppUtils.dp2px(context, 30);

        // Example: 35 dp + 2 × 6 dp = 47 dp, the full bar height, so the shadow sits just above
        // the bar when the bar is bottom-aligned in that ancestor.
        bottomMargin = h + 2 * pNormal;

        //选择框
        checkBox = new CheckBox(context);
        checkBox.setButtonDrawable(R.mipmap.img_evid_list_unselected);
        checkBox.setOnClickListener(this);
        checkBox.setPadding(pMini, pMini, pMini, pMini);
        LayoutParams c = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        c.leftMargin = pMini * 2;
        c.rightMargin = pMini;
        c.gravity = Gravity.CENTER_VERTICAL;
        addView(checkBox, c);

        //文本
        countText = new TextView(context);
        countText.setTextColor(0xFF999999);
        // Called with a null set, so the checkbox starts unchecked and selectedIds starts null.
        showCount(0, null, 0);
        LayoutParams n = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 16 dp margin plus 30 dp places the label to the right of the checkbox.
        n.leftMargin = pMini * 2 + left;
        n.rightMargin = AppUtils.dp2px(context, 100);
        n.gravity = Gravity.CENTER_VERTICAL;
        addView(countText, n);

        //快信公正
        letterButton = new TextView(context);
        letterButton.setText(R.string.apply_notary_letter);
        letterButton.setGravity(Gravity.CENTER);
        letterButton.setOnClickListener(this);
        LayoutParams l = new LayoutParams(AppUtils.dp2px(context, 90), h);
        // The right margin of 2 × 8 dp + 90 dp equals the right button's 90 dp width plus its two
        // 8 dp side margins, so this button sits just to its left.
        l.setMargins(pMini, pNormal, pMini * 2 + AppUtils.dp2px(context, 90), pNormal);
        l.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(letterButton, l);

        //申请公证
        normalButton = new TextView(context);
        normalButton.setText(R.string.apply_notary_normal);
        // Both buttons start disabled; letterButton already exists here, so this call sets it as
        // well.
        setRightViewEnable(false);
        normalButton.setGravity(Gravity.CENTER);
        normalButton.setOnClickListener(this);
        LayoutParams r = new LayoutParams(AppUtils.dp2px(context, 90), h);
        r.setMargins(pMini, pNormal, pMini, pNormal);
        r.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(normalButton, r);

        setBackgroundColor(0xFFFFFFFF);

        //顶部灰色阴影,容器必须先绘制完成
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                addShadow();
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v == normalButton) {
            //申请公证
            normalButton.setEnabled(false);
            // Re-enabled after 100 ms, which absorbs a double tap without waiting for the
            // permission flow.
            postDelayed(this::enableNormalButton, 100);

            String[] ids = new String[selectedIds.size()];
            selectedIds.toArray(ids);
            // The view's context must be an Activity for this cast to succeed.
            UiActions.requestPermissionsLegacy((Activity) getContext(), ids);

        } else if (v == letterButton) {
            //快信公证
            getBatchInfo();
        } else if (v == checkBox) {
            //全选
            if (applyListener != null)
                applyListener.onCheckClick(checkBox.isChecked());
        }
    }

    private void enableNormalButton() {
        normalButton.setEnabled(true);
    }

    private void getBatchInfo() {
        String evidIds = getEvidIds();
        // The button stays disabled until one second after onFinish, so repeated taps cannot start
        // overlapping batch requests.
        letterButton.setEnabled(false);
        RetrofitClient
                .getService(EvidApi.class)
                .batchApplyVoucher(evidIds)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        getJsonInt(data, "custodianType");
                        getJsonInt(data, "unPaperPay");
                        getJsonInt(data, "unElecPay");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        letterButton.postDelayed(this::enableLetterButton, 1000);
                    }

                    private void enableLetterButton() {
                        letterButton.setEnabled(true);
                    }
                });
    }


    /**
     * Copies the selection into an array and joins it with AppUtils.join into the single string
     * that batchApplyVoucher takes.
     */
    private String getEvidIds() {
        String[] ids = new String[selectedIds.size()];
        selectedIds.toArray(ids);
        return AppUtils.join(ids);
    }


    /**
     * Walks up from the parent until it reaches a FrameLayout or RelativeLayout, the only two
     * layouts given bottom-aligned params below. If the chain reaches null it returns and no
     * shadow is added.
     */
    private void addShadow() {
        View parent = (View) getParent();
        while (!(parent instanceof FrameLayout) && !(parent instanceof RelativeLayout)) {
            if (parent == null || !(parent instanceof View))
                return;//不支持的布局
            parent = (View) parent.getParent();
        }
        ViewGroup vp = (ViewGroup) parent;
        shadowView = new ImageView(getContext());
        shadowView.setImageResource(R.drawable.bottom_shadow);
        shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The loop leaves vp as one of the two handled types, so c is always assigned before its
        // margin is set.
        ViewGroup.MarginLayoutParams c = null;
        if (vp instanceof FrameLayout) {
            c = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((FrameLayout.LayoutParams) c).gravity = Gravity.BOTTOM;
        } else if (vp instanceof RelativeLayout) {
            c = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) c).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        c.bottomMargin = bottomMargin;
        vp.addView(shadowView, c);
        // Copies the bar's current visibility because the shadow lives in another parent and is
        // not hidden along with the bar.
        shadowView.setVisibility(getVisibility());
    }

    /**
     * Only stores the tips; they appear on the next showCount or updateSelection call.
     */
    public void setLeftViewTips(CharSequence tips) {
        this.leftTips = tips;
    }


    public void showCount(int count, Set<String> selectedIds, int selectedCount) {
        // Example: count 12 gives "共  12  份 ". Locale.CHINESE fixes the digit formatting whatever
        // the device locale is.
        String text = String.format(Locale.CHINESE, "共  %d  份 ", count);
        updateSelection(text, selectedIds, selectedCount);
    }


    /**
     * Replaces the stored set, rewrites the label and re-derives the checkbox state, so callers
     * pass the whole current selection each time.
     */
    public void updateSelection(CharSequence text, Set<String> selectedIds, int selectedCount) {
        this.selectedIds = selectedIds;
        countText.setText(text);
        if (leftTips != null) {
            countText.append(leftTips);
        }
        // The checkbox is checked only when a set is present and selectedCount equals its size,
        // for example 5 with a 5-element set; a null set always unchecks it.
        checkBox.setChecked(selectedIds != null && selectedCount == selectedIds.size());
        // When a themed icon has been set, the icon follows the checked state; otherwise the
        // unchecked drawable from init stays.
        if (selectedIconRes != 0)
            checkBox.setButtonDrawable(checkBox.isChecked() ? selectedIconRes : R.mipmap.img_evid_list_unselected);
    }

    public void setRightViewEnable(boolean enable) {
        setButtonEnabled(normalButton, enable);
        setButtonEnabled(letterButton, enable);
    }

    private void setButtonEnabled(TextView text, boolean enable) {
        text.setEnabled(enable);
        text.setTextColor(enable ? 0xFFffffff : 0xFF000000);
        // Enabled buttons get white text on rightBackgroundRes when one is set; disabled buttons
        // get black text on the unselected notary background.
        text.setBackgroundResource(enable && rightBackgroundRes != 0 ? rightBackgroundRes : R.mipmap.img_evid_list_notary_unselected);
    }

    /**
     * Maps each of the five themed button backgrounds to its matching checkbox icon; any other
     * value leaves the previous icon. Nothing is redrawn here, so call setRightViewEnable or
     * updateSelection afterwards to apply the change.
     */
    public void setRightViewEnableBackground(int bgRes) {
        this.rightBackgroundRes = bgRes;
        switch (bgRes) {
            case R.mipmap.img_evid_list_notary_1blue:
                this.selectedIconRes = R.mipmap.img_evid_list_selected1;
                break;
            case R.mipmap.img_evid_list_notary_2green:
                this.selectedIconRes = R.mipmap.img_evid_list_selected2;
                break;
            case R.mipmap.img_evid_list_notary_3pink:
                this.selectedIconRes = R.mipmap.img_evid_list_selected3;
                break;
            case R.mipmap.img_evid_list_notary_4cyan:
                this.selectedIconRes = R.mipmap.img_evid_list_selected4;
                break;
            case R.mipmap.img_evid_list_notary_5deep_blue:
                this.selectedIconRes = R.mipmap.img_evid_list_selected5;
                break;
        }
    }


    /**
     * 提示是否继续添加item
     */
    public boolean isOverSelectLimit(int selectedSize) {
        // Warns and reports true only for more than 50 items; exactly 50 passes.
        return ToastUtils.showIfTrue(selectedSize > 50, "最多选中50个");
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Mirrors the bar's visibility onto the shadow, which sits in an ancestor and would
        // otherwise stay shown.
        if (shadowView != null)
            shadowView.setVisibility(getVisibility());
    }

    public interface OnCheckClickListener {
        void onCheckClick(boolean isCheck);
    }

    public void setOnApplyClickListener(OnCheckClickListener listener) {
        this.applyListener = listener;
    }
}
