/*
 * The application object stores itself in a static field, initializes Mobile Ads, creates the
 * shared AdManager and constructs an OpenAd, all in onCreate.
 */
package com.alvoro.pipcameraphotocollage;

import android.app.Application;

import com.alvoro.pipcameraphotocollage.nativeads.OpenAd;
import com.google.android.gms.ads.MobileAds;

import ads.AdManager;

public class MyApplication extends Application {

    public static MyApplication instance;
    public AdManager adManager;

    public static MyApplication getInstance() {
        // Before the framework has run onCreate, this returns a newly constructed object whose
        // adManager stays null, because onCreate is never called on it.
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MobileAds.initialize(this);

        adManager = new AdManager(this);
        new OpenAd(this);
    }
}
