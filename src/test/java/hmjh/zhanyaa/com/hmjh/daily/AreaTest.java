/*
 * Shared steps for the screen tests: finding list rows by their text, reading text views, working
 * the top dialog and its number picker, and passing a picture through the picture picker. `row`
 * keeps checking the `RecyclerView`, scrolling one position further after each miss until the text
 * is bound, and then climbs to the list's direct child. `tapInDialog` and `pick` both wait on
 * `dialog()`, which holds only the latest dialog that is still showing. `pickPicture` chains two
 * result hops so that the screen gets back exactly what the picker returned.
 */
package hmjh.zhanyaa.com.hmjh.daily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelectorActivity;
import hmjh.zhanyaa.com.hmjh.AppTest;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps the daily-report, training, job, need and notice screens share. */
abstract class AreaTest extends AppTest {

    /**
     * Looks up the activity's list by id and then searches it like the overload below.
     */
    static View row(Activity a, int recyclerId, String text) {
        return row((RecyclerView) a.findViewById(recyclerId), text);
    }

    /** The list row showing this text, once the server has answered; scrolls the list to it. */
    static View row(RecyclerView r, String text) {
        // A one-element array lets the lambda move the position forward between checks. The modulo
        // wraps the scrolling, so with 3 items it visits positions 0, 1, 2, 0, and so on, until
        // the text's row gets bound.
        int[] next = {0};
        waitUntil(() -> {
            if (find(r, text) != null) return true;
            // It scrolls only once the adapter holds items, so an empty list just keeps waiting
            // for the server instead of dividing by zero.
            if (r.getAdapter().getItemCount() > 0) r.scrollToPosition(next[0]++ % r.getAdapter().getItemCount());
            return false;
        });
        // Searches again because the lambda's match is not kept. It then walks up the parents so
        // that callers get the whole row, not the inner text view.
        View v = find(r, text);
        while (v.getParent() != r) v = (View) v.getParent();
        return v;
    }

    /** Whether the list's data, shown or scrolled off, holds this text. */
    static boolean listed(Activity a, int recyclerId, String text) {
        // Matches against the `toString` of the adapter's data list, not against views, so an item
        // counts even when it is scrolled off screen.
        return data(a, recyclerId).toString().contains(text);
    }

    static java.util.List<?> data(Activity a, int recyclerId) {
        // The adapter must be a `BaseQuickAdapter`, or the cast throws `ClassCastException`.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(recyclerId)).getAdapter()).getData();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps the view showing this text in the dialog on top. */
    static void tapInDialog(String text) {
        waitUntil(() -> dialog() != null && find(dialog(), text) != null);
        find(dialog(), text).performClick();
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest one is dismissed, so the waits
        // that use it keep checking.
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    /** Chooses this label in the option picker the screen has just shown, and confirms it. */
    static void pick(String label) {
        waitUntil(() -> dialog() != null && first(dialog(), NumberPicker.class) != null);
        NumberPicker p = first(dialog(), NumberPicker.class);
        // The label's index in `getDisplayedValues` is used as the picker value. That index
        // matches the value when the picker's values start at 0.
        int i = Arrays.asList(p.getDisplayedValues()).indexOf(label);
        if (i < 0) throw new AssertionError("no option " + label);
        p.setValue(i);
        tapInDialog("确定");
    }

    /**
     * Depth-first search that checks the root itself first. It returns the first match in child
     * order, or null.
     */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T t = first(((ViewGroup) root).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** A small picture in the app's cache, as a gallery hands it over. */
    static Uri picture(Activity a) throws Exception {
        File f = new File(a.getCacheDir(), "photo.png");
        // Writes a few fixed bytes, which is enough for the file to exist with content. An earlier
        // `photo.png` in the cache is overwritten.
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}); }
        return Uri.fromFile(f);
    }


    /** The picture picker the screen has just started gets one gallery picture; its result goes back to the screen. */
    static void pickPicture(Activity screen) throws Exception {
        // The order matters. Take the screen's pending request, build the picker from that intent,
        // fake the gallery result with the picture's `Uri`, wait for the picker to finish, then
        // hand its result code and intent back to the screen under the original request intent.
        Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, toPicker).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture(screen)));
        waitUntil(picker::isFinishing);
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
