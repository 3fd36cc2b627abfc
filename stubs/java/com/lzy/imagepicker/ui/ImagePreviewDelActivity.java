// Stand-in for lzy ImagePicker's ImagePreviewDelActivity (com.lzy.imagepicker), written from the app's
// calls (MyImagePreviewActivity extends it and looks up R.id.btn_del): a full-screen swipeable preview
// of the images in "extra_image_items" (ArrayList<ImageItem>, paths loaded with Glide), starting at
// "selected_image_position", with a top bar (back, "n/N") and the delete button btn_del, which removes
// the current image. Back returns the remaining list under "extra_image_items". The list always comes
// from the Intent, so "extra_from_items" (true at every call site) needs no handling.
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import hmjh.zhanyaa.com.hmjh.R;

public class ImagePreviewDelActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";

    private ArrayList<ImageItem> mImageItems = new ArrayList<>();
    private int mCurrentPosition;
    private ViewPager mViewPager;
    private TextView mTitleCount;
    private View topBar;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.imagepicker_activity_image_preview);
        Serializable items = getIntent().getSerializableExtra(EXTRA_IMAGE_ITEMS);
        if (items instanceof Collection) mImageItems = new ArrayList<>((Collection<ImageItem>) items);
        mCurrentPosition = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_SELECTED_IMAGE_POSITION, 0), mImageItems.size() - 1));

        topBar = findViewById(R.id.imagepicker_top_bar);
        mTitleCount = findViewById(R.id.imagepicker_tv_des);
        findViewById(R.id.imagepicker_btn_back).setOnClickListener(this);
        findViewById(R.id.btn_del).setOnClickListener(this);
        mViewPager = findViewById(R.id.imagepicker_viewpager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE; // rebuild the pages after a delete
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A plain ImageView, so pages cannot be pinch-zoomed as the library's PhotoView
                // pages can.
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                });
                Glide.with(ImagePreviewDelActivity.this).load(mImageItems.get(position).path).into(image);
                container.addView(image, new ViewGroup.LayoutParams(-1, -1));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                showCount();
            }
        });
        mViewPager.setCurrentItem(mCurrentPosition, false);
        showCount();
    }

    private void showCount() {
        mTitleCount.setText(mImageItems.isEmpty() ? "" : (mCurrentPosition + 1) + "/" + mImageItems.size());
    }

    @Override
    public void onClick(View v) {
        // Removes the image at once; the library first asks for confirmation in a dialog.
        if (v.getId() == R.id.btn_del && mCurrentPosition < mImageItems.size()) {
            mImageItems.remove(mCurrentPosition);
            if (mImageItems.isEmpty()) {
                onBackPressed();
                return;
            }
            mCurrentPosition = Math.min(mCurrentPosition, mImageItems.size() - 1);
            mViewPager.getAdapter().notifyDataSetChanged();
            mViewPager.setCurrentItem(mCurrentPosition, false);
            showCount();
        } else if (v.getId() == R.id.imagepicker_btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK, whereas the library answers with its own
        // ImagePicker.RESULT_CODE_BACK, so a caller that tests for that code finds no match here.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_ITEMS, mImageItems));
        finish();
    }
}
