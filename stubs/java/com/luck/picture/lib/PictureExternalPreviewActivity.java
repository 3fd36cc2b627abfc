// Stand-in for PictureSelector 2.x's external preview screen (com.luck.picture.lib), written from the
// app's calls (PictureSelector.create(act).themeStyle(style).openExternalPreview(position, list)):
// a full-screen swipeable pager of the items' paths (URLs or files) loaded with Glide, with an "n/N"
// counter; tapping an image closes it.
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureExternalPreviewActivity extends Activity {
    static final String EXTRA_POSITION = "picture_position";
    static final String EXTRA_MEDIAS = "picture_medias";
    static final String EXTRA_THEME = "picture_theme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        List<LocalMedia> extra = getIntent().getParcelableArrayListExtra(EXTRA_MEDIAS);
        final List<LocalMedia> medias = extra == null ? new ArrayList<LocalMedia>() : extra;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));
        final TextView counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        counter.setTextSize(16);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        counter.setPadding(pad, pad, pad, pad);
        root.addView(counter, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A plain ImageView in this stub, so there is no pinch zoom; PictureSelector's
                // preview shows each image in a zoomable PhotoView.
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // Always loads getPath() here; PictureSelector's preview shows the cropped or
                // compressed path instead when the item has one.
                Glide.with(PictureExternalPreviewActivity.this).load(medias.get(position).getPath()).into(image);
                container.addView(image, new ViewGroup.LayoutParams(-1, -1));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                counter.setText((position + 1) + "/" + medias.size());
            }
        });
        int position = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), medias.size() - 1));
        pager.setCurrentItem(position, false);
        counter.setText(medias.isEmpty() ? "" : (position + 1) + "/" + medias.size());
    }
}
