/*
 * Shows the current user's stored photos, read from the database newest first, in two linked
 * views: a horizontal thumbnail strip and a full-size pager. Both views read one path list held by
 * ThumbnailAdapter. The pager's count and its images come from that adapter, so changing the
 * adapter changes both views. Deleting a photo removes the image file and its database rows, takes
 * the path out of the adapter, and makes the pager rebuild its pages. If anything was deleted,
 * pressing back returns RESULT_OK with the newest remaining path.
 */
package com.telrevex.cloud.ui.evid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.util.AppUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telrevex.cloud.App;
import com.telrevex.cloud.R;
import com.telrevex.cloud.bean.EvidBean;
import com.telrevex.cloud.bean.OfflineInfoRecord;
import com.telrevex.cloud.dialog.CommonDialogBuilder;
import com.telrevex.cloud.ui.BaseActivity;
import com.telrevex.cloud.widget.EmptyHintView;
import com.telrevex.cloud.widget.ScaleImageView;
import com.jacky.table.DbHelper;
import com.jacky.widget.BaseRecyclerAdapter;
import com.jacky.widget.RecyclerViewHolder;
import com.jacky.widget.RecyclerHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TakePhotoPreviewActivity extends BaseActivity{

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    @BindView(R.id.empty_hint_view)
    EmptyHintView mEmptyView;

    @BindView(R.id.iv_delete)
    View mIvDelete;

    /**
     * This adapter is the only data source for both the strip and the pager.
     */
    private ThumbnailAdapter thumbnailAdapter;
    /**
     * This flag turns true on the first deletion and is never reset; onBackPressed reads it to
     * decide whether to set a result.
     */
    private boolean deleted;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        List<String> list = loadPaths();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        // The adapter is assigned before the pager adapter is set, because
        // PreviewPagerAdapter.getCount reads thumbnailAdapter.
        mRecyclerView.setAdapter(thumbnailAdapter = new ThumbnailAdapter());
        thumbnailAdapter.setData(list);

        mViewPager.setAdapter(new PreviewPagerAdapter());
        // 页面移动时滚动Recycler
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int position) { }
            @Override public void onPageSelected(int position) {
                mRecyclerView.scrollToPosition(position);
                // This rebinds the item before, at and after the new page so their thumbnail scale
                // updates. For example, moving from page 3 to page 4 rebinds items 3, 4 and 5,
                // which includes the old item 3.
                thumbnailAdapter.notifyItemRangeChanged(position - 1, 3);
            }
        });

        updateEmptyState();
    }

    private List<String> loadPaths(){
        List<String> list = new ArrayList<>();

        // This builds a query for the paths in the EvidBean table whose user_id equals the bound
        // argument and whose type equals 5, newest time first. Locale.CHINA fixes how %d is
        // formatted.
        String sql = String.format(Locale.CHINA, "select %s from %s where %s=? and %s=%d order by %s desc",
                "path", DbHelper.getTableName(EvidBean.class),
                "user_id", "type", 5,
                "time");
        DbHelper db = App.getDatabase();
        // The query needs App.getUser() to be non-null, because its userId is the bound argument.
        Cursor cursor = db.rawQuery(sql, new String[]{App.getUser().userId});
        while(cursor.moveToNext()){
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    @OnClick(R.id.iv_delete)
    void onCLick(View view){
        if(view.getId() == R.id.iv_delete){
            // Deletion runs only from the OK button; the cancel button gets no listener.
            new CommonDialogBuilder()
                    .setTitle("温馨提示")
                    .setContent("使用删除功能，证据一经删除，就无法找回，是否确认删除？")
                    .setOkButton(null, (dialog, which) -> onDeleteConfirmed(dialog, which))
                    .setCancelButton(null, null)
                    .show(this);
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which){
        deleteCurrent();
    }

    @Override
    public void onBackPressed() {
        if(deleted){
            Intent intent = new Intent();
            // Because loadPaths orders by time descending, index 0 is the newest photo that still
            // remains.
            intent.putExtra("text", thumbnailAdapter.getItem(0));
            setResult(Activity.RESULT_OK, intent);
        }
        // This calls finish directly instead of super.onBackPressed, so the result set above is
        // delivered.
        finish();
    }

    private void deleteCurrent(){
        deleted = true;
        // The pager and the thumbnail adapter share indices, so the current page gives the path to
        // delete.
        int index = mViewPager.getCurrentItem();

        String path = thumbnailAdapter.getItem(index);
        new File(path).delete();
        DbHelper db = App.getDatabase();
        // The EvidBean rows are read before they are deleted, because their evidId is needed to
        // remove the matching OfflineInfoRecord. Only the first match's record is removed.
        List<EvidBean> evidList = db.query(EvidBean.class, String.format("%s=?", "path"), new String[]{path});
        if(evidList != null && evidList.size() > 0){
            db.delete(OfflineInfoRecord.class, new String[]{evidList.get(0).evidId});
        }
        db.delete(EvidBean.class, String.format("%s=?", "path"), new String[]{path});

        // The adapter is updated first, because the pager's getCount reads it during
        // notifyDataSetChanged.
        thumbnailAdapter.removeItem(index);
        mViewPager.getAdapter().notifyDataSetChanged();
        updateEmptyState();
    }

    private void updateEmptyState() {
        // All four views switch together, so the empty hint appears exactly when no photos remain.
        if(thumbnailAdapter.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mIvDelete.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            mIvDelete.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.take_photo_preview;
    }

    private class ThumbnailAdapter extends BaseRecyclerAdapter<String> {


        @Override
        public View onCreateItemView(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(self());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each thumbnail is a 50dp square with a 15dp top margin and a left margin one third
            // of that. At density 2, for example, this gives 100px squares, a 30px top margin and
            // a 10px left margin.
            int size = AppUtils.dp2px(self(), 50);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            params.topMargin = AppUtils.dp2px(self(), 15);
            params.leftMargin = params.topMargin/3;
            imageView.setLayoutParams(params);

            return imageView;
        }

        @Override
        public void onBindItem(RecyclerViewHolder holder, String item, int position) {
            ImageView imageView = (ImageView)holder.itemView;
            // The current page's thumbnail is full size and every other one is drawn at 80%, so
            // rebinding after a page change keeps this correct.
            float scale = mViewPager.getCurrentItem() == position? 1f: 0.8f;
            imageView.setScaleX(scale);
            imageView.setScaleY(scale);
            Glide.with(self()).load(item)
                    .thumbnail(0.1f)
                    .into(imageView);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // The old position is read before the switch so that both the old and the new
            // thumbnails are rebound to swap their scales.
            int oldPosition = mViewPager.getCurrentItem();
            mViewPager.setCurrentItem(position);
            notifyItemChanged(oldPosition);
            notifyItemChanged(position);
        }
    }

    private class PreviewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // The page count always equals the strip's item count, so one index addresses the same
            // path in both views.
            return thumbnailAdapter.getItemCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ScaleImageView imageView = new ScaleImageView(self());
            imageView.setPadding(10, 0, 10, 0);
            imageView.setCanRotate(false);
            Glide.with(self())
                    .load((Object) thumbnailAdapter.getItem(position))
                    .apply(new RequestOptions().dontTransform())
                    .into(imageView);

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and recreate every page on
            // notifyDataSetChanged, which is needed because indices shift after a deletion.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == object;
        }
    }



}
