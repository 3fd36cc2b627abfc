/*
 * Helpers for the home-tab tests of two kinds: some drive and read screens as they are shown, and
 * others create data by posting straight to the test server's endpoints. The screen helpers rely
 * on settle, which waits until the app's own HTTP client has no running calls and then runs the
 * main looper's queued work, so answers have reached the views before anything is read. The data
 * helpers go through call on a separate client, run synchronously, and fail the test on any result
 * code other than 200. row and read build on texts, which lays a list out tall enough for every
 * row to exist.
 */
package hmjh.zhanyaa.com.hmjh.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import hmjh.zhanyaa.com.hmjh.AppTest;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleDetailWebActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.ArticleFragment;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Helpers of the home-tab tests: screens and lists as shown, and data made through the server's own endpoints. */
abstract class HomeTest extends AppTest {

    /** Lets the app's pending requests finish and their answers run. */
    static void settle() {
        // Order matters: answers are posted to the main looper only once their calls finish, so
        // idling first would miss them. Only the app's shared client is watched, and calls made
        // through other clients are not waited for.
        waitUntil(() -> MyOkHttpUtil.Companion.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T next(Class<T> type) {
        // settle lets the requests the screen makes on opening come back before the screen is
        // returned.
        T a = opened(type);
        settle();
        return a;
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view with this id is not a TextView, and
        // NullPointerException if there is none.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The texts of the views with this id in the list's rows, on a screen tall enough for all (a featured title's icon left out). */
    static List<String> texts(RecyclerView list, int id) {
        // A RecyclerView creates views only for rows that fit. Measuring and laying out at 1080 by
        // 20000 pixels makes every row of these short lists a child, so child order equals list
        // order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> l = new ArrayList<>();
        // Rows without a shown TextView under this id are skipped, so the result can be shorter
        // than the number of rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) l.add(((TextView) v).getText().toString().replace("[icon]", ""));
        }
        return l;
    }

    /** The view with id `tap` of the list's row whose view with id `id` shows the text. */
    static View row(RecyclerView list, int id, String text, int tap) {
        // The text's index in texts is used as a child index, which holds only while every earlier
        // row shows a view with this id.
        int i = texts(list, id).indexOf(text);
        if (i < 0) throw new AssertionError(text + " not in " + texts(list, id));
        // A tap id of 0 selects the row view itself.
        return tap == 0 ? list.getChildAt(i) : list.getChildAt(i).findViewById(tap);
    }

    /** The home tab's page at this index, once it shows. */
    static View page(HomePageActivity home, int index) {
        ArticleFragment f = (ArticleFragment) home.getSupportFragmentManager().findFragmentByTag("article");
        // Pages are created as the pager needs them, so this waits until the index-th page exists
        // and has a view, then settles for its list's first answer.
        waitUntil(() -> f.getMapFragment().size() > index && f.getMapFragment().get(index).getView() != null);
        settle();
        return f.getMapFragment().get(index).getView();
    }

    /** Taps the column tab with this name; returns its page. */
    static View tab(HomePageActivity home, String name) {
        View tabs = home.findViewById(R.id.typeTabs);
        waitUntil(() -> find(tabs, name) != null);
        View t = find(tabs, name);
        // The tab's position among its siblings is used as the page index, so tab order must match
        // page order.
        int index = ((ViewGroup) t.getParent()).indexOfChild(t);
        t.performClick();
        settle();
        return page(home, index);
    }

    static RecyclerView list(View page) {
        return page.findViewById(R.id.recycler);
    }

    /** Taps the article with this title in the list; returns its detail screen once filled. */
    static ArticleDetailWebActivity read(RecyclerView list, String title) {
        row(list, R.id.tvTitle, title, 0).performClick();
        return next(ArticleDetailWebActivity.class);
    }

    /** Pulls the list down, as a user does to refresh it. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The listener is read by reflection from the private field mListener.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // listener is invoked directly to run the refresh a pull would trigger.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        settle();
    }

    static JsonObject call(String token, String name, Map<String, Object> params) throws Exception {
        // Endpoints are reached as /api/<name>.do on the local test server, with the parameters
        // sent as a JSON body.
        Request.Builder b = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/api/" + name + ".do")
                .post(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(params)));
        // A null token sends no header, as login needs.
        if (token != null) b.header("token", token);
        // Uses a fresh client rather than the app's, so settle does not count these calls; execute
        // blocks until the answer arrives, and the try block closes the response.
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            JsonObject o = new JsonParser().parse(r.body().string()).getAsJsonObject();
            // The whole answer serves as the failure message, so a rejected request shows the
            // server's reason.
            assertEquals(o.toString(), "200", o.getAsJsonObject("resultInfo").get("resultCode").getAsString());
            return o;
        }
    }

    static String token(String phone) throws Exception {
        // Every test user logs in with the same password, and the token is read from data.token.
        return call(null, "userlogin", Map.of("loginType", 1, "username", phone, "password", "123456")).getAsJsonObject("data").get("token").getAsString();
    }

    /** This user shares the article as the share board does: asks for the share link, then reports the share. */
    static void share(String phone, int contentId) throws Exception {
        String token = token(phone);
        // The shareId from the link request must be passed back in the callback, which takes the
        // content id as a string.
        int shareId = call(token, "getcontentshareurl", Map.of("contentId", contentId, "shareType", 2)).getAsJsonObject("data").get("shareId").getAsInt();
        call(token, "share_content_call_back", Map.of("contentId", String.valueOf(contentId), "shareId", shareId));
    }

    /** Publishes an article as the review flow does: the town admin 13800000005 submits it and, as its town's reviewer, approves it. */
    static void publish(String title, int columnId) throws Exception {
        String token = token("13800000005");
        // The data field of contentsave's answer is the new content's id.
        int id = call(token, "contentsave", Map.of("title", title, "content", "<p>" + title + "</p>", "columnIds", List.of(columnId),
                "contentTypeId", 1, "contentType", 1)).get("data").getAsInt();
        // Lists up to 100 pending audits and approves only the one for this content; if it is not
        // among them, nothing is approved and no error is raised.
        for (JsonElement e : call(token, "consenuslist", Map.of("auditStatus", "1", "count", 100)).getAsJsonArray("data"))
            if (e.getAsJsonObject().get("contentId").getAsInt() == id)
                call(token, "auditcontent", Map.of("auditId", e.getAsJsonObject().get("auditId").getAsInt(), "status", 2));
    }
}
