/*
 * Connects MyQrCodeActivity's annotated fields to views in its layout and routes clicks on the
 * panel background, send, save and cancel views to the activity's onClick. Each click view is kept
 * in its own field so that unbind can remove its listener and release it. The listeners are
 * ButterKnife DebouncingOnClickListener instances, which drop a second click that arrives before
 * the first has been handled.
 */
package com.telrevex.cloud.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class MyQrCodeActivity_ViewBinding implements Unbinder {
    private MyQrCodeActivity target;

    /**
     * Kept only so that unbind can detach its listener.
     */
    private View dialogPicView;
    private View saveButton;
    private View sendPicView;
    private View cancelButton;

    @UiThread
    public MyQrCodeActivity_ViewBinding(MyQrCodeActivity target) {
        // Looks views up under the decor view, so the content view must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyQrCodeActivity_ViewBinding(MyQrCodeActivity target, View source) {
        this.target = target;

        View view;
        // The panel view is both the mDialogLayout field and a click target, so the description
        // names both uses for the error raised if the view is missing.
        view = Utils.findRequiredView(source, R.id.dialog_pic, "field 'mDialogLayout' and method 'onClick'");
        target.mDialogLayout = view;
        dialogPicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                // All four click views call the same onClick, which tells them apart by view id.
                target.onClick(v);
            }
        });

        target.mQrImageView = Utils.findRequiredViewAsType(source, R.id.qr_code, "field 'mQrImageView'", ImageView.class);
        target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'mIvLogo'", ImageView.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mTvName'", TextView.class);
        // Looked up as a plain View with no type check; the activity only captures it as a bitmap.
        target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");

        // Views bound only for their click handler have no activity field, only the reference kept
        // here.
        view = Utils.findRequiredView(source, R.id.send_pic, "method 'onClick'");
        sendPicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.save_pic, "method 'onClick'");
        saveButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onClick'");
        cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyQrCodeActivity target = this.target;
        // A second unbind throws because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDialogLayout = null;
        target.mQrImageView = null;
        target.mIvLogo = null;
        target.mTvName = null;
        target.layout = null;

        // Detaches each listener before dropping its reference, so these views no longer call into
        // the activity.
        dialogPicView.setOnClickListener(null);
        dialogPicView = null;
        sendPicView.setOnClickListener(null);
        sendPicView = null;
        saveButton.setOnClickListener(null);
        saveButton = null;
        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
