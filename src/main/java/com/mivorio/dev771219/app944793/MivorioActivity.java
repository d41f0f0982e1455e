package com.mivorio.dev771219.app944793;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

/**
 * Base of every gallery screen. onCreate sets the layout through the subclass hook
 * setContentView(); the action bar carries the title and, when a parent screen can be loaded,
 * the Up button that leads to it.
 */
public abstract class MivorioActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overrides go on the theme before super.onCreate and the layout, so every view
        // inflated afterwards sees them.
        int overridesResId = getDetailOverridesResId();
        if (overridesResId != 0) {
            getTheme().applyStyle(overridesResId, true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            // Up is shown only when the subclass says a parent is reachable; a hidden bar still
            // keeps this setting.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When no parent class loads, the home item falls through to the default handling.
            Class<?> parentClass = ActivityHelper.findParentClass(this);
            if (parentClass != null) {
                Intent parentIntent = new Intent(this, parentClass);
                // If the parent is already in the task, the screens above it are cleared; this
                // screen is finished either way.
                parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(parentIntent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * The style laid over the theme before the layout is set; 0 for none.
     */
    protected int getDetailOverridesResId() {
        return isDetailActivity() ? R.style.DetailOverrides_UnpinnedNoImage : 0;
    }

    /**
     * Called when ads are loaded after the screen was created.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    public static class ActivityHelper {

        /**
         * True when a class named in the activity's parent class names loads.
         */
        public boolean isParentReachable(MivorioActivity activity, String theme) {
            return findParentClass(activity) != null;
        }

        static Class<?> findParentClass(MivorioActivity activity) {
            // Names are tried in order and the first class that loads wins, so the array is
            // ordered by preference.
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    return Class.forName(className);
                } catch (ClassNotFoundException e) {
                    // try the next name
                }
            }
            return null;
        }
    }
}
