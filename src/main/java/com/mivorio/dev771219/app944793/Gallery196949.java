/*
 * Shows the bundled asset photos as a grid or list of square thumbnails, opens a detail screen
 * when one is tapped, and offers a long-press menu to set a photo as wallpaper or to share it. A
 * tap travels from PhotoViewHolder.onClick to onItemClick and then showContentForPosition. A
 * wallpaper request goes from onContextItemSelected through a storage-permission check, which may
 * pause until onRequestPermissionsResult, and then into applyPhotoAction. That method either
 * streams the asset straight to WallpaperManager or copies it into the public Pictures folder with
 * exportPhotoUri and hands a MediaStore Uri to a "set as" chooser. mWallpaperPending is shared
 * with WallpaperChangeReceiver, which is registered in onCreate and unregistered in onDestroy, so
 * a success toast appears only for changes this screen started.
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

/**
 * Implements PhotoClickListener so that the adapter's view holders can report taps back to this
 * activity.
 */
public class Gallery196949 extends MivorioActivity implements PhotoClickListener {

    /**
     * Set to 2 just before a permission request and read inside the rationale dialog's listener,
     * so it must match the case 2 branch in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * -1 means not resolved yet; onCreate fills it once through ActivityIdResolver.
     */
    int activityId = -1;
    private int selectedIndex = -1;


    private Uri exportPhotoUri(int photoNum, boolean forWallpaper) {
        String assetName = getPhotoPath(photoNum);

        if (assetName != "") {
            Uri photoUri = Uri.parse(assetName);
            if (photoUri != null) {
                String photoName = photoUri.getLastPathSegment();
                // The extension keeps its leading dot, because it is later appended directly to
                // the base name.
                String photoExtension = photoName.substring(photoName.lastIndexOf("."));


                // When no usable last segment exists, the name falls back to wallpaper.jpg for
                // wallpapers or image.jpg otherwise.
                if (forWallpaper) {
                    if (photoName != null && !"".equals(photoName)) {
                        photoExtension = photoName.substring(photoName.lastIndexOf("."));
                        photoName = "wallpaper";
                    } else {
                        photoName = "wallpaper";
                        photoExtension = ".jpg";
                    }
                } else if (photoName == null || "".equals(photoName)) {
                    photoName = "image";
                    photoExtension = ".jpg";
                }

                File destDir;
                // API 8 and later supply the public Pictures directory directly; older releases
                // build the same path by hand from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir= new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "" + "Wallpapers Ml");
                } else {
                    destDir= new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "" + "Wallpapers Ml");
                }

                // ensure that the directory exists - we need it before we can save a file
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                String filePath = destDir.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFileUri(filePath, photoName, photoExtension);
                }

                Uri fileUri = null;
                File photoFile = null;

                if (filePath != null) {
                    fileUri = Uri.parse(filePath);
                    if (fileUri != null) {
                        photoFile = new File(fileUri.getPath());
                    }
                }

                if (photoFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK; otherwise it throws an IOException, which is caught below and
                        // leaves no copy behind.
                        copyAssetToFile(getResources().getAssets().openFd(assetName), photoFile);

                        // request the scan of the file
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        sendBroadcast(scanIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The Uri is returned even when the copy failed, so callers should check that the
                // file exists before relying on it.
                return fileUri;
            }
        }

        return null;
    }

    private static String uniqueFileUri(String folderName, String prefix, String extension) {
        String eventualFilename = "file://" + folderName + File.separator + prefix + extension;
        int iterator = 0;
        File file = new File(folderName, prefix + extension);
        while (file.exists()) {
            iterator++;
            eventualFilename = "file://" + folderName + File.separator + prefix + iterator + extension;
            file = new File(folderName, prefix + iterator + extension);
        }
        return eventualFilename;
    }

    /**
     * Streams the asset into destination in 8 KB chunks and closes both streams in finally. Any
     * IOException is logged and then rethrown, so the caller decides how to handle a failed copy.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            int read;
            // read returns -1 at end of stream, and only read bytes are written because the final
            // chunk is usually shorter than the buffer.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw(e);
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw(e);
            }
        }
    }

    @Override
    public final void onItemClick(int position) { showContentForPosition(position); }
    /**
     * One shared helper, used by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
    /**
     * Evaluated once when the class loads. It gates the wallpaper menu entry, the context-menu
     * listener and both wallpaper routes.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Builds the asset path for photoNum from the photo_files array under a fixed folder prefix,
     * and returns "" when that entry is empty, which callers treat as having no photo. photoNum
     * indexes this array in parallel with the adapter's thumbnail array, so it must be within its
     * bounds.
     */
    private String getPhotoPath(int photoNum) {
        String fileName = "";
        String[] photoFiles =
                getResources().getStringArray(R.array.Gallery196949_photo_files);
        if (!"".equals(photoFiles[photoNum])) {
            fileName = "Gallery196949/" + "gallery_944793_771219_196949" + "/" + photoFiles[photoNum];
        }

        return fileName;
    }

    /**
     * Opens the detail screen by looking up its class by name and passing the tapped position as
     * the "index_position" extra. CLEAR_TOP removes any screens above an existing instance in the
     * back stack, and a missing class is silently ignored, so nothing opens.
     */
    private void showContentForPosition(int position) {

        try {
            Class contentClass = Class.forName("com.mivorio.dev771219.app944793.Gallery196949_Content");

            Intent intent;
            intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        }
        catch (ClassNotFoundException e)
        {
        }

    }

    /**
     * While this is false, no share entry is added to the context menu and group 3 in
     * onContextItemSelected does nothing.
     */
    private static boolean shareEnabled = false;

    /**
     * Sets the photo at position as wallpaper by one of two routes. Before Gingerbread, unless
     * WallpaperHelper asks for the chooser, the asset is streamed straight to WallpaperManager.
     * Otherwise it is exported, given a MediaStore content Uri, and offered to other apps through
     * an ATTACH_DATA chooser.
     */
    private void applyPhotoAction(int position)
    {
        if (wallpaperEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser())
        {
            // before Gingerbread: set the wallpaper directly

            String fileName = getPhotoPath(position);

            if (fileName != "") {
                try {
                    // set a flag to indicate what we're trying to set as wallpaper so
                    // the wallpaper change receiver can display a toast
                    mWallpaperPending = true;
                    // try-with-resources closes the asset stream once setStream has consumed it;
                    // success is then reported asynchronously by WallpaperChangeReceiver.
                    try (InputStream fileInputStream = getResources().getAssets().open(fileName)) {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(fileInputStream);
                    }

                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // set flag false in case it got set
                    mWallpaperPending = false;
                    // alert the user that we can't set the wallpaper after all
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        {
            if (wallpaperEnabled) {
                String fileName = getPhotoPath(position);

                if (fileName != "") {

                    // wallpaperEnabled is always true at this point, so the exported copy is named
                    // wallpaper plus the asset's extension.
                    Uri fileUri = exportPhotoUri(position, wallpaperEnabled);

                    File photoFile;
                    photoFile = new File(fileUri.getPath());

                    String photoPath = photoFile.getAbsolutePath();
                    // Looks up a MediaStore row whose DATA column equals the exported file's
                    // absolute path, so that an existing entry is reused instead of duplicated.
                    Cursor cursor =
                            getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Images.Media._ID},
                                    MediaStore.Images.Media.DATA + "=? ",
                                    new String[]{photoPath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    } else if (photoFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, photoPath);
                        fileUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        fileUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (fileUri != null) {


                        // ATTACH_DATA with an image type lets wallpaper and contact apps offer
                        // "set as". The grant flags let the chosen app open the content Uri.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(fileUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent,
                                this.getString(R.string.set_as_chooser_title));

                        // NEW_TASK lets the chooser start its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            this.startActivity(chooser);
                        } catch (ActivityNotFoundException e) {

                            // With no app able to handle the chooser, WallpaperHelper's fallback
                            // runs if it has one; otherwise the asset is streamed straight to
                            // WallpaperManager, as on the pre-Gingerbread route.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            }
                            else
                            {
                                // fallback to older method
                                try {
                                    if (fileName != "") {
                                        try {
                                            // set a flag to indicate what we're trying to set as wallpaper so
                                            // the wallpaper change receiver can display a toast
                                            mWallpaperPending = true;
                                            try (InputStream fileInputStream = getResources().getAssets().open(fileName)) {
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(fileInputStream);
                                            }

                                            getActivityTitleForAnalytics();

                                        } catch (IOException e2) {
                                            // set flag false in case it got set
                                            mWallpaperPending = false;
                                            // alert the user that we can't set the wallpaper after all
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e2) {
                                }
                            }
                        }
                    }
                }

            }


        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Must stay paired with the registerReceiver call in onCreate; unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        super.onDestroy();

        // clean up receiver that handle wallpaper change events
        unregisterReceiver(mWallpaperReceiver);

    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label this screen reports as its type.
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // The same string resource is used as the toolbar title in onCreate.
        return getString(R.string.Gallery196949_activity_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first, so the layout set by setContentView() is expected to be
        // inflated before the findViewById calls below.
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the grid is built, so any wallpaper change broadcast during this
        // activity's lifetime can reach the receiver.
        registerReceiver(mWallpaperReceiver,filter);

        if (activityId == -1) {
            activityId = ActivityIdResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery196949_activity_title);

        recyclerView  = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Thumbnails start at a third of the shorter of width and height, and the column count
            // is rounded up so the columns fill the width. Then the size is recomputed as
            // width/columns. A 1080x1920 screen gives min(360,640)=360, exactly 3 columns, and a
            // size of 360. A 1920x1080 screen gives 360, and 5.33 rounds up to 6 columns, so the
            // size becomes 320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (display.getWidth() * 1.0 / thumbnailSize)) columnCount += 1;
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutType 1, the default, gives a grid with columnCount columns; 0 or any other
            // value gives a single-column list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            photoAdapter = new PhotoGridAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Spacing is added only for the grid, because the list has no columns to separate.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same load for the ad container.
        AdLoader.load(this, adLayout);
    }


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 2 belongs to the wallpaper flow; other codes go to the base class.
        switch (requestCode) {
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // pendingPosition still holds the photo chosen before the permission prompt. A
                    // denial simply drops the action.
                    applyPhotoAction(pendingPosition);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Keeps the chosen position across the asynchronous permission prompt, from
     * onContextItemSelected to onRequestPermissionsResult.
     */
    private int pendingPosition;

    /**
     * The menu item id carries the adapter position and the group id chooses the action (1
     * wallpaper, 2 nothing, 3 share), matching onCreateContextMenu. An id of -1, or an unknown
     * group, goes to the base class.
     */
    @Override public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {

                        permissionRequestCode = 2;
                        pendingPosition = position;

                        // Without storage permission, the method shows a rationale dialog or
                        // requests permission directly, then returns true; the action resumes in
                        // onRequestPermissionsResult. With the permission already granted, it runs
                        // at once.
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // OK starts the system permission request with the stored code.
                                // Cancel does nothing, so the wallpaper action is abandoned.
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int button) {
                                        switch (button) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery196949.this,
                                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                        permissionRequestCode);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;

                                        }
                                    }
                                };

                                String fileSaveRequestText = this.getString(R.string.file_save_permission_request);

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                builder.setMessage(fileSaveRequestText)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create().show();

                            } else {

                                ActivityCompat.requestPermissions(this,
                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        permissionRequestCode);

                            }

                            return true;
                        }

                        applyPhotoAction(pendingPosition);
                    }

                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {

                        Intent intent = null;
                        if (shareEnabled) {
                            intent =  new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");

                            String fileName = getPhotoPath(position);
                            if (fileName != "") {
                                // The share Uri is a content Uri on the app's asset provider with
                                // the asset path appended, and the type is fixed to image/jpeg
                                // whatever the extension. An empty asset path leaves intent null,
                                // so nothing starts.
                                Uri uri = Uri.parse("content://com.mivorio.dev771219.app944793.provider.FileAssetProvider/" + fileName);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent = Intent.createChooser(intent,  getString(R.string.share_using));
                            }
                            else {
                                intent = null;
                            }

                        }

                        if (intent != null) {
                            startActivity(intent);
                        }

                        // Returns true whenever sharing is enabled, even when nothing was started.
                        return true;
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the fixed key "material".
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Supplies the class names that the base class uses as possible parents.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Binds the thumbnail array to square image cells loaded through the shared BitmapCache, and
     * passes taps on to the listener it was given.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener photoClickListener) {
                super(itemView);
                this.clickListener = photoClickListener;
                itemView.setOnClickListener(this);
                // The long-press menu is attached only when at least one menu action is enabled,
                // so long presses otherwise do nothing.
                if (wallpaperEnabled || shareEnabled) itemView.setOnCreateContextMenuListener(this);
                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes each thumbnail a square of the size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can return -1 while the layout is changing, and that
                    // value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

                // The position becomes the item id, so onContextItemSelected can recover which
                // photo was pressed.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Group 1 must match the wallpaper case in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    // Group 3 must match the share case in onContextItemSelected.
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }
        }

        private final LayoutInflater inflater;

        private int thumbnailSize;
        private PhotoClickListener clickListener;

        private BitmapCache imageCache = null;
        Resources resources;

        String[] photoFiles;

        /**
         * Thumbnails come from photo_index_files, while full-size assets for wallpaper and share
         * come from photo_files at the same position.
         */
        int photoFilesArrayId = R.array.Gallery196949_photo_index_files;


        public PhotoGridAdapter(Context context, int thumbnailSize, PhotoClickListener photoClickListener) {

            inflater = LayoutInflater.from(context);

            imageCache = BitmapCache.getInstance(context);

            resources = context.getResources();

            // Read once, so the item count is fixed for the adapter's lifetime.
            photoFiles = resources.getStringArray(photoFilesArrayId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = photoClickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder holder = (PhotoViewHolder)viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // Uses the same folder prefix as getPhotoPath, with the entry taken from the
                // thumbnail array.
                String fileName = "Gallery196949/" + "gallery_944793_771219_196949" + "/" + photoFiles[position];

                ThumbnailCallback imageCallback = new ThumbnailCallback(holder.thumbnail, fileName);
                // The tag records which file this recycled view is waiting for.
                holder.thumbnail.setTag(fileName);

                // When the cache hands back a drawable immediately, it is shown and the tag is
                // cleared; otherwise the view stays tagged with fileName, and imageCallback has
                // already been handed to the cache.
                BitmapDrawable imageDrawable = imageCache.loadDrawable(fileName, imageCallback);
                if (imageDrawable != null) {
                    holder.thumbnail.setImageDrawable(imageDrawable);
                    holder.thumbnail.setTag(null);
                }

            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflates with the parent to get correct layout params, but without attaching,
            // because RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoGridAdapter photoAdapter;

    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Defaults to 1, so onCreate builds a grid with spacing.
     */
    private int layoutType = 1;


    /**
     * Whether setting a wallpaper is in progress.
     */
    private boolean mWallpaperPending = false;

    /**
     * Shows the success toast only when this screen started the change, then clears the flag, so
     * wallpaper changes made by other apps are ignored.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mWallpaperPending) return;

            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

            mWallpaperPending = false;
        }
    }
    /**
     * One fixed instance, so onDestroy unregisters the same object that onCreate registered.
     */
    private final BroadcastReceiver mWallpaperReceiver = new WallpaperChangeReceiver();

}
