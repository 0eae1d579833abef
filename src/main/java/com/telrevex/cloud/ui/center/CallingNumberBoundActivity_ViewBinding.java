/*
 * Butter Knife binding for CallingNumberBoundActivity: the constructor assigns the two input
 * fields and two buttons to the activity, and sends clicks on both buttons to its onClick, which
 * tells them apart by view id. unbind clears all four fields and detaches both listeners, and
 * fails if called a second time.
 */
package com.telrevex.cloud.ui.center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;

public class CallingNumberBoundActivity_ViewBinding implements Unbinder 
{

	private CallingNumberBoundActivity target;
	/**
	 * Views whose listeners are set here, kept so unbind can detach them.
	 */
	private View sendCodeView;
	private View bindView;

	@UiThread
	public CallingNumberBoundActivity_ViewBinding(CallingNumberBoundActivity target)
	{
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public CallingNumberBoundActivity_ViewBinding(final CallingNumberBoundActivity target, View source)
	{
		this.target = target;

		View view;
		target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
		target.etCode = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'etCode'", EditText.class);
		// The send-code button is both stored as btnCodeSend and wired to onClick.
		view = Utils.findRequiredView(source, R.id.btnSendCode, "field 'btnCodeSend' and method 'onClick'");
		target.btnCodeSend = Utils.castView(view, R.id.btnSendCode, "field 'btnCodeSend'", Button.class);
		sendCodeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() 
		{
			@Override
			public void doClick(View clickedView)
			{
				// The activity's onClick switches on the clicked view's id to choose between
				// sending a code and binding.
				target.onClick(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'onClick'");
		target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
		bindView = view;
		// The bind button shares the same onClick, and its debouncing listener drops a second tap
		// that arrives while the first is still being handled.
		view.setOnClickListener(new DebouncingOnClickListener(){
			@Override
			public void doClick(View clickedView)
			{
			  	target.onClick(clickedView);
			}
		});
	}

  @Override
  @CallSuper
  public void unbind() 
  {
    CallingNumberBoundActivity target = this.target;
    if (target == null) 
    {
    	throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes any later unbind fail at the check above.
    this.target = null;

    target.etInput = null;
    target.etCode = null;
    target.btnCodeSend = null;
    target.btn = null;

    // Detaching the listeners stops them from holding the activity after unbind.
    sendCodeView.setOnClickListener(null);
    sendCodeView = null;
    bindView.setOnClickListener(null);
    bindView = null;
  }
}
