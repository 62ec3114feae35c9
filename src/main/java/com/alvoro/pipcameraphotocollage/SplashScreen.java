/*
 * A splash screen that shows its layout and ends the whole process if home or recent apps is
 * pressed while it is showing. It registers the test device id for ad requests and stores the
 * screen size in static fields. After a delay it hands control to the shared AdManager, which
 * shows an ad before the launcher screen opens. Pressing back only shows a toast, so the screen
 * can be left only through the delayed path or the home and recents exits.
 */
package com.alvoro.pipcameraphotocollage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.alvoro.pipcameraphotocollage.pip.Launch;
import com.google.android.gms.ads.MobileAds;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.RequestConfiguration;

import ads.AdManager;

import java.util.Collections;
import java.util.List;

public class SplashScreen extends AppCompatActivity {

    /**
     * These fields are filled in onCreate and hold real values only once a splash screen has been
     * created.
     */
    public static int screenHeight, screenWidth;
    /**
     * The field initializer runs when the activity is constructed, after Application.onCreate, so
     * it receives the AdManager that the application created.
     */
    public AdManager adManager = MyApplication.getInstance().getAdManager();
    public Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        HomeKeyWatcher mHomeKeyWatcher = new HomeKeyWatcher(this);
        mHomeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {

            @Override
            public void onHomePressed() {
                // Both callbacks terminate the process immediately instead of letting the splash
                // continue in the background.
                System.exit(0);
            }

            @Override
            public void onRecentAppsPressed() {
                System.exit(0);
            }
        });
        mHomeKeyWatcher.startWatch();

        // Requests from the device whose id is stored in the device_id resource are marked as test
        // requests.
        List<String> testDeviceIds = Collections.singletonList(getString(R.string.device_id));
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // After 1000 ms the ad is shown. The launcher opens only from the ad's completion
        // callback, and then this screen finishes. A screen destroyed before then drops it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adManager.showAdThen(SplashScreen.this, () -> {
                    launchLauncher();
                });
            }

            private void launchLauncher() {
                Intent intent = new Intent(SplashScreen.this, Launch.class);
                startActivity(intent);
                finish();
            }
        }, 1000);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // The shared manager is destroyed through this screen's reference, and that reference is
        // cleared; MyApplication keeps its own field.
        if (adManager != null) {
            adManager.destroy();
            adManager = null;
        }
    }
}
