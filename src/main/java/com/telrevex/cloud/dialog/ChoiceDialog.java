/*
 * Shows a bottom-sheet single-choice list over either extension-year options or notary users, with
 * years used whenever setYears was given a non-null list. The setters must run before show,
 * because show reads the fields once to build a new Dialog and adapter. selectedIndex is shared by
 * binding and clicks. A click moves the highlight, tells the item listener, and closes the sheet
 * 100 ms later. The cancel button calls its listener with BUTTON_NEGATIVE and then closes, and a
 * tap on the root view just closes.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.LengthenYearBean;
import com.telrevex.cloud.bean.NotaryUser;
import app.util.ViewUtil;

import java.util.List;

public class ChoiceDialog {

    private List<LengthenYearBean> years;
    private List<NotaryUser> users;
    private com.jacky.widget.RecyclerAdapter<LengthenYearBean> yearAdapter;
    private com.jacky.widget.RecyclerAdapter<NotaryUser> userAdapter;
    private Dialog dialog;
    /**
     * Row to highlight and scroll to. It starts at 0 and is overwritten by every item click.
     */
    private int selectedIndex = 0;
    /**
     * Cancel-button label. When it is null or empty, show uses a default label instead.
     */
    private CharSequence title;
    private DialogInterface.OnClickListener onCancelListener;
    private AdapterView.OnItemClickListener itemClickListener;

    public ChoiceDialog setYears(List<LengthenYearBean> years) {
        this.years = years;
        return this;
    }

    public ChoiceDialog setUsers(List<NotaryUser> users) {
        this.users = users;
        return this;
    }

    public ChoiceDialog setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        return this;
    }

    public ChoiceDialog setCancelButton(final CharSequence title, final DialogInterface.OnClickListener onclickListener) {
        this.onCancelListener = onclickListener;
        this.title = title;
        return this;
    }

    public ChoiceDialog setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A new view and Dialog are made on every call, so dialog always refers to the latest
        // showing.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_choose_layout, null, false);

        RecyclerView recyclerView = (RecyclerView) ViewUtil.findView(view, R.id.recycler_view);
        //关闭按钮
        Button btnCancel = (Button) ViewUtil.findView(view, R.id.btnCancel);
        btnCancel.setText(TextUtils.isEmpty(title) ? "关闭" : title);
        // The cancel button uses onCancelClick, while the root view uses onDismissClick, which
        // skips the listener.
        btnCancel.setOnClickListener(this::onCancelClick);
        view.setOnClickListener(this::onDismissClick);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // When both lists are set, only years is used. When neither is set, fillUsers runs with a
        // null list.
        if (years != null) {
            fillYears(activity, recyclerView);
        } else {
            fillUsers(activity, recyclerView);
        }
        // Scrolls so the preselected row is visible when the sheet opens.
        recyclerView.scrollToPosition(selectedIndex);

        dialog = new Dialog(activity, R.style.DialogTransparent);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.anim_style);
        }
        dialog.show();
    }

    private void onCancelClick(View view) {
        if (onCancelListener != null) {
            // The listener runs before the dismiss, so it sees the dialog still showing.
            onCancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
        dialog.dismiss();
    }

    private void onDismissClick(View view) {
        dialog.dismiss();
    }

    private void fillYears(final Activity activity, final RecyclerView recyclerView) {
        recyclerView.setAdapter(yearAdapter = new com.jacky.widget.RecyclerAdapter<LengthenYearBean>() {
            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                return activity.getLayoutInflater().inflate(R.layout.dialog_choose_item, parent, false);
            }

            @Override
            public void onBindItem(com.jacky.widget.RecyclerHolder holder, LengthenYearBean item, int position) {
                TextView tvContent = holder.getTextView(R.id.tvContent);
                TextView tvTips = holder.getTextView(R.id.tvTips);

                tvContent.setText(item.getYears());
                tvTips.setText(item.getUnitPrices());

                View ivSelected = holder.getView(R.id.ivSelected);
                // The check mark is shown only on the row equal to selectedIndex. This is why the
                // click handler refreshes the whole list after updating it.
                ivSelected.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the user list, this calls the base onItemClick before updating the
                // selection.
                super.onItemClick(parent, view, position, id);
                selectedIndex = position;

                yearAdapter.notifyDataSetChanged();

                recyclerView.scrollToPosition(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                // The 100 ms delay lets the new highlight draw before the sheet closes.
                view.postDelayed(() -> dismiss(), 100);
            }

            private void dismiss() {
                dialog.dismiss();
            }
        });
        yearAdapter.setData(years);
    }

    private void fillUsers(final Activity activity, final RecyclerView recyclerView) {
        recyclerView.setAdapter(userAdapter = new com.jacky.widget.RecyclerAdapter<NotaryUser>() {

            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                // Clears the row layout's compound drawables and centres the text once per created
                // view, so binding only sets text and colour.
                View view = activity.getLayoutInflater().inflate(R.layout.text_selected_item, parent, false);
                TextView tvContent = (TextView) ViewUtil.findView(view, R.id.tv_content);
                tvContent.setCompoundDrawables(null, null, null, null);
                tvContent.setGravity(Gravity.CENTER);
                return view;
            }

            @Override
            public void onBindItem(com.jacky.widget.RecyclerHolder holder, NotaryUser item, int position) {
                TextView tvContent = holder.getTextView(R.id.tv_content);
                tvContent.setText(item.name);
                // Opaque ARGB colours, the first for the selected row and the second for all
                // others.
                tvContent.setTextColor(position == selectedIndex ? 0xff0d9dfd : 0xff6b6b6b);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;

                userAdapter.notifyDataSetChanged();

                recyclerView.scrollToPosition(position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                // Same delayed close as the year list, after the caller's listener has already
                // run.
                view.postDelayed(() -> dismiss(), 100);
            }

            private void dismiss() {
                dialog.dismiss();
            }
        });
        userAdapter.setData(users);
    }
}
