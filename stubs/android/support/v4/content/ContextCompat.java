/*
 * Stand-in for the support library's ContextCompat (not in r7, the one version served):
 * checkSelfPermission goes to the Context's own API 23 method.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23, unlike the library.
        return context.checkSelfPermission(permission);
    }
}
