/*
 * Lists the device's phone contacts sorted by pinyin, with letter headers, a side letter bar and a
 * name search. Picking a contact starts the evidence-recording flow. Contacts are read from the
 * contacts provider inside an RxJava Observable. onContactsLoaded stores them in contacts, and
 * filterContacts then pushes either that full list or a filtered copy to the adapter. Dialling
 * needs a bound calling number. Without one it opens the number list, and the request codes decide
 * in onActivityResult whether to finish or report success.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.PinyinHelper;
import app.util.PrefUtil;
import app.util.ToastUtils;
import app.util.ViewUtil;

import butterknife.BindView;

import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.CallRecordedBean;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.http.RetrofitClient;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.ui.center.CallingNumberListActivity;
import com.telrevex.cloud.widget.SearchLayout;
import com.telrevex.cloud.widget.SideBar;
import com.jacky.log.AppLogger;
import com.jacky.widget.RecyclerAdapter;
import com.jacky.widget.RecyclerHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 *读取通讯录
 */
public class ReadContactActivity extends BaseActivity {
    @BindView(R.id.tv_toast_letter) TextView tvToastLetter;
    @BindView(R.id.side_bar) SideBar sideBar;
    @BindView(R.id.recycler_view_address_list) RecyclerView recyclerViewAddressList;
    @BindView(R.id.layout_search) SearchLayout mSearchLayout;
    @BindView(R.id.layout_search_empty) View layoutSearchEmpty;

    /**
     * Request codes that onActivityResult uses to tell the number-binding screen apart from the
     * payment tip screen.
     */
    private static final int REQUEST_BIND_NUMBER = 3;
    private static final int REQUEST_PAY = 22;

    private ContactAdapter adapter;
    /**
     * The full sorted list as loaded. Searches build new filtered lists from it and leave it
     * unchanged.
     */
    private List<CallRecordedBean> contacts;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The adapter must exist before loadContacts, because the loaded data is pushed straight
        // into it.
        setupRecyclerView();
        initSideBar();
        loadContacts();
    }

    private void setupRecyclerView(){
        mSearchLayout.setHint("请输入要搜索的姓名");
        layoutSearchEmpty.setVisibility(View.GONE);
        recyclerViewAddressList.setLayoutManager(new LinearLayoutManager(self()));
        recyclerViewAddressList.addItemDecoration(new DividerItemDecoration(this, 1));
        adapter = new ContactAdapter();
        recyclerViewAddressList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing the title here shows a newly bound calling number after returning from the
        // binding screen.
        updateTitle();
    }

    private void updateTitle(){
        String bindNumber = CallingNumberListActivity.getBoundPhone();
        // The title is built from whatever getBoundPhone returns. When no number is bound it may
        // show "null" or an empty string.
        getToolBar().setTitle(String.format(Locale.CHINESE, "主叫号码：%s", bindNumber));
    }

    private void initSideBar(){
        updateTitle();
        sideBar.setTextView(tvToastLetter);
        sideBar.setOnLetterChangedListener(letter -> {
            scrollToLetter(letter);
        });
        mSearchLayout.setOnEditorActionListener((view, actionId, event) -> {
            return onSearchAction(view, actionId, event);
        });
    }

    //滚动到指定字母
    private void scrollToLetter(String letter){
        // Searches the adapter's current data, which may be a filtered list. The first item whose
        // startLetter matches wins. If no item matches, the list does not move.
        if(adapter == null || adapter.getItemCount() <= 0){
            return;
        }
        // "#" always scrolls to the top. Items with pinyin "#" sort first, because '#' orders
        // before 'A' in the pinyin comparison.
        if(!letter.equals("#")){
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if(letter.equals(adapter.getData().get(i).startLetter)){
                    recyclerViewAddressList.scrollToPosition(i);
                    return;
                }
            }
        }else {
            recyclerViewAddressList.scrollToPosition(0);
        }
    }

    private boolean onSearchAction(TextView view, int actionId, KeyEvent event){
        // The query is upper-cased to match the upper-cased pinyin. Returning false leaves the IME
        // action to its default handling.
        String str = view.getText().toString().toUpperCase();
        filterContacts(str);
        return false;
    }

    private void filterContacts(String str){
        if(contacts == null || contacts.size() == 0){
            return;
        }
        // An empty query restores the full list and hides the empty-result view. Otherwise the
        // view is shown only when nothing matched.
        if(TextUtils.isEmpty(str)){
            layoutSearchEmpty.setVisibility(View.GONE);
            adapter.setData(contacts);
        }else {
            List<CallRecordedBean> list = new ArrayList<>();
            for (CallRecordedBean contact : contacts){
                // A contact matches if its name contains the query or its pinyin starts with it.
                // For example, "ZH" matches pinyin "ZHANGSAN".
                if (contact.phoneName.contains(str)
                        || contact.pinYin.startsWith(str)) {
                    list.add(contact);
                }
            }
            adapter.setData(list);
            layoutSearchEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    class ContactAdapter extends RecyclerAdapter<CallRecordedBean>{
        @Override
        public View onCreateItemView(ViewGroup parent, int type) {
            return getLayoutInflater().inflate(R.layout.call_address_list_item, parent, false);
        }

        @Override
        public void onBindItem(RecyclerHolder holder, CallRecordedBean bean, int position) {
            TextView tvLetter = holder.getTextView(R.id.tv_letter);
            TextView tvName = holder.getTextView(R.id.tv_name);
            TextView tvNumber = holder.getTextView(R.id.tv_number);
            View layoutDial = holder.getView(R.id.layout_dial);
            // A letter header is shown only on the first item of each run of equal startLetter.
            // For the letters A, A, B, headers appear at positions 0 and 2. This relies on the
            // list being sorted.
            if(position == 0 || !TextUtils.equals(bean.startLetter, getItem(position -1).startLetter)) {
                tvLetter.setVisibility(View.VISIBLE);
                tvLetter.setText(bean.startLetter);
            }else {
                tvLetter.setVisibility(View.GONE);
            }

            tvName.setText(bean.phoneName);
            tvNumber.setText(bean.phone);
            layoutDial.setOnClickListener(v -> {
                onDialClick(bean, v);
            });
        }

        private void onDialClick(CallRecordedBean bean, View v){
            startEvidSave(bean.phone);
        }

        void startEvidSave(String calledNumber){
            String callPhone = CallingNumberListActivity.getBoundPhone();
            // A null or empty bound number sends the user to bind one, and the called number is
            // not kept.
            if(callPhone == null
                    || callPhone.length() == 0){
                ToastUtils.showShortToastText("您还未绑定主叫号码");
                ViewUtil.startActivityForResult(self(), CallingNumberListActivity.class, REQUEST_BIND_NUMBER);
                return;
            }
            EvidBean e = new EvidBean();
            e.calledNumber = calledNumber;
            e.callPhone = callPhone;
            // The payment tip screen is opened for a result under REQUEST_PAY, and its
            // cancellation closes this screen as well.
            SaveEvidPayTipActivity.start(self(), REQUEST_PAY, 300, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled payment closes the contact list. A successful bind only sets this screen's
        // result and keeps it open.
        if(resultCode == Activity.RESULT_CANCELED
                && requestCode == REQUEST_PAY){
            finish();
        }else if(resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_BIND_NUMBER){
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.call_address_list_fragment;
    }

    private void loadContacts(){
        // The query runs inside the Observable and passes through the shared RetrofitClient
        // transformer. Success goes to onContactsLoaded, and any error shows a failure toast.
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            queryContacts(e);
        }).compose(RetrofitClient.getTransformer()).subscribe((o) -> {
            onContactsLoaded(o);
        }, err -> {
            ToastUtils.showShortToastText("读取通讯录失败");
        });
    }

    private void queryContacts(ObservableEmitter e) throws Exception {
        List<CallRecordedBean> list = new ArrayList<>();

        ContentResolver resolver = getContentResolver();
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        try {
            // Each row of the phone data table is one number, so a contact with two numbers
            // appears twice. A null cursor returns before anything is emitted.
            Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            if(cursor == null) return;

            // The stored number is cleared before each scan, so it keeps a value only if a contact
            // with the sample name is found this time.
            PrefUtil.putString("file_common", "pass_through_num_write_contact", "");

            while(cursor.moveToNext()){
                String number = cursor.getString(0);
                String name = cursor.getString(1);
                if(TextUtils.isEmpty(number)){
                    number = "";
                }else {
                    // Spaces and hyphens are removed, so "138 0000-0000" becomes "13800000000".
                    number = number.replaceAll(" ", "").replaceAll("-", "");
                }
                String pinyin;
                if(TextUtils.isEmpty(name)){
                    pinyin = "#";
                }else {
                    pinyin = PinyinHelper.getInstance().toPinyin(name)
                            .toUpperCase();
                }
                // The start letter is the first pinyin character if it is A to Z, and "#"
                // otherwise. For example, "ZHANG" gives "Z" and "123" gives "#". A missing name
                // gives pinyin "#".
                String start = pinyin.substring(0, 1);
                if(!start.matches("[A-Z]")){
                    start = "#";
                }
                CallRecordedBean c = new CallRecordedBean(number, name, pinyin, start);
                list.add(c);

                // When several contacts have this name, each one overwrites the stored number, so
                // the last one read is kept.
                if("示例电话录音".equals(name)){
                    AppLogger.debug("WRITE_CONTACT_NAME:", "name=", name, ";num=", number);

                    //保存该联系人的号码
                    PrefUtil.putString("file_common", "pass_through_num_write_contact", number);
                }
            }
            cursor.close();

            //根据拼音排序
            Collections.sort(list, (o1, o2) -> {
                return o1.pinYin.compareTo(o2.pinYin);
            });
            // The whole list is emitted as one item. onContactsLoaded casts it back to
            // List<CallRecordedBean>.
            e.onNext(list);
        }catch (Exception ex){
            AppLogger.error(ex);
            e.onError(ex);
        }
        e.onComplete();
    }

    private void onContactsLoaded(Object obj) throws Exception {
        // Showing the data goes through filterContacts with an empty query, which also hides the
        // empty-search view.
        contacts = (List<CallRecordedBean>) obj;
        filterContacts("");
    }
}
