// Stand-in for the measurement SDK behind AnalyticsImpl (not served here): its entry point.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import measurement.MeasurementService;

/**
 * Stand-in for the measurement SDK's entry point: t(...) makes the client, q() gives its
 * MeasurementService. Collection starts enabled unless the bundle's dataCollectionDefaultEnabled
 * says otherwise.
 */
public class v2_2 {
    public final MeasurementService service;

    public v2_2(MeasurementService service) {
        this.service = service;
    }

    public static v2_2 t(Context context, String s1, String s2, String s3, Bundle bundle) {
        boolean enabled = bundle == null || bundle.getBoolean("dataCollectionDefaultEnabled", true);
        return new v2_2(new MeasurementService(enabled));
    }

    public MeasurementService q() {
        return service;
    }
}
