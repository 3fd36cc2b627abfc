/*
 * Shared steps for the settings-area tests, layered on AppTest. answer, row and tap each walk the
 * view tree from a found text to the view that acts on it: the dialog button, the list's item
 * view, or the nearest view with a click listener. stored and download read results the app leaves
 * behind, in its USERINFO preferences or at a URL.
 */
package hmjh.zhanyaa.com.hmjh.settings;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.AppTest;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the column, account, settings and attachment tests share. */
abstract class SettingsAreaTest extends AppTest {
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** Taps the button with this text in the dialog on top. */
    static void answer(String text) {
        // ShadowDialog gives the dialog created last; the assertion messages tell whether the
        // dialog or the button was missing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        View b = find(d.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, b);
        b.performClick();
    }

    /** The row (item view) of this list that shows the text, once the server answered; scrolls the list to it. */
    static View row(RecyclerView r, String text) {
        // Polls: each miss scrolls half a list height down, e.g. 400 px for an 800 px list, or
        // back to the top once at the end, so a row anywhere in a long list is eventually laid out
        // and found.
        waitUntil(() -> {
            if (find(r, text) != null) return true;
            if (r.canScrollVertically(1)) r.scrollBy(0, r.getHeight() / 2);
            else r.scrollToPosition(0);
            return false;
        });
        // Climbs from the text view to the direct child of r, its item view; the wait above
        // ensures the text lies inside r.
        View v = find(r, text);
        while (v.getParent() != r) v = (View) v.getParent();
        return v;
    }

    /** Taps the view, or the nearest enclosing view that listens for taps. */
    static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Clicks whichever ancestor was reached, so a tap on a label runs its row's listener.
        v.performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A value the app keeps in its USERINFO store. */
    static String stored(String key) {
        // Mode 0 is MODE_PRIVATE; a missing key reads as "".
        return RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", 0).getString(key, "");
    }

    static byte[] download(String url) throws Exception {
        // Reads the whole response into memory; try-with-resources closes the stream on success or
        // failure.
        try (InputStream in = new URL(url).openStream()) { return in.readAllBytes(); }
    }
}
