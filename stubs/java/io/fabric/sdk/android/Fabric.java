// Stand-in for Fabric (not served at any fitting version): Fabric.with(context, kits) only records
// that the kits were started; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
            for (Kit kit : kits) {
                Log.d("Fabric", "Kit started: " + kit.getClass().getSimpleName());
            }
        }
        return instance;
    }
}
