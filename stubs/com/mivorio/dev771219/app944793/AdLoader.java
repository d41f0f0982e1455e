/*
 * Stand-in for the ad service (not rebuilt here): it loads no ad, so the ad layout stays empty.
 */
package com.mivorio.dev771219.app944793;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void load(Activity activity, LinearLayout adLayout) {
    }

    public static void load(Activity activity, LinearLayout adLayout, String placement) {
    }
}
