/*
 * Looks up five views of the contact-reading screen by id, stores them into the activity's fields,
 * and nulls them all again on unbind. The one-argument constructor searches the window's decor
 * view, so it works only once the activity's layout is set. Each lookup is required: a missing id
 * or a view of another type raises an exception that names the field.
 */
package com.telrevex.cloud.ui.evid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrevex.cloud.R;
import com.telrevex.cloud.widget.SearchLayout;
import com.telrevex.cloud.widget.SideBar;

public class ReadContactActivity_ViewBinding implements Unbinder {
	private ReadContactActivity target;

	@UiThread
	public ReadContactActivity_ViewBinding(ReadContactActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ReadContactActivity_ViewBinding(ReadContactActivity target, View source) {
		this.target = target;

		target.mSearchLayout = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'mSearchLayout'", SearchLayout.class);
		target.layoutSearchEmpty = Utils.findRequiredView(source, R.id.layout_search_empty, "field 'layoutSearchEmpty'");
		target.recyclerViewAddressList = Utils.findRequiredViewAsType(source, R.id.recycler_view_address_list, "field 'recyclerViewAddressList'", RecyclerView.class);
		target.tvToastLetter = Utils.findRequiredViewAsType(source, R.id.tv_toast_letter, "field 'tvToastLetter'", TextView.class);
		target.sideBar = Utils.findRequiredViewAsType(source, R.id.side_bar, "field 'sideBar'", SideBar.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ReadContactActivity target = this.target;
		// Unbinding happens once: target is cleared before the fields, so a second call throws
		// instead of running again on a released activity.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mSearchLayout = null;
		target.layoutSearchEmpty = null;
		target.recyclerViewAddressList = null;
		target.tvToastLetter = null;
		target.sideBar = null;
	}
}
