/*
 * Activity that shows the asset photos listed in a string array as a scrolling thumbnail grid and
 * acts on them. Tapping a cell opens a detail activity for that index. Long-pressing a cell opens
 * a context menu whose item id is the adapter position: group 1 sets the photo as wallpaper and
 * group 3 shares it. The wallpaper action may first need storage permission, so the position is
 * kept in wallpaperPosition until onRequestPermissionsResult can resume it. setAsWallpaper either
 * streams the asset straight to WallpaperManager or copies it to public storage and offers it to a
 * "set as" chooser. The settingWallpaper flag and a wallpaper-changed receiver, registered in
 * onCreate and unregistered in onDestroy, together show a success toast.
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

public class Gallery196946 extends MivorioActivity implements PhotoClickListener {
    /**
     * Static helper shared by every instance, used by isParentReachable.
     */
    private static ActivityHelper activityHelper = new ActivityHelper();
    /**
     * Computed once at class load as the negation of DeviceCapabilities.isWallpaperUnsupported().
     * It is static so the static nested view holder can read it when deciding whether to offer a
     * context menu.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Static so PhotoViewHolder can read it; share entries appear in the context menu only while
     * it is true.
     */
    private static boolean canShare;
    PhotoAdapter adapter;
    int activityId = -1;
    private int savedIndex = -1;
    /**
     * Adapter position of the photo whose wallpaper request waits on a permission answer; set
     * before the request and read in onRequestPermissionsResult.
     */
    private int wallpaperPosition;
    /**
     * Set to true just before this activity changes the wallpaper, so that only changes it made
     * produce the success toast in WallpaperChangedReceiver; failures reset it.
     */
    private boolean settingWallpaper = false;
    /**
     * Request code for the storage permission prompt; the wallpaper path sets it to 2, which
     * onRequestPermissionsResult matches.
     */
    int permissionRequestCode;
    protected RecyclerView.LayoutManager layoutManager;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    protected RecyclerView recyclerView;
    /**
     * Side length in pixels of each square cell, computed in onCreate and passed to the adapter.
     */
    private int thumbnailSize = 0;
    /**
     * Number of grid columns, derived in onCreate from the display width.
     */
    private int spanCount = 0;
    /**
     * 0 or any value other than 1 selects a vertical list; 1 selects the grid with spacing.
     */
    private int layoutStyle = 1;


    /**
     * Maps a list index to the asset path of the full-size photo in the photo_files array. It
     * returns an empty string when the array entry is empty, and callers test for that before
     * opening anything. An index past the array end throws.
     */
    private String getImagePath(int idx) {
        String item = "";
        String[] files = getResources().getStringArray(R.array.Gallery196946_photo_files);
        if (!item.equals(files[idx]))
            item = "Gallery196946/gallery_944793_771219_196946/" + files[idx];
        return item;
    }

    /**
     * Copies an asset into a file in 8192-byte chunks until read returns -1. Both streams are
     * closed in the finally block; an IOException from copying or closing is printed and rethrown
     * to the caller.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File file)
            throws IOException {
        InputStream s;
        s = null;
        OutputStream os = null;
        int i;

        try {
            byte []b = new byte[8192];
            s = new BufferedInputStream(descriptor.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            for (;;) {
                i = s.read(b);
                if (i == -1) {
                    break;
                }
                os.write(b, 0, i);
            }
        }

        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        finally {

            try {
                if (s != null) {
                    s.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }

    }

    private static String uniqueFileUrl(String path, String file,
                                 String ext) {
        String fname = file + ext;
        int i = 0;
        File efname = new File(path, fname);

        // The counter starts at 0 but is incremented before use, so the first numbered candidate
        // carries suffix 1.
        while(efname.exists()) {
            i++;
            fname = file + i + ext;
            efname = new File(path, fname);
        }

        return "file://" + path + File.separator + fname;
    }

    private Uri prepareImageUri(int idx, boolean isWallpaper) {
        File _file;
        Uri imageUri = null;
        Uri fUri = null;
        String fPath = "";
        String fExt = "";
        String fName = "";
        String imagePath = getImagePath(idx);
        File ff = null;

        if (imagePath != "") {
            fUri = Uri.parse(imagePath);

            if (fUri != null) {
                fName = fUri.getLastPathSegment();
                // The asset name needs a dot: lastIndexOf returns -1 without one, and
                // substring(-1) throws.
                fExt = fName.substring(fName.lastIndexOf("."));
                if (isWallpaper) {
                    if ((fName != null) && (!"".equals(fName))) {
                        fExt = fName.substring(fName.lastIndexOf("."));
                        fName = "wallpaper";
                    } else {
                        fName = "wallpaper";
                        fExt = ".jpg";
                    }
                } else {
                    if ((fName == null) || ("".equals(fName))) {
                        fName = "image";
                        fExt = ".jpg";
                    }
                }

                // From Froyo on, the public Pictures directory comes from the platform; older
                // devices build the same folder path from the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    _file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
                else
                    _file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");

                // mkdirs creates the folder and any missing parents on first use; later calls find
                // it already present.
                if(!_file.exists()) {
                    _file.mkdirs();
                }
                fPath = _file.getAbsolutePath();

                if (fPath != null) {
                    // A fresh name is used on every call, so repeated wallpaper picks add
                    // wallpaper1, wallpaper2 and so on instead of overwriting.
                    String fullPath = uniqueFileUrl(fPath, fName, fExt);

                    if (fullPath != null) {
                        imageUri = Uri.parse(fullPath);

                        if (imageUri != null) {
                            ff = new File(imageUri.getPath());
                        }
                    }
                }

                if (ff != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(imagePath);
                        copyAsset(afd, ff);
                        // Asks the media scanner to index the new file so it can appear in the
                        // MediaStore and in gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return imageUri;
    }

    /**
     * Sets photo photoID as wallpaper in one of two ways. Before Gingerbread, unless
     * WallpaperHelper.useChooser() is true, the asset is streamed straight to WallpaperManager.
     * Otherwise it is copied to storage with prepareImageUri, mapped to a MediaStore content Uri,
     * and sent to an ACTION_ATTACH_DATA chooser; without a handler it falls back to
     * WallpaperHelper or to the direct stream.
     */
    private void setAsWallpaper(int photoID) {
        if (canSetWallpaper) {
            File ff = null;
            Uri imageUri = null;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
                String imagePath = getImagePath(photoID);

                if (imagePath != "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast that follows
                        // finds it set; the catch clears it again on failure.
                        this.settingWallpaper = true;
                        try (InputStream fIstream = getResources().getAssets().open(imagePath)) {
                            WallpaperManager.getInstance(this).setStream(fIstream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.settingWallpaper = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (canSetWallpaper) {
                    String fPath = "";
                    Cursor cursor = null;
                    String imagePath = getImagePath(photoID);

                    if (imagePath != "") {
                        // canSetWallpaper is known true here, so the copy is always named
                        // "wallpaper".
                        imageUri = prepareImageUri(photoID, canSetWallpaper);
                        ff = new File(imageUri.getPath());
                        fPath = ff.getAbsolutePath();
                        // Looks up the copy in the MediaStore by its absolute path in the DATA
                        // column, asking only for the _ID column.
                        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{fPath}, null);

                        // A matching row yields a content Uri of the form EXTERNAL_CONTENT_URI/id.
                        // If there is no row but the file exists, a new row holding only the DATA
                        // path is inserted. If neither holds, the Uri becomes null and no chooser
                        // is shown.
                        if ((cursor != null) && (cursor.moveToFirst())) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                        } else if (ff.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, fPath);
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            imageUri = null;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(imageUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            // Read and write grants let the receiving app open the content Uri
                            // without its own storage permission.
                            attachIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent attachChooserIntent = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start in its own task.
                            attachChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(attachChooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // When no app handles ACTION_ATTACH_DATA, WallpaperHelper's
                                // fallback is preferred if it reports one; otherwise the nested
                                // block sets the wallpaper from the asset stream.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.runFallback(this);
                                } else {
                                    // No "set as" handler: set the wallpaper directly from the asset
                                    try {
                                        try {
                                            this.settingWallpaper = true;
                                            try (InputStream fIstream = getResources().getAssets().open(imagePath)) {
                                                WallpaperManager.getInstance(this).setStream(fIstream);
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e1) {
                                            this.settingWallpaper = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    } catch (NullPointerException ex) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Opens the detail activity for the tapped position. The class is resolved by name at run
     * time, and a ClassNotFoundException is swallowed, so in that case the tap does nothing.
     */
    @Override
    public void onItemClick(int position) {
        try {
            Class gallery196946Content = Class.forName("com.mivorio.dev771219.app944793.Gallery196946_Content");
            Intent intent = new Intent(this, gallery196946Content);
            // CLEAR_TOP reuses an existing detail activity in the task rather than stacking
            // another one.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail activity reads the position from the "index_position" extra.
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {

        }
    }

    /**
     * Adapter that shows one square thumbnail per entry in the photo_index_files array. Thumbnails
     * come from BitmapCache, keyed by asset path. Taps and context-menu requests are routed to the
     * PhotoClickListener passed in, which is the activity.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private BitmapCache imageLoader = null;
        private final LayoutInflater inflater;
        /**
         * Thumbnails use the photo_index_files array, while full-size actions use photo_files via
         * getImagePath; both are indexed by the same adapter position.
         */
        int arrayResId = R.array.Gallery196946_photo_index_files;
        Resources resources;
        String[] fileNames;
        private int thumbSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int size, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = BitmapCache.getInstance(context);
            this.resources = context.getResources();
            this.fileNames = this.resources.getStringArray(this.arrayResId);
            this.thumbSize = size;
            this.clickListener = clickListener;
        }


        /**
         * Builds the asset key for this position, stores it as the view's tag, and asks the cache
         * for the drawable. A non-null result is shown at once and the tag cleared. Otherwise the
         * view keeps the tag, and thumbnailCallback, which holds the view and key, was handed to
         * the loader.
         */
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String key = "";
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            if (viewHolder != null) {
                if (viewHolder.thumbnail != null) {
                    key = "Gallery196946/gallery_944793_771219_196946/" + this.fileNames[position];
                    ThumbnailCallback thumbnailCallback = new ThumbnailCallback(viewHolder.thumbnail, key);
                    viewHolder.thumbnail.setTag(key);
                    BitmapDrawable bmpDraw = this.imageLoader.loadDrawable(key, thumbnailCallback);

                    if (bmpDraw != null) {
                        viewHolder.thumbnail.setImageDrawable(bmpDraw);
                        viewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        /**
         * Each row is inflated from index_grid_entry and given the shared thumbnail size and click
         * listener.
         */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, this.thumbSize, this.clickListener);
        }

        /**
         * The count comes from the thumbnail array, so positions never exceed its length.
         */
        public final int getItemCount() {
            return this.fileNames.length;
        }


        /**
         * Holds a cell's ImageView and forwards its clicks and context-menu requests. onClick
         * passes the adapter position to the listener. onCreateContextMenu encodes that position
         * as the menu item id, using group 1 for wallpaper and 3 for share, which
         * onContextItemSelected decodes.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener clickListener) {
                super(itemView);
                this.listener = clickListener;
                itemView.setOnClickListener(this);
                // Without either action there is nothing to show, so no context menu listener is
                // attached.
                if ((canSetWallpaper || canShare)) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square cell: width and height are both thumbSize.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is
                    // changing; the listener receives it unchanged.
                    int pos = getAdapterPosition();
                    listener.onItemClick(pos);
                }
            }


            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is put into each item's id so that onContextItemSelected knows
                // which photo was pressed.
                int ids = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, ids, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, ids, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Decodes a context-menu choice: the item id is the adapter position and the group id is the
     * action. The wallpaper group checks storage permission first, asking for it with or without a
     * rationale dialog, and calls setAsWallpaper only when permission is already granted. The
     * share group sends a content Uri to a chooser. Handled groups return true, and unknown groups
     * go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // NO_POSITION means no adapter position was available when the menu opened, so
            // the item is handed to the superclass.
            case RecyclerView.NO_POSITION:
                return super.onContextItemSelected(item);

            default:
                int groupId = item.getGroupId();
                switch (groupId) {
                    case 1:
                        final int id = item.getItemId();
                        if (canSetWallpaper) {
                            // The request code and position are saved first because the permission
                            // answer arrives later in onRequestPermissionsResult.
                            permissionRequestCode = 2;
                            wallpaperPosition = id;
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // When the platform advises a rationale, a dialog explains it.
                                // Only the OK button requests the permission; Cancel falls through
                                // the switch and does nothing.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery196946.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                    break;
                                            }
                                        }
                                    };
                                    String message = getString(R.string.file_save_permission_request);
                                    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                                } else {
                                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            } else {
                                setAsWallpaper(id);
                            }
                        }
                        break;
                    // Group 2 is consumed with no action.
                    case 2:
                        break;
                    case 3:
                        // The item id carries the adapter position set in onCreateContextMenu.
                        int adapPostion = item.getItemId();
                        if (canShare) {
                            Intent shareIntent = null;
                            if (canShare) {
                                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("image/jpeg");
                                String sharePath = getImagePath(adapPostion);
                                if (sharePath != "") {
                                    // The photo is exposed through a content Uri under the
                                    // FileAssetProvider authority with the asset path appended, so
                                    // no copy to storage is needed for sharing.
                                    sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev771219.app944793.provider.FileAssetProvider/" + sharePath));
                                    shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                                }
                            }

                            // No chooser is started when the asset path was empty.
                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
        }
        return true;
    }



    /**
     * Inner class, so it reads and clears the activity's settingWallpaper flag. Clearing it after
     * the toast keeps later wallpaper changes made by other apps from showing the message.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (settingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                settingWallpaper = false;
            }
        }
    }


    /**
     * Class names of the parent activities, read from the activity_000_classes array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Passes the "material" key to the shared ActivityHelper.
     */
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }


    /**
     * Registers the wallpaper receiver, resolves the activity id once, and sizes the grid from the
     * display. Grid example: a 1000x900 display gives min(333, 300) = 300 as the first size, 1000
     * / 300 = 3 columns, which rises to 4 because 3 < 3.33, and a final size of 1000 / 4 = 250. A
     * 1080x1920 display gives 360, 3 columns and a size of 360. The adapter is set up only when
     * the recycler view exists, but ads load either way.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registration is paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // The id is resolved only while it still holds its initial -1, so a value already set is
        // kept.
        if (this.activityId == -1) {
            this.activityId = ActivityIdResolver.resolve(this);
        }

        this.setToolbarTitle(R.string.Gallery196946_activity_title);

        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // The first size is a third of the shorter screen side, so portrait and landscape both
            // get at least three cells along the narrow edge.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.spanCount = display.getWidth() / this.thumbnailSize;
            // Integer division rounds down; when the width is not an exact multiple of the size,
            // one more column is added so the grid fills the width.
            if (this.spanCount < ((double) display.getWidth()) / ((double) this.thumbnailSize)) {
                this.spanCount += 1;
            }
            // The size is recomputed from the final column count so the columns divide the width
            // exactly.
            this.thumbnailSize = display.getWidth() / this.spanCount;

        recyclerView.setHasFixedSize(true);
        switch (layoutStyle) {
            case 0: // "List"
                this.layoutManager =
                        new LinearLayoutManager(this);
                break;
            case 1: // Grid
                this.layoutManager =
                        new GridLayoutManager(this, this.spanCount);
                break;
            default: // "List"
                this.layoutManager =
                        new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(this.layoutManager);

        this.adapter = new PhotoAdapter(this, this.thumbnailSize, this);

        // The 4-unit spacing decoration is added only for the grid style.
        if (layoutStyle == 1) {
            recyclerView.addItemDecoration(
                    new GridSpacingDecoration(this, (float)4));
        }

        recyclerView.setAdapter(this.adapter);
        }

        // Ads load into contentAdLayout on create, and again in onDelayedAdLoad.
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

        // Unregisters the receiver registered in onCreate.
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


    /**
     * Code 2 resumes the wallpaper request saved in wallpaperPosition, but only if the first
     * result is a grant. A denial, or an empty result from a cancelled prompt, does nothing. Other
     * codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(wallpaperPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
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


    /**
     * The layout must contain the recycler and contentAdLayout ids that onCreate looks up.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }


    /**
     * The activity title string, which also serves as its title for analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery196946_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

}
