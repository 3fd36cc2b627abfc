// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize), written from the app's calls: takes the
// activity result of the share sheet that ShareAction opened and reports it to that share's listener
// (onResult when the user picked an app, which the sheet announces through ACTION_CHOSEN, else onCancel).
package com.umeng.socialize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class UMShareAPI {
    static final String ACTION_CHOSEN = "com.umeng.socialize.ACTION_CHOSEN";
    private static UMShareAPI instance;

    private final Context context;
    private BroadcastReceiver chosenReceiver;
    private ShareAction pending;
    private boolean chosen;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    void start(ShareAction action) {
        pending = action;
        chosen = false;
    }

    void listenForChosenApp() {
        if (chosenReceiver != null) return;
        chosenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                chosen = true;
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_CHOSEN);
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(chosenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(chosenReceiver, filter);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are dropped, since no platform SDK here could take
        // them.
        if (requestCode != ShareAction.REQUEST_CODE || pending == null) return;
        ShareAction action = pending;
        boolean picked = chosen;
        start(null);
        if (action.listener == null) return;
        if (picked) action.listener.onResult(action.getPlatform());
        else action.listener.onCancel(action.getPlatform());
    }
}
