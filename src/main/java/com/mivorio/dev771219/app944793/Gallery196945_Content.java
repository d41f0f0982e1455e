/*
 * Shows a swipeable gallery of photos bundled as app assets, with one PhotoViewerFragment per page
 * built from three parallel string arrays of file names, titles and captions. The pager adapter
 * keeps weak references to live fragments, so the activity can push one shared caption visibility
 * flag to each page when the options menu toggles it or when pages scroll into view. A wallpaper
 * request passes a storage permission check, copies the asset into the public Pictures directory,
 * finds or adds its MediaStore row and offers it to a set-as chooser. If no activity handles that
 * chooser, the code runs a helper fallback or writes the asset to WallpaperManager directly. A
 * registered broadcast receiver reports success only while such a direct write is pending, and
 * sharing copies the asset into private storage and exposes it through a file provider URI.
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

public class Gallery196945_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares it; here it only answers
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    /**
     * Gates every share path: the context menu entry, the options menu item and both share intent
     * builders return early while this is false.
     */
    private boolean shareEnabled = false;
    /**
     * Starting caption visibility when no saved state exists; it also decides whether the captions
     * toggle stays in the options menu.
     */
    private boolean captionsDefault = false;
    /**
     * Evaluated once, when the activity is constructed; every wallpaper entry point checks it.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    int lastPosition = -1;
    /**
     * When true, onCreate opens the page given by the launching intent's "index_position" extra.
     */
    private boolean useIntentPosition = true;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * Kept as a single final instance so the unregisterReceiver call in onDestroy matches the
     * registration made in onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on an IOException or when the
     * receiver sees the change, so the success toast appears once per direct set.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so captionsDefault already holds its value
     * here; new fragments read this flag in getItem.
     */
    private boolean captionState = captionsDefault;
    /**
     * Filled in onCreate before the adapter exists, then handed to every fragment the adapter
     * creates.
     */
    private BitmapCache bitmapCache = null;
    /**
     * Set to 2 before any request so the rationale dialog's listener asks with the same code that
     * onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery196945_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart, e.g. UnpinnedNoImage becomes
     * PinnedNoImage; any other style passes through unchanged.
     */
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group ids assigned in onCreateContextMenu: group 1 sets the wallpaper and
     * group 3 shares. Groups 1 to 3 are consumed and return true even when the feature is off or
     * the share intent is null; any other group goes to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.viewPager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    checkStoragePermissionAndSet();
                    break;
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = createShareChooser(currentItem);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery196945_activity_title);
        // On recreation a missing "CaptionState" key yields true, not captionsDefault; on a fresh
        // start captionsDefault applies.
        this.captionState = bundle != null ? bundle.getBoolean("CaptionState", true) : captionsDefault;
        this.bitmapCache = BitmapCache.getInstance(this);
        // Paired with unregisterReceiver in onDestroy; the receiver only acts while
        // wallpaperPending is set.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(this.wallpaperReceiver, intentFilter);
        // The adapter must exist before setAdapter, and it reads captionState and bitmapCache,
        // both set above, when it builds pages.
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16dp page gap becomes 32px at a density of 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        // Example: an extra index_position of 3 opens the fourth photo with no scroll animation; a
        // missing extra or -1 leaves the pager on page 0.
        if (this.useIntentPosition) {
            int position = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            if (position != -1) {
                this.viewPager.setCurrentItem(position, false);
            }
        }
        // The same ad container is loaded again from onDelayedAdLoad.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Group ids 1 and 3 here must match the cases in onContextItemSelected; the header title is
     * set even when neither item is added.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Items are removed from the inflated menu rather than hidden: the captions toggle goes when
     * captionsDefault is false, and the wallpaper item goes when wallpaper is unsupported. The
     * share item is added at runtime, pinned to the action bar with its icon, and only when
     * sharing is enabled.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled && (shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share)) != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        // Without this the registration from onCreate would outlive the activity, and Android
        // reports a leaked receiver.
        unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the shared flag first so that fragments created later by getItem start in
                // the new state.
                this.captionState = !this.captionState;
                int currentItem = this.viewPager.getCurrentItem();
                // Only the visible page gets isClicked true; the other pages are updated without
                // it.
                applyCaptionState(currentItem, this.captionState, true);
                // Walks every position, but only pages whose weak reference still holds a fragment
                // are updated. Destroyed or collected pages are skipped and pick up captionState
                // when they are rebuilt.
                for (int position = 0; position < this.pagerAdapter.getCount(); position++) {
                    WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(position);
                    PhotoViewerFragment currentFragment = (PhotoViewerFragment) (ref != null ? ref.get() : null);
                    if (!(position == currentItem || currentFragment == null)) {
                        currentFragment.setCaptionsVisible(this.captionState, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // Goes through the permission check, since the wallpaper copy writes to external
                // storage.
                checkStoragePermissionAndSet();
                return true;
            case R.id.share:
                // Builds the share chooser for the page showing when the item is tapped.
                startActivity(createShareChooser(this.viewPager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the request code used by checkStoragePermissionAndSet, both directly and
            // through the rationale dialog.
            case 2:
                // Denial or an empty result, as when the request is
                // cancelled, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page showing when the result arrives, which can differ from the
                    // page current when the request was made.
                    setWallpaper(this.viewPager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key that onSaveInstanceState writes, and falls back to true as
            // onCreate does.
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stores the toggle so that onCreate and onRestoreInstanceState can restore it after
            // recreation.
            outState.putBoolean("CaptionState", this.captionState);
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Turns a pager position into an asset-relative path under the gallery folder, or into the
     * empty literal when the index is out of range or the array entry is blank. Example: with five
     * entries, position 5 gives "" and position 0 gives the folder prefix plus the first file
     * name.
     */
    private String getPhotoPath(int position) {
        String[] photos = getResources().getStringArray(R.array.Gallery196945_photo_files);
        if (position < 0 || position >= photos.length || "".equals(photos[position])) {
            return "";
        }
        return "Gallery196945/gallery_944793_771219_196945/" + photos[position];
    }

    /**
     * Sets the wallpaper for the photo at position. The chooser path copies the asset into public
     * storage and resolves a MediaStore content URI, because set-as activities take a content URI
     * rather than an asset path. The direct path streams the asset straight into WallpaperManager.
     */
    private void setWallpaper(int position) {
        if (!this.wallpaperEnabled) {
            return;
        }
        // The chooser path runs on Gingerbread and later, or whenever WallpaperHelper asks for the
        // chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
            Uri newFileUri;
            ContentValues values;
            if (this.wallpaperEnabled) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // Writes a public copy named after "wallpaper"; the returned file URI's path
                    // is the file searched for in MediaStore below.
                    newFileUri = copyPhotoToGallery(position, this.wallpaperEnabled);
                    File file = new File(newFileUri.getPath());
                    String filePath = file.getAbsolutePath();
                    ContentResolver resolver = getContentResolver();
                    Uri finalUri = null;
                    // Looks for an existing MediaStore row whose DATA column equals the copied
                    // file's absolute path.
                    Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    // No row found: a new row is inserted, but only if the copy exists on disk;
                    // otherwise finalUri stays null and nothing is launched.
                    if (c == null || !c.moveToFirst()) {
                        if (file.exists()) {
                            values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            finalUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    } else {
                        // Existing row: its content URI is built by appending the row's _ID to the
                        // external images URI.
                        finalUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID))));
                    }
                    // The cursor is closed on every branch before the intent is built.
                    if (c != null) {
                        c.close();
                    }
                    if (finalUri != null) {
                        // ACTION_ATTACH_DATA with an image type lists activities that can use the
                        // image, such as wallpaper or contact-photo setters; the grant flags let
                        // the chosen one read and write the URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(finalUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                                return;
                            }
                            try {
                                if (photoPath != "") {
                                    try {
                                        // Set before the write so the wallpaper-changed broadcast
                                        // triggered by setStream finds the flag and shows the
                                        // success toast.
                                        this.wallpaperPending = true;
                                        try (InputStream photoIn = getResources().getAssets().open(photoPath)) {
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                            wallpaperManager.setStream(photoIn);
                                        }
                                        getActivityTitleForAnalytics();
                                        return;
                                    } catch (IOException e2) {
                                        // A failed open or write clears the flag, so a later
                                        // external wallpaper change shows no success toast.
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } catch (NullPointerException npex) {
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            // Pre-Gingerbread with no chooser requested: the asset goes straight to
            // WallpaperManager with no copy or MediaStore step.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        this.wallpaperPending = true;
                        try (InputStream photoIn = getResources().getAssets().open(photoPath)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(photoIn);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e3) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset into the app's private files directory and returns an ACTION_SEND intent
     * whose stream is a file provider URI with read permission granted. Any exception during the
     * copy or URI lookup yields null, as does an empty path.
     */
    private Intent buildShareIntent(int position) {
        if (!shareEnabled) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String photoPath = getPhotoPath(position);
        if (photoPath == "") {
            return null;
        }
        // The extension keeps its dot: "photo.png" gives ".png", so the copy becomes something
        // like "12345.png" from the current time in milliseconds.
        String fileExtension = photoPath.substring(photoPath.lastIndexOf("."));
        String filename = System.currentTimeMillis() + fileExtension;
        File file = new File(getFilesDir(), filename);
        try {
            InputStream photoInput = getAssets().open(photoPath);
            byte[] bytes = new byte[1024];
            FileOutputStream fileOutput = new FileOutputStream(file);
            while (true) {
                int bytesRead = photoInput.read(bytes, 0, 1024);
                // read returns -1 at end of stream, and the loop also stops on 0.
                if (bytesRead <= 0) {
                    break;
                }
                fileOutput.write(bytes, 0, bytesRead);
            }
            fileOutput.close();
            photoInput.close();
            // The authority is the package name plus ".provider", which must match a provider
            // declared for this app for the lookup to succeed.
            Uri photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, photoUri);
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps the share intent in a chooser; a null from buildShareIntent passes straight through,
     * so callers may receive null.
     */
    private Intent createShareChooser(int position) {
        if (!shareEnabled) {
            return null;
        }
        Intent shareIntent = buildShareIntent(position);
        if (shareIntent == null) {
            return null;
        }
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
    }

    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * During a drag both the left page and the one to its right are visible, so both are synced.
     * Example: dragging from page 2 toward 3 reports position 2 and updates pages 2 and 3; a
     * position past the end is ignored by applyCaptionState.
     */
    public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        applyCaptionState(position, this.captionState, false);
        applyCaptionState(position + 1, this.captionState, false);
    }

    /**
     * Positions outside 0..getCount()-1 are ignored. instantiateItem returns the existing fragment
     * or creates one, and refreshes its weak reference, so this may build a page that was not yet
     * shown.
     */
    private void applyCaptionState(int position, boolean state, boolean isClicked) {
        PhotoViewerFragment f;
        if (position >= 0 && position < this.pagerAdapter.getCount() && (f = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, position)) != null) {
            f.setCaptionsVisible(state, isClicked);
        }
    }

    public final void onPageSelected(int selectedItem) {
        // Clears the pager's onPageChangeListener once a page is selected, then syncs that
        // page's captions.
        this.viewPager.onPageChangeListener = null;
        applyCaptionState(selectedItem, this.captionState, false);
    }

    /**
     * With storage permission already granted the wallpaper is set at once. Otherwise the request
     * either follows a rationale dialog or is made directly, and the result arrives in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndSet() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String alertMessage = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Only the positive button triggers the permission request.
                            // The negative button just dismisses the dialog.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery196945_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery196945_Content.this.permissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                };
                // The same listener serves both buttons; its switch only acts on the positive one.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(alertMessage).setPositiveButton(android.R.string.ok, ok).setNegativeButton(android.R.string.cancel, ok).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        setWallpaper(this.viewPager.getCurrentItem());
    }

    private Uri copyPhotoToGallery(int position, boolean wallpaperRequest) {
        String name;
        String extension;
        Uri newFileUri;
        File copiedImageFile = null;
        String photoPath = getPhotoPath(position);
        if (photoPath == "") {
            return null;
        }
        Uri originalFileUri = Uri.parse(photoPath);
        if (originalFileUri == null) {
            return null;
        }
        String lastSegment = originalFileUri.getLastPathSegment();
        // Computed before the null checks below, so the extension keeps its dot, e.g. ".jpg" from
        // "beach.jpg".
        String fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
        if (wallpaperRequest) {
            if (lastSegment == null || "".equals(lastSegment)) {
                name = "wallpaper";
                extension = ".jpg";
            } else {
                fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));
                name = "wallpaper";
                extension = fileExtension;
            }
        } else if (lastSegment == null || "".equals(lastSegment)) {
            name = "image";
            extension = ".jpg";
        } else {
            name = lastSegment;
            extension = fileExtension;
        }
        File parent = null;
        // On Froyo and later the public Pictures directory comes from the platform; older releases
        // build the same path by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            parent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
        } else {
            parent = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
        }
        // Creates the folder on first use; the result of mkdirs is not checked here.
        if (!parent.exists()) {
            parent.mkdirs();
        }
        String destinationPath = parent.getAbsolutePath();
        if (destinationPath != null) {
            // Picks a name no existing file takes, so earlier copies are never overwritten.
            destinationPath = uniqueFilePath(destinationPath, name, extension);
        }
        if (destinationPath != null) {
            newFileUri = Uri.parse(destinationPath);
        } else {
            newFileUri = null;
        }
        if (newFileUri != null) {
            copiedImageFile = new File(newFileUri.getPath());
        }
        if (copiedImageFile != null) {
            try {
                copyAssetToFile(getResources().getAssets().openFd(photoPath), copiedImageFile);
                // Asks the media scanner to index the new file so gallery apps can see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newFileUri;
    }

    private static String uniqueFilePath(String directory, String fileName, String extension) {
        String candidate = fileName + extension;
        int i = 0;
        File testFile = new File(directory, candidate);
        while (testFile.exists()) {
            i++;
            candidate = fileName + i + extension;
            testFile = new File(directory, candidate);
        }
        return "file://" + directory + File.separator + candidate;
    }

    /**
     * Streams the asset into destination through 8 KB buffers until read returns -1, closing input
     * first and then output. Read and write failures are printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File destination) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(source.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // A failure while closing replaces any earlier exception
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * A state-saving pager adapter. fragmentRefs maps each position to a weak reference to its
     * latest fragment, so the activity can reach live pages without keeping them from being
     * collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a page from the same index in the files, titles and captions arrays, so the three
         * arrays must be at least as long as getCount. Each new fragment starts with the current
         * caption flag and the shared bitmap cache.
         */
        public final Fragment getItem(int position) {
            Resources res = Gallery196945_Content.this.getResources();
            if (res == null) {
                return null;
            }
            String[] photoFiles = res.getStringArray(R.array.Gallery196945_photo_files);
            String[] photoTitles = res.getStringArray(R.array.Gallery196945_photo_titles);
            String[] photoCaptions = res.getStringArray(R.array.Gallery196945_photo_captions);
            if (photoFiles == null || photoTitles == null || photoCaptions == null) {
                return null;
            }
            // The folder prefix matches the one in getPhotoPath, so pages and wallpaper or share
            // copies resolve the same asset.
            return PhotoViewerFragment.newInstance("Gallery196945/gallery_944793_771219_196945/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery196945_Content.this.captionState, Gallery196945_Content.this.bitmapCache);
        }

        public final int getCount() {
            // The page count is the length of the files array alone; titles and captions are not
            // checked against it.
            return Gallery196945_Content.this.getResources().getStringArray(R.array.Gallery196945_photo_files).length;
        }

        /**
         * Records the fragment returned for position, whether newly created or restored, and
         * clears any older reference first so the map always points at the latest one.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> ref = this.fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<>(fragment));
            }
            return item;
        }

        /**
         * Clears the reference but keeps the map entry, so later lookups find a reference whose
         * get returns null and skip that page.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }
    }

    /**
     * Listens for the platform's wallpaper-changed broadcast, registered in onCreate.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        /**
         * Toasts only when this activity started a direct write, then resets the flag so wallpaper
         * changes made elsewhere show nothing.
         */
        public final void onReceive(Context context, Intent intent) {
            if (Gallery196945_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery196945_Content.this.wallpaperPending = false;
            }
        }
    }
}
