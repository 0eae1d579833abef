/*
 * Presents a bar of three controls that narrow a list of evidence by group, by sub-account, and by
 * a panel of type, status, date and keyword options, then reports the combined choice to a
 * FilterListener. Tapping the group or account control fetches a list from EvidApi and shows it in
 * a drop-down PopupWindow. Tapping the filter control opens a FilterPopup seeded from the
 * committed fields of the outer view. Each popup writes its result back into those shared fields
 * and then calls buildFilter, which turns the boolean flags into integer code arrays and builds a
 * FilterEvidBean. The popups hold only draft state, so nothing reaches the listener until a row
 * selection or the OK button commits it.
 */
package com.telrevex.cloud.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.TimeUtils;
import app.util.ToastUtils;
import app.util.ViewUtil;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.FilterEvidBean;
import com.telrevex.cloud.bean.GroupBean;
import com.telrevex.cloud.bean.SubAccountBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.dialog.InputDialog;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.log.AppLogger;
import com.jacky.util.DensityUtil;
import com.jacky.util.ViewFinder;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EvidFilterView extends FrameLayout implements View.OnClickListener {
    /**
     * Receives each committed filter. When it is null, buildFilter notifies no one and list-row
     * taps store no selection.
     */
    private FilterListener filterListener;
    /**
     * Committed keyword, sub-account id and group id; they start null and only the popups set
     * them.
     */
    private String keyword, accountId, groupId;
    private TextView filterView, groupView, accountView;
    /**
     * Committed toggle flags read by buildFilter. Every type and status starts on except the
     * expire status, which matches what the reset button in FilterPopup restores when no mode is
     * set.
     */
    private boolean callEnabled = true;
    private boolean photoEnabled = true;
    private boolean recordEnabled = true;
    private boolean screenEnabled = true;
    private boolean liveEnabled = true;
    private boolean statusNoEnabled = true;
    private boolean statusSaveEnabled = true;
    private boolean statusSaveApplyEnabled = true;
    private boolean statusExpireEnabled = false;
    private boolean certificateNoEnabled = true;
    private boolean certificateApplyEnabled = true;
    private boolean letterNoApplyEnabled = true;
    private boolean letterApplyEnabled = true;
    /**
     * Committed date range in epoch milliseconds. 0 means no bound, and FilterPopup fills its date
     * labels only when a value is positive.
     */
    private long startTime, endTime;
    /**
     * Positions of the current choice in the group and account lists, used to highlight that row.
     * 0 is the synthetic entry that loadGroups and loadAccounts insert at the head of each list.
     */
    private int groupIndex = 0;
    private int accountIndex = 0;
    /**
     * Three-way mode. null shows all status options, true keeps only the status_no option, and
     * false hides that option. Each FilterPopup reads it when it opens.
     */
    private Boolean saveOrApply;


    public EvidFilterView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public EvidFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvidFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the bar into this view and routes all three controls to onClick. The account
     * control and the divider with id line start hidden, so callers must use setAccountViewVisible
     * to show them.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.evid_filter_view, this);
        groupView = ViewFinder.find(this, R.id.group);
        groupView.setOnClickListener(this);
        filterView = ViewFinder.find(this, R.id.filter);
        filterView.setOnClickListener(this);
        accountView = ViewFinder.find(this, R.id.account);
        accountView.setOnClickListener(this);
        setAccountViewVisible(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The group and account controls pass themselves to the loaders so they can be disabled
        // while the request runs. The filter control builds a fresh popup on every tap.
        switch (view.getId()) {
            case R.id.group:
                loadGroups((TextView) view);
                break;
            case R.id.account:
                loadAccounts((TextView) view);
                break;
            case R.id.filter:

                // A new FilterPopup copies the committed fields in its constructor, so edits a
                // previous popup left uncommitted are lost. setApplyState must follow construction
                // because it hides views the constructor looked up.
                FilterPopup popup = new FilterPopup(getContext());
                popup.setApplyState(saveOrApply);
                showPopup(view, popup.popup);
                break;
        }
    }

    /**
     * Shows or hides the account control together with its divider so the two always agree.
     */
    public void setAccountViewVisible(int visibility) {
        accountView.setVisibility(visibility);
        ViewFinder.find(this, R.id.line).setVisibility(visibility);
    }

    /**
     * Disabling also greys the label and fills the background, so the control looks inactive as
     * well as ignoring taps.
     */
    public void setGroupViewEnable(boolean enable) {
        if (enable) {
            groupView.setEnabled(true);
            groupView.setTextColor(0xFF1A1A1A);
            groupView.setBackgroundColor(0x00000000);
        } else {
            groupView.setEnabled(false);
            groupView.setTextColor(0xFF999999);
            groupView.setBackgroundColor(0xFFE5E5E5);
        }
    }

    /**
     * Rewrites the status flags for the given mode. true turns on only the status_no flag and
     * turns off save, save-apply and all four certificate and letter flags; false does the
     * opposite. statusExpireEnabled is left unchanged. null changes no flag but still makes later
     * popups show every status option.
     */
    public void setSaveOrApplyView(Boolean savecarApply) {
        saveOrApply = savecarApply;
        if (savecarApply != null) {
            statusNoEnabled = saveOrApply;
            statusSaveEnabled = !saveOrApply;
            statusSaveApplyEnabled = !saveOrApply;
            letterApplyEnabled = !saveOrApply;
            letterNoApplyEnabled = !saveOrApply;
            certificateApplyEnabled = !saveOrApply;
            certificateNoEnabled = !saveOrApply;
        }
    }


    /**
     * Full-screen panel of toggles for evidence types, statuses, certificate and letter options, a
     * date range and a keyword. Each toggle keeps its state in View.isSelected(). The committed
     * outer fields are updated only when btn_ok passes validation.
     */
    private class FilterPopup implements View.OnClickListener {
        private PopupWindow popup;
        private ImageView callIcon, photoIcon, recordIcon, screenIcon, liveIcon;
        private View statusNoView, statusSaveView, statusSaveApplyView, statusExpireView;
        private View certificateNoView, certificateApplyView, letterNoApplyView, letterApplyView;
        private SearchLayout searchLayout;
        /**
         * Draft date range that shadows the outer fields. The date listeners write here and btn_ok
         * copies it out.
         */
        private long startTime, endTime;
        private TextView startTimeView, endTimeView;
        /**
         * Copy of the mode passed to setApplyState; btn_reset reads it to decide which statuses to
         * turn back on.
         */
        private Boolean applyState;
        private View applyLayout;

        /**
         * Hides the status options that the mode rules out and clears their selection, so a hidden
         * option cannot pass validation or reach the committed flags. In mode true the save/apply
         * layout is hidden as well.
         */
        public void setApplyState(Boolean apply) {
            applyState = apply;
            if (apply == null) {
                return;
            }
            if (apply) {
                statusSaveView.setVisibility(GONE);
                statusSaveApplyView.setVisibility(GONE);
                statusExpireView.setVisibility(GONE);
                statusSaveView.setSelected(false);
                statusSaveApplyView.setSelected(false);
                statusExpireView.setSelected(false);
                applyLayout.setVisibility(GONE);
            } else {
                statusNoView.setVisibility(View.GONE);
                statusNoView.setSelected(false);
            }
        }

        @SuppressWarnings("all")
        public FilterPopup(Context context) {
            // Each bindToggle call finds the view and sets its starting selection from the
            // matching committed flag, so the popup opens showing the last applied filter.
            View contentView = LayoutInflater.from(context).inflate(R.layout.filter_popup_window, null, false);
            contentView.setOnClickListener(this);
            callIcon = bindToggle(contentView, R.id.filter_call, callEnabled);
            photoIcon = bindToggle(contentView, R.id.filter_photo, photoEnabled);
            recordIcon = bindToggle(contentView, R.id.filter_record, recordEnabled);
            screenIcon = bindToggle(contentView, R.id.filter_screen, screenEnabled);
            liveIcon = bindToggle(contentView, R.id.filter_live, liveEnabled);
            statusNoView = bindToggle(contentView, R.id.status_no, statusNoEnabled);
            statusSaveView = bindToggle(contentView, R.id.status_save, statusSaveEnabled);
            statusSaveApplyView = bindToggle(contentView, R.id.status_save_apply, statusSaveApplyEnabled);
            statusExpireView = bindToggle(contentView, R.id.status_expire, statusExpireEnabled);
            // The date labels are bound as toggles only to get the click listener; their selected
            // state is not read anywhere.
            startTimeView = bindToggle(contentView,R.id.start_time, false);
            endTimeView = bindToggle(contentView,R.id.end_time, false);
            certificateNoView = bindToggle(contentView, R.id.certificate_no, certificateNoEnabled);
            certificateApplyView = bindToggle(contentView, R.id.certificate_apply, certificateApplyEnabled);
            letterNoApplyView = bindToggle(contentView, R.id.letter_no_apply, letterNoApplyEnabled);
            letterApplyView = bindToggle(contentView, R.id.letter_apply, letterApplyEnabled);
            applyLayout = ViewFinder.find(contentView, R.id.layout_apply);
            ViewFinder.find(contentView, R.id.btn_reset).setOnClickListener(this);
            ViewFinder.find(contentView, R.id.btn_ok).setOnClickListener(this);
            searchLayout = ViewFinder.find(contentView, R.id.layout_search);
            // Restores the committed keyword and dates. A date of 0 leaves its label empty.
            searchLayout.setText(keyword);
            startTime = EvidFilterView.this.startTime;
            endTime = EvidFilterView.this.endTime;
            if (startTime > 0) {
                startTimeView.setText(TimeUtils.formatTime("yyyy-MM-dd", startTime));
            }
            if (endTime > 0) {
                endTimeView.setText(TimeUtils.formatTime("yyyy-MM-dd", endTime));
            }

            popup = new PopupWindow(contentView);
            popup.setTouchable(true);
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);

            // With outside touches turned off above, this interceptor hands every touch to the
            // content view and returns true. The popup's own touch handling therefore never acts,
            // and all input reaches the content view and its children.
            popup.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean ret = popup.isOutsideTouchable();
                    if (!ret) {
                        View contentView = popup.getContentView();
                        if (contentView != null) {
                            contentView.dispatchTouchEvent(event);
                        }
                    }

                    return popup.isFocusable() && !ret;
                }
            });

            // Width and height start as MATCH_PARENT, and showPopup replaces the height on API 24
            // and up. A transparent background drawable is set so the window draws no background
            // of its own.
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setBackgroundDrawable(new ColorDrawable(0));
        }

        @Override
        public void onClick(View view) {
            // Also receives clicks on the root content view. Those fall to the default branch and
            // dismiss the popup.
            switch (view.getId()) {
                case R.id.status_no:
                case R.id.status_save:
                case R.id.status_save_apply:
                case R.id.status_expire:
                case R.id.certificate_no:
                case R.id.certificate_apply:
                case R.id.letter_no_apply:
                case R.id.letter_apply:
                    // Status, certificate and letter options are plain views whose selected state
                    // is the toggle; their appearance comes from the layout.
                    view.setSelected(!view.isSelected());
                    break;
                case R.id.filter_call:
                    // Type icons flip both the picture and the selected state. The picture pairs
                    // must match the ones btn_reset sets and bindToggle relies on.
                    toggleIcon((ImageView) view, R.mipmap.filter_call_unselect, R.mipmap.filter_call_select);
                    break;
                case R.id.filter_photo:
                    toggleIcon((ImageView) view, R.mipmap.filter_photo_unselect, R.mipmap.filter_photo_select);
                    break;
                case R.id.filter_record:
                    toggleIcon((ImageView) view, R.mipmap.filter_record_unselect, R.mipmap.filter_record_select);
                    break;
                case R.id.filter_live:
                    toggleIcon((ImageView) view, R.mipmap.filter_live_unselect, R.mipmap.filter_live_select);
                    break;
                case R.id.filter_screen:
                    toggleIcon((ImageView) view, R.mipmap.filter_web_unselect, R.mipmap.filter_web_select);
                    break;
                case R.id.start_time:
                    Calendar calendar = Calendar.getInstance();
                    // Opens a date picker on today's date, whatever date was chosen before. Its
                    // listener fills the draft start time.
                    new DatePickerDialog(getContext(), AlertDialog.THEME_HOLO_LIGHT, dateSetListener(true), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    break;
                case R.id.end_time:
                    calendar = Calendar.getInstance();
                    new DatePickerDialog(getContext(), AlertDialog.THEME_HOLO_LIGHT, dateSetListener(false), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                    break;
                // Resets only the draft. Nothing is committed, and the popup stays open until
                // btn_ok or a dismissing tap.
                case R.id.btn_reset:
                    callIcon.setImageResource(R.mipmap.filter_call_select);
                    callIcon.setSelected(true);
                    photoIcon.setImageResource(R.mipmap.filter_photo_select);
                    photoIcon.setSelected(true);
                    liveIcon.setImageResource(R.mipmap.filter_live_select);
                    liveIcon.setSelected(true);
                    screenIcon.setImageResource(R.mipmap.filter_web_select);
                    screenIcon.setSelected(true);
                    recordIcon.setImageResource(R.mipmap.filter_record_select);
                    recordIcon.setSelected(true);
                    startTimeView.setText("");
                    startTime=0;
                    endTimeView.setText("");
                    endTime=0;
                    searchLayout.clearText();
                    // Restores the default statuses for the mode. null selects all but expire,
                    // true selects just status_no, and false selects everything still visible
                    // except expire.
                    if (applyState == null) {
                        statusNoView.setSelected(true);
                        statusSaveView.setSelected(true);
                        statusSaveApplyView.setSelected(true);
                        statusExpireView.setSelected(false);
                        certificateApplyView.setSelected(true);
                        certificateNoView.setSelected(true);
                        letterApplyView.setSelected(true);
                        letterNoApplyView.setSelected(true);
                    } else if (applyState) {
                        statusNoView.setSelected(true);
                    } else {
                        statusSaveView.setSelected(true);
                        statusSaveApplyView.setSelected(true);
                        statusExpireView.setSelected(false);
                        certificateApplyView.setSelected(true);
                        certificateNoView.setSelected(true);
                        letterApplyView.setSelected(true);
                        letterNoApplyView.setSelected(true);
                    }
                    break;
                case R.id.btn_ok:
                    // The checks run in order, and each failure shows a toast and breaks with the
                    // popup still open. They require at least one type and at least one status.
                    // When a save, save-apply or expire status is chosen, they also require at
                    // least one certificate option and one letter option.
                    if (noneSelected(callIcon, photoIcon, liveIcon, screenIcon, recordIcon)) {
                        ToastUtils.showShortToastText("请选择证据类型");
                        break;
                    } else if (noneSelected(statusNoView, statusSaveView, statusSaveApplyView, statusExpireView)) {
                        ToastUtils.showShortToastText("请选择证据状态");
                        break;
                    } else if (endTime > 0 && endTime < startTime) {
                        ToastUtils.showShortToastText("取证查询的结束时间不能早于开始时间");
                        break;
                    } else if (!noneSelected(statusSaveView, statusSaveApplyView, statusExpireView)) {
                        if (noneSelected(certificateNoView, certificateApplyView)) {
                            ToastUtils.showShortToastText("请选择保管证书状态");
                            break;
                        } else if (noneSelected(letterApplyView, letterNoApplyView)) {
                            ToastUtils.showShortToastText("请选择保管函状态");
                            break;
                        }
                    }
                    // Copies every toggle and the draft dates into the outer fields before
                    // buildFilter reads them. These assignments must stay ahead of the buildFilter
                    // call.
                    keyword = searchLayout.getText().toString();
                    callEnabled = callIcon.isSelected();
                    photoEnabled = photoIcon.isSelected();
                    recordEnabled = recordIcon.isSelected();
                    screenEnabled = screenIcon.isSelected();
                    liveEnabled = liveIcon.isSelected();
                    statusSaveEnabled = statusSaveView.isSelected();
                    statusNoEnabled = statusNoView.isSelected();
                    statusSaveApplyEnabled = statusSaveApplyView.isSelected();
                    statusExpireEnabled = statusExpireView.isSelected();
                    certificateApplyEnabled = certificateApplyView.isSelected();
                    certificateNoEnabled = certificateNoView.isSelected();
                    letterApplyEnabled = letterApplyView.isSelected();
                    letterNoApplyEnabled = letterNoApplyView.isSelected();
                    EvidFilterView.this.startTime = startTime;
                    EvidFilterView.this.endTime = endTime;
                    // Notifies the listener with outside true and relabels the control. There is
                    // no break, so control falls through to default and the popup closes.
                    buildFilter(true, false);
                    filterView.setText("已筛选");
                default:
                    popup.dismiss();
                    break;
            }
        }

        @SuppressWarnings("all")
        private <T extends View> T bindToggle(View parent, int id, boolean state) {
            View v = ViewFinder.find(parent, id);
            v.setSelected(true);
            v.setOnClickListener(this);
            if (!state) {
                if (v instanceof ImageView) {
                    onClick(v);
                } else {
                    v.setSelected(false);
                }
            }
            return (T) v;
        }

        /**
         * The selected state decides the direction. A selected icon becomes off with offIcon; any
         * other icon becomes on with onIcon.
         */
        private void toggleIcon(ImageView icon, @DrawableRes int offIcon, @DrawableRes int onIcon) {
            if (icon.isSelected()) {
                icon.setImageResource(offIcon);
                icon.setSelected(false);
            } else {
                icon.setImageResource(onIcon);
                icon.setSelected(true);
            }
        }

        /**
         * true builds the start-date listener, false the end-date listener. The start is set to
         * 00:00:00 of the chosen day and the end to 23:59:59. Picking the same day for both
         * therefore spans that whole day and passes the end-before-start check.
         */
        private DatePickerDialog.OnDateSetListener dateSetListener(final boolean isStartOrEndTime) {
            return new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar.set(Calendar.HOUR_OF_DAY, isStartOrEndTime ? 0 : 23);
                    calendar.set(Calendar.MINUTE, isStartOrEndTime ? 0 : 59);
                    calendar.set(Calendar.SECOND, isStartOrEndTime ? 0 : 59);
                    long time = calendar.getTimeInMillis();
                    // Writes the FilterPopup draft fields, not the outer ones, because the
                    // anonymous class resolves startTime and endTime to the nearest enclosing
                    // class.
                    if (isStartOrEndTime) {
                        startTime = time;
                        startTimeView.setText(TimeUtils.formatTime("yyyy-MM-dd", time));
                    } else {
                        endTime = time;
                        endTimeView.setText(TimeUtils.formatTime("yyyy-MM-dd", time));
                    }
                }
            };
        }
    }

    /**
     * Drop-down list of sub-accounts over a dimmed mask. Picking a row commits the account and
     * notifies the listener.
     */
    private class AccountPopup {
        private PopupWindow popup;
        private SubAccountAdapter adapter;

        @SuppressWarnings("all")
        public AccountPopup(final Context context, final List<SubAccountBean> accountBeans) {
            // The list sits in a frame with a 48dp bottom margin and a thin divider at that
            // margin. The frame sits inside a full-screen parent whose half-transparent black
            // background forms the mask.
            FrameLayout layout = new FrameLayout(context);
            int maginBottom = DensityUtil.dp2px(context, 48);

            FrameLayout.LayoutParams rcvLp = new FrameLayout.LayoutParams(-1, -2);
            rcvLp.bottomMargin = maginBottom;
            RecyclerView rcv = new RecyclerView(context);
            rcv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            rcv.setLayoutManager(new LinearLayoutManager(context));
            adapter = new SubAccountAdapter(context);
            rcv.setAdapter(adapter);
            rcv.setBackgroundColor(Color.TRANSPARENT);
            rcv.setLayoutParams(rcvLp);
            adapter.setData(accountBeans);
            layout.addView(rcv);

            FrameLayout.LayoutParams lineLP = new FrameLayout.LayoutParams(-1, DensityUtil.dp2px(context, 0.6f));
            lineLP.gravity = Gravity.BOTTOM;
            lineLP.bottomMargin = maginBottom;
            View line = new View(context);
            line.setLayoutParams(lineLP);
            line.setBackgroundResource(R.color.line_color);
            layout.addView(line);

            FrameLayout parent = new FrameLayout(context);
            parent.setBackgroundColor(0x7f000000);
            // Taps on the mask outside the list close the popup without changing the selection.
            parent.setOnClickListener(this::onMaskClick);
            parent.addView(layout, new FrameLayout.LayoutParams(-1, -2));
            popup = new PopupWindow(parent);
            popup.setTouchable(true);
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            // Same touch routing as in FilterPopup: every touch goes to the content view and is
            // consumed.
            popup.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean ret = popup.isOutsideTouchable();
                    if (!ret) {
                        View contentView = popup.getContentView();
                        if (contentView != null) {
                            contentView.dispatchTouchEvent(event);
                        }
                    }

                    return popup.isFocusable() && !ret;
                }
            });

            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setBackgroundDrawable(new ColorDrawable(0));
        }

        private void onMaskClick(View view1) {
            popup.dismiss();
        }

        /**
         * Returns "--" for null or empty text so a row never shows a blank field.
         */
        private String orDash(String str) {
            return str == null || str.length() == 0 ? "--" : str;
        }

        private class SubAccountAdapter extends RecyclerAdapter<SubAccountBean> {
            LayoutInflater inflater;

            SubAccountAdapter(Context context) {
                inflater = LayoutInflater.from(context);
            }

            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.group_popup_window_item, parent, false);
                // Rows reuse the group item layout, so that layout's delete button is hidden here.
                ViewFinder.find(view, R.id.delete).setVisibility(GONE);
                return view;
            }

            @Override
            public void onBindItem(RecyclerHolder holder, SubAccountBean item, int pos) {
                TextView titleView = holder.getTextView(R.id.title);
                TextView countView = holder.getTextView(R.id.number);
                SubAccountBean accountBean = getItem(pos);
                titleView.setText(String.format("%s %s", accountBean.getRealName(), accountBean.userAccount));
                // Row 0 is the synthetic entry added by loadAccounts, so it shows only its account
                // field. Other rows show real name and account, each replaced by "--" when empty.
                if (pos == 0) {
                    titleView.setText(orDash(accountBean.userAccount));
                } else {
                    titleView.setText(String.format("%s %s", orDash(accountBean.realName), orDash(accountBean.userAccount)));
                }
                // The row at accountIndex is drawn in the highlight colour, marking the current
                // choice.
                titleView.setTextColor(inflater.getContext().getResources().getColor(accountIndex == pos ? R.color.blue_bg : R.color.black_bg));
                countView.setText(accountBean.obtainNum + "个证据");
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a listener the choice is not stored, but the popup still closes.
                if (filterListener != null) {
                    SubAccountBean accountBean = getItem(i);
                    // The label given to the bar is the row's displayed title, so it matches what
                    // the user tapped.
                    TextView textView = ViewUtil.findView(view, R.id.title);
                    onAccountSelected(i, accountBean.sonUserId, textView.getText().toString());
                }
                popup.dismiss();
            }
        }

        /**
         * Stores the sub-account id and position and relabels the bar before buildFilter reads the
         * id.
         */
        private void onAccountSelected(int position, String accountId, String name) {
            EvidFilterView.this.accountId = accountId;
            accountIndex = position;
            accountView.setText(name);
            buildFilter(true, false);
        }
    }

    /**
     * Requests sub-accounts with counts for the current filter, then shows them in an AccountPopup
     * under the given control. The control stays unclickable from the request until onFinish, so
     * repeated taps do not start duplicate requests.
     */
    private void loadAccounts(final TextView textView) {
        textView.setClickable(false);
        // nooutside true makes buildFilter return the bean without notifying the listener, so
        // opening the list does not re-run the filter.
        final FilterEvidBean filter = buildFilter(false, true);
        RetrofitClient.getService(EvidApi.class)
                .getObtainSonUserList(filter.getGroupId(), filter.getEvidTypes(), filter.getEvidStatus(), filter.applyNotaryStatus, filter.getExpire(), filter.getStartTime(), filter.getEndTime(), filter.keyword)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        Gson gson = new Gson();
                        List<SubAccountBean> accountBeans = gson.fromJson(data.get("sonUserList"), new TypeToken<ArrayList<SubAccountBean>>() {
                        }.getType());
                        // Sums the per-account counts for the synthetic head entry. For example,
                        // accounts with 3 and 5 give a head count of 8.
                        int size = 0;
                        for (SubAccountBean bean : accountBeans) {
                            size += bean.obtainNum;
                        }
                        // Inserting at 0 shifts every server row by one, which is why accountIndex
                        // 0 means the whole-set entry.
                        accountBeans.add(0, new SubAccountBean("", "全部账号", "", size));
                        AccountPopup popup = new AccountPopup(getContext(), accountBeans);
                        showPopup(textView, popup.popup);
                    }

                    @Override
                    public void onFinish() {
                        textView.setClickable(true);
                    }
                });
    }

    /**
     * Group drop-down with a fixed add button. Groups can be added here, and any row but the first
     * two can be deleted; each change goes to the server first.
     */
    private class GroupPopup {
        private PopupWindow popup;
        private GroupAdapter groupAdapter;

        @SuppressWarnings("all")
        public GroupPopup(Context context, List<GroupBean> groupBeans) {
            FrameLayout layout = new FrameLayout(context);
            int maginBottom = DensityUtil.dp2px(context, 48);

            FrameLayout.LayoutParams rcvLp = new FrameLayout.LayoutParams(-1, -2);
            rcvLp.bottomMargin = maginBottom;
            RecyclerView rcv = new RecyclerView(context);
            rcv.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            rcv.setLayoutManager(new LinearLayoutManager(context));
            groupAdapter = new GroupAdapter(context);
            rcv.setAdapter(groupAdapter);
            rcv.setBackgroundColor(Color.TRANSPARENT);
            rcv.setLayoutParams(rcvLp);
            groupAdapter.setData(groupBeans);
            layout.addView(rcv);

            FrameLayout.LayoutParams lineLP = new FrameLayout.LayoutParams(-1, DensityUtil.dp2px(context, 0.6f));
            lineLP.gravity = Gravity.BOTTOM;
            lineLP.bottomMargin = maginBottom;
            View line = new View(context);
            line.setLayoutParams(lineLP);
            line.setBackgroundResource(R.color.line_color);
            layout.addView(line);

            // The add button fills the 48dp strip left free by the list margin, with the divider
            // sitting just above it.
            TextView addView = new TextView(context);
            addView.setText("+ 新增分组");
            addView.setGravity(Gravity.CENTER);
            addView.setBackgroundColor(0xFFFFFFFF);
            addView.setTextColor(0xFF276FAA);
            addView.setOnClickListener((v)->{showAddDialog(context,v);});
            FrameLayout.LayoutParams addLP = new FrameLayout.LayoutParams(-1, maginBottom);
            addLP.gravity = Gravity.BOTTOM;
            addView.setLayoutParams(addLP);
            layout.addView(addView);

            FrameLayout parent = new FrameLayout(context);
            parent.setBackgroundColor(0x7f000000);
            parent.setOnClickListener(  this::onMaskClick);
            parent.addView(layout, new FrameLayout.LayoutParams(-1, -2));
            popup = new PopupWindow(parent);
            popup.setTouchable(true);
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            popup.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean ret = popup.isOutsideTouchable();
                    if (!ret) {
                        View contentView = popup.getContentView();
                        if (contentView != null) {
                            contentView.dispatchTouchEvent(event);
                        }
                    }

                    return popup.isFocusable() && !ret;
                }
            });

            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setBackgroundDrawable(new ColorDrawable(0));
        }

        private void showAddDialog(Context context, View view){
            // setDismissOnClick(false) keeps the dialog open on OK, so onAddConfirm can reject the
            // input and let the user retry.
            new InputDialog(context, "新增分组")
                    .setDismissOnClick(false)
                    .setTextAndHint("", "请输入分组名称")
                    .setCancelButton(null, this::onCancel)
                    .setOkButton("新增", this::onAddConfirm)
                    .show();
        }
        private void onCancel(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        private void onAddConfirm(DialogInterface dialog, int which) {
            String newGroupName = ((InputDialog) dialog).getInputText();
            // Rejects an empty name and the default group's name. Only a valid name closes the
            // dialog and goes to the server.
            if (!TextUtils.isEmpty(newGroupName)
                    && !"默认分组".equals(newGroupName)) {
                dialog.dismiss();
                addGroup(newGroupName);
            } else {
                ToastUtils.showShortToastText("请输入分组名称");
            }
        }

        private void onMaskClick(View view1) {
            popup.dismiss();
        }

        private void addGroup(String newGroupName) {
            RetrofitClient.getService(EvidApi.class)
                    .addGroup(newGroupName)
                    .compose(RetrofitClient.getTransformer())
                    .subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject data) {
                            String id = getJsonString(data, "groupId");
                            // The new group gets the id the server returned and a count of 0, and
                            // is appended to the open list.
                            groupAdapter.addData(new GroupBean[]{new GroupBean(id, newGroupName, 0)});
                        }
                    });
        }

        /**
         * position is the row index captured when the row was bound. After the server confirms,
         * the row is removed and groupIndex is adjusted to keep pointing at the same group.
         */
        private void deleteGroup(final int position, String id) {
            RetrofitClient.getService(EvidApi.class)
                    .deleteGroup(id)
                    .compose(RetrofitClient.getTransformer())
                    .subscribe(new ResponseObserver<JsonObject>() {
                        @Override
                        public void onSuccess(JsonObject data) {
                            groupAdapter.removeItem(position);
                            // Deleting the selected group falls back to row 0, the whole-set
                            // entry, and applies it when a listener exists. Deleting an earlier
                            // row shifts the selection up; for example, with groupIndex 4,
                            // deleting row 2 leaves groupIndex 3.
                            if (position == groupIndex) {
                                groupIndex = 0;
                                if (filterListener != null) {
                                    GroupBean bean = groupAdapter.getItem(groupIndex);
                                    onGroupSelected(groupIndex, bean.getId(), bean.getText());
                                }
                            } else if (position < groupIndex) {
                                groupIndex--;
                            }
                        }
                    });
        }

        /**
         * Stores the id and position and relabels the bar before buildFilter runs, because
         * buildFilter reads groupId.
         */
        private void onGroupSelected(int position, String groupId, String groupName) {
            EvidFilterView.this.groupId = groupId;
            groupIndex = position;
            groupView.setText(groupName);

            buildFilter(true, false);
        }

        private class GroupAdapter extends RecyclerAdapter<GroupBean> implements View.OnClickListener {
            LayoutInflater inflater;

            GroupAdapter(Context context) {
                inflater = LayoutInflater.from(context);
            }

            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.group_popup_window_item, parent, false);
                return view;
            }

            @Override
            public void onBindItem(RecyclerHolder holder, GroupBean item, int pos) {
                TextView titleView = holder.getTextView(R.id.title);
                TextView countView = holder.getTextView(R.id.number);
                GroupBean groupBean = getItem(pos);
                titleView.setText(groupBean.getText());
                View deleteView = holder.getView(R.id.delete);
                // The tag carries the row position to onClick, which uses it to pick the group to
                // delete.
                deleteView.setTag(pos);
                deleteView.setOnClickListener(this);
                // Rows 0 and 1 show no delete button. Row 0 is the entry added by loadGroups, and
                // row 1 is the first group the server lists.
                if (pos == 0 || pos == 1) {
                    deleteView.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                }
                titleView.setTextColor(inflater.getContext().getResources().getColor(groupIndex == pos ? R.color.blue_bg : R.color.black_bg));
                countView.setText(groupBean.count + "个证据");
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (filterListener != null) {
                    GroupBean item = getItem(i);
                    onGroupSelected(i, item.getId(), item.getText());
                }
                popup.dismiss();
            }

            @Override
            public void onClick(View v) {
                final int position = (int) v.getTag();
                final GroupBean item = getItem(position);

                // Deletion waits for the user to confirm. The dialog is shown on the inflater's
                // context, which must be an Activity for this cast to succeed.
                new CommonDialogBuilder().setTitle("删除分组").setContent("当前分组<" + item.getText() + ">删除后，所属证据将移动到默认分组").setOkButton("确认删除", (DialogInterface dialog, int which) -> {
                    deleteGroup(position, item.getId());
                }).show((Activity) inflater.getContext());
            }
        }
    }

    /**
     * Same flow as loadAccounts. The control is disabled until the request finishes, the server
     * list gets a head entry whose count is the sum of all group counts, and the result opens in a
     * GroupPopup.
     */
    private void loadGroups(final TextView textView) {
        textView.setClickable(false);
        RetrofitClient.getService(EvidApi.class)
                .listGroups()
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        Gson gson = new Gson();
                        List<GroupBean> groupBeans = gson.fromJson(data.get("groupList"), new TypeToken<ArrayList<GroupBean>>() {
                        }.getType());
                        int size = 0;
                        for (GroupBean bean : groupBeans) {
                            size += bean.count;
                        }
                        groupBeans.add(0, new GroupBean("", "全部分组", size));

                        GroupPopup popup = new GroupPopup(getContext(), groupBeans);
                        showPopup(textView, popup.popup);
                    }

                    @Override
                    public void onFinish() {
                        textView.setClickable(true);
                    }
                });
    }

    /**
     * Re-sends the committed filter with outside false. It builds a bean only when a listener is
     * set.
     */
    public void refresh() {
        buildFilter(false, false);
    }

    /**
     * outside is true when the change came from a tap in one of this view's popups, and false when
     * it came from refresh.
     */
    public interface FilterListener {
        void onFilterChanged(boolean outside, FilterEvidBean filter);
    }

    public void setFilterListener(FilterListener l) {
        filterListener = l;
    }

    @SuppressWarnings("all")
    private void showPopup(View parent, PopupWindow popup) {
        // Shows nothing unless the anchor belongs to an Activity that is not finishing, so no
        // popup is attached to a screen that is closing.
        Context context = parent.getContext();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        // On API 24 and up the height is set to the space between the anchor's visible bottom and
        // the screen bottom, minus a 1dp gap. For example, a 1920px screen, a 300px anchor bottom
        // and 1dp = 3px give a 1617px popup placed 3px below the anchor.
        if (Build.VERSION.SDK_INT >= 24) { //android 7.0
            Rect visibleFrame = new Rect();
            parent.getGlobalVisibleRect(visibleFrame);
            int offsetY = DensityUtil.dp2px(context, 1f);
            int height = parent.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom - offsetY;
            popup.setHeight(height);
            popup.showAsDropDown(parent, 0, offsetY);
        } else {
            // Older versions keep the MATCH_PARENT height and drop the popup 0.6dp below the
            // anchor.
            popup.showAsDropDown(parent, 0, DensityUtil.dp2px(context, 0.6f));
        }
    }


    /**
     * Turns the committed flags into status codes 0 to 7 and type codes, each added in check
     * order. With nooutside true it returns a new FilterEvidBean without notifying anyone.
     * Otherwise, when a listener exists, it logs and delivers the filter, and in that case the
     * method returns null.
     */
    private FilterEvidBean buildFilter(boolean outside, boolean nooutside) {
        List<Integer> list = new ArrayList<>();
        if (statusNoEnabled) {
            list.add(0);
        }
        if (statusSaveEnabled) {
            list.add(1);
        }
        if (statusSaveApplyEnabled) {
            list.add(2);
        }
        if (statusExpireEnabled) {
            list.add(3);
        }
        if (certificateApplyEnabled) {
            list.add(4);
        }
        if (certificateNoEnabled) {
            list.add(5);
        }
        if (letterApplyEnabled) {
            list.add(6);
        }
        if (letterNoApplyEnabled) {
            list.add(7);
        }
        // With the default flags, statusIds is [0,1,2,4,5,6,7], since only the expire flag, code
        // 3, starts off.
        int[] statusIds = new int[list.size()];
        int i = 0;
        for (Integer integer : list) {
            statusIds[i] = integer;
            i++;
        }
        list.clear();
        if (callEnabled) {
            list.add(4);
        }
        if (photoEnabled) {
            list.add(5);
        }
        if (recordEnabled) {
            list.add(14);
        }
        if (screenEnabled) {
            list.add(1);
        }
        if (liveEnabled) {
            list.add(8);
        }
        // Type codes follow the check order, not numeric order. All five types on give
        // [4,5,14,1,8]; only call and live give [4,8].
        int[] typeIds = new int[list.size()];
        i = 0;
        for (Integer integer : list) {
            typeIds[i] = integer;
            i++;
        }

        if (nooutside) {
            return new FilterEvidBean(accountId, groupId, typeIds, statusIds, startTime, endTime, keyword);
        }
        if (filterListener == null) {
            return null;
        }

        AppLogger.logFilter(groupId, typeIds, statusIds, startTime, endTime, keyword);
        FilterEvidBean filter = new FilterEvidBean(accountId, groupId, typeIds, statusIds, startTime, endTime, keyword);
        filterListener.onFilterChanged(outside, filter);
        return null;
    }

    /**
     * Returns true when no view is selected. An empty argument list also gives true.
     */
    private boolean noneSelected(View... views) {
        for (View view : views) {
            if (view.isSelected()) {
                return false;
            }
        }
        return true;
    }


}
