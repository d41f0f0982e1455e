/*
 * Shows a grid of photos stored as app assets, opens a detail screen when one is tapped, and
 * offers a long-press menu to set a photo as wallpaper or share it, depending on the
 * wallpaperEnabled and shareEnabled flags. onCreate sizes square thumbnails from the display and
 * hands them to PhotoAdapter, whose view holders report taps through onItemClick and build the
 * context menu that onContextItemSelected dispatches on by group id. Setting a wallpaper needs
 * write-storage permission first, so the chosen position is kept in selectedPosition and
 * onRequestPermissionsResult resumes with it. setWallpaper copies the asset into a public Pictures
 * folder, finds or inserts its media-store row and offers an attach-data chooser, or writes the
 * asset straight to WallpaperManager. The wallpaperPending flag it sets is read by a receiver
 * registered in onCreate and unregistered in onDestroy, which shows a toast when the wallpaper
 * changes.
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
import android.view.Display;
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
 * Implements PhotoClickListener so the adapter's view holders can call onItemClick on this
 * activity directly.
 */
public class Gallery196944 extends MivorioActivity implements PhotoClickListener {
    /**
     * Static so PhotoViewHolder can read it without an activity instance; with wallpaperEnabled it
     * decides whether a long-press menu is attached at all.
     */
    private static boolean shareEnabled;
    /**
     * Computed once, when the class is loaded, from DeviceCapabilities.isWallpaperUnsupported();
     * both the menu and setWallpaper check it.
     */
    private static boolean wallpaperEnabled = (!DeviceCapabilities.isWallpaperUnsupported());
    /**
     * Set to 2 just before a permission request; the rationale dialog's handler passes it as the
     * request code.
     */
    int permissionRequestCode;
    PhotoAdapter photoAdapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Shared by every instance; isParentReachable delegates to it.
     */
    private static MivorioActivity.ActivityHelper parentResolver = new MivorioActivity.ActivityHelper();
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a plain vertical
     * list. Nothing in this class changes it.
     */
    private int layoutMode = 1;
    private int pendingIndex = -1;
    /**
     * Adapter position chosen from the context menu; it must survive the permission round trip so
     * onRequestPermissionsResult can reuse it.
     */
    private int selectedPosition;
    private int thumbnailSize = 0;
    int activityId = -1;
    /**
     * True from the start of a direct WallpaperManager write until that write fails or the next
     * wallpaper-changed broadcast arrives.
     */
    private boolean wallpaperPending = false;
    /**
     * Final, so the same receiver instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    private Uri copyToPicturesUri(int position, boolean isWallpaper) {
        String assetPath = getAssetPath(position);
        if (assetPath == "") {
            return null;
        }
        Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) {
            return null;
        }
        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its leading dot: "beach.jpg" gives ".jpg".
        String extension = fileName.substring(fileName.lastIndexOf("."));
        if (isWallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            } else {
                fileName = "wallpaper";
                extension = ".jpg";
            }
        } else if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            extension = ".jpg";
        }
        // From FROYO on, the public Pictures directory is asked for; older releases build the same
        // path by hand from the external storage root.
        File picturesDirectory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
        if (!picturesDirectory.exists()) {
            picturesDirectory.mkdirs();
        }
        String absolutePath = picturesDirectory.getAbsolutePath();
        String uniqueFileUri = absolutePath != null ? uniqueFileUri(absolutePath, fileName, extension) : null;
        Uri picturesFileUri = uniqueFileUri != null ? Uri.parse(uniqueFileUri) : null;
        File picturesFile = picturesFileUri != null ? new File(picturesFileUri.getPath()) : null;
        if (picturesFile != null) {
            try {
                copyAsset(getResources().getAssets().openFd(assetPath), picturesFile);
                // Asks the media scanner to index the new file, so setWallpaper can later find it
                // by its DATA path.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, picturesFileUri);
                sendBroadcast(scanIntent);
            } catch (IOException e) {
                e.printStackTrace();
                return picturesFileUri;
            }
        }
        return picturesFileUri;
    }

    // Appends a counter to the name until no file with that name exists in the folder.
    private static String uniqueFileUri(String folderPath, String fileName, String extension) {
        // With "wallpaper" and ".jpg", the loop tries wallpaper.jpg, then wallpaper1.jpg,
        // wallpaper2.jpg and so on, stopping at the first name not on disk.
        int i = 0;
        String combinedName = fileName + extension;
        File file = new File(folderPath, combinedName);
        while (file.exists()) {
            i++;
            combinedName = fileName + i + extension;
            file = new File(folderPath, combinedName);
        }
        return "file://" + folderPath + File.separator + combinedName;
    }

    /**
     * Streams the asset behind the descriptor into file in 8 KB chunks. If anything fails during
     * the copy, whichever streams were opened are closed and the original error is rethrown; on
     * success, both streams are closed after the loop.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            try {
                byte[] buffer = new byte[8192];
                bufferedInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    // read returns -1 at end of stream; only the count actually read is written,
                    // because the last chunk is usually shorter than the buffer.
                    if (read == -1) {
                        break;
                    }
                    bufferedOutputStream.write(buffer, 0, read);
                }
            } catch (IOException copyException) {
                copyException.printStackTrace();
                throw copyException;
            }
        } catch (Throwable error) {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }
            throw error;
        }
        try {
            bufferedInputStream.close();
            bufferedOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    // Returns the asset path of the photo at the given position, or "" when the entry is empty.
    private String getAssetPath(int position) {
        // The array is read on every call, and position must lie within it. Positions come from
        // the adapter, which lists Gallery196944_photo_index_files, so the two arrays are matched
        // by index.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery196944_photo_files);
        if ("".equals(photoFiles[position])) {
            return "";
        }
        return "Gallery196944/gallery_944793_771219_196944/" + photoFiles[position];
    }

    /**
     * Does nothing unless wallpaperEnabled is set. On newer releases, or when
     * WallpaperHelper.useChooser() says so, the asset is copied out, given a media-store Uri and
     * offered through an ACTION_ATTACH_DATA chooser. Otherwise its stream is written straight to
     * WallpaperManager.
     */
    private void setWallpaper(int position) {
        String assetPath;
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
                if (wallpaperEnabled && (assetPath = getAssetPath(position)) != "") {
                    Uri wallpaperUri = copyToPicturesUri(position, wallpaperEnabled);
                    File outputFile = new File(wallpaperUri.getPath());
                    String filePath = outputFile.getAbsolutePath();
                    // Looks up the media-store row whose DATA column equals the copied file's
                    // absolute path, fetching only its _ID.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    Uri imageUri = null;
                    // When no row is found, for example before the scan requested in
                    // copyToPicturesUri has run, a row is inserted for the file, provided it
                    // exists on disk.
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (outputFile.exists()) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.Media.DATA, filePath);
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }
                    } else {
                        // Builds the content Uri from the row id: an _ID of 42 gives
                        // EXTERNAL_CONTENT_URI with "/42" appended.
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // With no media-store Uri, neither the chooser nor the direct write is
                    // attempted.
                    if (imageUri != null) {
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(imageUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // Read and write grants let the chosen app open the media-store URI.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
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
                                if (assetPath != "") {
                                    try {
                                        // The flag is raised before setStream so the
                                        // wallpaper-changed broadcast that follows finds it set
                                        // and shows the success toast.
                                        this.wallpaperPending = true;
                                        try (InputStream assetStream = getResources().getAssets().open(assetPath)) {
                                            WallpaperManager.getInstance(this).setStream(assetStream);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException failEx) {
                                        // The flag is lowered on failure so a later, unrelated
                                        // wallpaper change does not report success.
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException er) {
                            }
                        }
                    }
                }
            } else {
                // Older-release path: the chooser and media-store steps are skipped and the asset
                // stream goes straight to WallpaperManager, with the same pending-flag handling.
                String assetPath1 = getAssetPath(position);
                if (assetPath1 != "") {
                    try {
                        this.wallpaperPending = true;
                        try (InputStream assetStream = getResources().getAssets().open(assetPath1)) {
                            WallpaperManager.getInstance(this).setStream(assetStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException failEx) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            Intent detailIntent = new Intent(this, Class.forName("com.mivorio.dev771219.app944793.Gallery196944_Content"));
            // An existing detail activity above this one
            // is reused rather than stacked.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, detailIntent);
        } catch (ClassNotFoundException ex) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery196944_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label, unlike the title, which comes from a string resource.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activities come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared helper with the "material" argument.
        return parentResolver.isParentReachable(this, "material");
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
        int position = item.getItemId();
        // -1 is RecyclerView.NO_POSITION, which getAdapterPosition returns when the holder had no
        // position as the menu was built; such items go to the superclass.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Request code and position are stored first because the permission answer
                    // arrives later, in onRequestPermissionsResult.
                    this.permissionRequestCode = 2;
                    this.selectedPosition = position;
                    // Without write access the copy to
                    // Pictures cannot be made, so the permission is requested first.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the system says a rationale should be shown, a dialog explains it
                        // first. Only its OK button re-requests; Cancel falls into the default
                        // case and does nothing.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String expl = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener tryAgainHandler = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // The request code
                                            // is permissionRequestCode (2), which
                                            // onRequestPermissionsResult matches to resume setting
                                            // the wallpaper.
                                            ActivityCompat.requestPermissions(Gallery196944.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery196944.this.permissionRequestCode);
                                            return;
                                        default:
                                            return;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(expl).setPositiveButton(android.R.string.ok, tryAgainHandler).setNegativeButton(android.R.string.cancel, tryAgainHandler).create().show();
                            return true;
                        }
                        // The literal 2 matches permissionRequestCode and the case handled in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        return true;
                    }
                    // Permission is already granted, so the wallpaper is set at once.
                    setWallpaper(this.selectedPosition);
                    return true;
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        // The MIME type is always image/jpeg, whatever the asset's extension.
                        sendIntent.setType("image/jpeg");
                        String assetPath = getAssetPath(position);
                        if (assetPath != "") {
                            // The shared stream is a content Uri on the FileAssetProvider
                            // authority with the asset path appended, so no file copy is made for
                            // sharing.
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev771219.app944793.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                    break;
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        // -1 means no activity id has been resolved yet.
        if (this.activityId == -1) {
            this.activityId = ActivityIdResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery196944_activity_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The thumbnail starts at a third of the shorter display side. On a 1000 by 1920
            // display: min(333, 640) is 333, 1000 / 333 gives 3 columns, 3 is below 3.003 so the
            // count rises to 4, and the size becomes 1000 / 4 = 250. On 1080 by 1920 the division
            // is exact, giving 3 columns of 360.
            this.thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.thumbnailSize;
            // Comparing against the double quotient rounds the column count up whenever the
            // integer division dropped a remainder.
            if (this.columnCount < ((double) defaultDisplay.getWidth()) / this.thumbnailSize) {
                this.columnCount++;
            }
            // Recomputed so that columnCount tiles of this size fill the width.
            this.thumbnailSize = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.photoAdapter = new PhotoAdapter(this, this.thumbnailSize, this);
            if (this.layoutMode == 1) {
                // Spacing is added only in grid mode.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.photoAdapter);
        }
        // Ads are loaded into contentAdLayout here and again in onDelayedAdLoad.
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
        // Must pair with the registerReceiver call in onCreate; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(this.wallpaperReceiver);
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionGranted = true;
        switch (requestCode) {
            case 2:
                // An empty result array means the request was cancelled. Anything other than a grant in
                // the first slot means it was denied, and nothing happens.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                }
                if (permissionGranted) {
                    setWallpaper(this.selectedPosition);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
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
        setContentView(R.layout.photo_index_main);
    }

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending flag. It shows the
     * success toast once per pending write and ignores wallpaper changes made elsewhere.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery196944.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery196944.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Lists the entries of Gallery196944_photo_index_files, read once in the constructor; the item
     * count is that array's length. Each bind requests its thumbnail from BitmapCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private PhotoClickListener clickListener;
        private final LayoutInflater inflater;
        private BitmapCache imageLoader = null;
        int photoArrayId = R.array.Gallery196944_photo_index_files;
        String[] photoPaths;
        Resources resources;
        private int thumbnailSize;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            this.photoPaths = this.resources.getStringArray(this.photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.photoPaths.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // Uses the same asset folder prefix as getAssetPath.
                String photoPath = "Gallery196944/gallery_944793_771219_196944/" + this.photoPaths[position];
                ThumbnailCallback callback = new ThumbnailCallback(viewHolder.thumbnail, photoPath);
                // The view is tagged with the path before the load and passed to the callback
                // together with the same path. The tag is cleared only when a drawable comes back
                // at once and is applied here.
                viewHolder.thumbnail.setTag(photoPath);
                BitmapDrawable drawable = this.imageLoader.loadDrawable(photoPath, callback);
                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder is inflated from index_grid_entry with the parent's context and receives
            // the square size and the click listener.
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false), this.thumbnailSize, this.clickListener);
        }

        /**
         * Forwards taps to the listener and builds the context menu. The menu listener is attached
         * only when wallpaperEnabled or shareEnabled is set, so otherwise a long-press shows no
         * menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View view, int thumbnailSize, PhotoClickListener listener) {
                super(view);
                this.clickListener = listener;
                view.setOnClickListener(this);
                if (Gallery196944.wallpaperEnabled || Gallery196944.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Makes the thumbnail a square of thumbnailSize on each side, so the tiles
                    // fill the row width computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // getAdapterPosition can be -1 while a holder is being removed; the value is
                    // passed on unchanged.
                    this.clickListener.onItemClick(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Each item's id is the adapter position and its group the action (1 for
                // wallpaper, 3 for share); onContextItemSelected reads both back.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery196944.wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery196944.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
