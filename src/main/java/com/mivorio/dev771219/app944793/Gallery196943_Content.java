package com.mivorio.dev771219.app944793;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

public class Gallery196943_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
int gridSetting = -1;
private int permissionRequestCode;
private boolean useIntentIndex = true;
private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
private boolean shareEnabled = false;
private boolean captionsDefault = false;
private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
private boolean wallpaperPending = false;
private boolean captionsVisible = captionsDefault;
private BitmapCache bitmapCache = null;
PhotoPagerAdapter adapter;
PhotoViewPager viewPager;

/**
 * Finds a file name in the directory that is not taken yet
 *
 * @param directory the directory the file goes to
 * @param fileName  the base name of the file
 * @param fileType  the extension of the file, including the dot
 * @return a "file://" path to a file that does not exist yet
 */
private static String findAvailableFileName(String directory, String fileName, String fileType) {
    String file = fileName + fileType;
    File path = new File(directory, file);
    // Tries "name.ext", then "name1.ext", "name2.ext" and so on until a free name is found, e.g.
    // wallpaper.jpg and wallpaper1.jpg taken gives wallpaper2.jpg.
    for (int i = 1; path.exists(); i++) {
        file = fileName + i + fileType;
        path = new File(directory, file);
    }
    return "file://" + directory + File.separator + file;
}

/**
 * <p/>
 * Method that checks if save file permission is accepted. If not, it is explicitly asked for.
 */
private void checkWallpaperPermission() {
    // Request code 2 must match the case handled in onRequestPermissionsResult; the dialog path
    // passes this field, the direct path passes the literal.
    permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        // Permission already held: set the wallpaper for the page shown now, without asking.
        setWallpaper(viewPager.getCurrentItem());
    } else {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {// the user should be told why the permission is needed
            String reason = getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener btns = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Only the positive button triggers the request; the negative button
                            // just closes the dialog.
                            ActivityCompat.requestPermissions(Gallery196943_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            break;
                    }
                }
            };
            // Show dialog to the user
            new android.support.v7.app.AlertDialog.Builder(this).setMessage(reason).setPositiveButton(android.R.string.ok, btns).setNegativeButton(android.R.string.cancel, btns).create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }
}

/**
 * Sets the state of the fragment
 *
 * @param position       the position of the fragment in the view pager
 * @param captionVisible whether the caption should be visible or hidden
 * @param scroll         whether the scroll view should also be visible/hidden
 */
private void setFragmentState(int position, boolean captionVisible, boolean scroll) {
    // Out-of-range positions are ignored, so callers may pass i + 1 on the last page.
    if (position >= 0 && position < adapter.getCount()) {
        // instantiateItem returns the existing fragment for the position when one is attached,
        // otherwise it creates one.
        PhotoViewerFragment currentFragment = (PhotoViewerFragment) adapter.instantiateItem(viewPager, position);
        if (currentFragment != null) {
            currentFragment.setCaptionsVisible(captionVisible, scroll);
        }
    }
}

@Override
public final void onPageScrollStateChanged(int state) {
}

/**
 * Utility method to correctly close streams after we finish
 * copying the files to their destination area
 *
 * @param assetFile AssetFileDescriptor to obtain the stream
 * @param target    Output file that will gave the stream
 * @throws IOException
 */
private static void copyStream(AssetFileDescriptor assetFile, File target) throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    try {
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[8192];
        inputStream = new BufferedInputStream(assetFile.createInputStream());
        outputStream = new BufferedOutputStream(new FileOutputStream(target));
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
    } catch (IOException e) {
        e.printStackTrace();
        // The error is rethrown after logging so exportImage can decide what to return.
        throw e;
    } finally {
        // Input is closed before output; if closing input throws, the output stream is left
        // unclosed.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}

/**
 * Gets image to export from assets and returns a uri to pass
 * to android to save as wallpaper
 *
 * @param adapterID the index in the gallery
 * @return Uri pointing to the image
 */
private Uri exportImage(int adapterID, boolean isWallpaper) {
    String source = getPhotoAssetPath(adapterID);
    Uri result = null;
    // An empty path means the position is out of range or the array entry is blank; nothing is
    // exported and null is returned.
    if (!source.equals("")) {
        Uri sourceUri = android.net.Uri.parse(source);
        if (sourceUri != null) {
        String assetPath = sourceUri.getLastPathSegment();
        String extension = ".jpg";
        String imageName = "image";
        if (isWallpaper) {
            extension = ".jpg";
            imageName = "wallpaper";
            if (assetPath != null && !"".equals(assetPath)) {
                // The extension is taken from the last dot of the asset name, e.g. "beach.png"
                // gives ".png"; a name with no dot makes lastIndexOf return -1 and substring
                // throw.
                extension = assetPath.substring(assetPath.lastIndexOf("."));
            }
        } else {
            if (assetPath == null || "".equals(assetPath)) {
                extension = ".jpg";
                imageName = "image";
            } else {
                extension = assetPath.substring(assetPath.lastIndexOf("."));
                // For non-wallpaper exports the full asset name, extension included, is the base
                // name, so "beach.png" becomes "beach.png.png".
                imageName = assetPath;
            }
        }
        //find output folder
        File folder;
        // API 8 added getExternalStoragePublicDirectory; older levels build the same Pictures
        // folder by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
        } else {
            folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
        }
        //create output directory if it doesn't exist
        if (!folder.exists()) {
            // The mkdirs result is not checked; a failure shows up later as an IOException from
            // the copy.
            folder.mkdirs();
        }
        File targetFile = null;
        //find an available fileName
        String path = folder.getAbsolutePath();
        if (path != null) {
            path = findAvailableFileName(path, imageName, extension);
        }
        if (path != null) {
            //get the Uri of the available path
            result = android.net.Uri.parse(path);
            if (result != null) {
                targetFile = new File(result.getPath());
            }
            if (targetFile != null) {
                try {
                    AssetFileDescriptor assetFile = getResources().getAssets().openFd(source);
                    copyStream(assetFile, targetFile);
                    //notify media scanner of new file location
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a copy failure the target Uri is still returned, so the caller may
                    // receive a path to a missing or partial file.
                    return result;
                }
            }
        }
        }
    }
    return result;
}

/**
 * Returns an intent to be used to share an image
 *
 * @param adapterID the index in the gallery
 * @return Intent to share the image
 */
private Intent createShareIntent(int adapterID) {
    if (shareEnabled) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String source = getPhotoAssetPath(adapterID);
        if (!source.equals("")) {
            // Keeps the source extension so receivers can guess the type, e.g. "x.jpg" gives a
            // name like "1700000000000.jpg".
            String fileExtension = source.substring(source.lastIndexOf("."));
            // The timestamp name avoids collisions with earlier shares in the internal files
            // directory, which are never deleted here.
            String filename = System.currentTimeMillis() + fileExtension;
            File tempFile = new File(getFilesDir(), filename);
            try {
                InputStream is = getAssets().open(source);
                byte[] buf = new byte[1024];
                int len;
                OutputStream os = new FileOutputStream(tempFile);
                while ((len = is.read(buf, 0, 1024)) > 0) {
                    os.write(buf, 0, len);
                }
                os.close();
                is.close();
                // The authority must equal the package name plus ".provider", matching the
                // declared FileProvider, or getUriForFile fails and null is returned.
                Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", tempFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                return intent;
            } catch (Exception e) {
                // Any failure, including a stream that was left open, results in no share intent.
                return null;
            }
        }
    }
    return null;
}

/**
 * Utility method to allow for consistent share chooser logic
 *
 * @param adapterID the index in the gallery
 * @return Intent
 */
private Intent createShareChooser(int adapterID) {
    Intent result = null;
    if (shareEnabled) {
        Intent shareIntent = createShareIntent(adapterID);
        if (shareIntent != null) {
            result = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
    }
    return result;
}

/**
 * Helper to get the path of the asset when it of the format
 * gallery/fileName.ext
 *
 * @return String argument that can be used to call asset manager
 */
private String getPhotoAssetPath(int photoPosition) {
    String assetPath = "";
    String[] galleryPath = getResources().getStringArray(
            R.array.Gallery196943_photo_files);
    // Returns "" for out-of-range positions or blank entries; callers test for "" rather than
    // null.
    if (photoPosition >= 0 && photoPosition < galleryPath.length && !galleryPath[photoPosition].equals("")) {
        assetPath = "Gallery196943/gallery_944793_771219_196943/" + galleryPath[photoPosition];
    }
    return assetPath;
}

@Override
public final void onPageScrolled(int i, float v, int positionOffsetPixels) {
    // During a swipe both the page leaving and the page entering get the current caption setting.
    setFragmentState(i, captionsVisible, false);
    setFragmentState(i + 1, captionsVisible, false);
}

/**
 * Sets the wallpaper by creating a stream from an
 * asset represented by the current adapter id
 *
 * @param adapterID the index in the gallery
 */
@SuppressWarnings("deprecation")
private void setWallpaper(int adapterID) {
    // Direct setStream is used only on API levels below 9 when no chooser is forced; every other
    // case exports the file and offers a system "set as" chooser instead.
    if (wallpaperEnabled && (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.useChooser()) {
        String source = getPhotoAssetPath(adapterID);
        if (!source.equals("")) {
            try {
                AssetManager assetManager = getResources().getAssets();
                // The flag is raised before the stream is handed over so the
                // ACTION_WALLPAPER_CHANGED broadcast can show the success toast; it is lowered
                // again on failure so a later unrelated change shows nothing.
                wallpaperPending = true;
                try (InputStream is = assetManager.open(source)) {
                    WallpaperManager.getInstance(Gallery196943_Content.this).setStream(is);
                }
                getActivityTitleForAnalytics();
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(Gallery196943_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    } else {
        if (wallpaperEnabled) {
            String source = getPhotoAssetPath(adapterID);
            if (!source.equals("")) {
                // exportImage can return null when no available path is found, and then
                // result.getPath() below throws.
                Uri result = exportImage(adapterID, wallpaperEnabled);
                File targetFile = new File(result.getPath());
                String path = targetFile.getAbsolutePath();
                Uri actualUri = null;
                //try to get a ContentProvider URI
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
                //If we found an entry in MediaStore
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    actualUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(index));
                } else {
                    //We didn't find an entry, attempt to create one
                    if (targetFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);
                        //attempt to create a "content://" style Uri
                        actualUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                //attempt to show wallpaper options, using android builtins
                if (actualUri != null) {
                    Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAs.setDataAndType(actualUri, "image/*");
                    setAs.putExtra("mimeType", "image/*");
                    // Read and write grants let the receiving wallpaper app open the MediaStore
                    // item without holding storage permission itself.
                    setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent choosable = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start even if the context is not treated as an
                    // activity stack.
                    choosable.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    //start wallpaper chooser
                    try {
                        startActivity(choosable);
                    } catch (ActivityNotFoundException ae) {//couldn't start wallpaper chooser, so fall back
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.runFallback(this);
                        } else {
                            try {
                                try {
                                    wallpaperPending = true;
                                    try (InputStream is = getResources().getAssets().open(source)) {
                                        WallpaperManager.getInstance(this).setStream(is);
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            } catch (NullPointerException ne) {
                                // the wallpaper could not be set, nothing more to do
                            }
                        }
                    }
                }
            }
        }
    }
}

@Override
protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery196943_activity_title);
}

@Override
protected String getActivityTypeForAnalytics() {
    return "Photo";
}

@Override
protected int getDetailOverridesResId() {
    int result = super.getDetailOverridesResId();
    if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
        result = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
        result = R.style.DetailOverrides_PinnedNoImage;
    }
    return result;
}

@Override
public final void onPageSelected(int i) {
    // The pager's onPageChangeListener is cleared once a page is selected, then that page's
    // captions are set.
    viewPager.onPageChangeListener = null;
    setFragmentState(i, captionsVisible, false);
}

@Override
protected boolean getHandleCustomWindowColor() {
    return false;
}

@Override
public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
}

@Override
protected boolean isDetailActivity() {
    return true;
}

@Override
protected boolean isParentReachable() {
    return activityHelper.isParentReachable(this, "material");
}

@Override
protected boolean isToolbarEnabled() {
    return true;
}

@Override
public void onBackPressed() {
    super.onBackPressed();
}

@Override
public boolean onContextItemSelected(MenuItem item) {
    final int CONTEXT_MAIN = 1;
    final int CONTEXT_SHARE = 3;
    final int CONTEXT_EXPORT = 2;
    int position = viewPager.getCurrentItem();
    // -1 means the pager has no current item, so the menu event is passed to the superclass.
    if (position != -1) {
        switch (item.getGroupId()) {
            case CONTEXT_MAIN:
                //user has clicked on set as wallpaper
                if (wallpaperEnabled) {
                    checkWallpaperPermission();
                }
                return true;
            // The export group is consumed without any action.
            case CONTEXT_EXPORT:
                //nothing to do for this group
                return true;
            default:
                return super.onContextItemSelected(item);
            case CONTEXT_SHARE:
                //user has clicked on share
                if (shareEnabled) {//if sharing is enabled, continue with the share
                    Intent share = createShareChooser(position);
                    if (share != null) {
                        startActivity(share);
                    }
                }
        }
        return true;
    }
    return super.onContextItemSelected(item);
}

@SuppressWarnings("unchecked")
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery196943_activity_title);
    // Restores the caption toggle after recreation; on a fresh start it follows captionsDefault.
    captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
    bitmapCache = BitmapCache.getInstance(this);

    IntentFilter iFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy; the pair must stay balanced or
    // unregisterReceiver throws.
    registerReceiver(wallpaperReceiver, iFilter);
    adapter = new PhotoPagerAdapter(getSupportFragmentManager());
    viewPager = (PhotoViewPager) findViewById(R.id.pager);
    // 16 dp between pages, converted to pixels for the current screen density.
    viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(this);

    if (useIntentIndex) {
        Bundle extras = getIntent().getExtras();
        // Opens at the photo the caller chose; without the extra the pager stays at its first
        // page.
        int index = extras != null ? extras.getInt("index_position", -1) : -1;
        if (index != -1) {
            viewPager.setCurrentItem(index, false);
        }
    }
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.load(this, adLayout, AdConfig.CONTENT);
}

@Override
public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    final int CONTEXT_MAIN = 1;
    final int CONTEXT_SHARE = 3;
    super.onCreateContextMenu(menu, v, menuInfo);
    //prepare context menu
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
        menu.add(CONTEXT_MAIN, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
        //share menu item
        menu.add(CONTEXT_SHARE, 0, 0, R.string.photo_context_menu_share);
    }
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
        //remove options that don't make sense to show
        if (!captionsDefault) {
            menu.removeItem(R.id.captions);
        }
        if (!wallpaperEnabled) {
            menu.removeItem(R.id.set_as_wallpaper);
        }
    }
    if (shareEnabled) {
        //share button
        MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (share != null) {
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (share != null) {
                share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                share.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
    }

    return super.onCreateOptionsMenu(menu);
}

@Override
public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.load(this, adLayout, AdConfig.CONTENT);
}

@Override
public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
}

@Override
public boolean onOptionsItemSelected(final MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
        case R.id.share://user has clicked on share
            //proceed with share
            startActivity(createShareChooser(viewPager.getCurrentItem()));
            return true;
        case R.id.captions://user has selected to toggle captions
            //toggle the caption settings
            captionsVisible = !captionsVisible;
            //update the current page
            int index = viewPager.getCurrentItem();
            setFragmentState(index, captionsVisible, true);
            // Pages other than the current one are updated without scrolling; entries whose
            // fragment was collected are skipped.
            for (int i = 0; i < adapter.getCount(); i++) {
                PhotoViewerFragment nextFragment = null;
                WeakReference<Fragment> ref = adapter.fragments.get(i);
                if (ref != null) {
                    nextFragment = (PhotoViewerFragment) ref.get();
                }
                //if the fragment exists and isn't the current page
                if (i != index && nextFragment != null) {
                    nextFragment.setCaptionsVisible(captionsVisible, false);
                }
            }
            return true;
        case R.id.set_as_wallpaper://user has clicked on set as wallpaper
            checkWallpaperPermission();
            return true;
        default:
            return super.onOptionsItemSelected(item);
    }
}

@Override
protected void onPause() {
    super.onPause();
}

/**
 * <p/>
 * Overriden callback when the user decides to accept or deny the save file permission
 * If the user allows the save, the wallpaper of the current photo is set.
 */
@Override
public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
        case 2:
            // An empty result array means the request was interrupted and is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaper(viewPager.getCurrentItem());
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
protected void onResume() {
    super.onResume();
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The caption state is saved under the same key read in onCreate and onRestoreInstanceState.
    if (outState != null) {
        outState.putBoolean("CaptionState", captionsVisible);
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
protected void setContentView() {
    setContentView(R.layout.photo_main);
}

private final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only wallpaper changes started by this screen produce a toast, and only once per
        // attempt.
        if (wallpaperPending) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            wallpaperPending = false;
        }
    }
}

public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Weak references let the state adapter drop fragments while still allowing the caption toggle
     * to reach live pages.
     */
    Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The cleared reference stays in the map; callers must null-check the result of get().
        WeakReference<Fragment> ref = fragments.get(position);
        if (ref != null) {
            ref.clear();
        }
    }

    @Override
    public final int getCount() {
        // The page count is the length of the photo file array; the titles and captions arrays
        // must be at least as long or getItem overflows.
        return getResources().getStringArray(R.array.Gallery196943_photo_files).length;
    }

    @Override
    public final Fragment getItem(int i) {
        Resources res = getResources();
        if (res != null) {
            String[] assetPaths = res.getStringArray(R.array.Gallery196943_photo_files);
            String[] names = res.getStringArray(R.array.Gallery196943_photo_titles);
            String[] captions = res.getStringArray(R.array.Gallery196943_photo_captions);
            if (assetPaths != null && names != null && captions != null) {
                // The path prefix must match the one in getPhotoAssetPath so pages and exports
                // point at the same asset.
                return PhotoViewerFragment.newInstance("Gallery196943/gallery_944793_771219_196943/" + assetPaths[i], names[i], captions[i], captionsVisible, bitmapCache);
            }
        }
        return null;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(container, position);
        if (fragment != null) {
            WeakReference<Fragment> ref = fragments.get(position);
            if (ref != null) {
                ref.clear();
            }
            fragments.put(position, new WeakReference<Fragment>(fragment));
        }
        return fragment;
    }
}
}
