/*
 * Shows a swipeable pager of photos bundled as assets. Each page is built from three parallel
 * string arrays: files, titles and captions. The screen also offers caption toggling, sharing and
 * setting a photo as wallpaper. Paging events call refreshFragment so the visible fragments match
 * the activity's captionsVisible flag, and that flag survives recreation through the
 * "CaptionState" bundle key. Setting a wallpaper runs ensureStoragePermission and then
 * setAsWallpaper, which either streams the asset into WallpaperManager or copies it to public
 * storage and hands a MediaStore uri to a chooser. A receiver registered in onCreate and
 * unregistered in onDestroy shows a toast for wallpaper changes this activity started.
 */
package com.mivorio.dev771219.app944793;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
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
 * The activity is its own ViewPager listener, so scroll and selection events can resync caption
 * visibility on the pages coming into view.
 */
public class Gallery196940_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    /**
     * This helper is static, so all instances share it; in this class it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper navigationHelper =
                                 new MivorioActivity.ActivityHelper();
    int selectedIndex = -1;

    /**
     * When true, onCreate opens the page named by the launching intent's "index_position" extra
     * instead of page 0.
     */
    private boolean useIntentIndex = true;
    /**
     * This value is fixed when the instance is constructed. When it is false, the wallpaper menu
     * and context entries are not offered and setAsWallpaper does nothing.
     */
    private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * While this is false, no share menu or context entry is added, and createShareIntent and
     * createShareChooser return null.
     */
    private boolean canShare = false;
    /**
     * This is the starting caption state, and it also decides whether the captions toggle stays in
     * the options menu.
     */
    private boolean captionsDefault = false;
    /**
     * The field is final and holds one instance, so the same receiver registered in onCreate is
     * the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver =
                                        new WallpaperChangeReceiver();
    /**
     * This is set just before WallpaperManager.setStream, so the receiver can tell a change this
     * activity made from one made elsewhere. It is cleared when setStream fails or after the
     * success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * This is the live caption state. getItem passes it to each new fragment, the toggle flips it,
     * and it is written to and read from the "CaptionState" bundle key.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * The cache is obtained in onCreate and handed to every fragment that getItem creates.
     */
    private BitmapCache bitmapCache = null;


    private android.net.Uri saveImageToGallery(int position, boolean forWallpaper) {
        String fileName = getPhotoPath(position);

        File newFile = null;
        android.net.Uri uri = null;

        if (fileName != "") {
            uri = android.net.Uri.parse(fileName);

            if (uri != null) {
                String newFileName = uri.getLastPathSegment();
                // The extension runs from the last dot to the end, so "beach.jpg" gives ".jpg".
                String extension = newFileName.substring(newFileName.lastIndexOf("."));
                // For a wallpaper, the original extension is kept but the base name becomes
                // "wallpaper". uniqueFileUri then produces wallpaper.jpg, wallpaper1.jpg and so
                // on.
                if (forWallpaper) {
                    if ((newFileName == null) || ("".equals(newFileName))) {
                        newFileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = newFileName.substring(newFileName.lastIndexOf("."));
                        newFileName = "wallpaper";
                    }
                }
                else if ((newFileName == null) || ("".equals(newFileName))) {
                    newFileName = "image";
                    extension = ".jpg";
                }

                String targetPath = "";
                File targetDirectory = null;

                // FROYO and later releases ask the platform for the public Pictures directory.
                // Older releases build the same kind of path by hand from the external storage
                // root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
                    targetPath = targetDirectory.getAbsolutePath();
                }
                else {
                    targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
                    targetPath = targetDirectory.getAbsolutePath();
                }

                // The result of mkdirs is not acted on. If the folder cannot be made, opening the
                // FileOutputStream in copyAssetToFile throws, and the catch below handles it.
                if (!targetDirectory.exists()) {
                    if (targetDirectory.mkdirs());
                }

                // The uri is reset here so that the value returned names the new copy rather than
                // the source asset path.
                uri = null;
                if (targetPath != null) {
                    String savedPath = uniqueFileUri(targetPath, newFileName, extension);

                    if (savedPath != null) {
                        uri = android.net.Uri.parse(savedPath);
                        if (uri != null) {
                            newFile = new File(uri.getPath());
                        }
                    }
                }

                if (newFile != null)
                {
                    try {
                        // openFd works only for assets stored uncompressed in the package.
                        // Otherwise it throws an IOException, which the catch below prints.
                        AssetFileDescriptor sourceDescriptor = getResources().getAssets().openFd(fileName);
                        copyAssetToFile(sourceDescriptor, newFile);
                        // The scan broadcast lets the MediaStore index the new file, which the _ID
                        // lookup in setAsWallpaper depends on.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return uri;
    }

    private static String uniqueFileUri(String initialPath, String fileName,
                                          String extension) {
        String candidateName = fileName + extension;

        File candidate = new File(initialPath, candidateName);
        int num = 0;

        while (candidate.exists()) {
            num++;
            candidateName = fileName + num + extension;
            candidate = new File(initialPath, candidateName);
        }

        return "file://" + initialPath + File.separator + candidateName;
    }

    /**
     * Holds the request code used by the rationale dialog's listener when it finally asks for the
     * permission.
     */
    private int permissionRequestCode;

    /**
     * Gate in front of setAsWallpaper. When write-storage permission is already held, it sets the
     * current page as wallpaper straight away. Otherwise it requests the permission, first through
     * a rationale dialog if the system says one should be shown. onRequestPermissionsResult then
     * resumes the action under request code 2.
     */
    private void ensureStoragePermission() {
        // This value must equal requestCodeFileSave in onRequestPermissionsResult, or a grant
        // would not resume the wallpaper action.
        final int requestCodeFileSave = 2;
        permissionRequestCode = requestCodeFileSave;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK and Cancel share this listener, but only BUTTON_POSITIVE matches a
                        // case. Cancel closes the dialog and nothing else happens.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery196940_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCodeFileSave);
            }
        }
        else {
            // Uses whichever page is current when permission is found already granted.
            setAsWallpaper(pager.getCurrentItem());
        }
    }




    /**
     * Pushes a caption state into the fragment at position. The range check drops calls such as
     * position + 1 on the last page. instantiateItem returns the adapter's existing fragment for
     * that position, or creates one, and the override below records it in fragmentCache.
     */
    private void refreshFragment(int position, boolean captionsVisible, boolean fadeAnimation) {
        if ((position >= 0) && (position < pagerAdapter.getCount())) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, fadeAnimation);
            }
        }
    }

    /**
     * Reads and clears the outer activity's wallpaperPending flag. A wallpaper change made while
     * the flag is clear shows no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                android.widget.Toast.makeText(context, R.string.wallpaper_set_successfully, android.widget.Toast.LENGTH_LONG).show();
                Gallery196940_Content.this.wallpaperPending = false;
            }
        }
    }


    /**
     * Copies the descriptor's stream to target in 8 KB chunks. Any IOException is printed and then
     * rethrown to saveImageToGallery. Closing the BufferedOutputStream flushes the last partial
     * buffer, so the file is complete only once the finally block has run.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File target) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            byte[] buffer = new byte[8192];

            input = new BufferedInputStream(source.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(target));

            int readCount;
            while((readCount = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, readCount);
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent for the photo at position. The asset is first copied into the
     * app's private files directory under the current time in milliseconds plus the original
     * extension; for example, a clock value of 12345 gives 12345.jpg. FileProviderWrapper is then
     * asked for a uri under the authority "<package>.provider". Any exception during the copy or
     * the uri lookup makes the method return null.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;

        if (canShare) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String fileName = getPhotoPath(position);

            if (fileName != "") {
                String extension = fileName.substring(fileName.lastIndexOf("."));
                String newFileName = System.currentTimeMillis() + extension;

                File newFile = new File(getFilesDir(), newFileName);
                Uri uri = null;

                try {
                    InputStream newStream = getAssets().open(fileName);

                    byte[] buffer = new byte[1024];
                    OutputStream outputStream = new FileOutputStream(newFile);

                    int length = 0;

                    while((length = newStream.read(buffer, 0, 1024))>0){
                        outputStream.write(buffer, 0, length);
                    }

                    outputStream.close();
                    newStream.close();

                    uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", newFile);

                    // The read grant lets the app the user picks open the private file behind the
                    // provider uri.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                catch (Exception ex) {
                    shareIntent = null;
                }
            }
            else {
                shareIntent = null;
            }
        }

        return shareIntent;
    }

    /**
     * Wraps the share intent in a system chooser titled with share_using. Returns null when
     * sharing is off or the copy failed. The context-menu path checks for null before it starts
     * the chooser.
     */
    private Intent createShareChooser(int position) {
        Intent viewSelectorIntent = null;
        if (canShare) {
            Intent shareIntent = createShareIntent(position);

            if (shareIntent != null) {
                String prompt = getString(R.string.share_using);
                viewSelectorIntent = Intent.createChooser(shareIntent, prompt);
            }
        }

        return viewSelectorIntent;
    }

    /**
     * Maps a page position to its asset path under the gallery folder. Returns "" when the
     * position is out of range or the array entry is blank; with three entries, position 3 gives
     * "". Callers compare the result against that empty literal to decide whether to go on.
     */
    private String getPhotoPath(int position) {
        Resources resources = getResources();
        String fileName = "";

        String[] photoFiles = resources.getStringArray(R.array.Gallery196940_photo_files);

        if ((position >= 0) && (position < photoFiles.length) && (!"".equals(photoFiles[position])))
        {
            fileName = "Gallery196940/gallery_944793_771219_196940/" + photoFiles[position];
        }

        return fileName;
    }

    /**
     * Has two routes. Before GINGERBREAD, and when WallpaperHelper.useChooser is false, the asset
     * is streamed straight into WallpaperManager. Otherwise the photo is copied to public storage,
     * a MediaStore content uri is found or created for it, and an ACTION_ATTACH_DATA chooser lets
     * the user pick a handler. If no handler exists, WallpaperHelper's fallback runs when it has
     * one; otherwise the code falls back to the direct stream.
     */
    private void setAsWallpaper(int position) {
        if (canSetWallpaper) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperHelper.useChooser())) {
                String fileName = getPhotoPath(position);

                if (fileName != "") {
                    InputStream newStream = null;
                    try {
                        // The flag is set before setStream because the change broadcast can arrive
                        // once the wallpaper is replaced; the receiver needs the flag set by then
                        // to show the toast.
                        wallpaperPending = true;
                        newStream = getResources().getAssets().open(fileName);
                        try {
                            WallpaperManager.getInstance(Gallery196940_Content.this).setStream(newStream);
                        } finally {
                            newStream.close();
                        }
                        // The returned title is not used.
                        getActivityTitleForAnalytics();
                    } catch (java.io.IOException ex) {
                        wallpaperPending = false;
                        android.widget.Toast.makeText(this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (canSetWallpaper) {
                String photoPath = getPhotoPath(position);

                if (photoPath != "") {
                    // canSetWallpaper is true on this branch, so the copy gets the "wallpaper"
                    // base name.
                    Uri uri = saveImageToGallery(position, canSetWallpaper);

                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                    File theFile = new File(uri.getPath());
                    String filePath = theFile.getAbsolutePath();

                    // Looks up a row by the file's absolute path in the DATA column. The scan
                    // requested in saveImageToGallery may already have indexed the file. If not, a
                    // row is inserted directly when the file exists on disk.
                    Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    Uri mediaUri = null;
                    if (imageCursor != null && imageCursor.moveToFirst()) {
                        int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                        // The row id is appended to the images collection uri; an _ID of 42 gives
                        // EXTERNAL_CONTENT_URI/42.
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (theFile.exists()) {
                        ContentValues newImageValues = new ContentValues();
                        newImageValues.put(MediaStore.Images.Media.DATA, filePath);

                        mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newImageValues);
                    }
                    if (imageCursor != null) {
                        imageCursor.close();
                    }

                    // When no content uri could be found or made, the method ends without a
                    // chooser or any message.
                    if (mediaUri != null) {
                        intent.setDataAndType(mediaUri, "image/*");
                        // The MIME type is also sent as a "mimeType" extra, alongside the intent's
                        // own type, for handlers that read it from the extras.
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK starts the chooser in its own task, separate from this
                        // activity's task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);
                        }
                        catch (android.content.ActivityNotFoundException ex) {
                            // A WallpaperHelper fallback, when present, takes priority over
                            // streaming the asset directly, and the method returns right after it.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                                return;
                            }

                            try {
                                if (photoPath != "") {
                                    InputStream newStream = null;
                                    try {
                                        wallpaperPending = true;
                                        newStream = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(Gallery196940_Content.this).setStream(newStream);
                                        } finally {
                                            newStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (java.io.IOException ex2) {
                                        wallpaperPending = false;
                                        android.widget.Toast.makeText(this, R.string.failed_to_set_wallpaper, android.widget.Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException ex2) {
                                // do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * captionsVisible is restored before the adapter is built, so the first fragments that getItem
     * creates show the right state. The receiver is registered before any wallpaper action can
     * run. When the bundle lacks "CaptionState", the flag defaults to true, not to
     * captionsDefault.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery196940_activity_title);
        captionsVisible = captionsDefault;

        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        bitmapCache = BitmapCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts 16dp to pixels for the gap between pages; at density 2.0 that is 32 px.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                                                             getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPx);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            int index = -1;

            if (extras != null) {
                // -1 means no index was given, so the pager stays on page 0. Other values are
                // passed to setCurrentItem without animation, and ViewPager clamps them to its
                // page range.
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // The ad goes into contentAdLayout under the CONTENT config; onDelayedAdLoad repeats this
        // same load.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout, AdConfig.CONTENT);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, layout, AdConfig.CONTENT);
    }


    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state.
     * fragmentCache holds weak references keyed by position, so the caption toggle can reach
     * fragments that are still alive without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Reads the files array on each call, so the page count always equals its length. The
         * titles and captions arrays must have at least that many entries, or getItem fails with
         * an index error.
         */
        public final int getCount() {
            int count = getResources().getStringArray(R.array.Gallery196940_photo_files).length;

            return count;
        }

        /**
         * Indexes the files, titles and captions arrays in parallel by position and passes the
         * caption state current at creation time. Later changes reach the fragment only through
         * setCaptionsVisible.
         */
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources resources = getResources();

            if (resources != null) {
                String[] lookupImagePaths = resources.
                                                           getStringArray(R.array.Gallery196940_photo_files);
                String[] lookupImageTitles = resources.
                                                           getStringArray(R.array.Gallery196940_photo_titles);
                String[] lookupImageCaptions = resources.
                                                           getStringArray(R.array.Gallery196940_photo_captions);

                if ((lookupImagePaths != null) && (lookupImageTitles != null) && (lookupImageCaptions != null))
                {
                    fragment = PhotoViewerFragment.newInstance(
                                                                      "Gallery196940/gallery_944793_771219_196940/" + lookupImagePaths[position],
                                                                      lookupImageTitles[position],
                                                                      lookupImageCaptions[position],
                                                                      captionsVisible, bitmapCache);
                }
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment)super.instantiateItem(container, position);

            if (fragment != null) {
                PhotoViewerFragment viewerFragment = (PhotoViewerFragment) fragment;

                // Any earlier reference for this position is cleared before being replaced, so a
                // stale fragment cannot linger in the cache.
                WeakReference<Fragment> fRef = fragmentCache.get(position);
                if (fRef != null) {
                    fRef.clear();
                }

                fRef = new WeakReference<Fragment>(viewerFragment);
                fragmentCache.put(position, fRef);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared but the key stays in the map. Later lookups find the entry
            // and get null from it, which the caption loop skips.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> fRef = fragmentCache.get(position);
            if (fRef != null) {
                fRef.clear();
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.onPageChangeListener = null;
        // Makes sure the newly selected page shows the current caption state.
        refreshFragment(position, captionsVisible, false);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        boolean wasInflated = super.onCreateOptionsMenu(menu);

        return wasInflated;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.captions: {
                captionsVisible = !captionsVisible;
                int pagerPosition = pager.getCurrentItem();

                // refresh the current page as fade
                refreshFragment(pagerPosition, captionsVisible, true);

                // refresh other pages w/o fade
                for (int pos=0; pos < pagerAdapter.getCount(); pos++) {
                    WeakReference<Fragment> fRef = pagerAdapter.fragmentCache.get(pos);
                    PhotoViewerFragment fragment = (PhotoViewerFragment) (fRef != null ? fRef.get() : null);
                    if ((pos != pagerPosition) && (fragment != null)) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
            } return true;
            case R.id.share: {
                // The chooser from createShareChooser goes straight to startActivity.
                startActivity(createShareChooser(pager.getCurrentItem()));
            } return true;
            case R.id.set_as_wallpaper: {
                // The wallpaper action waits for storage permission; setAsWallpaper runs only once
                // the permission is held.
                ensureStoragePermission();
            } return true;
            default: {
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (canSetWallpaper)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

        if (canShare)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pagerPosition = pager.getCurrentItem();

        if (pagerPosition != -1) {
            switch (item.getGroupId()) {
                case 1: // set as wallpaper
                {
                    if (canSetWallpaper) {
                        ensureStoragePermission();
                    }
                }
                return true;
                case 2:
                return true;
                case 3: // share
                {
                    if (canShare) {
                        Intent chooserIntent = createShareChooser(pagerPosition);
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                }
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final int requestCodeFileSave = 2;

        switch (requestCode) {
            case requestCodeFileSave: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsWallpaper(pager.getCurrentItem());
                }
            } break;
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery196940_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Reports a fixed "Photo" category for analytics.
        return "Photo";
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected int getDetailOverridesResId() {
        int detailResId = super.getDetailOverridesResId();
        if (detailResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            detailResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (detailResId == R.style.DetailOverrides_UnpinnedNoImage)
            detailResId = R.style.DetailOverrides_PinnedNoImage;

        return detailResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }


    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray () {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity () {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



}
