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
import android.support.v7.app.AlertDialog;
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
 * Photo index activity which displays the gallery thumbnails and
 * opens the content activity for the selected photo.
 */
public class Gallery196953 extends MivorioActivity
        implements PhotoClickListener {

    private static final int CONTEXT_MENU_GROUP_WALLPAPER = 1;
    private static final int CONTEXT_MENU_GROUP_SHARE = 3;

    private static final int PERM_REQUEST_SET_WALLPAPER = 2;
    int activityId = -1;
    // Lists the individual images in this installation
    GalleryAdapter photoAdapter;
    private boolean wallpaperPending = false;
    private static boolean canShare;
    /**
     * Wallpaper support is decided once for the class, from DeviceCapabilities, and is shared by
     * every holder.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    private int thumbnailSize = 0;
    private int columnCount = 0;

    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only wallpaper changes started from this activity produce the toast. A change made
            // by another app also sends the broadcast, but the flag is not set then.
            if (wallpaperPending)
            {
            	Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            	wallpaperPending = false;
            }
        }
    }
    /**
     * Layout mode constants
     */
    public static final int LAYOUT_MODE_LIST = 0;
    public static final int LAYOUT_MODE_GRID = 1;
    private int layoutMode = LAYOUT_MODE_GRID; // Default to grid

    /**
     * Copies the image asset to the public pictures folder so it can be
     * used as wallpaper.
     *
     * @param index the index of the image in the photo files array
     * @param isWallpaper true to name the copy "wallpaper"
     * @return a file:// URI pointing to the copied image, or null if none could be built
     */
    private Uri prepareImageUri(int index, boolean isWallpaper)
    {
        String assetFilePath = getPhotoPath(index);
        if ("" != assetFilePath)
        {
            Uri uri = Uri.parse(assetFilePath);
            if (uri != null)
            {
                // figure out the file extension and base name, if possible
                String lastPathSegment = uri.getLastPathSegment();
                int dotIndex = lastPathSegment.lastIndexOf(".");
                String fileExtension = lastPathSegment.substring(dotIndex);
                String baseName;

                if (isWallpaper)
                {
                    if ((lastPathSegment != null) && (!"".equals(lastPathSegment)))
                    {
                        int filenameSeparatorIndex = lastPathSegment.lastIndexOf(".");
                        baseName = "wallpaper";
                        fileExtension = lastPathSegment.substring(filenameSeparatorIndex);
                    }
                    else
                    {
                        // We use the base name "wallpaper" if we were unable to
                        // extract the filename from the parsed Uri
                        baseName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }
                else
                {
                    // We use the base name "image" if we were unable to
                    // extract the filename from the parsed Uri
                    if ((lastPathSegment != null) && (!"".equals(lastPathSegment)))
                    {
                        baseName = lastPathSegment;
                    }
                    else
                    {
                        baseName = "image";
                        fileExtension = ".jpg";
                    }
                }

                // Determine which folder to place the file in
                File storageFolder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    // Copies go into a "Wallpapers Ml" folder under the public Pictures directory,
                    // so other apps and the media scanner can see them.
                    storageFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
                }
                else
                {
                    storageFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
                }

                // Create the storage directory if it does not exist
                if (!storageFolder.exists())
                {
                	// The result of mkdirs is not checked, so a folder that cannot be created
                	// shows up later as a failed copy.
                	storageFolder.mkdirs();
                }

                // Construct a Uri which will be readable by the media scanner
                String mediaScannerUri = null;
                String filePath = storageFolder.getAbsolutePath();
                if (filePath != null)
                {
                    mediaScannerUri = buildUniqueFileUri(filePath,
                            baseName,
                            fileExtension);
                }

                File downloadedFile = null;
                Uri createdFileUri = null;
                if (mediaScannerUri != null)
                {
                    createdFileUri = Uri.parse(mediaScannerUri);
                    if (createdFileUri != null)
                    {
                        downloadedFile = new File(createdFileUri.getPath());
                    }
                }

                // Write a file copy to the file system
                if (downloadedFile != null)
                {
                    try
                    {
                        copyAssetToFile(getResources().getAssets().openFd(assetFilePath), downloadedFile);

                        // Update the media store
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, createdFileUri);
                        // Ask the media scanner to index the new file so it can be found through
                        // MediaStore.
                        sendBroadcast(mediaScanIntent);

                        return createdFileUri;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                return createdFileUri;
            }
        }
        return null;
    }

    /**
     * Copies asset data to a file.
     *
     * @param source the source asset file descriptor
     * @param dest   the destination file
     * @throws IOException if an I/O error occurs during copy
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File dest) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;

        try
        {
            // 8 KB chunks are copied until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int length;

            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            while ((length = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, length);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Log and rethrow, so the caller still sees the failure after the finally block closes
            // the streams.
            throw e;
        }
        finally
        {
            // If closing the input throws, the output is not closed, because both are in one try
            // block.
            try
            {
                if (in != null)
                {
                    in.close();
                }
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds a unique file URI for media scanner.
     *
     * @param targetPath the target directory path
     * @param baseName   the base filename
     * @param fileExtension the file extension including the dot
     * @return a file:// URI string for the unique file
     */
    private static String buildUniqueFileUri(String targetPath, String baseName, String fileExtension)
    {
        String fileName = baseName + fileExtension;
        File fileToInsert = new File(targetPath, fileName);

        int i = 0;
        // Pick the first free name. If "wallpaper.jpg" and "wallpaper1.jpg" exist, the result is
        // "wallpaper2.jpg". The check and the later write are separate steps, so the name is free
        // only at the moment it is checked.
        while (fileToInsert.exists())
        {
            i++;
            fileName = baseName + i + fileExtension;
            fileToInsert = new File(targetPath, fileName);
        }

        return "file://" + targetPath + File.separator + fileName;
    }

    /**
     * get the path to the photo at a given offset in the
     * photo index
     * @param offset the offset at which to extract the photo.
     */
    private String getPhotoPath(int offset)
    {
        String assetFilePath = "";

        Resources r = getResources();
        String[] photoFiles = r.getStringArray(R.array.Gallery196953_photo_files);
        if (!"".equals(photoFiles[offset]))
        {
        	// Asset paths are relative to the assets root. The same prefix is used for thumbnails
        	// and for the share URI, which appends this path.
        	assetFilePath = "Gallery196953/gallery_944793_771219_196953/" +photoFiles[offset];
        }
        return assetFilePath;
    }

    /**
     * Set the photo asset specified by the offset as wallpaper.
     * @param offset the offset of the index item which will form the basis for the wallpaper.
     */
    private void setAsWallpaper(int offset)
    {
        if (canSetWallpaper)
        {
            // Before Gingerbread, set the wallpaper directly from the asset stream
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperHelper.useChooser())
            {
                String assetFilePath = getPhotoPath(offset);
                if (assetFilePath != "")
                {
                    try
                    {
                        // Set the flag before setStream, because the change broadcast can arrive
                        // as soon as the wallpaper is applied.
                        wallpaperPending = true;

                        try (InputStream inputStream = getResources().getAssets().open(assetFilePath))
                        {
                            WallpaperManager ins = WallpaperManager.getInstance(this);
                            ins.setStream(inputStream);
                        }

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e)
                    {
                        // Clear the flag on failure so a later unrelated wallpaper change does not
                        // show a success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            // Otherwise copy the image to the media store and offer it
            // through a "set as" chooser
            if (canSetWallpaper)
            {
                String assetFilePath = getPhotoPath(offset);
                if (assetFilePath != "")
                {
                    // canSetWallpaper is always true in this branch, so the copy is always named
                    // "wallpaper" plus an extension.
                    Uri wallpaperUri = prepareImageUri(offset, canSetWallpaper);
                    File file = new File(wallpaperUri.getPath());

                    //
                    // Need a MediaStore.Images.Media URI rather than a file URI
                    //
                    String filename = file.getAbsolutePath();
                    // The chooser needs a MediaStore content URI, so look up the row whose DATA
                    // column holds the copied file's path.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { filename }, null);

                    Uri mediaStoreImageUri = null;
                    if (cursor != null && cursor.moveToFirst())
                    {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        mediaStoreImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    }
                    else if (file.exists())
                    {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filename);
                        mediaStoreImageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    if (mediaStoreImageUri != null)
                    {
                        // Launch the standard "attach data" intent
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaStoreImageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The receiving app reads the image through this URI, so it needs the
                        // granted access.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // Title for the activity chooser
                        final Intent chooser = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        // Needed because the chooser is started with a flag set that allows a new
                        // task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(chooser);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // When no app handles "set as", either show the helper's fallback or
                            // apply the asset stream directly as the wallpaper.
                            if (WallpaperHelper.hasFallback())
                            {
                                WallpaperHelper.runFallback(this);
                                return;
                            }
                            try
                            {
                                if (assetFilePath != "")
                                {
                                    wallpaperPending = true;
                                    try (InputStream inputStream = getResources().getAssets().open(assetFilePath))
                                    {
                                        WallpaperManager ins = WallpaperManager.getInstance(this);
                                        ins.setStream(inputStream);
                                    }

                                    getActivityTitleForAnalytics();
                                }
                            }
                            catch (IOException e1)
                            {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                            catch (NullPointerException e1) {
                                // ignore
                            }
                        }
                    }
                }
            }
        }
    }
    private int pendingIndex = -1;
    int permissionRequestCode; // Tracks which operation requested permission
    /**
    * Photo Image list class with an image view
    */
    public static final class GalleryAdapter extends RecyclerView.Adapter
    {

        /**
         * Thumbnails come from the index files array, while getPhotoPath reads the photo files
         * array. Both are indexed by the same position, so the two arrays must list the images in
         * the same order and have matching lengths.
         */
        int photoArrayId = R.array.Gallery196953_photo_index_files;

        /**
         * The {@link #ThumbnailHolder} contains the {@link ImageView} that
         * displays the thumbnail.
         */
        public  static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {

            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailHolder(View v, int thumbnaiSize, PhotoClickListener pcl) {
                super(v);
                listener = pcl;
                v.setOnClickListener(this);
                // The listener is attached only when at least one action is enabled, so no empty
                // menu with only a header appears. The flags are static and shared by all holders.
                if (canSetWallpaper || canShare)
                {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView)
                        v.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnaiSize, thumbnaiSize));

                }
            }

            /**
             * Create a context menu to be displayed when the thumbnail is long-clicked.
             * Will only display menu items for the actions available to the user.
             * @param menu the context menu to be displayed
             * @param v the view
             * @param menuInfo information associated with the context menu
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper)
                {
                    // The id slot carries the position rather than a fixed id, which is how
                    // onContextItemSelected learns which photo was pressed.
                    menu.add(CONTEXT_MENU_GROUP_WALLPAPER,
                            pos /*'id'*/,
                            0 /*order in menu*/,
                            R.string.photo_context_menu_wallpaper);
                }
                if (canShare)
                {
                    menu.add(CONTEXT_MENU_GROUP_SHARE,
                            pos /*'id'*/,
                            0 /*order in menu*/,
                            R.string.photo_context_menu_share);
                }
            }
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    int pos = getAdapterPosition();

                    listener.onItemClick(pos);
                }
            }
        }
        String[] photoFiles;
        Resources resources;
        private final LayoutInflater inflater;
        private BitmapCache imageLoader = null;

        private int  thumbnailSize;
        private PhotoClickListener  listener;

        public GalleryAdapter(Context ctx, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(ctx);
            this.imageLoader = BitmapCache.getInstance(ctx);
            this.resources = ctx.getResources();
            this.photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if ((thumbnailHolder != null) &&
                    (thumbnailHolder.thumbnail != null))
            {
                // This prefix must match the one in getPhotoPath so that a thumbnail and its full
                // image resolve to the same asset folder.
                String path = "Gallery196953/gallery_944793_771219_196953/" + photoFiles[position];
                ThumbnailCallback imageViewBitmapCallback = new ThumbnailCallback(thumbnailHolder.thumbnail, path);
                // The tag records which asset this view is waiting for, so the loader callback can
                // tell whether the view has since been rebound to another position.
                thumbnailHolder.thumbnail.setTag(path);
                BitmapDrawable drawable = this.imageLoader.loadDrawable(path,
                        imageViewBitmapCallback);
                if (drawable != null)
                {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    // A cached drawable was shown at once, so there is no pending load left for
                    // this view.
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            ThumbnailHolder th = new ThumbnailHolder(v, thumbnailSize, listener);
            return th;
        }

    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery196953_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
    * Launch the selected item.
    * @param offset of the item selected in the list.
    */
    @Override
    public final void onItemClick(int offset)
    {
        String contentActivityClassName = "com.mivorio.dev771219.app944793.Gallery196953_Content";

        try
        {
            // The content activity is looked up by name. If the class is absent, the tap does
            // nothing.
            Class<?> c = Class.forName(contentActivityClassName);
            Intent i = new Intent(this, c);

            // Clear the activity stack below this point.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", offset);
            ActivityLauncher.launch(this, i);
        }
        catch (ClassNotFoundException e)
        {
            // Don't do anything. No content activity
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole activity lifetime and paired with the unregister call in
        // onDestroy.
        registerReceiver(wallpaperReceiver,  mFilter);

        if (activityId == -1) {
            // Resolve the activity id
            activityId = ActivityIdResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery196953_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            // Calculate thumbnail size based on screen size
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Calcualte the thumbnail display size based on the threshold of 3
            // columns
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // get the number of columns which will fit horizontally based on
            // the suggested thumbnail size
            columnCount = display.getWidth() / thumbnailSize;
            // round up the column count
            if (columnCount < (double) display.getWidth() / thumbnailSize)
            {
                ++columnCount;
            }
            // recalculate the thumbnail size according to the column count.
            // This gets the thumbnails stretching to fill the full screen
            // width
            thumbnailSize = display.getWidth() / columnCount;

            // Every cell has the computed fixed size, so the list never resizes as items change.
            recyclerView.setHasFixedSize(true);

            // choose the layout manager for the layout mode
            switch (layoutMode) {
                case LAYOUT_MODE_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case LAYOUT_MODE_GRID:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            photoAdapter=new GalleryAdapter(this, thumbnailSize, this);

            // Add spacing decoration for grid layout
            if (layoutMode == LAYOUT_MODE_GRID) {
                // Spacing is added only in grid mode; the list layout uses plain rows.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            // specify an adapter
            recyclerView.setAdapter(photoAdapter);
        }

        LinearLayout contentAdLayout = (LinearLayout) this
        .findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout);
    }

    /**
     * Called when delayed ad loading is triggered.
     * Loads the ad into the content ad layout.
     */
    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) this
                .findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout);
    }

    /*
       * clear down method
       */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Must match the registration in onCreate; leaving the receiver registered after destroy
        // would leak the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
    /*
            * (non-Javadoc)
            *
            * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
            */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
    /*
            * (non-Javadoc)
            *
            * @see
            * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
            */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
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
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Handle the context menu item selections for either
     * setting wallpaper or sharing the selected image
     * @param item the selected menu item
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The menu item id carries the adapter position of the long-pressed thumbnail, and the
        // group id selects the action. Both are set in ThumbnailHolder.onCreateContextMenu.
        int offset = item.getItemId();
        if (offset != -1)
        {
            switch (item.getGroupId())
            {
                case CONTEXT_MENU_GROUP_WALLPAPER:
                    if (canSetWallpaper)
                    {
                        permissionRequestCode = PERM_REQUEST_SET_WALLPAPER;
                        // Keep the position in a field, because when permission has to be
                        // requested the action resumes later in onRequestPermissionsResult, which
                        // only gets the request code.
                        selectedPosition = offset;
                        // Check if user has granted WRITE_EXTERNAL_STORAGE permission
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // Permission not granted
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // Show explanation to user
                                String storagePermissionRequest = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        if (which == DialogInterface.BUTTON_POSITIVE)
                                        {
                                            // This uses the permissionRequestCode field, which was
                                            // set to PERM_REQUEST_SET_WALLPAPER just before the
                                            // dialog was built, so the result reaches the same
                                            // case as a direct request.
                                            ActivityCompat.requestPermissions(Gallery196953.this,
                                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    permissionRequestCode);
                                            // Note: The result of this request will be received in
                                            // onRequestPermissionsResult() and handled there
                                        }
                                    }
                                };

                                AlertDialog alertDialog;
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                alertDialog = builder.setMessage(storagePermissionRequest)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .create();

                                alertDialog.show();
                            }
                            else
                            {
                                // No explanation needed. Just ask now.
                                ActivityCompat.requestPermissions(this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        PERM_REQUEST_SET_WALLPAPER);
                                // Note: The result of this request will be received in
                                // onRequestPermissionsResult() and handled there
                            }
                            // Store the wallpaper index item and return. Permission will be checked again when it has been granted.
                            return true;
                        }

                        // If WRITE_EXTERNAL_STORAGE has already been granted by the user
                        // set the wallpaper as a part of this call.
                        setAsWallpaper(offset);
                    }
                    break;
                // Group 2 is not used by the context menu; it is consumed without any action.
                case 2:
                    break;
                case CONTEXT_MENU_GROUP_SHARE:
                    if (canShare)
                    {
                        Intent shareIntent = null;
                        // Use the photo offset to create an intent with
                        // an asset descriptor URI. This will be used to share
                        // the photo with external apps.
                        if (canShare)
                        {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String assetFilePath = getPhotoPath(offset);
                            if (assetFilePath != "")
                            {
                                // Shared images are served by the app's asset provider at the
                                // asset path, so nothing is copied to storage for sharing.
                                final Uri assetUri = Uri.parse("content://com.mivorio.dev771219.app944793.provider.FileAssetProvider/"
                                        + assetFilePath);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);

                                // Wrap the share intent in a chooser
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                            else
                            {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null)
                        {
                            // Sharing needs no storage permission because the stream comes from
                            // the provider.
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
        return super.onContextItemSelected(item);
    }

    // Store the index position for use after permission is granted
    private int selectedPosition;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case PERM_REQUEST_SET_WALLPAPER:
            {
                // grantResults can be empty when the permission request is interrupted, so check
                // the length before reading the first entry.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    // Resume the wallpaper action with the position stored when the context menu
                    // item was chosen.
                    setAsWallpaper(selectedPosition);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
