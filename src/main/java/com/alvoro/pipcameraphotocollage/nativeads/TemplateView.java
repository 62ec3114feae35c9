package com.alvoro.pipcameraphotocollage.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvoro.pipcameraphotocollage.R;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The native ad card: the ad's headline and its call to action, shown once an ad is set.
 */
public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.native_ad_template, this);
    }

    public void setNativeAd(NativeAd nativeAd) {
        ((TextView) findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
        ((TextView) findViewById(R.id.ad_call_to_action)).setText(nativeAd.getCallToAction());
        getChildAt(0).setVisibility(VISIBLE);
    }
}
