/*
 * Shows a searchable, letter-indexed list of organizations for the user's located city, with a
 * two-column grid header of the current city's organizations, and reports or applies the user's
 * choice. initViews builds the adapters and listeners and then asks for fine-location permission.
 * When permission is granted, either the location callback or a nonzero start code triggers
 * loadOrganizations, which sorts both server lists and fills the adapters. Typing in the search
 * box swaps the main list for filtered matches and hides the header while a keyword is present.
 * Tapping an organization in either list goes through selectOrg, which depends on the
 * "IsSwitchNotary" extra.
 */
package com.telrevex.cloud.ui.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.PrefUtil;
import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.App;
import com.telrevex.cloud.LocationHelper;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.OrgBean;
import com.telrevex.cloud.bean.OrgListBean;
import com.telrevex.cloud.bean.OrgSwitchBean;
import com.telrevex.cloud.bean.UserBean;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.http.ApiService2;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.EventBus;
import com.telrevex.cloud.widget.SideBar;
import com.jacky.widget.BaseRecyclerAdapter;
import com.jacky.widget.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NotarySelectActivity extends BaseActivity {
	private static final int LOCATION_REQUEST_CODE = 0;

	/**
	 * Places header views before the organizations, so an adapter position p at or past the header
	 * count maps to items[p - headerCount].
	 */
	class OrgAdapter extends BaseRecyclerAdapter<Object> {
		/**
		 * Header view types count up from Integer.MIN_VALUE so they never equal ITEM_VIEW_TYPE 0;
		 * with two headers, positions 0 and 1 get MIN_VALUE and MIN_VALUE + 1.
		 */
		private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;
		private static final int ITEM_VIEW_TYPE = 0;
		LayoutInflater inflater = getLayoutInflater();
		private ArrayList<View> headerViews = new ArrayList<>();

		@Override
		public void onBindItem(RecyclerViewHolder vh, Object item, int position) {
			bindOrgItem(vh, (OrgBean) item, position);
		}

		@Override
		public Object getItem(int position) {
			return getOrgAt(position);
		}

		@Override
		public View onCreateItemView(ViewGroup parent, int viewType) {
			// A type below MIN_VALUE + headerCount is a header type, and subtracting the base
			// gives its index; for example, MIN_VALUE + 1 selects headerViews[1].
			if (viewType < getHeaderCount() + HEADER_TYPE_BASE) {
				return headerViews.get(viewType - HEADER_TYPE_BASE);
			} else {
				return inflater.inflate(R.layout.notary_select_item, parent,
						false);
			}
		}

		public void bindOrgItem(RecyclerViewHolder vh, OrgBean data, int position) {
			// Header rows arrive already built, so there is nothing to bind.
			if (position < getHeaderCount()) {
				return;
			}

			// Turns the adapter position into an index into items for the letter check.
			int pos = position - getHeaderCount();

			TextView tvLetter = vh.getView(R.id.tv_letter);
			TextView tvNotaryName = vh.getView(R.id.tv_notary_name);
			tvNotaryName.setText(data.orgName);

			// 当前机构的首字母和前一个机构的首字母不同，则显示该字母
			if (isFirstInLetter(pos)) {
				tvLetter.setText(data.getFirstLetter());
				tvLetter.setVisibility(View.VISIBLE);
			} else {
				tvLetter.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			// A null item list counts as zero rows, leaving only the headers.
			return (items == null ? 0 : items.size()) + getHeaderCount();
		}

		/**
		 * Returns null for a header position or an empty list; with one header, position 3 yields
		 * items[2].
		 */
		public OrgBean getOrgAt(int position) {
			int headerCount = getHeaderCount();
			if (position >= headerCount) {
				return items == null || items.size() == 0 ? null : (OrgBean) items
						.get(position - getHeaderCount());
			}

			return null;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < getHeaderCount()) {
				return position + HEADER_TYPE_BASE;
			} else {
				return ITEM_VIEW_TYPE;
			}
		}

		void addHeaderView(View headView) {
			if (headView == null) {
				return;
			}

			// Ignores a header that is already added, so repeated setHeaderVisible(true) calls do
			// not stack the same view.
			if (!headerViews.contains(headView)) {
				headerViews.add(headView);

				notifyDataSetChanged();
			}
		}

		void removeHeaderView(View header) {
			headerViews.remove(header);

			notifyDataSetChanged();
		}

		int getHeaderCount() {
			return headerViews.size();
		}

		// 判断当前机构的首字母在序列中是否第一次出现，用来决定是否显示字母
		private boolean isFirstInLetter(int position) {
			// The first organization always shows its letter. Later ones show it only when their
			// first letter differs, ignoring case, from the previous one, so items must be sorted
			// for each letter to appear once.
			if (position == 0) {
				return true;
			}
			// 与上一个机构的首字母比较
			return ((OrgBean) items.get(position)).getFirstLetter()
					.compareToIgnoreCase(
							((OrgBean) items.get(position - 1)).getFirstLetter()) == 0 ? false
					: true;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Removes the header offset; header taps give a negative index and are dropped by the
			// range check.
			position -= getHeaderCount();
			if (items != null && position >= 0 && position < items.size()) {
				OrgBean orgBean = (OrgBean) items.get(position);
				selectOrg(orgBean);
			}
		}
	}

	@BindView(R.id.et_search)
	EditText etSearch;
	@BindView(R.id.recycler_view_search)
	RecyclerView recyclerViewSearch;
	@BindView(R.id.tv_toast_letter)
	TextView tvLetter;
	@BindView(R.id.side_bar)
	SideBar sideBarLetter;
	@BindView(R.id.iv_clear_search)
	ImageView ivClearSearch;
	@BindView(R.id.tvEmpty)
	TextView tvEmpty;

	/**
	 * Kept so scrollToLetter can scroll a position to the top.
	 */
	private LinearLayoutManager layoutManager;
	/**
	 * Feeds the header grid with the current city's organizations.
	 */
	private BaseRecyclerAdapter<OrgBean> curNotaryAdapter;
	// list header view showing the current city's notaries
	private View headerView;
	/**
	 * Stays null until a load succeeds, which is why the filter and header code check it.
	 */
	private OrgListBean orgListBean;
	private OrgAdapter adapter;
	private Comparator<OrgBean> orgComparator;
	private LocationHelper locator;
	/**
	 * When true, selectOrg switches the signed-in user's organization on the server instead of
	 * returning a result.
	 */
	private boolean switchNotary;
	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The side bar shows the touched letter in this text view.
		sideBarLetter.setTextView(tvLetter);
		recyclerViewSearch.setLayoutManager(
				layoutManager = new LinearLayoutManager(this));
		recyclerViewSearch.setAdapter(adapter = new OrgAdapter());
		recyclerViewSearch.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		// The header and its adapter must exist before loadOrganizations fills them.
		initHeader();
		initSearchListeners();

		switchNotary = getIntent().getBooleanExtra("IsSwitchNotary", false);

		bindRxBus();

		// Created before the permission request because the permission result handler uses it.
		locator = new LocationHelper();
		AppUtils.requestPermissions(this, LOCATION_REQUEST_CODE, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == LOCATION_REQUEST_CODE) {
			if (AppUtils.isAllGranted(permissions, grantResults)) {
				// A nonzero code from start loads the list right away instead of waiting for
				// onLocated.
				int code = locator.start(this, this::onLocated);
				if (code != 0) {
					loadOrganizations();
				}
			} else {
				// When permission is denied, a notice is shown and no organizations are loaded.
				new CommonDialogBuilder()
						.setTitle("")
						.setContent("定位权限未开启")
						.setSingleButton(null, null)
						.show(self());
			}
		}
	}

	private void onLocated(LocationHelper.LocationInfo info) {
		loadOrganizations();
		// Stops after the first fix so that fix is the one the list is requested for.
		locator.stop();
	}

	private void initSearchListeners() {
		// Orders organizations by getLetterOfOrgName with a case-sensitive compareTo.
		orgComparator = (o1, o2) -> compareByLetter(o1, o2);

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1,
					int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The keyword is lowercased before matching.
				filterOrgs(editable.toString().toLowerCase());
			}
		});

		NotarySelectActivity self = NotarySelectActivity.this;
		sideBarLetter.setOnLetterChangedListener(s -> self.scrollToLetter(s));
	}

	private static int compareByLetter(OrgBean o1, OrgBean o2) {
		return o1.getLetterOfOrgName().compareTo(o2.getLetterOfOrgName());
	}

	/**
	 * Scrolls to the first organization whose first letter equals s, adding the header count to
	 * its index; "#" scrolls to the very top, and a letter with no match leaves the list where it
	 * is.
	 */
	private void scrollToLetter(String s) {
		if(!adapter.isEmpty()){
			if (!s.equals("#")) {
				int count = adapter.getData().size();
				for (int i = 0; i < count; i++) {
					if (s.equals(((OrgBean) adapter.getData().get(i)).getFirstLetter())) {
						layoutManager.scrollToPositionWithOffset(i + adapter.getHeaderCount(), 0);
						return;
					}
				}
			} else {
				layoutManager.scrollToPositionWithOffset(0, 0);
			}
		}
	}

	@OnClick({ R.id.iv_clear_search })
	void onClick(View view) {
		if (view.getId() == R.id.iv_clear_search) {
			etSearch.setText("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locator != null) {
			locator.stop();
			locator = null;
		}
	}

	/**
	 * The header is added only when the current-city list is non-empty; hiding it always notifies
	 * the adapter, even if the header was not showing.
	 */
	private void setHeaderVisible(boolean visible) {
		if (visible) {
			if (orgListBean != null && orgListBean.currCityOrg != null
					&& orgListBean.currCityOrg.size() > 0) {
				adapter.addHeaderView(headerView);
			}
		} else {
			adapter.removeHeaderView(headerView);
		}
	}

	/**
	 * An empty keyword restores the full list and the header. Otherwise the list shows
	 * organizations whose name contains the keyword or whose letters start with it; for example,
	 * "zh" matches letters beginning with "zh".
	 */
	private void filterOrgs(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			ivClearSearch.setVisibility(View.GONE);
			setHeaderVisible(true);
			if (orgListBean != null)
				adapter.setData(orgListBean.allOrgList);
		} else {
			ivClearSearch.setVisibility(View.VISIBLE);
			setHeaderVisible(false);
			ArrayList<OrgBean> filteredOrgs = new ArrayList<>();

			// Before any load succeeds, n is 0, so the filtered list is empty.
			int n = orgListBean != null && orgListBean.allOrgList != null ? orgListBean.allOrgList.size() : 0;
			for (int i = 0; i < n; i++) {
				OrgBean orgBean = orgListBean.allOrgList.get(i);
				if (orgBean.orgName.contains(keyword)
						|| orgBean.getLetterOfOrgName().startsWith(keyword)) {
					filteredOrgs.add(orgBean);
				}
			}

			adapter.setData(filteredOrgs);
		}

		updateEmptyView();
	}

	private void loadOrganizations() {
		showProgress("");
		// Uses the city code from the locator's latest location info as the query.
		String adCode = locator.getLocationInfo().getCityCode();
		RetrofitClient.getService(ApiService2.class)
				.listOrganizations(adCode)
				.compose(RetrofitClient.getTransformer())
				.subscribe(new ResponseObserver<OrgListBean>() {
					@Override
					public void onSuccess(OrgListBean orgListBean) {
						// Sorting groups each first letter together, which both isFirstInLetter
						// and scrollToLetter rely on.
						Collections.sort(orgListBean.allOrgList, orgComparator);
						Collections.sort(orgListBean.currCityOrg, orgComparator);
						NotarySelectActivity.this.orgListBean = orgListBean;
						adapter.setData(orgListBean.allOrgList);
						curNotaryAdapter.setData(orgListBean.currCityOrg);
						// The header is shown only after the grid has its data, and only if that
						// data is non-empty.
						setHeaderVisible(true);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissProgress();
						// Refreshed here so the empty notice reflects whatever the adapter holds
						// once the request ends.
						updateEmptyView();
					}
				});
	}

	private void updateEmptyView() {
		if(adapter.isEmpty()) {
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			tvEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflated with a null parent because the main adapter adds it as a header view; grid taps use
	 * their own positions with no header offset.
	 */
	private void initHeader() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.notary_select_header_view, null, false);
		RecyclerView recyclerView = (RecyclerView) headerView
				.findViewById(R.id.recycler_view_cur_notary);

		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(layoutManager);

		curNotaryAdapter = new BaseRecyclerAdapter<OrgBean>() {
			LayoutInflater inflater = getLayoutInflater();

			@Override
			public View onCreateItemView(ViewGroup parent, int viewType) {
				return inflater.inflate(
						R.layout.notary_select_header_view_item, parent, false);
			}

			@Override
			public void onBindItem(RecyclerViewHolder vh, OrgBean data, int position) {
				TextView tv = vh.getView(R.id.tv_content);
				tv.setText(data.orgName);
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				OrgBean orgBean = items.get(position);
				selectOrg(orgBean);
			}
		};

		recyclerView.setAdapter(curNotaryAdapter);
	}

	/**
	 * In pick mode, returns the organization id and name as the result and closes. In switch mode,
	 * choosing the user's current organization only shows a toast. Otherwise the server call sends
	 * the user id, or null when there is no user.
	 */
	private void selectOrg(OrgBean orgBean) {
		if(!switchNotary) {
			Intent intent = new Intent();
			intent.putExtra("ResultNotaryID", orgBean.orgId);
			intent.putExtra("ResultNotaryName", orgBean.orgName);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			UserBean user = App.getUser();
			if (user != null && TextUtils.equals(user.orgId, orgBean.orgId)) {
				ToastUtils.showShortToastText("公证处未切换");
				return;
			}

			showProgress("正在选择公证处...");
			RetrofitClient.getService(ApiService2.class)
					.selectOrg(orgBean.orgId, user != null ? user.userId : null)
					.compose(RetrofitClient.getTransformer())
					.subscribe(new ResponseObserver<OrgSwitchBean>() {
						@Override
						public void onSuccess(OrgSwitchBean orgSwitchBean) {
							dismissProgress();
							if (user != null) {
								user.tbBanner = orgSwitchBean.tbBanner;
								user.orgInfo = orgSwitchBean.orgInfo;
								user.appCallPhone = orgSwitchBean.appCallPhone;
								// The user's orgId is taken from the returned orgInfo, not from
								// the tapped item.
								user.orgId = user.orgInfo.orgId;
								user.authority = orgSwitchBean.authority;
								App.getInstance().saveUser(user);
								// Posts event 2 after the updated user is saved.
								EventBus.getInstance().post(2);
							}
							// This preference is cleared even when there is no signed-in user.
							PrefUtil.putString("file_common", "show_biz_tips", "");
							finish();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							dismissProgress();
						}
					});
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.notary_select_activity;
	}
}
