/*
 * Lists the entries of Constants.CERT_TYPES. A tap returns the tapped entry's info text to the
 * caller as the "idType" extra with RESULT_OK, then closes the screen. setupAdapter builds one
 * anonymous adapter that both draws the rows and handles taps, and it must run before data is set.
 */
package com.telrevex.cloud.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.telrevex.cloud.Constants;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.TypedInfo;
import com.telrevex.cloud.ui.BaseActivity;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;

public class IdTypeSelectedActivity extends BaseActivity {

    @BindView(R.id.recycler_view_id_type)
    RecyclerView recyclerView;

    private RecyclerAdapter<TypedInfo> adapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        setupAdapter();
        // setupAdapter has to run first, because it is what assigns adapter.
        adapter.setData(Constants.CERT_TYPES);
    }

    private void setupAdapter() {
        recyclerView.setAdapter(adapter = new RecyclerAdapter<TypedInfo>() {
            @Override
            public View onCreateItemView(ViewGroup parent, int viewType) {
                View contentView = getLayoutInflater().inflate(R.layout.text_selected_item, parent, false);
                return contentView;
            }

            @Override
            public void onBindItem(RecyclerHolder holder, TypedInfo item, int position) {
                TextView tvName = holder.getTextView(R.id.tv_content);
                // Each row shows only the entry's info text.
                tvName.setText(item.info);
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
                Intent intent = new Intent();
                // The result is set before onBackPressed, so it is already in place when the
                // activity closes and the caller receives it.
                intent.putExtra("idType", getItem(position).info);
                setResult(RESULT_OK, intent);
                onBackPressed();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.id_type_selected_activity;
    }

}
