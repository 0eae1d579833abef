package com.telrevex.cloud.dialog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.ToastUtils;
import app.util.ViewUtil;

import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.GroupBean;
import com.telrevex.cloud.http.EvidApi;
import com.telrevex.cloud.http.ResponseObserver;
import com.telrevex.cloud.http.RetrofitClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jacky.widget.BaseRecyclerAdapter;
import com.jacky.widget.RecyclerViewHolder;

import io.reactivex.functions.Function;

import java.util.List;

public class EvidGroupPopup
{
    private PopupWindow popupWindow;
    private GroupAdapter groupAdapter;
    TextView titleView;
    public interface OnGroupSelectedListener
    {
        void onGroupSelected(int index, String id, String name);
    }

    /**
     * 要修改分组的证据id
     */
    String[] groupIds;
    /**
     * The group the evidence belongs to now. It is used to preselect its row and to skip a save
     * that would change nothing for a single item.
     */
    String currentGroupId;
    /**
     * Set from the login flag; saveSelection uses it to choose between the server update and the
     * local database update.
     */
    boolean remoteMode;
    /**
     * 保存后界面更新分组用
     */
    OnGroupSelectedListener selectListener;

    /**
     * Also switches the title. The ids are later joined with commas for the server, or updated one
     * by one in the local database.
     */
    public EvidGroupPopup setGroupIds(String... groupIds)
    {
        titleView.setText("证据分组");
        this.groupIds = groupIds;
        return this;
    }

    public EvidGroupPopup(Context context, String currentGroupId, boolean isLogin, OnGroupSelectedListener selectedListener)
    {
        this.currentGroupId = currentGroupId;
        this.remoteMode = isLogin;
        this.selectListener = selectedListener;

        View view = LayoutInflater.from(context).inflate(R.layout.evid_group_popup_window, null, false);

        // Taps on the root view that no child consumes close the popup.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackgroundClick(v);
            }
        });

        ViewUtil.findView(view, R.id.btn_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSaveClick(v);
            }
        });

        ViewUtil.findView(view, R.id.btn_add).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onAddClick(context, v);
            }
        });

        titleView = ViewUtil.findView(view, R.id.title);


        RecyclerView recyclerView = ViewUtil.findView(view, R.id.recycler_view);

        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        groupAdapter = new GroupAdapter(context);
        recyclerView.setAdapter(groupAdapter);
        // The window is full width and height with a transparent background and outside touches
        // enabled, so the root view acts as the tap-to-close area. Clipping is off, so the window
        // may be placed beyond the screen limits.
        popupWindow = new PopupWindow(view);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    private void onBackgroundClick(View view)
    {
        dismiss();
    }

    private void onSaveClick(View view)
    {
        saveSelection(view);
    }

    private void onAddClick(Context context, View view)
    {
        new InputDialog(context, "新增分组")
                .setDismissOnClick(false)
                .setTextAndHint("", "请输入分组名称")
                .setCancelButton(null, EvidGroupPopup::dismissDialog)
                .setOkButton("新增", this::onCreateGroupConfirmed)
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    /**
     * An empty name or the default group name leaves the input dialog open; this works because the
     * dialog was built with dismiss-on-click off. Only a valid name closes it and starts creation.
     */
    private void onCreateGroupConfirmed(DialogInterface dialog, int which)
    {
        InputDialog inputDialog = (InputDialog)dialog;
        String groupName = inputDialog.getInputText();
        if(TextUtils.isEmpty(groupName) || "默认分组".equals(groupName))
        {
            ToastUtils.showShortToastText("请输入分组名称");
            return;
        }
        dialog.dismiss();
        createGroup(groupName);
    }

    /**
     * 加载分组并在根视图顶部显示
     * @param targetAnchor 用于获取根视图的View
     */
    public void show(View targetAnchor)
    {
        // Loading is asynchronous, so the popup appears first and the rows fill in when the
        // response arrives.
        loadGroups();

        // On API 24 and later, the height is set to the measured height of the content area
        // instead of MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            popupWindow.setHeight(targetAnchor.getRootView().findViewById(Window.ID_ANDROID_CONTENT).getHeight());
        }

        popupWindow.showAtLocation(targetAnchor.getRootView(), Gravity.TOP, 0, 0);
    }


    private void dismiss()
    {
        popupWindow.dismiss();
    }


    private void deleteGroup(final int position, String groupId)
    {
        RetrofitClient.getService(EvidApi.class).deleteGroup(groupId)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>()
                {
                    @Override
                    public void onSuccess(JsonObject data)
                    {
                        // The row is removed only after the server confirms, and later rows shift
                        // up one place. For example, with row 3 selected, deleting row 1 leaves
                        // row 2 selected, and deleting row 3 moves the selection to row 0.
                        groupAdapter.removeItem(position);
                        // Keeps the highlighted group selected; a deleted selection falls back to row 0.
                        if(position < selectedIndex) selectedIndex--;
                        else if(position == selectedIndex) selectedIndex = 0;
                        // Rebinds every row so the highlight colours and the delete-button
                        // position tags match the shifted indexes.
                        groupAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void createGroup(final String groupName)
    {
        // The name check is repeated so a direct call cannot create an empty or default group. On
        // success, the new group is appended with a count of zero, using the groupId from the
        // response.
        if(TextUtils.isEmpty(groupName) || "默认分组".equals(groupName)) return;
        RetrofitClient.getService(EvidApi.class).addGroup(groupName)
                .compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<JsonObject>()
                {
                    @Override
                    public void onSuccess(JsonObject data)
                    {
                        String groupId = getJsonString(data, "groupId");
                        groupAdapter.addData(new GroupBean(groupId, groupName, 0));
                    }
                });
    }

    /**
     * 获取证据分组
     */
    private void loadGroups()
    {
        // The mapping runs before the transformer, so selectedIndex is computed from the parsed
        // list before the adapter receives it.
        RetrofitClient.getService(EvidApi.class).listGroups()
                .map(ResponseObserver.mapResponse(new Function<JsonObject, List<GroupBean>>()
                {
                    @Override
                    public List<GroupBean> apply(JsonObject jsonObject) throws Exception
                    {
                        JsonElement rows = jsonObject.get("groupList");
                        List<GroupBean> list = new Gson().fromJson(rows, new TypeToken<List<GroupBean>>(){}.getType());
                        // A default current group stays on row 0. For any other group, the loop
                        // counts rows until the matching id; for example, a match at the third
                        // element gives index 2. If no id matches, the index ends equal to the
                        // list size.
                        selectedIndex = 0;
                        // 定位当前分组所在的位置
                        if(!GroupBean.isDefaultGroup(currentGroupId))
                        {
                            for (GroupBean dir : list)
                            {
                                if(dir.getId().equals(currentGroupId))
                                {
                                    break;
                                }
                                selectedIndex++;
                            }
                        }
                        return list;
                    }
                })).compose(RetrofitClient.getTransformer())
                .subscribe(new ResponseObserver<List<GroupBean>>()
                {
                    @Override
                    public void onSuccess(List<GroupBean> list)
                    {
                        groupAdapter.setData(list);
                    }
                });
    }

    /**
     * Adapter index of the highlighted row. Loading, row taps and deletions write it; binding and
     * saving read it.
     */
    private int selectedIndex;

    /**
     * 把选择的分组保存给证据, 如果当前证据已经属于该组就不用更新组数据库
     */
    private void saveSelection(final View view)
    {
        // The save button stays disabled during the save. Only the server path turns it back on,
        // in onFinish, since the other paths close the popup.
        view.setClickable(false);
        // single is true when no ids were given or exactly one was given. Only in that case can an
        // unchanged group skip the save.
        boolean single = groupIds == null || groupIds.length == 1;
        String strIds = null;
        if(groupIds != null)
        {
            // Joins the ids with commas, so {"a","b","c"} gives "a,b,c". strIds stays null when no
            // ids were set.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < groupIds.length; i++)
            {
                if(i > 0) stringBuilder.append(",");
                stringBuilder.append(groupIds[i]);
            }
            strIds = stringBuilder.toString();
        }


        final GroupBean group = groupAdapter.getItem(selectedIndex);
        // If there is no group at the selected index, the popup closes without saving.
        if(group == null)
        {
            dismiss();
            return;
        }
        if(single && group.getId().equals(currentGroupId))
        {
            dismiss();
            return;
        }

        if(remoteMode)
        {
            // The listener is called and the popup closed only in onSuccess. onFinish re-enables
            // the save button.
            RetrofitClient.getService(EvidApi.class).updateGroup(group.getId(), strIds)
                    .compose(RetrofitClient.getTransformer())
                    .subscribe(new ResponseObserver<Object>()
                    {
                        @Override
                        public void onSuccess(Object data)
                        {
                            if(selectListener != null) selectListener.onGroupSelected(selectedIndex, group.getId(), group.getText());
                            dismiss();
                        }

                        @Override
                        public void onFinish()
                        {
                            view.setClickable(true);
                        }
                    });
        }
        else
        {
            // Each id updates the local evidence rows whose evid_id matches, writing both the
            // group id and the name. With no ids, nothing is written, but the listener still
            // receives the choice.
            if(groupIds != null)
            {
                ContentValues values;
                for (String id : groupIds)
                {
                    String[] whereArgs = {id};
                    values = new ContentValues();
                    values.put("groupid", group.getId());
                    values.put("groupname", group.getText());
                    App.getDatabase().update(EvidBean.class, values, "evid_id=?", whereArgs);
                }
            }

            if(selectListener != null) selectListener.onGroupSelected(selectedIndex, group.getId(), group.getText());
            dismiss();
        }
    }

    /**
     * Binds one row per group and highlights the selected row in blue. The adapter handles row
     * taps for selection and serves as the click listener for the delete buttons.
     */
    private class GroupAdapter extends BaseRecyclerAdapter<GroupBean> implements View.OnClickListener
    {
        LayoutInflater inflater;
        GroupAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View onCreateItemView(ViewGroup parent, int viewType)
        {
            return inflater.inflate(R.layout.group_popup_window_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerViewHolder holder, GroupBean itemData, int position)
        {
            TextView titleView = holder.getTextView(R.id.title);
            TextView countView = holder.getTextView(R.id.number);

            GroupBean group = getItem(position);
            titleView.setText(group.getText());

            View deleteView = holder.getView(R.id.delete);
            // The tag carries the bound position to onClick and is refreshed each time the rows
            // are rebound.
            deleteView.setTag(position);
            deleteView.setOnClickListener(this);
            // Row 0 has no delete button, so the first group in the list can never be removed
            // here.
            if(position == 0)
            {
                deleteView.setVisibility(View.GONE);
            }
            else
            {
                deleteView.setVisibility(View.VISIBLE);
            }

            titleView.setTextColor(inflater.getContext().getResources().getColor(selectedIndex == position ? R.color.blue_bg : R.color.black_bg));
            // Shows the group's count field followed by the evidence-count suffix.
            countView.setText(group.count + "个证据");
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Moves the highlight; rebinding all rows recolours both the old and the new
            // selection.
            selectedIndex = position;
            notifyDataSetChanged();
        }

        @Override
        public void onClick(final View v)
        {
            final int position = (int)v.getTag();
            final GroupBean group = getItem(position);

            // The group is deleted only after the confirmation dialog's OK. The message tells the
            // user that the group's evidence moves to the default group.
            new CommonDialogBuilder()
                    .setTitle("删除分组")
                    .setContent("当前分组<" + group.getText() + ">删除后，所属证据将移动到默认分组")
                    .setOkButton("确认删除", (dialog, which) -> confirmDelete(position, group, dialog, which))
                    .show((Activity)inflater.getContext());
        }

        private void confirmDelete(int position, GroupBean group, DialogInterface dialog, int which)
        {
            deleteGroup(position, group.getId());
        }
    }
}
