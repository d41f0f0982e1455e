/*
 * Shows the app's asset photos as a grid of square thumbnails and lets a long press set one as
 * wallpaper, with a share entry gated by shareEnabled. onCreate sizes the thumbnails to the screen
 * and wires a PhotoAdapter whose view holders send taps to onItemClick and build context menus
 * whose item id is the photo position. The wallpaper entry first checks the storage write
 * permission, possibly through a rationale dialog and onRequestPermissionsResult. Only then does
 * setAsWallpaper copy the asset to public storage and offer it through a chooser, or set it
 * directly with WallpaperManager. The wallpaperPending flag ties those direct calls to
 * WallpaperReceiver, which reports success once.
 */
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Photo Index activity lists all the photos in an Index in a grid format.
 */
public class Gallery196940 extends MivorioActivity implements PhotoClickListener {
    /**
     * Evaluated once when the class loads; static so the static nested PhotoViewHolder can read it
     * when deciding whether to attach a context menu and add the wallpaper entry.
     */
    static private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Always false, so the share menu entry and share branch never run.
     */
    static private boolean shareEnabled = false;
    /**
     * One helper shared by all instances; here only isParentReachable uses it.
     */
    private static MivorioActivity.ActivityHelper themeHelper = new MivorioActivity.ActivityHelper();

    /**
     * -1 means not yet resolved; onCreate asks ActivityIdResolver only while it still holds -1.
     */
    int activityId = -1;
    /**
     * Set to 2 before asking for the storage permission; PermissionRationaleListener reuses it and
     * onRequestPermissionsResult matches it in case 2.
     */
    int permissionRequestCode;
    PhotoAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Position picked from the context menu, kept so setAsWallpaper can still run when the
     * asynchronous permission result arrives later.
     */
    private int selectedItemId;
    /**
     * Both are computed in onCreate from the display size and stay 0 until then.
     */
    private int thumbnailWidth = 0;
    private int spanCount = 0;
    /**
     * Never reassigned, so onCreate builds a GridLayoutManager and adds the spacing decoration.
     */
    private int layoutMode = 1;  // 0 = list, 1 = grid
    /*
     * Wallpaper stuff
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * True from just before a WallpaperManager.setStream call until the wallpaper-changed
     * broadcast arrives or the call fails; the chooser path never sets it, so it gets no success
     * toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Copy a file asset to the gallery
     *
     * @param photoIndex       The index of the photo (at the global level) to save
     * @param importAsWallpaper set this to true to name the copied file "wallpaper"
     * @return the Uri pointing to the newly created file
     */
    private Uri copyAssetToStorage(int photoIndex, boolean importAsWallpaper) {
        // Stays null when the asset entry is empty or no target file can be built; otherwise the
        // file Uri is returned even if the copy fails, because the IOException is only printed.
        Uri newUri = null;
        File wallpaperFile = null;

        String assetUrl = getPhotoAssetPath(photoIndex);
        if (assetUrl != "") {
            Uri uri = Uri.parse(assetUrl);

            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                // The extension keeps its dot, so a last segment of sunset.jpg gives .jpg.
                String fileExt = fileName.substring(fileName.lastIndexOf("."));

                // if importing as a wallpaper name the file "wallpaper"
                if (importAsWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        // Only the base name changes: an asset sunset.png is saved as
                        // wallpaper.png, or wallpaper1.png and so on if that name is taken.
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExt = ".jpg";        // as a precaution, this can be wrong...
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                File outputDirectory = null;
                // Both branches point at a folder named Wallpapers Ml under the shared Pictures
                // directory; API 8 and later get that directory from the system, and older
                // releases build the path by hand.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
                } else {
                    //noinspection deprecation
                    outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
                }

                if (!outputDirectory.exists()) {
                    outputDirectory.mkdirs();
                }

                if (outputDirectory != null) {
                    String absolutePath = outputDirectory.getAbsolutePath();
                    if (absolutePath != null) {
                        // build a new unique filename
                        String fileUrl = buildUniqueFileUrl(absolutePath, fileName, fileExt);

                        // save the file uri and file object
                        if (fileUrl != null) {
                            newUri = Uri.parse(fileUrl);
                            if (newUri != null) {
                                // Rebuilt from the Uri's path, so the File names exactly the
                                // unique file that buildUniqueFileUrl chose.
                                wallpaperFile = new File(newUri.getPath());
                            }
                        }
                    }
                }

                if (wallpaperFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; for any
                        // other asset it throws IOException, which lands in the catch below.
                        copyStream(getResources().getAssets().openFd(assetUrl), wallpaperFile);
                        // The media scan runs asynchronously, which is why setAsWallpaper also
                        // copes with a file that MediaStore has not indexed yet.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return newUri;
    }


    /**
     * Constructs a unique file name (including path) from a file name, path and extension, adding
     * consecutive numbers until an unused name is found.
     *
     * @param path     the path to the file
     * @param fileName the file name
     * @param fileExt  the extension - including the dot
     * @return the full url with scheme (i.e. file://) of the new file
     */
    private static String buildUniqueFileUrl(String path, String fileName, String fileExt) {

        // The plain name is tried first, then 1, 2, 3 and so on are placed before the extension;
        // if wallpaper.jpg and wallpaper1.jpg exist, the result ends in wallpaper2.jpg.
        String newFileName = fileName + fileExt;

        int nameSuffix = 0;
        File requestedFile = new File(path, newFileName);
        while (requestedFile.exists()) {
            nameSuffix++;
            newFileName = fileName + nameSuffix + fileExt;
            requestedFile = new File(path, newFileName);
        }

        return "file://" + path + File.separator + newFileName;
    }

    /**
     * Helper method used by copyAssetToStorage. Copy contents from one file descriptor
     * to another file in the file system.
     *
     * @param assetFd the source file
     * @param newFile the destination file
     * @throws java.io.IOException if something goes wrong
     */
    private static void copyStream(AssetFileDescriptor assetFd, File newFile) throws IOException {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        // Copies in 8 KB chunks; read returns -1 at the end of the stream, and each pass writes
        // only the count of bytes actually read.
        byte[] buff = new byte[8192];

        try {
            inStream = new BufferedInputStream(assetFd.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(newFile));

            int count;
            while ((count = inStream.read(buff)) != -1) {
                outStream.write(buff, 0, count);
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Rethrown after logging so the catch in copyAssetToStorage sees the failure; the
            // finally block still runs first.
            throw ioe;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }

                // Closing the buffered output stream flushes its last buffered bytes to the file,
                // so the copy is complete only after this close.
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Return the asset path of a photo given an index
     *
     * @param photoIndex the global index (0-based) of a photo to fetch
     * @return the asset path, or an empty string if the entry is empty
     */
    private String getPhotoAssetPath(int photoIndex) {
        // The index selects from the full-size file list, while the grid shows entries of a
        // separate thumbnail list; callers pass grid positions straight through, so both arrays
        // must list the photos in the same order. An index outside this array throws
        // ArrayIndexOutOfBoundsException.
        Resources resources = getResources();
        final String[] fileList = resources.getStringArray(R.array.Gallery196940_photo_files);
        String assetUri = "";
        // An empty entry yields an empty string, which callers treat as nothing to do.
        if (!"".equals(fileList[photoIndex])) {
            assetUri = "Gallery196940/gallery_944793_771219_196940/" + fileList[photoIndex];
        }

        return assetUri;
    }

    /**
     * Import the specified file into the media picker and set as wallpaper
     *
     * @param photoIndex the index of the photo to set as wallpaper
     */
    private void setAsWallpaper(int photoIndex) {
        if (!wallpaperEnabled) return;

        // Releases before Gingerbread that do not use the chooser set the wallpaper straight from
        // the asset stream; every other case copies the file to storage and hands it to another
        // app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !WallpaperHelper.useChooser()) {
            String assetUrl = getPhotoAssetPath(photoIndex);

            if (assetUrl != "") {
                try {
                    // Set before setStream so the wallpaper-changed broadcast that follows is
                    // reported as success; it is cleared on failure so no toast appears later.
                    wallpaperPending = true;
                    // try-with-resources closes the asset stream once setStream has read it.
                    try (InputStream inStream = getResources().getAssets().open(assetUrl)) {
                        WallpaperManager.getInstance(this).setStream(inStream);
                    }

                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Gingerbread and above use the native file picker and work off a file path
            if (!wallpaperEnabled) return;
            String assetUrl = getPhotoAssetPath(photoIndex);
            if (assetUrl != "") {
                // wallpaperEnabled is true here because of the early return, so the copy is named
                // wallpaper, plus a number if needed.
                Uri newWallpaper = copyAssetToStorage(photoIndex, wallpaperEnabled);
                File localFile = new File(newWallpaper.getPath());
                String filePath = localFile.getAbsolutePath();

                // Reused to hold the MediaStore content Uri; if the file is neither indexed nor
                // present it stays null and nothing more happens.
                newWallpaper = null;

                // Finds the image's MediaStore row by its absolute file path to get a content Uri
                // that other apps can open.
                Cursor photoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{filePath}, null);

                if (photoCursor != null && photoCursor.moveToFirst()) {
                    int id = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    newWallpaper = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (localFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    newWallpaper = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (photoCursor != null) {
                    photoCursor.close();
                }

                if (newWallpaper != null) {
                    try {
                        Intent newIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        newIntent.setDataAndType(newWallpaper, "image/*");
                        newIntent.putExtra("mimeType", "image/*");
                        // Grants the chosen app read and write access to the content Uri.
                        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(newIntent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        this.startActivity(chooser);
                    } catch (ActivityNotFoundException anf) {
                        // No app handles ACTION_ATTACH_DATA: WallpaperHelper's fallback runs if it
                        // has one; otherwise the asset is set directly through WallpaperManager,
                        // as in the branch for old releases.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.runFallback(this);
                            return;
                        }

                        // fallback to WallpaperManager method on failure
                        try {
                            String assetUrl2 = getPhotoAssetPath(photoIndex);

                            if (assetUrl2 != "") {

                                wallpaperPending = true;
                                try (InputStream inStream = getResources().getAssets().open(assetUrl2)) {
                                    WallpaperManager.getInstance(this).setStream(inStream);
                                }

                                getActivityTitleForAnalytics();
                            }
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException npe) {
                        }
                    }

                }

            }
        }
    }

    /**
     * Respond to click on item by starting an intent for the content view activity (Photo view)
     *
     * @param photoPosition The numeric position of the item in the list (the adapterPosition)
     */
    @Override
    public final void onItemClick(int photoPosition) {
        Intent newIntent;

        try {
            // The content activity is looked up by name at run time; if the class is absent, the
            // click is ignored.
            Class<?> zoomActivityClass = Class.forName("com.mivorio.dev771219.app944793.Gallery196940_Content");
            newIntent = new Intent(this, zoomActivityClass);

            // CLEAR_TOP brings an existing instance of the content activity forward and closes the
            // activities above it instead of stacking a new one; index_position carries the
            // adapter position, such as 0 for the first thumbnail.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.putExtra("index_position", photoPosition);

            ActivityLauncher.launch(this, newIntent);
        } catch (ClassNotFoundException cnfe) {
            // no photo view activity - nothing to open
        }
    }

    /**
     * Return the title of this activity - for use with analytics
     *
     * @return the title of the activity as per the strings.xml file.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery196940_activity_title);
    }

    /**
     * Return the type of this activity - for use with analytics
     *
     * @return the type of the activity as a fixed string
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string array resource that is read on every
        // call.
        Resources arrayResources = getResources();
        return arrayResources.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper and passes the material theme name.
        return themeHelper.isParentReachable(this, "material");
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
        // The item id is the photo position set in onCreateContextMenu, and the group id picks the
        // action: 1 for wallpaper, 3 for share; an item id of -1 goes to the superclass.
        int itemId = item.getItemId();
        if (itemId != -1) {
            switch (item.getGroupId()) {
                // Group 2 is consumed without any action and reaches the return true below.
                case 2:
                    break;
                case 3:
                    // share selected - but for what image?
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);

                        shareIntent.setType("image/jpeg");
                        // itemId is the grid position, used as an index into the full-size file
                        // list.
                        String sharePath = getPhotoAssetPath(itemId);
                        if (sharePath != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev771219.app944793.provider.FileAssetProvider/" + sharePath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {
                            shareIntent = null;
                        }
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }

                    break;
                case 1:
                    // wallpaper selected
                    if (wallpaperEnabled) {
                        // Matches case 2 in onRequestPermissionsResult; the position is saved
                        // because the permission result can arrive after this method returns.
                        permissionRequestCode = 2;
                        selectedItemId = itemId;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an expanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String promptText = getString(R.string.file_save_permission_request);
                                // The listener asks for the permission again only if OK is
                                // pressed; cancel leaves the wallpaper unset.
                                PermissionRationaleListener dListener = new PermissionRationaleListener(this);
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(promptText).setPositiveButton(android.R.string.ok, dListener).setNegativeButton(android.R.string.cancel, dListener).create().show();
                            } else {

                                // No explanation needed, we can request the permission.

                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set right away.
                            setAsWallpaper(selectedItemId);
                        }
                        // Returns true whether the wallpaper is set now, after the rationale
                        // dialog or after the system prompt.
                        return true;
                    }
                    // Reached only when wallpaper is disabled; like the other handled groups it
                    // falls through to the return true below.
                    break;
                default:
                    // Unknown groups, such as menus built by other views, go to the superclass.
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity and can report any wallpaper set while wallpaperPending is true.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (activityId == -1) {
            activityId = ActivityIdResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery196940_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            android.view.Display display = wm.getDefaultDisplay();

            // this won't get us exactly what we need for grid layout, tweak on next line
            thumbnailWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            // get exact width
            double thumbnailCount = (double) display.getWidth() / thumbnailWidth;
            // The count is rounded up whenever the guess leaves a remainder. On a 1000x1600
            // display the guess is 333, 1000/333 is about 3.003, so spanCount goes from 3 to 4 and
            // the width becomes 1000/4 = 250. On 1080x1920 the guess 360 divides evenly, so
            // spanCount stays 3 and the width stays 360.
            spanCount = display.getWidth() / thumbnailWidth;
            if (spanCount < thumbnailCount) spanCount = spanCount + 1;

            thumbnailWidth = display.getWidth() / spanCount;

            // Tells RecyclerView that its own size does not change with the adapter contents, so
            // content changes need not relayout the whole view.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0: // list mode
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: // grid mode
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    // use the list as default
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives the computed width as its square thumbnail size and this
            // activity as the click listener.
            adapter = new PhotoAdapter(this, thumbnailWidth, this);
            if (layoutMode == 1) {
                float gutterWidthDP = 4.0f;
                // Adds 4 dp gutters between grid cells; this is done only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, gutterWidthDP));
            }
            recyclerView.setAdapter(adapter);
        }

        // Loads an ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay matched.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // Uses the position saved in onContextItemSelected, since the callback carries
                    // only the permission result; a denial, or an empty result from a cancelled
                    // request, does nothing.
                    setAsWallpaper(selectedItemId);

                }
                return;
            }
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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

    @Override
    protected void setContentView() {
        // Supplies the layout that holds the recycler and contentAdLayout views onCreate looks up;
        // if recycler is missing, grid setup is skipped.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Receives callbacks when the system wallpaper is changed
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes made while no setStream from this activity is pending are ignored;
            // clearing the flag makes the toast show only once.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();

                wallpaperPending = false;
            }
        }
    }

    /**
     * Static, so the dialog holds only this explicit activity reference; the positive button
     * repeats the request with the activity's current request code, so the answer reaches
     * onRequestPermissionsResult.
     */
    private static final class PermissionRationaleListener implements DialogInterface.OnClickListener {
        final Gallery196940 activity;

        PermissionRationaleListener(Gallery196940 gallery) {
            activity = gallery;
        }

        @Override
        public final void onClick(DialogInterface dialog, int whichButton) {
            switch (whichButton) {
                // Only the positive button requests the permission again.
                case DialogInterface.BUTTON_POSITIVE: // Select

                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            activity.permissionRequestCode);

                    break;
                default:
                    // any other button does nothing

            }
        }
    }

    // adapter and view holder for the photo list recycler view
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * Thumbnails come from this index list, whose length is the item count; full-size files
         * live in the separate array read by getPhotoAssetPath.
         */
        int photoListResId = R.array.Gallery196940_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private final LayoutInflater inflater;
        private BitmapCache imageCache = null;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int imageSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoListResId);
            this.thumbnailSize = imageSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder pvh, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) pvh;
            if (holder != null && holder.thumbnail != null) {
                // The thumbnail path is the shared asset folder plus the list entry for this
                // position.
                String thumbnailUri = "Gallery196940/gallery_944793_771219_196940/" + photoFiles[position];

                ThumbnailCallback imageCallback =
                        new ThumbnailCallback(holder.thumbnail, thumbnailUri);
                // The tag is set before the cache call so it is already in place if the image
                // arrives later through the callback; when the cache returns a drawable at once,
                // it is shown and the tag is cleared.
                holder.thumbnail.setTag(thumbnailUri);

                BitmapDrawable thumbnailDrawable = imageCache.loadDrawable(thumbnailUri, imageCallback);
                if (thumbnailDrawable != null) {
                    holder.thumbnail.setImageDrawable(thumbnailDrawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Each cell is inflated from index_grid_entry and receives the adapter's thumbnail
            // size and click listener.
            return new PhotoViewHolder(view, this.thumbnailSize, this.clickListener);
        }

        /**
         * Handles taps and long-press menus for one cell; both report getAdapterPosition, which is
         * RecyclerView.NO_POSITION (-1) when the holder has no current position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener = null;

            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener photoClickListener) {
                super(itemView);

                clickListener = photoClickListener;
                itemView.setOnClickListener(this);

                // The context menu is attached only when at least one of its entries can be added.
                if (wallpaperEnabled || shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square cell that is thumbnailSize pixels on each side.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                // dispatch these to activity
                if (this.clickListener != null) {
                    int viewItemPosition = getAdapterPosition();
                    clickListener.onItemClick(viewItemPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int viewItemPosition = getAdapterPosition();

                // onContextItemSelected dispatches on group ids 1 and 3 and on the position used
                // as item id; a position of -1 is passed on to the superclass there.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // create wallpaper and share menu items if necessary
                if (wallpaperEnabled)
                    menu.add(1, viewItemPosition, 0, R.string.photo_context_menu_wallpaper);
                if (shareEnabled)
                    menu.add(3, viewItemPosition, 0, R.string.photo_context_menu_share);

            }
        }

    }

}
