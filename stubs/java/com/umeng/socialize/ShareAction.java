// Stand-in for Umeng share's ShareAction (com.umeng.socialize), written from the app's calls. The
// platforms' share services can't be had here: share() hands the link, title and description (with a
// resource thumbnail as the sheet's preview) to the system share sheet (ACTION_SEND chooser) and reports
// to the listener: onStart at once; then, when the sheet returns to the activity (the activity passes
// its onActivityResult to UMShareAPI), onResult if the user picked an app to share with, else onCancel;
// onError (message "2008 ...", the platform's "not installed" code) if no share sheet can be opened.
package com.umeng.socialize;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    static final int REQUEST_CODE = 0x5EA;

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    SHARE_MEDIA getPlatform() {
        return platform;
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        StringBuilder text = new StringBuilder();
        String title = web == null ? null : web.getTitle();
        if (title != null && !title.isEmpty()) text.append(title).append('\n');
        if (web != null && web.getDescription() != null && !web.getDescription().isEmpty()) text.append(web.getDescription()).append('\n');
        if (web != null && web.toUrl() != null) text.append(web.toUrl());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        if (title != null) send.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TITLE, title);
        Uri thumb = web == null || web.getThumb() == null ? null : web.getThumb().asUri();
        if (thumb != null && ContentResolver.SCHEME_ANDROID_RESOURCE.equals(thumb.getScheme())) {
            send.setClipData(ClipData.newRawUri(title, thumb));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        UMShareAPI api = UMShareAPI.get(activity);
        Intent chooser;
        if (Build.VERSION.SDK_INT >= 22) {
            api.listenForChosenApp();
            Intent chosen = new Intent(UMShareAPI.ACTION_CHOSEN).setPackage(activity.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            chooser = Intent.createChooser(send, "分享到", PendingIntent.getBroadcast(activity, REQUEST_CODE, chosen, flags).getIntentSender());
        } else {
            // Below API 22 the chooser sends no ACTION_CHOSEN broadcast, so every return from the
            // sheet is reported as onCancel, even when the user did pick an app.
            chooser = Intent.createChooser(send, "分享到");
        }
        api.start(this);
        try {
            activity.startActivityForResult(chooser, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            api.start(null);
            if (listener != null) listener.onError(platform, new Throwable("2008 no app can share"));
        }
    }
}
