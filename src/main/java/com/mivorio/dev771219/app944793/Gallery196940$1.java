package com.mivorio.dev771219.app944793;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class Gallery196940$1 implements DialogInterface.OnClickListener {
    final Gallery196940 activity;

    Gallery196940$1(Gallery196940 gallery) {
        activity = gallery;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        switch (whichButton) {
            // -1 is DialogInterface.BUTTON_POSITIVE; only that button requests the permission
            // again.
            case -1: // Select

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        activity.permissionRequestCode);

                break;
            default:
                // any other button does nothing

        }
    }
}
