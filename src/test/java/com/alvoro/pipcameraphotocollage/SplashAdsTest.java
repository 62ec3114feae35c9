/*
 * Robolectric tests of the splash screen's timed hand-off to Launch and of AdManager.showAdThen.
 * The splash tests move the main looper's clock forward by exact amounts and read which activity
 * the splash started. The ad test gives AdManager a hand-made loaded InterstitialAd and counts how
 * often the continuation runs. It does this once with the ad shown and dismissed, and once after
 * destroy().
 */
package com.alvoro.pipcameraphotocollage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvoro.pipcameraphotocollage.pip.Launch;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import ads.AdManager;

@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {

    @Test
    public void splashOpensLaunchOnceAfterOneSecondAndTheAdStep() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
        SplashScreen splash = TestSupport.start(SplashScreen.class, launcher);
        ShadowActivity shadow = shadowOf(splash);
        // At 900 ms nothing has started. The next 100 ms reaches one second, when Launch starts
        // and the splash finishes. Five more seconds bring no second start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadow.getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Launch.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void splashDestroyedWithinTheSecondOpensNothing() {
        SplashScreen splash = TestSupport.start(SplashScreen.class, new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        // Destroying before the second is up means nothing starts, even after two seconds.
        TestSupport.destroy(splash);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A loaded ad (the SDK's side, stood in) defers the continuation to its close; destroy() drops it. */
    @Test
    public void continuationRunsOnceWithOrWithoutALoadedAd() {
        AdManager manager = MyApplication.getInstance().getAdManager();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        FullScreenContentCallback[] shown = new FullScreenContentCallback[1];
        // The anonymous ad keeps the callback it is given and publishes it through shown[0] when
        // shown, so the test can dismiss the ad itself.
        InterstitialAd loaded = new InterstitialAd() {
            FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                shown[0] = callback;
            }
        };
        int[] runs = new int[1];
        manager.interstitialAd = loaded;
        // While the ad is shown the continuation waits, and it runs once when the ad is dismissed.
        manager.showAdThen(activity, () -> runs[0]++);
        assertEquals(0, runs[0]);
        shown[0].onAdDismissedFullScreenContent();
        assertEquals(1, runs[0]);

        shown[0] = null;
        manager.interstitialAd = loaded;
        // After destroy(), the same loaded ad is not shown and the continuation runs at once.
        // Idling the looper then shows it does not run a second time.
        manager.destroy();
        manager.showAdThen(activity, () -> runs[0]++);
        assertEquals(2, runs[0]);
        assertNull(shown[0]);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, runs[0]);
    }
}
