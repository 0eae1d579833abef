/*
 * Builds and shows a one-button tip dialog that counts down once per second. When it reaches zero,
 * it dismisses itself and fires the same positive callback as a button tap. The setters only store
 * values, so they must be called before show; show then inflates the layout, starts the countdown
 * and creates the dialog. The countdown stops once the dialog is no longer showing, so a tap
 * before zero fires the callback only once.
 */
package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telrevex.cloud.R;

import java.util.Locale;

public class CountdownTipsDialog
{
    private CharSequence content;
    private CharSequence buttonText;
    private int countdownSeconds;
    private DialogInterface.OnClickListener buttonListener;
    private Dialog dialog;
    public CountdownTipsDialog setContent(CharSequence content)
    {
        this.content = content;
        return this;
    }

    public CountdownTipsDialog setCountdown(int second)
    {
        countdownSeconds = second;
        return this;
    }

    public CountdownTipsDialog setButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
        buttonText = text;
        buttonListener = listener;
        return this;
    }

    public void show(Activity activity)
    {
        if (activity == null || activity.isFinishing()) return;

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_countdown_tips, null, false);

        TextView contentView = view.findViewById(R.id.tv_content);
        TextView buttonTextView = view.findViewById(R.id.tv_btn_content);
        final TextView countdownView = view.findViewById(R.id.tv_countdown_tips);
        // Zero means unset and falls back to 3 seconds. With the default, the label reads "（3 S）",
        // then 2, 1 and 0, and the dialog closes about three seconds after show.
        final int preCount = (countdownSeconds == 0 ? 3 : countdownSeconds);


        // A null or empty button text falls back to the built-in label.
        buttonTextView.setText(TextUtils.isEmpty(buttonText) ? "确定" : buttonText);
        contentView.setText(content);
        countdownView.setText(String.format(Locale.CHINA, "（%d S）", preCount));

        // The runnable first reads the dialog field one second later, and by then show has already
        // assigned and shown it below.
        countdownView.postDelayed(new Runnable()
        {
            int count = preCount;
            @Override
            public void run()
            {
                // 对话框已关闭时停止倒计时, 避免再次回调
                if (!dialog.isShowing()) return;
                --count;
                countdownView.setText(String.format(Locale.CHINA, "（%d S）", count));
                if (count > 0)
                {
                    countdownView.postDelayed(this, 1000);

                }
                else
                {
                    // The callback runs after dismissal with BUTTON_POSITIVE, so listeners cannot
                    // tell a timeout from a tap.
                    dialog.dismiss();
                    if (buttonListener != null) buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        }, 1000);

        view.findViewById(R.id.layout_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onButtonClick(v);
            }
        });

        dialog = new Dialog(activity, R.style.DialogTransparent);
        dialog.setContentView(view);
        dialog.show();
    }

    private void onButtonClick(View view)
    {
        dialog.dismiss();
        if(buttonListener != null) buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
