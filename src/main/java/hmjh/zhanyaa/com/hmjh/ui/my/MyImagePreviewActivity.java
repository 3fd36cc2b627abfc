/*
 * Image preview from the picker library with its delete button hidden.
 */
package hmjh.zhanyaa.com.hmjh.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import hmjh.zhanyaa.com.hmjh.R;

/**
 * 隐藏删除按钮的图片预览
 */
public class MyImagePreviewActivity extends ImagePreviewDelActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The button keeps the parent's click handler but is removed from the layout, so it cannot
        // be tapped.
        ImageView btn_del = findViewById(R.id.btn_del);
        btn_del.setOnClickListener(this);
        btn_del.setVisibility(View.GONE);
    }

}
