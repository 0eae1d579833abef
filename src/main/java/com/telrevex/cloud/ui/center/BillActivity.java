/*
 * Shows the user's bills in pages of 20 loaded from UserApi.getOrderList, with pull-to-refresh
 * reloading page 1 and load-more requesting the page after currentPage. A first page replaces the
 * adapter data and an empty one shows the tips view, which reloads page 1 when tapped; later pages
 * append, and an empty later page turns load-more off. Tapping a bill toggles its detail line,
 * with at most one bill expanded at a time.
 */
package com.telrevex.cloud.ui.center;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ToastUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.BillBean;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.http.UserApi;
import com.telrevex.cloud.ui.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.widget.BaseRecyclerAdapter;
import com.jacky.widget.RecyclerViewHolder;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class BillActivity extends BaseActivity
{
	@BindView(R.id.refresh_layout)
	TwinklingRefreshLayout refreshLayout;

	@BindView(R.id.recycler_view)
	RecyclerView recyclerView;

	@BindView(R.id.tv_tips)
	TextView tvTips;

	private BillAdapter adapter;
	/**
	 * Last page that loaded successfully; load-more asks for currentPage + 1.
	 */
	private int currentPage;

	@Override
	protected int getLayoutId()
	{
		return R.layout.bill_activiy;
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter = new BillAdapter());
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				BillActivity.this.loadBills(1);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				BillActivity.this.loadBills(BillActivity.this.currentPage+1);
			}
		});
		this.loadBills(1);
	}

	@OnClick(R.id.tv_tips)
	void onClick(View view)
	{
		if(view.getId() == R.id.tv_tips)
		{
			this.loadBills(1);
		}
	}

	/**
	 * Shows a progress dialog; onFinish closes it and stops whichever refresh or load-more
	 * indicator is running.
	 */
	private void loadBills(int page) {
		this.showProgress("加载中");
		RetrofitClient.getService(UserApi.class)
						.getOrderList(page, 20)
							.compose(RetrofitClient.getTransformer())
								.subscribe(new ResponseObserver<JsonObject>(){
								   	@Override
								   	public void onSuccess(JsonObject response)
								   	{
								   		JsonElement json = response.get("data");
									   	   
								   		// Gson returns null when the response has no "data"
								   		// element, which the empty check below treats like an
								   		// empty page.
								   		List<BillBean> result = new Gson().fromJson(json, new TypeToken<ArrayList<BillBean>>(){}.getType());
								   		if(page == 1)
								   		{
								   			adapter.setData(result);
								   			// A refresh turns load-more back on, since reaching
								   			// the last page earlier may have turned it off.
								   			refreshLayout.setEnableLoadmore(true);
								   			tvTips.setVisibility(View.GONE);
								   		}
								   		else 
								   		{
											adapter.addData(result);
								   		}
								   		 
								   		if(result == null || result.size() == 0)
								   		{
								   			if(page == 1)
											{
												tvTips.setText("您还没有账单记录");
												tvTips.setVisibility(View.VISIBLE);
											}	
								   			else 
								   			{
												ToastUtils.showShortToastText("已全部加载完！");
												refreshLayout.setEnableLoadmore(false);
								   			}
								   		}
								   		// Set only on success, so a failed load-more leaves
								   		// currentPage unchanged and the next attempt asks for the
								   		// same page.
								   		currentPage = page;
								   	}
									
									@Override
									public void onFinish()
									{
										super.onFinish();
										// Both are stopped because this callback does not know
										// whether a refresh or a load-more started the request.
										refreshLayout.finishRefreshing();
										refreshLayout.finishLoadmore();
										dismissProgress();
									}
								});
		
		
	}
	
	class BillAdapter extends BaseRecyclerAdapter<BillBean>
	{

		/**
		 * Position whose detail line is expanded; -1 means none.
		 */
		private int selectedPosition = -1;

		@Override
		public View onCreateItemView(ViewGroup parent, int viewType)
		{
			return getLayoutInflater().inflate(R.layout.bill_list_item, parent, false);
		}
		
		@Override
		public void onBindItem(RecyclerViewHolder holder, BillBean model, int position)
		{
			ImageView ivType = holder.getImageView(R.id.ivType);
			TextView tvType = holder.getTextView(R.id.tvType);
			TextView tvTime = holder.getTextView(R.id.tvTime);
			TextView tvPay = holder.getTextView(R.id.tvPay);
			TextView tvDetail = holder.getTextView(R.id.tvDetail);
			TextView tvUnit = holder.getTextView(R.id.tvUnit);
			
			ivType.setImageResource(model.isRechargeType() ? R.mipmap.bill_money_add : R.mipmap.bill_money_subtract);
			tvType.setText(model.itemOrderType());
			tvTime.setText(model.itemTime());
			tvPay.setText(model.itemPay());
			tvDetail.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
			tvDetail.setText(model.getBillDetail());
			// The unit label depends on which currency the bill used.
			tvUnit.setText(model.isUseGZB() ? "公证币" : "水晶币");
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			super.onItemClick(parent, view, position, id);
			// Tapping the expanded bill collapses it; tapping another one expands that one
			// instead.
			this.selectedPosition = selectedPosition == position ? -1 : position;
			// Rebinds every item so the previously expanded bill hides its detail.
			this.notifyDataSetChanged();
		}
	}
}
