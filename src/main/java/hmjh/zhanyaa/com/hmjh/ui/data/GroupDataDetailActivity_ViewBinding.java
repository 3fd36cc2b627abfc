/*
 * ButterKnife binding for GroupDataDetailActivity: the constructor looks up btnDelete and btnEdit
 * by id in the given view, by default the window's decor view, and unbind clears both fields.
 */
package hmjh.zhanyaa.com.hmjh.ui.data;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hmjh.zhanyaa.com.hmjh.R;

public class GroupDataDetailActivity_ViewBinding implements Unbinder {
    private GroupDataDetailActivity target;

    @UiThread
    public GroupDataDetailActivity_ViewBinding(GroupDataDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GroupDataDetailActivity_ViewBinding(GroupDataDetailActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing from the view or the view is not a
        // Button.
        target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", Button.class);
        target.btnEdit = Utils.findRequiredViewAsType(source, R.id.btnEdit, "field 'btnEdit'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GroupDataDetailActivity target = this.target;
        // target is nulled on the first unbind, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnDelete = null;
        target.btnEdit = null;
    }
}
