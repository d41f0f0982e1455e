/*
 * Shows a gallery's bundled asset photos in a swipeable pager, one fragment per page, and lets the
 * user set the current photo as wallpaper or share it. The adapter builds each page from resource
 * string arrays and keeps weak references to live fragments, so the shared caption visibility
 * flag, saved across recreation, can be pushed to them on scroll, selection or menu toggle.
 * Setting a wallpaper first checks storage permission, then either streams the asset into
 * WallpaperManager or copies it into the public Pictures folder, registers it with MediaStore and
 * offers it through an attach-data chooser. A broadcast receiver reports success only while a
 * direct wallpaper write is pending.
 */
package com.mivorio.dev771219.app944793;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev771219.app944793.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen photo pager for this gallery. Pages come from three parallel string arrays (files,
 * titles, captions), and the file array's length sets the page count. This class is also the
 * pager's page-change listener, receiving the page scroll and selection callbacks below.
 */
public class Gallery196953_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shared by every instance of this activity; used only to decide whether the parent screen is
     * reachable.
     */
    private static ActivityHelper activityHelper = new ActivityHelper();

    PhotoPagerAdapter photoAdapter;
    PhotoViewPager viewPager;
    /**
     * Set to 2 before each permission request; onRequestPermissionsResult compares against the
     * literal 2, so the two values must stay equal.
     */
    private int storagePermissionRequestCode;
    int selectedIndex = -1;
    private boolean restoreIndexFromIntent = true;
    /**
     * Evaluated once per instance; gates the wallpaper menu item, the context menu entry and
     * applyWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * While false, the share menu item, the share context entry and every share intent are
     * skipped.
     */
    private boolean shareEnabled = false;
    /**
     * While false, the captions menu item is removed and a fresh start begins with captions
     * hidden.
     */
    private boolean captionsEnabledByDefault = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or once the receiver
     * shows its toast, so the chooser path never produces the success toast.
     */
    private boolean wallpaperPending = false;
    private static final String CAPTION_STATE_KEY = "CaptionState";
    /**
     * Caption visibility shared by all pages: new fragments receive it in getItem, the menu
     * toggles it, and it is saved under CAPTION_STATE_KEY.
     */
    private boolean captionState = captionsEnabledByDefault;

    /**
     * One cache instance is handed to every page fragment.
     */
    private BitmapCache bitmapCache = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery196953_activity_title);

        // On recreation a missing key yields true; only a fresh start uses
        // captionsEnabledByDefault.
        captionState = savedInstanceState != null ? savedInstanceState.getBoolean(CAPTION_STATE_KEY, true)
                : captionsEnabledByDefault;
        bitmapCache = BitmapCache.getInstance(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime and unregistered in onDestroy.
        registerReceiver(wallpaperReceiver, filter);

        // Instantiate a ViewPager and a PagerAdapter.
        photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16dp of spacing between pages to pixels, e.g. 32px at a density of 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        viewPager.setAdapter(photoAdapter);
        // The activity itself receives scroll and selection events so it can keep page captions in
        // sync.
        this.viewPager.setOnPageChangeListener(this);

        // The "index_position" extra picks the starting page; no extras or no such key leaves pos
        // at -1 and the pager stays on page 0.
        if (restoreIndexFromIntent) {
            Bundle extras = getIntent().getExtras();
            int pos = -1;
            if (extras != null) {
                pos = extras.getInt("index_position", pos);
            }
            // Deactivate animation for this transition
            if (pos != -1) {
                viewPager.setCurrentItem(pos, false);
            }
        }

        // The same ad container is filled again by onDelayedAdLoad.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout, AdConfig.CONTENT);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Handle auto-hiding of some menu items
            if (!captionsEnabledByDefault) {
                // The caption toggle only exists when captions start enabled by default.
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Uses the id R.id.share so onOptionsItemSelected routes it to the share chooser.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Repeats the onCreate ad load into the same container once the delayed load fires.
        AdLoader.load(this, layout, AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Context entries all use item id 0 and are told apart only by group id (1 wallpaper,
            // 3 share), which onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A current item of -1 lets the base class handle the selection.
        int index = viewPager.getCurrentItem();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
        case 1:
            if (wallpaperEnabled) {
                setAsWallpaper();
            }
            return true;

        // Group 2 is consumed without any action.
        case 2:
            return true;

        case 3:
            if (shareEnabled) {
                Intent sendIntent = createShareChooser(index);
                if (sendIntent != null) {
                    startActivity(sendIntent);
                }
            }
            return true;

        default:
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Wraps the share intent in a titled chooser; returns null when sharing is off or the asset
     * copy failed, so callers must check for null.
     */
    private Intent createShareChooser(int index) {
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = buildShareIntent(index);
        if (shareIntent != null) {
            String title = getString(R.string.share_using);
            return Intent.createChooser(shareIntent, title);
        }

        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.set_as_wallpaper:
            setAsWallpaper();
            return true;

        case R.id.captions:
            // The visible page is updated first with fromMenu=true.
            // Other live fragments are updated without that flag, and fragments already collected
            // are skipped.
            captionState = !captionState;
            int index = this.viewPager.getCurrentItem();
            updateFragmentCaptions(index, captionState, true);
            for (int i = 0; i < photoAdapter.getCount(); i++) {
                // Yields null for pages never instantiated or whose weak reference was cleared or
                // collected.
                PhotoViewerFragment frag = (PhotoViewerFragment) photoAdapter.getFragment(i);
                if (i != index && frag != null) {
                    frag.setCaptionsVisible(captionState, false);
                }
            }
            return true;

        case R.id.share:
            startActivity(createShareChooser(this.viewPager.getCurrentItem()));
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the wallpaper storage request (code 2) is handled here; every other code goes to
        // the base class.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // If request is cancelled, the result arrays are empty
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted
            applyWallpaper(this.viewPager.getCurrentItem());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * instantiateItem returns the fragment the FragmentManager already holds or creates one
     * through getItem, and refreshes its weak reference; indices outside 0..count-1 are ignored.
     */
    private void updateFragmentCaptions(int i, boolean captionState, boolean fromMenu) {
        if (i >= 0 && i < photoAdapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment) photoAdapter.instantiateItem(this.viewPager, i);
            if (frag != null) {
                frag.setCaptionsVisible(captionState, fromMenu);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Nothing to do here
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the current page and the next one are on screen, so both get the
        // caption state; on the last page position + 1 equals the count and the range check skips
        // it.
        updateFragmentCaptions(position, captionState, false);
        updateFragmentCaptions(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears PhotoViewPager's public onPageChangeListener field on each selection before
        // updating the newly selected page.
        this.viewPager.onPageChangeListener = null;
        updateFragmentCaptions(position, captionState, false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same default of true as onCreate when the key is missing.
            captionState = savedInstanceState.getBoolean(CAPTION_STATE_KEY, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(CAPTION_STATE_KEY, captionState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery196953_activity_title);
    }

    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        // Swaps each of the two unpinned detail styles for its pinned counterpart; any other style
        // passes through unchanged.
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes that happen while no direct write is pending are ignored.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a page position to the fragment last instantiated there; weak references keep this
         * map from holding fragments after the state adapter drops them.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Re-reads the array on each call; the titles and captions arrays need at least this
            // many entries, or getItem throws ArrayIndexOutOfBoundsException.
            return getResources().getStringArray(R.array.Gallery196953_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {

            Fragment photoFrag = null;
            Resources res = getResources();

            if (res != null) {
                String[] imageFiles = res.getStringArray(R.array.Gallery196953_photo_files);
                String[] imageTitles = res.getStringArray(R.array.Gallery196953_photo_titles);
                String[] imageCaptions = res.getStringArray(R.array.Gallery196953_photo_captions);
                if (imageFiles != null && imageTitles != null && imageCaptions != null) {
                    // File names are resolved under the gallery's asset folder, and the current
                    // captionState is passed so newly built pages match the latest toggle.
                    photoFrag = PhotoViewerFragment.newInstance(
                            "Gallery196953/gallery_944793_771219_196953/" + imageFiles[position],
                            imageTitles[position], imageCaptions[position], captionState, bitmapCache);
                }
            }

            return photoFrag;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                // Clears the old reference before replacing it, so the map holds at most one
                // fragment per position.
                if (fragRef != null)
                    fragRef.clear();
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Only the reference is cleared and the key stays in the map, so getFragment returns
            // null for this position afterwards.
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null)
                fragRef.clear();
        }

        public Fragment getFragment(int position) {
            Fragment fragment = null;
            WeakReference<Fragment> wr = fragmentRefs.get(position);
            if (wr != null)
                fragment = wr.get();
            return fragment;
        }

    }

    /**
     * Returns "" for an index out of range or an empty file name, and callers treat "" as no
     * photo; e.g. file "a.jpg" becomes "Gallery196953/gallery_944793_771219_196953/a.jpg".
     */
    private String getPhotoAssetPath(int index) {
        String path = "";
        Resources res = getResources();
        String[] imageFiles = res.getStringArray(R.array.Gallery196953_photo_files);
        if (index >= 0 && index < imageFiles.length && !"".equals(imageFiles[index])) {
            path = "Gallery196953/gallery_944793_771219_196953/" + imageFiles[index];
        }
        return path;
    }

    private void setAsWallpaper() {
        storagePermissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // True after an earlier denial: an explanation dialog is shown, and the permission is
            // requested only if OK is pressed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery196953_Content.this,
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    storagePermissionRequestCode);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // No interaction required
                            break;
                        default:
                            break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);
            }
        } else {
            // Permission is already granted, so the current page is applied right away.
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    private void applyWallpaper(int index) {
        if (!wallpaperEnabled) {
            return;
        }

        // Before Gingerbread, unless the helper asks for a chooser, the asset is streamed straight
        // into WallpaperManager and success is reported later by the receiver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                try {
                    wallpaperPending = true;
                    Resources res = getResources();
                    // try-with-resources closes the asset stream once setStream returns or throws.
                    try (InputStream inputStream = res.getAssets().open(assetPath)) {
                        WallpaperManager wallManager = WallpaperManager.getInstance(Gallery196953_Content.this);
                        wallManager.setStream(inputStream);
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(Gallery196953_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                            .show();
                }
            }
            return;
        }

        String assetPath = getPhotoAssetPath(index);
        if (!wallpaperEnabled || assetPath == "") {
            return;
        }

        // Copy the photo to the Pictures directory
        Uri photoUri = copyPhotoToPictures(index, wallpaperEnabled);
        File file = new File(photoUri.getPath());

        ContentResolver contentResolver = getContentResolver();

        // Check if we already have a record for this file
        String absolutePath = file.getAbsolutePath();
        String[] projection = { MediaStore.Images.Media._ID };
        String selection = MediaStore.Images.Media.DATA + "=? ";
        String[] selectionArgs = new String[] { absolutePath };
        String uriString = null;
        // Looks up an existing MediaStore row by file path, so repeated wallpaper sets reuse its
        // content Uri instead of inserting a new row.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(idIndex);
            uriString = String.valueOf(id);
            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uriString);
        }

        else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);

            // With no row but the file on disk, a new row holding only the path is inserted and
            // its Uri becomes the target.
            photoUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            // No file on disk means nothing to attach, so the chooser is skipped.
            photoUri = null;
        }
        if (cursor != null) {
            cursor.close();
        }

        if (photoUri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            String contentType = "image/*";
            intent.setDataAndType(photoUri, contentType);
            intent.putExtra("mimeType", contentType);
            // Lets whichever app the user picks read and write the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooserIntent = Intent.createChooser(intent,
                    getString(R.string.set_as_chooser_title));
            // NEW_TASK lets the chosen app start in its own task.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();

            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException e) {
                // Reached when no activity can handle the attach-data chooser.
                if (WallpaperHelper.hasFallback()) {
                    // show the fallback dialog from the Wallpaper Helper
                    WallpaperHelper.runFallback(this);
                } else {
                    // No activity can handle the chooser, so set the wallpaper directly
                    try {
                        // Same direct WallpaperManager write as the pre-Gingerbread branch, again
                        // marking the write as pending for the receiver.
                        if (assetPath != "") {
                            try {
                                wallpaperPending = true;
                                Resources res = getResources();
                                try (InputStream inputStream = res.getAssets().open(assetPath)) {
                                    WallpaperManager wallManager = WallpaperManager
                                            .getInstance(Gallery196953_Content.this);
                                    wallManager.setStream(inputStream);
                                }
                                getActivityTitleForAnalytics();
                            } catch (IOException e1) {
                                wallpaperPending = false;
                                Toast.makeText(Gallery196953_Content.this, R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException ex) {
                        // Intentionally empty
                    }
                }
            }

        }

    }

    private Uri copyPhotoToPictures(int index, boolean asWallpaper) {
        String assetPath = getPhotoAssetPath(index);
        File file = null;
        if (assetPath != "") {
            Uri photoUri = Uri.parse(assetPath);
            if (photoUri != null) {
                // Deduce filename
                String filename = photoUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "sunset.jpg" gives ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));

                if (asWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        // Wallpaper copies take a fixed base name, e.g. "sunset.png" becomes
                        // "wallpaper.png" before the uniqueness suffix is added.
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }

                File folder;
                // Both branches resolve to a "Wallpapers Ml" folder inside the external Pictures
                // directory; the public-directory API is used from Froyo on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Wallpapers Ml");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Wallpapers Ml");
                }
                if (!folder.exists()) {
                    // Creates the folder and any missing parents on first use.
                    folder.mkdirs();
                }

                String destinationPath = folder.getAbsolutePath();
                if (destinationPath != null) {
                    destinationPath = buildUniqueFileUri(destinationPath, filename, extension);
                }

                if (destinationPath != null) {
                    photoUri = Uri.parse(destinationPath);
                    file = (photoUri != null) ? new File(photoUri.getPath()) : null;
                } else {
                    photoUri = null;
                }

                if (file != null) {
                    try {
                        Resources res = getResources();
                        AssetFileDescriptor afd = res.getAssets().openFd(assetPath);
                        copyAssetToFile(afd, file);
                        // Asks the media scanner to index the new file only after the copy
                        // succeeds.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                return photoUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String folderPath, String filename, String extension) {
        String filenameAndExtension = filename + extension;
        File destFile = new File(folderPath, filenameAndExtension);
        int n = 0;
        while (destFile.exists()) {
            n++;
            filenameAndExtension = filename + n + extension;
            destFile = new File(folderPath, filenameAndExtension);
        }
        return "file://" + folderPath + File.separator + filenameAndExtension;
    }

    /**
     * Streams the asset into the file in 8 KB chunks, closes both streams in finally, and prints
     * and rethrows any IOException.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File toFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new BufferedInputStream(afd.createInputStream());
            byte[] buffer = new byte[8192];
            outputStream = new BufferedOutputStream(new FileOutputStream(toFile));
            int n = 0;
            while (-1 != (n = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrowing makes copyPhotoToPictures skip the media-scan broadcast.
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Re-throw
                throw e;
            }
        }
    }

    /**
     * Returns a send intent for the page's asset copied into internal storage, or null when
     * sharing is off, the index has no asset, or any step throws.
     */
    private Intent buildShareIntent(int index) {
        if (shareEnabled) {
            // Copy the asset to internal storage so it can be shared through the file provider
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("image/*");
            String assetPath = getPhotoAssetPath(index);
            if (assetPath != "") {
                // Keeps only the extension with its dot, and the current time in milliseconds is
                // put in front, e.g. 1234 with ".jpg" gives "1234.jpg".
                String rawFilename = assetPath.substring(assetPath.lastIndexOf("."));
                rawFilename = System.currentTimeMillis() + rawFilename;
                File temp = new File(getFilesDir(), rawFilename);
                try {
                    InputStream myInput = getAssets().open(assetPath);
                    byte[] buffer = new byte[1024];
                    OutputStream myOutput = new FileOutputStream(temp);
                    int length;
                    while ((length = myInput.read(buffer, 0, 1024)) > 0) {
                        myOutput.write(buffer, 0, length);
                    }
                    myOutput.close();
                    myInput.close();

                    // The provider authority is the package name followed by ".provider".
                    Uri u = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName()
                            + ".provider", temp);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.putExtra(Intent.EXTRA_STREAM, u);
                    // Any exception during the copy or Uri lookup falls through to the null
                    // return.
                    return i;
                } catch (Exception e) {// Catch exception if any
                }
            }
        }

        return null;
    }
}
