package com.mivorio.dev771219.app944793;

import android.app.Activity;

import java.util.Arrays;

public final class ActivityIdResolver {

    private ActivityIdResolver() {
    }

    /**
     * The position of the activity's class in the activity classes array, or -1 when it is not
     * there.
     */
    public static int resolve(Activity activity) {
        String[] classNames = activity.getResources().getStringArray(R.array.activity_000_classes);
        // indexOf compares with equals, so the class name must match an entry exactly; the first
        // matching entry wins.
        return Arrays.asList(classNames).indexOf(activity.getClass().getName());
    }
}
