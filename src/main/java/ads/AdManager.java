package ads;

import android.app.Activity;
import android.content.Context;

import com.alvoro.pipcameraphotocollage.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads one interstitial ad at a time; the screens show it between steps.
 */
public class AdManager {
    public Context context;
    public InterstitialAd interstitialAd;

    public AdManager(Context context) {
        this.context = context;
        load();
    }

    private void load() {
        InterstitialAd.load(context, context.getString(R.string.interstitial_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Shows the loaded ad and runs next when it is closed or fails to show; with no ad loaded, runs
     * next at once. Either way the next ad is loaded afterwards.
     */
    public void showAdThen(Activity activity, Runnable next) {
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        if (ad == null) {
            next.run();
            load();
            return;
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                next.run();
                load();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                next.run();
                load();
            }
        });
        ad.show(activity);
    }

    public void destroy() {
        interstitialAd = null;
    }
}
