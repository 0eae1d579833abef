/*
 * Shows four full-screen guide images in a ViewPager and makes the next button visible only on the
 * last page; the button opens LoginRegisterActivity. The adapter builds one ImageView per page
 * when the pager asks for it and removes it when the pager drops that page.
 */
package com.telrevex.cloud.ui.login;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.ViewUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrevex.cloud.R;
import com.telrevex.cloud.ui.BaseActivity;

public class GuideActivity extends BaseActivity {
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.btn_next)
    View btnNext;

    /**
     * Both the page count and the last-page test come from this array's length, so adding an image
     * needs no other change.
     */
    private int[] guideImages = new int[]{R.mipmap.help_guide1, R.mipmap.help_guide2,
            R.mipmap.help_guide3, R.mipmap.help_guide4};

    @Override
    protected int getLayoutId() {
        return R.layout.guide_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mViewPager.setAdapter(new GuidePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With four images only index 3 shows the button, and moving back off the last
                // page hides it again.
                btnNext.setVisibility(position == guideImages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }


    @OnClick(R.id.btn_next)
    void onCLick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                ViewUtil.startActivity(this, LoginRegisterActivity.class);
                break;
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object alpha) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == alpha;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(self());
            imageView.setImageResource(guideImages[position]);
            // FIT_XY stretches the image to fill the page and ignores its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added.
            container.removeView((View) object);
        }
    }
}
