/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into home and recent-apps callbacks, choosing
 * between them by the "reason" string extra. setListener must run before startWatch, because the
 * receiver is created only in setListener; startWatch registers nothing while the receiver is
 * null. The inner receiver reads the current listener through the static accessor on each
 * broadcast.
 */
package com.alvoro.pipcameraphotocollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyWatcher {
    public Context context;
    public IntentFilter filter;
    public HomeKeyListener listener;
    public HomeKeyReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        // The filter matches only the close-system-dialogs action.
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public static HomeKeyListener getListener(HomeKeyWatcher watcher) {
        return watcher.listener;
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        // Each call builds a new receiver; only startWatch registers it with the context.
        this.receiver = new HomeKeyReceiver();
    }

    public void startWatch() {
        if (this.receiver != null)
            this.context.registerReceiver(this.receiver, this.filter);
    }

    public interface HomeKeyListener {
        void onRecentAppsPressed();

        void onHomePressed();
    }

    public class HomeKeyReceiver extends BroadcastReceiver {
        public final String reasonKey = "reason";
        public final String globalActionsReason = "globalactions";
        public final String recentAppsReason = "recentapps";
        public final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // A broadcast without the extra is ignored.
                if (reason != null) {
                    Log.e("hg", "action:" + action + ",reason:" + reason);
                    // With no listener, nothing is called. Reasons other than "homekey" and
                    // "recentapps", such as "globalactions", fall through without any callback.
                    if (HomeKeyWatcher.getListener(HomeKeyWatcher.this) != null)
                        if (reason.equals(homeKeyReason)) {
                            HomeKeyWatcher.getListener(HomeKeyWatcher.this).onHomePressed();
                        } else if (reason.equals(recentAppsReason)) {
                            HomeKeyWatcher.getListener(HomeKeyWatcher.this).onRecentAppsPressed();
                        }
                }
            }
        }
    }
}
