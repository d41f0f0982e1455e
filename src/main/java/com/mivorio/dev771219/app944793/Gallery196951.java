/*
 * Shows bundled photo assets as a scrollable list or grid of square thumbnails, opens a detail
 * screen when one is tapped, and offers a long-press menu to set a photo as wallpaper or share it.
 * onCreate sizes the thumbnails from the display and builds the layout manager and GalleryAdapter,
 * which loads each image through BitmapCache and reports taps back through PhotoClickListener.
 * Setting a wallpaper needs storage write permission, so onContextItemSelected saves the chosen
 * position in pendingItemPosition and either acts at once or waits for onRequestPermissionsResult.
 * setAsWallpaper either streams the asset into WallpaperManager or copies it to public Pictures
 * storage, registers it with MediaStore and offers an ACTION_ATTACH_DATA chooser; wallpaperPending
 * links a direct set to the receiver that confirms it.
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
import java.io.OutputStream;

public class Gallery196951 extends MivorioActivity implements PhotoClickListener {

    /**
     * Set once in the static initializer from DeviceCapabilities; ThumbnailHolder reads it to
     * decide whether to attach a context menu and add the wallpaper item, and setAsWallpaper and
     * onContextItemSelected check it again before acting.
     */
    private static boolean wallpaperEnabled;
    /**
     * Gates the share menu item and the share branch of onContextItemSelected; the static
     * initializer sets it to false.
     */
    private static boolean shareEnabled;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    GalleryAdapter adapter;
    /**
     * One helper shared by all instances, used only to answer isParentReachable.
     */
    private static MivorioActivity.ActivityHelper parentHelper;
    /**
     * Adapter position of the photo chosen for wallpaper, kept so onRequestPermissionsResult can
     * finish the action after the permission dialog returns.
     */
    private int pendingItemPosition;
    /**
     * Request code that PermissionRationaleListener passes to requestPermissions;
     * onContextItemSelected sets it to 2, the only code onRequestPermissionsResult handles.
     */
    int pendingRequestCode;
    int activityId;
    private int selectedIndex;

    /**
     * True while a direct WallpaperManager.setStream call is expected to trigger
     * ACTION_WALLPAPER_CHANGED; the receiver shows its success toast only while this is set and
     * then clears it, and an IOException clears it as well.
     */
    private boolean wallpaperPending;
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Side length in pixels of each square thumbnail, and 0 until onCreate computes it from the
     * display.
     */
    private int thumbnailSize;
    private int columnCount;
    // 0 = list, 1 = grid
    private int layoutMode;

    /**
     * Serves both buttons of the storage rationale dialog built in onContextItemSelected, so it
     * has to tell them apart by the which argument.
     */
    final class PermissionRationaleListener implements DialogInterface.OnClickListener {

        PermissionRationaleListener() {
        }

        @Override // android.content.DialogInterface.OnClickListener
        public final void onClick(DialogInterface dialog, int which) {
            // Only the positive button goes on to request the permission. The negative button
            // simply dismisses the dialog.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            // The outcome of this request is delivered to onRequestPermissionsResult, which
            // completes the wallpaper action when the permission is granted.
            ActivityCompat.requestPermissions(Gallery196951.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery196951.this.pendingRequestCode);
        }
    }

    /**
     * Binds each file name in a string array resource to a square thumbnail cell, so the item
     * count is the length of that array. Images come from BitmapCache, either at once or later
     * through a ThumbnailCallback.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        private PhotoClickListener clickListener;
        private final LayoutInflater inflater;
        Resources resources;
        private int thumbnailSize;
        private BitmapCache imageLoader = null;
        /**
         * A separate array from the one assetPathAt reads; menu actions take the adapter position
         * and use it as an index into that other array, so the two must list the photos in the
         * same order.
         */
        int photoFilesArrayId = R.array.Gallery196951_photo_index_files;
        String[] photoFiles;

        /**
         * Forwards taps to the listener and builds the long-press menu for one cell.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(View itemView, int thumbnailSize, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu is registered only when at least one action can be offered, so
                // a long press cannot open a menu that holds just a title.
                if (Gallery196951.wallpaperEnabled || Gallery196951.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forcing the image to thumbnailSize by thumbnailSize keeps every cell square
                    // and matches the column width that onCreate derived.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override // android.view.View.OnClickListener
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The adapter position is also the index into the photo arrays, and
                    // onItemClick sends it on as the index_position extra.
                    int clickedIndex = getAdapterPosition();
                    clickListener.onItemClick(clickedIndex);
                }
            }

            @Override // android.view.View.OnCreateContextMenuListener
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int index = getAdapterPosition();
                // Each item's id carries the adapter position and its group carries the action (1
                // wallpaper, 3 share); onContextItemSelected switches on the group and reads the
                // position back from getItemId, passing an id of -1 (RecyclerView's NO_POSITION)
                // on to super.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery196951.wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery196951.shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * The file list is read once here, and thumbnailSize and the listener are passed on to
         * every holder this adapter creates.
         */
        public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = context.getResources().getStringArray(this.photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override // android.support.v7.widget.RecyclerView.Adapter
        public final int getItemCount() {
            return this.photoFiles.length;
        }

        @Override // android.support.v7.widget.RecyclerView.Adapter
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type inflates the same index_grid_entry layout, and each holder resizes
            // its own image view.
            return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false), thumbnailSize, clickListener);
        }

        @Override // android.support.v7.widget.RecyclerView.Adapter
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ThumbnailHolder holder2 = (ThumbnailHolder) holder;
            if (holder2 != null && holder2.thumbnail != null) {
                // The asset path is the fixed folder prefix plus the array entry, so an entry
                // "a.jpg" becomes "Gallery196951/gallery_944793_771219_196951/a.jpg".
                String photoFileName = "Gallery196951/gallery_944793_771219_196951/" + photoFiles[position];
                ThumbnailCallback imgListener = new ThumbnailCallback(holder2.thumbnail, photoFileName);
                // The tag records which path this possibly recycled view is waiting for, and it is
                // cleared below when the cache can supply the drawable straight away.
                holder2.thumbnail.setTag(photoFileName);
                BitmapDrawable img = imageLoader.loadDrawable(photoFileName, imgListener);
                // A null result means the image is not ready yet, and the view is left to
                // imgListener, which was given the same view and path.
                if (img != null) {
                    holder2.thumbnail.setImageDrawable(img);
                    holder2.thumbnail.setTag(null);
                }
            }
        }
    }

    /**
     * layoutMode starts at 1 (grid), and thumbnailSize and columnCount stay 0 until onCreate
     * measures the screen.
     */
    public Gallery196951() {
        this.wallpaperPending = false;
        this.wallpaperReceiver = new WallpaperChangeReceiver();
        // -1 marks the activity id as unresolved until onCreate looks it up.
        this.activityId = -1;
        this.selectedIndex = -1;
        this.thumbnailSize = 0;
        this.columnCount = 0;
        this.layoutMode = 1;
    }

    static {
        Gallery196951.wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
        Gallery196951.shareEnabled = false;
        Gallery196951.parentHelper = new MivorioActivity.ActivityHelper();
    }

    /**
     * Re-reads the full-size file array on each call and returns "" for an empty entry, which
     * every caller treats as "no photo"; an index past the end of the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String assetPathAt(int index) {
        String[] assetFiles = getResources().getStringArray(R.array.Gallery196951_photo_files);
        return (!"".equals(assetFiles[index])) ? "Gallery196951/gallery_944793_771219_196951/" + assetFiles[index] : "";
    }

    /**
     * Takes one of two routes: below Gingerbread, when WallpaperHelper does not ask for a chooser,
     * the asset is streamed straight into WallpaperManager; otherwise the file is copied to public
     * storage and handed to a "set as" chooser, and the direct stream is used only as a fallback.
     */
    private void setAsWallpaper(int photoIndex) {
        Uri imageUri;
        String assetPath;
        if (!Gallery196951.wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
            String assetPath2 = assetPathAt(photoIndex);
            if (assetPath2 != "") {
                try {
                    // The flag is raised before setStream so that the ACTION_WALLPAPER_CHANGED
                    // broadcast this call triggers finds it set and shows the success toast.
                    wallpaperPending = true;
                    try (InputStream stream = getResources().getAssets().open(assetPath2)) {
                        WallpaperManager.getInstance(this).setStream(stream);
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else if (Gallery196951.wallpaperEnabled && (assetPath = assetPathAt(photoIndex)) != "") {
            imageUri = copyPhotoToGallery(photoIndex, Gallery196951.wallpaperEnabled);
            File imgFile = new File(imageUri.getPath());
            String absoluteImgPath = imgFile.getAbsolutePath();
            // Looks for an existing MediaStore row whose DATA column matches the copied file's
            // absolute path, so repeated use does not insert duplicate rows.
            Cursor imgCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absoluteImgPath}, null);
            Uri path = null;
            if (imgCursor != null && imgCursor.moveToFirst()) {
                // The content Uri is the images collection plus the row id; an _ID of 42 gives
                // EXTERNAL_CONTENT_URI followed by "/42".
                path = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imgCursor.getInt(imgCursor.getColumnIndex(MediaStore.Images.Media._ID))));
            } else if (imgFile.exists()) {
                // When no row exists yet but the file is on disk, a new row holding only the path
                // is inserted and its returned Uri is used.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absoluteImgPath);
                path = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (imgCursor != null) {
                imgCursor.close();
            }
            // With no MediaStore Uri there is nothing to hand to other apps, so no chooser is
            // shown.
            if (path != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(path, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The read and write grants let the receiving app open the MediaStore entry.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chooser start as its own task.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException mayBeMiui) {
                    if (!WallpaperHelper.hasFallback()) {
                        try {
                            if (assetPath != "") {
                                try {
                                    wallpaperPending = true;
                                    try (InputStream fallback = getResources().getAssets().open(assetPath)) {
                                        WallpaperManager.getInstance(this).setStream(fallback);
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e2) {
                        }
                    } else {
                        WallpaperHelper.runFallback(this);
                    }
                }
            }
        }
    }

    private Uri copyPhotoToGallery(int photoIndex, boolean isWallpaper) {
        String assetPath = assetPathAt(photoIndex);
        if (assetPath != "") {
            File destFile = null;
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                }
                File rootDir = null;
                // From Froyo on, the public Pictures directory comes from Environment; older
                // releases build the same Pictures/Wallpapers Ml path under the external storage
                // root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
                } else {
                    File externalStorage = Environment.getExternalStorageDirectory();
                    rootDir = new File(externalStorage + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
                }
                if (!rootDir.exists()) {
                    // The folder is created on first use, before a free file name is searched for
                    // in it.
                    rootDir.mkdirs();
                }
                String destDirPath = rootDir.getAbsolutePath();
                String destUri = null;
                if (destDirPath != null) {
                    destUri = uniqueFileUri(destDirPath, fileName, fileExt);
                }
                Uri newUri = null;
                if (destUri != null) {
                    newUri = Uri.parse(destUri);
                    if (newUri != null) {
                        destFile = new File(newUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        // AssetFileDescriptor copying works only for assets stored uncompressed;
                        // an IOException here is printed, and the method still returns newUri.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyStream(afd, destFile);
                        // Notify the media provider for this new file
                        Intent broadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri);
                        sendBroadcast(broadcast);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return newUri;
            }
        }
        return null;
    }

    private static String uniqueFileUri(String destDirPath, String fileName, String fileExt) {
        String basePath = destDirPath;
        String baseFileName = fileName;
        String fileNameSuffix = fileExt;
        String testFileName = baseFileName + fileNameSuffix;
        int suffix = 0;

        File f = new File(basePath, testFileName);
        while (f.exists()) {
            suffix++;
            testFileName = baseFileName + suffix + fileNameSuffix;
            f = new File(basePath, testFileName);
        }

        return "file://" + destDirPath + File.separator + testFileName;
    }

    /**
     * Copies in 8 KB chunks until read returns -1; errors are printed and rethrown to the caller,
     * and both streams are closed in the finally block.
     */
    private static void copyStream(AssetFileDescriptor afd, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            while (true) {
                int count = in.read(buf);
                if (count == -1) {
                    break;
                }
                out.write(buf, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    @Override // com.mivorio.dev771219.app944793.PhotoClickListener
    public final void onItemClick(int photoIndex) {
        Class<?> photoContent;
        try {
            photoContent = Class.forName("com.mivorio.dev771219.app944793.Gallery196951_Content");
        } catch (ClassNotFoundException e) {
            photoContent = null;
        }
        if (photoContent != null) {
            Intent intent = new Intent(this, photoContent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", photoIndex);
            ActivityLauncher.launch(this, intent);
        }
    }

    @Override // com.mivorio.dev771219.app944793.MivorioActivity
    protected void setContentView() {
        // The layout must provide the recycler and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    @Override // com.mivorio.dev771219.app944793.MivorioActivity
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override // com.mivorio.dev771219.app944793.MivorioActivity
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery196951_activity_title);
    }

    @Override // com.mivorio.dev771219.app944793.MivorioActivity
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Every wallpaper change reaches this receiver, including changes made by other apps, but it
     * reports success only when this activity has a direct set pending.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            if (Gallery196951.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery196951.this.wallpaperPending = false;
            }
        }
    }

    @Override // com.mivorio.dev771219.app944793.MivorioActivity
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override // com.mivorio.dev771219.app944793.MivorioActivity
    protected boolean isParentReachable() {
        // Delegates to the shared static helper, passing this activity and the literal "material".
        return Gallery196951.parentHelper.isParentReachable(this, "material");
    }

    @Override // com.mivorio.dev771219.app944793.MivorioActivity
    protected boolean isDetailActivity() {
        return false;
    }

    @Override // com.mivorio.dev771219.app944793.MivorioActivity
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(this.wallpaperReceiver, filter);
        // The id is resolved only once, while it still holds the -1 value set in the constructor.
        if (this.activityId == -1) {
            this.activityId = ActivityIdResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery196951_activity_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display screen = window.getDefaultDisplay();
            // On a 1000x2000 screen the size starts at min(333, 666), which is 333.
            this.thumbnailSize = Math.min(screen.getWidth() / 3, screen.getHeight() / 3);
            this.columnCount = screen.getWidth() / this.thumbnailSize;
            double verifyColumn = (double) screen.getWidth() / this.thumbnailSize;
            // Integer division gives 1000 / 333 = 3, but the exact 3.003 is larger, so the grid
            // gets 4 columns; 1080 / 360 = 3.0 stays at 3.
            if (this.columnCount < verifyColumn) {
                this.columnCount++;
            }
            // Dividing the width by the column count makes the cells fill the row: 1000 / 4 = 250
            // px.
            this.thumbnailSize = screen.getWidth() / this.columnCount;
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
            this.adapter = new GalleryAdapter(this, this.thumbnailSize, this);
            if (this.layoutMode == 1) {
                // The spacing decoration is added only in grid mode, where cells sit side by side.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // Ads load into the contentAdLayout container of this layout.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
    }

    @Override // android.app.Activity
    protected void onStop() {
        super.onStop();
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override // com.mivorio.dev771219.app944793.MivorioActivity
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override // com.mivorio.dev771219.app944793.MivorioActivity
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override // com.mivorio.dev771219.app944793.MivorioActivity
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The delayed load targets the same container as the load in onCreate.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override // android.app.Activity
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored by ThumbnailHolder, and the group id picks
        // the action.
        int selectedIndex = item.getItemId();
        if (selectedIndex == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (Gallery196951.wallpaperEnabled) {
                    // Request code 2 is the one onRequestPermissionsResult checks and the one the
                    // rationale dialog reuses through pendingRequestCode.
                    this.pendingRequestCode = 2;
                    this.pendingItemPosition = selectedIndex;
                    int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Any result other than PERMISSION_GRANTED means storage access is needed
                    // first. A rationale dialog is shown when the system recommends one; otherwise
                    // the permission is requested directly.
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            PermissionRationaleListener clickListener = new PermissionRationaleListener();
                            android.support.v7.app.AlertDialog.Builder helper = new android.support.v7.app.AlertDialog.Builder(this);
                            // Both buttons share a single listener, and only the positive one goes
                            // on to the permission request.
                            helper.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
                            return true;
                        }
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        return true;
                    }
                    // The permission is already granted, so the wallpaper is set straight away.
                    setAsWallpaper(this.pendingItemPosition);
                    return true;
                }
                // Even with wallpaper disabled, the break reaches the final return true, so the
                // menu event is still reported as handled.
                break;
            case 2:
                break;
            case 3:
                Intent shareIntent = null;
                if (Gallery196951.shareEnabled) {
                    if (Gallery196951.shareEnabled) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String assetPath = assetPathAt(selectedIndex);
                        if (assetPath != "") {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev771219.app944793.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override // android.app.Activity
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 is handled here. An empty result array (a cancelled request) or a denial
        // leaves the wallpaper unset, and a grant resumes with the position saved in
        // pendingItemPosition.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(this.pendingItemPosition);
        }
    }
}
