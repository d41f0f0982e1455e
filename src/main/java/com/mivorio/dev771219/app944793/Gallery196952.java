/*
 * Shows the app's bundled photo assets as a grid of square thumbnails, opens a detail screen when
 * one is tapped, and offers a long-press menu to set the photo as wallpaper or share it. onCreate
 * sizes the cells from the display and wires a RecyclerView to PhotoAdapter, which loads
 * thumbnails through BitmapCache. Context menu items carry the adapter position as their item id
 * and an action in their group id, which onContextItemSelected dispatches on. Setting a wallpaper
 * first passes a storage permission check, storing selectedPosition so onRequestPermissionsResult
 * can resume the work. The asset is then copied to the public Pictures folder, registered in
 * MediaStore and handed to a "set as" chooser, or written directly through WallpaperManager, with
 * wallpaperPending shared with WallpaperReceiver for the success toast.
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
 * Implements PhotoClickListener so each thumbnail holder can forward its taps back to onItemClick.
 */
public class Gallery196952 extends MivorioActivity implements PhotoClickListener {
    
    /**
     * Computed once when the class loads and shared by all instances; it gates both the wallpaper
     * menu entry and every wallpaper handler below.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * Static so the static nested ThumbnailHolder can read it; it gates the share menu entry and
     * shareHandler.
     */
    private static boolean shareEnabled;
    /**
     * Stateless helper kept static and used only by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Request code used by the rationale dialog's permission request; it is set to 2, the code
     * onRequestPermissionsResult checks for.
     */
    int permissionRequestCode;

    /**
     * Adapter position of the photo whose wallpaper request is waiting on the storage permission.
     */
    private int selectedPosition;
    /**
     * -1 marks the id as not yet resolved; onCreate resolves it only while it still holds -1.
     */
    int activityId = -1;
    private int lastIndex = -1;
    /**
     * True from a direct WallpaperManager.setStream call until the wallpaper-changed broadcast
     * arrives, so only changes made by this screen produce the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Side length in pixels of each square thumbnail, set in onCreate.
     */
    private int itemWidth = 0;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Grid span count, derived from the display in onCreate.
     */
    private int columnCount = 0;

    /**
     * 0 selects a vertical list, 1 a grid with spacing decoration, and any other value falls back
     * to the list.
     */
    private int layoutType = 1;


    private Uri copyPhotoToPictures(int index, boolean wallpaper) {
        Uri dstUri = null;
        String assetPath = getPhotoAssetPath(index);
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            File dstFile = null;
            if (uri != null) {

                String name = uri.getLastPathSegment();
                // The extension keeps its dot, so "beach.png" gives ".png".
                String ext = name.substring(name.lastIndexOf("."));

                // In wallpaper mode the base name becomes "wallpaper" but the extension is kept,
                // so repeated copies become wallpaper.png, wallpaper1.png and so on.
                if (wallpaper) {
                    if (name != null && !"".equals(name)) {
                        ext = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                } else if (name == null || "".equals(name)) {
                    name = "image";
                    ext = ".jpg";
                }

                File dstPath;

                // getExternalStoragePublicDirectory exists from API 8; older builds assemble the
                // same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dstPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
                } else {
                    dstPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
                }

                // Creates the folder and any missing parent folders on first use.
                if (!dstPath.exists()) {
                    dstPath.mkdirs();
                }

                String fileName = null;
                String path = dstPath.getAbsolutePath();

                if (path != null) {
                    fileName = uniqueFileUrl(path, name, ext);
                }

                if (fileName != null) {
                    dstUri = Uri.parse(fileName);
                    if (dstUri != null) {
                        dstFile = new File(dstUri.getPath());
                    }
                }

                if (dstFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset makes it throw an IOException, which lands in the catch
                        // below.
                        copyStream(getResources().getAssets().openFd(assetPath), dstFile);
                        // The scan runs asynchronously, so setAsWallpaper's MediaStore lookup may
                        // not find the file yet and then inserts a row itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return dstUri;
    }

    private static String uniqueFileUrl(String path, String name, String ext) {
        String fileName = name + ext;
        File testFile = new File(path, fileName);
        int i = 0;
        while (testFile.exists()) {
            ++i;
            fileName = name + i + ext;
            testFile = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Copies the asset in 8 KB chunks through buffered streams, printing and rethrowing any
     * IOException so the caller can react.
     */
    private static void copyStream(AssetFileDescriptor srcAfd, File dstFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            int read;
            inputStream = new BufferedInputStream(srcAfd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dstFile));
            // read returns -1 at end of stream, and only the bytes actually read are written, so a
            // short last chunk carries no stale buffer data.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream flushes its last bytes to the file, so the copy
            // is complete only once this block has run.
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
	 * Maps a position to a path in the gallery asset folder using the photo_files array; an empty
	 * entry yields "", which callers treat as no photo. The adapter builds its thumbnails from a
	 * different array, so the two arrays must list photos in the same order for positions to
	 * match.
	 */
	private String getPhotoAssetPath(int index) {
		String asset_file = getResources().getStringArray(R.array.Gallery196952_photo_files)[index];
        return !"".equals(asset_file) ? "Gallery196952/gallery_944793_771219_196952/" + asset_file : "";
    }

    /**
     * From Gingerbread on, or whenever WallpaperHelper asks for the chooser, the photo is offered
     * to a "set as" chooser; otherwise it is written straight to WallpaperManager from the asset
     * stream.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
                if (wallpaperEnabled) {
                    String assetPath = getPhotoAssetPath(index);
                    if (assetPath != "") {
                        // Copy the image to the pictures folder and hand it to a "set as" chooser
                        Uri dstUri = copyPhotoToPictures(index, wallpaperEnabled);
                        File dstFile = new File(dstUri.getPath());
                        Uri uri = null;

                        String filePath = dstFile.getAbsolutePath();
                        Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (dstFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null) {
                            // ACTION_ATTACH_DATA with an image type lists the apps that accept
                            // "set as" for images; the grant flags let the chosen app open the
                            // content Uri.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent wallpaperIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(wallpaperIntent);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.runFallback(this);
                                } else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // Raised before setStream so the wallpaper-changed
                                                // broadcast it triggers shows the success toast; a
                                                // failure lowers it again and shows an error toast
                                                // instead.
                                                wallpaperPending = true;
                                            try (InputStream is = getResources().getAssets().open(assetPath)) {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            }
                                            getActivityTitleForAnalytics();
                                            } catch (IOException e2) {
                                                wallpaperPending = false;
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
            } else {
                // Direct path: the asset stream goes straight to WallpaperManager without copying
                // it or involving another app.
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream is = getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(this).setStream(is);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        try {
            Class contentClass = Class.forName("com.mivorio.dev771219.app944793.Gallery196952_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) { }
    }

    /**
     * Binds one square thumbnail per entry of the photo_index_files array, delegating image
     * loading and caching to BitmapCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {

        private final LayoutInflater inflater;
        private int thumbnailSize;
        /**
         * Shared cache instance taken from BitmapCache.getInstance.
         */
        private BitmapCache thumbnailCache = null;
        private final PhotoClickListener clickListener;
        Resources resources;
        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery196952_photo_index_files;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener onClickListener) {
            inflater = LayoutInflater.from(context);
            thumbnailCache = BitmapCache.getInstance(context);
            resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = onClickListener;
        }

        /**
         * Per-cell holder that forwards taps to the listener and, when wallpaper or share is
         * enabled, builds the long-press menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PhotoClickListener clickListener = null;
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView, int width, PhotoClickListener onClickListener) {
                super(itemView);
                clickListener = onClickListener;
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one entry would be
                // added, so a long press on a cell with no actions opens no empty menu.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
	                // Forces each cell to a square of width by width pixels.
	                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                }
	        } 

            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition reads the position at click time, not at bind time, so it
                    // stays right if items move after binding.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The item id carries the photo position and the group id the action (1
                    // wallpaper, 3 share), matching the switch in onContextItemSelected.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public final int getItemCount() {
            return photoFiles.length;
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
            if (thumbnailHolder != null) {
                ImageView iv = thumbnailHolder.thumbnail;
                if (iv == null)
                    return;
                String assetPath;
                // Thumbnails come from the index array under the same asset folder that
                // getPhotoAssetPath uses for full photos.
                assetPath = "Gallery196952/gallery_944793_771219_196952/" + photoFiles[position];
                ThumbnailCallback callback = new ThumbnailCallback(thumbnailHolder.thumbnail, assetPath);
                // The tag records which asset this view is waiting for, and it is cleared below
                // when the cache answers at once, so it stays set only while a load through the
                // callback is pending.
                thumbnailHolder.thumbnail.setTag(assetPath);
                // A non-null result is already cached and is shown immediately.
                BitmapDrawable cachedDrawable = thumbnailCache.loadDrawable(assetPath, callback);
                if (cachedDrawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(cachedDrawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View item = inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(item, thumbnailSize, clickListener);
        }
    }

    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override 
	protected boolean isParentReachable() {
		// Uses the shared helper with the "material" style key to decide whether the parent screen
		// can be reached.
		return helper.isParentReachable(this, "material");
	}
    
    @Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery196952_activity_title);
	}

    @Override 
    public String[] getParentClassNamesArray() {
        // Parent screens are listed by class name in the activity_000_classes array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {

        setContentView(R.layout.photo_index_main);

    }
    
    @Override
    protected void onPause() {
    	super.onPause();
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
	protected void onResume() {
		super.onResume();
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    	return super.onOptionsItemSelected(item);
	}

    @Override
	public boolean onContextItemSelected(MenuItem item)
	{
        // The item id is the photo position from ThumbnailHolder, and -1 means none. Group 1 sets
        // a wallpaper, group 2 is consumed with no action, group 3 shares, and other groups or a
        // missing position go to the superclass.
        boolean retVal = false;
        int index = item.getItemId();
        if (index != -1) {
            switch (item.getGroupId())
            {
                case 1:
                    setAsWallpaperHandler(index);
                    retVal = true;
                    break;
                case 2:
                    retVal = true;
                    break;
                case 3:
                    shareHandler(index);
                    retVal = true;
                    break;
                default:
                    retVal = super.onContextItemSelected(item);
            }
        } else {
            retVal = super.onContextItemSelected(item);
        }
        return retVal;
    }

	/**
	 * Sets a wallpaper once the storage write permission needed for the Pictures copy is held,
	 * asking for it first when necessary.
	 */
	private void setAsWallpaperHandler(int index) {
		if (wallpaperEnabled) {
                // Request code 2 matches the one checked in onRequestPermissionsResult.
                // selectedPosition is stored so the wallpaper step can resume once the permission
                // is granted.
                permissionRequestCode = 2;
                selectedPosition = index;

				// Without the permission, the wallpaper step is deferred to
				// onRequestPermissionsResult, which reads selectedPosition.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(this, 
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != 
						PackageManager.PERMISSION_GRANTED) {
					
                    // True when the user denied the permission earlier without choosing never to
                    // be asked, so an explanation dialog comes before the system prompt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale
                    		(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                        {

                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                // Only the positive button asks for the permission
                                switch (which)
                                {
                                    // The negative and neutral buttons simply dismiss the dialog.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery196952.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    case DialogInterface.BUTTON_NEUTRAL:
                                    default:
                                        break;
                                }
                            }
                        };
                        // Both buttons share one listener, so only OK goes on to the system
                        // permission prompt.
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                    } else {
                        // Uses the same request code 2 that onRequestPermissionsResult checks for.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                } else {
			    	// With the permission already granted, the wallpaper is set at once.
			    	setAsWallpaper(selectedPosition);
                }
        }
    }



    private void shareHandler(int index) {
		if (shareEnabled) {
            Intent shareIntent = null;
            if (shareEnabled) {
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String assetPath = getPhotoAssetPath(index);
                if (assetPath != "") {
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev771219.app944793.provider.FileAssetProvider/" + assetPath));
                    shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                } else {
                    shareIntent = null;
                }

            }
            if (shareIntent != null) {
			    startActivity(shareIntent);
            }
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registered for the activity's whole life rather than only while it is visible, so the
        // broadcast can still be seen while the wallpaper change finishes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (activityId == -1) {
            activityId = ActivityIdResolver.resolve(this);
        }
        
        setToolbarTitle(R.string.Gallery196952_activity_title);

        recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Cells aim for a third of the shorter screen side, and the column count is rounded
            // up. For example, on a 1920x1080 display min(640, 360) is 360, 1920/360 gives 5 with
            // a remainder, so 6 columns are used and the cells become 1920/6 = 320 pixels; on a
            // 1080x1920 display the result is 3 columns of 360.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = (display.getWidth() / itemWidth);
            if (columnCount < ((double)display.getWidth() / (double)itemWidth)) {
                columnCount += 1;
            }
            itemWidth = display.getWidth() / columnCount;
        	
            // Changes to the adapter's contents do not resize the RecyclerView itself, which saves
            // a full layout pass.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, itemWidth, this);
        	
            if (layoutType == 1) {
                // Spacing is added only between grid cells, using a size of 4.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // Fills the content ad slot when the screen is created; onDelayedAdLoad fills it again
        // later.
        AdLoader.load(this, contentLayout);
    }
    
	@Override
	public void onDestroy()
	{
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
	}

    /**
     * Inner class so it can read and clear this activity's wallpaperPending; changes made by other
     * apps or through the chooser path leave the flag false and show no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {

        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override 
    public void onDelayedAdLoad() {
        // Fills the same ad slot again when a delayed ad load is signalled.
        super.onDelayedAdLoad();
        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentLayout);
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Other request codes go to the superclass; for code 2, only a grant resumes the wallpaper
        // step, using the stored selectedPosition, and a denial does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(selectedPosition);
        }
    }
}
