/*
 * Starts the given intent from the given activity, adding and checking nothing first.
 */
package com.mivorio.dev771219.app944793;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
