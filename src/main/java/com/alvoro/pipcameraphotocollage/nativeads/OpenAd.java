/*
 * Keeps one app-open ad and shows it when an activity starts. The constructor registers for the
 * application's activity callbacks and starts the first load; onActivityStarted shows the loaded
 * ad, and the ad's dismissal or show failure triggers the next load. appOpenAd and showing
 * together stop a second show while one is on screen.
 */
package com.alvoro.pipcameraphotocollage.nativeads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alvoro.pipcameraphotocollage.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * App-open ad: loaded at start, shown when an activity of the app comes to the front while one is
 * loaded.
 */
public class OpenAd implements Application.ActivityLifecycleCallbacks {
    public Application application;
    public AppOpenAd appOpenAd;
    /**
     * True from the moment an ad is handed to show until it is dismissed or fails to show.
     */
    public boolean showing;

    public OpenAd(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        load();
    }

    private void load() {
        AppOpenAd.load(application, application.getString(R.string.app_open_id), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        appOpenAd = null;
                    }
                });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // This runs on every activity start, including moves between the app's own screens,
        // whenever an ad is loaded.
        if (appOpenAd == null || showing) {
            return;
        }
        showing = true;
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                showing = false;
                load();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                showing = false;
                load();
            }
        });
        // The field is cleared before show so each loaded ad is shown at most once; a failed load
        // also leaves it null, and load runs again only after a shown ad closes or fails to show.
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        ad.show(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
