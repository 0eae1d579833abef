/*
 * Binds the pay-tip screen's views into its activity: seventeen text views and two buttons whose
 * clicks are forwarded to the activity's onClick. The two button views are also kept in this
 * binding, so unbind can detach their listeners after nulling every bound field. The one-argument
 * constructor searches the window's decor view, so the activity's content must already be set. A
 * missing id or a wrong view type raises an exception that names the field.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class SaveEvidPayTipActivity_ViewBinding implements Unbinder {
	private SaveEvidPayTipActivity target;

	private View addMoneyView;
	private View functionView;

	@UiThread
	public SaveEvidPayTipActivity_ViewBinding(SaveEvidPayTipActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public SaveEvidPayTipActivity_ViewBinding(SaveEvidPayTipActivity target, View source) {
		this.target = target;

		// Reused holder for the two click targets: each one is looked up once, cast into its field
		// and kept for unbind.
		View view;
		target.mTvCallRecordStandard = Utils.findRequiredViewAsType(source, R.id.tv_call_standard, "field 'mTvCallRecordStandard'", TextView.class);
		target.mTvCallRecordNumber = Utils.findRequiredViewAsType(source, R.id.tv_call_record_number, "field 'mTvCallRecordNumber'", TextView.class);
		target.mTvLiveRecordStandard = Utils.findRequiredViewAsType(source, R.id.tv_live_record_standard, "field 'mTvLiveRecordStandard'", TextView.class);
		target.mTvLiveRecordNumber = Utils.findRequiredViewAsType(source, R.id.tv_live_record_number, "field 'mTvLiveRecordNumber'", TextView.class);
		target.mTvWebStandard = Utils.findRequiredViewAsType(source, R.id.tv_web_standard, "field 'mTvWebStandard'", TextView.class);
		target.mTvWebNumber = Utils.findRequiredViewAsType(source, R.id.tv_web_number, "field 'mTvWebNumber'", TextView.class);
		target.mTvRecordStandard = Utils.findRequiredViewAsType(source, R.id.tv_record_standard, "field 'mTvRecordStandard'", TextView.class);
		target.mTvRecordNumber = Utils.findRequiredViewAsType(source, R.id.tv_record_number, "field 'mTvRecordNumber'", TextView.class);
		target.mTvPhotoStandard = Utils.findRequiredViewAsType(source, R.id.tv_photo_standard, "field 'mTvPhotoStandard'", TextView.class);
		target.mTvPhotoNumber = Utils.findRequiredViewAsType(source, R.id.tv_photo_number, "field 'mTvPhotoNumber'", TextView.class);
		target.mTvHighLiveStandard = Utils.findRequiredViewAsType(source, R.id.tv_high_live_standard, "field 'mTvHighLiveStandard'", TextView.class);
		target.mTvNormalLiveStandard = Utils.findRequiredViewAsType(source, R.id.tv_normal_live_standard, "field 'mTvNormalLiveStandard'", TextView.class);

		target.mTvStandardTip = Utils.findRequiredViewAsType(source, R.id.text_view_charge_standard_tip, "field 'mTvStandardTip'", TextView.class);

		target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.text_view_balance_number, "field 'mTvBalance'", TextView.class);
		target.mTVTips = Utils.findRequiredViewAsType(source, R.id.text_view_balance_shortage_tip, "field 'mTVTips'", TextView.class);
		target.mTvEvidCost = Utils.findRequiredViewAsType(source, R.id.text_view_evid_cost, "field 'mTvEvidCost'", TextView.class);
		target.mTvCostUnit = Utils.findRequiredViewAsType(source, R.id.tv_cost_unit, "field 'mTvCostUnit'", TextView.class);
		// The description names both the field and the method, so a failed lookup reports which
		// binding needed the view.
		view = Utils.findRequiredView(source, R.id.button_add_money, "field 'mButton' and method 'onClick'");
		target.mButton = Utils.castView(view, R.id.button_add_money, "field 'mButton'", Button.class);
		addMoneyView = view;
		// The debouncing listener drops a click that follows another before the main thread has
		// run its re-enable post, so a fast double tap reaches onClick only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.button_function, "field 'btnFunction' and method 'onClick'");
		target.btnFunction = Utils.castView(view, R.id.button_function, "field 'btnFunction'", Button.class);
		functionView = view;
		// Same forwarding as the add-money button; onClick receives the clicked view rather than a
		// callback specific to each button.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onClick(clickedView);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		SaveEvidPayTipActivity target = this.target;
		// Guards against a second unbind: target is cleared before the fields, so a repeat call
		// throws instead of touching a released activity.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvCallRecordStandard = null;
		target.mTvCallRecordNumber = null;
		target.mTvLiveRecordStandard = null;
		target.mTvLiveRecordNumber = null;
		target.mTvWebStandard = null;
		target.mTvWebNumber = null;
		target.mTvRecordStandard = null;
		target.mTvRecordNumber = null;
		target.mTvPhotoStandard = null;
		target.mTvPhotoNumber = null;
		target.mTvHighLiveStandard = null;
		target.mTvNormalLiveStandard = null;
		target.mTvStandardTip = null;
		target.mTvBalance = null;
		target.mTVTips = null;
		target.mTvEvidCost = null;
		target.mTvCostUnit = null;
		target.mButton = null;
		target.btnFunction = null;

		// Listeners are detached through the stored views and not through the activity fields,
		// because those fields were nulled just above.
		addMoneyView.setOnClickListener(null);
		addMoneyView = null;
		functionView.setOnClickListener(null);
		functionView = null;
	}
}
