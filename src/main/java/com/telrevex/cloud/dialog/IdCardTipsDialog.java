package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.util.ViewUtil;

import com.telrevex.cloud.R;

public class IdCardTipsDialog
{
    private Dialog dialog;
    private View.OnClickListener cancelListener;

    public IdCardTipsDialog setCancelListener(View.OnClickListener cancelListener)
    {
        this.cancelListener = cancelListener;
        return this;
    }
    public void show(Activity activity)
    {
        if(activity == null || activity.isFinishing()) return;

        View view = LayoutInflater.from(activity).inflate(R.layout.id_card_tips_dialog, null, false);

        ImageView cancel = ViewUtil.findView(view, R.id.ivCancel);
        cancel.setOnClickListener(this::onCancelClick);

        dialog = new Dialog(activity, R.style.DialogTransparent);
        dialog.setContentView(view);

        final Window window = dialog.getWindow();
        if (window != null)
        {
            // Clearing the decor padding and setting MATCH_PARENT width lets the content reach
            // both screen edges. The height wraps the content, and bottom gravity keeps the dialog
            // at the foot of the screen.
            window.getDecorView().setPadding(0, 0, 0, 0);

            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);
        }

        dialog.show();
    }

    /**
     * The listener receives the cancel image view, and the dialog is already dismissed when it
     * runs.
     */
    private void onCancelClick(View view)
    {
        dialog.dismiss();
        if(cancelListener != null) cancelListener.onClick(view);
    }
}
