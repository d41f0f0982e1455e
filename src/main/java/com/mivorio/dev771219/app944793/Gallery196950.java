/*
 * Shows a grid of photo thumbnails stored under an asset folder, opens a detail screen on tap, and
 * offers a long-press menu to set a photo as the wallpaper. PhotoAdapter binds thumbnails through
 * a shared bitmap cache, and each PhotoViewHolder reports taps and builds the context menu, whose
 * item id carries the adapter position back to onContextItemSelected. Setting a wallpaper first
 * checks the external-storage write permission, remembering the position in pendingPosition until
 * onRequestPermissionsResult resumes the flow. setAsWallpaper then either streams the asset
 * straight into WallpaperManager or copies it to the public Pictures folder and opens a "set as"
 * chooser. The wallpaperPending flag links the direct-stream path to WallpaperReceiver, which
 * shows the success toast.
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

public class Gallery196950 extends MivorioActivity
    implements PhotoClickListener
{
    /**
     * Set once in the static block; also read by PhotoViewHolder to decide whether to register a
     * context menu and which items to add.
     */
    private static boolean shareEnabled;
    private static boolean wallpaperEnabled;
    /**
     * Shared by every instance; isParentReachable delegates to it.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
    /**
     * Created in onCreate only when the recycler view exists in the layout.
     */
    PhotoAdapter adapter;
    /**
     * 0 selects a linear list, 1 a grid with columnCount columns, and any other value falls back
     * to a linear list; the constructor fixes it to 1.
     */
    private int layoutMode;
    protected RecyclerView.LayoutManager layoutManager;
    private int lastIndex;
    /**
     * Request code handed to the rationale dialog's permission request; the context-menu handler
     * sets it to 2, matching the case in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo waiting for the write permission, so the wallpaper flow can
     * resume after the permission dialog returns.
     */
    private int pendingPosition;
    protected RecyclerView recyclerView;
    /**
     * -1 means not resolved yet; onCreate fills it from ActivityIdResolver.
     */
    int activityId;
    /**
     * Thumbnail edge in pixels, computed in onCreate from the display size and passed to
     * PhotoAdapter.
     */
    private int thumbSize;
    private int columnCount;
    /**
     * True only while a direct WallpaperManager.setStream call is in progress or awaiting its
     * broadcast; the chooser path never sets it.
     */
    private boolean wallpaperPending;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * wallpaperEnabled is true only when DeviceCapabilities.isWallpaperUnsupported() returns false;
     * shareEnabled is always false, so the share item is never shown.
     */
    static 
    {
        boolean flag;
        if (!DeviceCapabilities.isWallpaperUnsupported())
            flag = true;
        else
            flag = false;
        wallpaperEnabled = flag;
        shareEnabled = false;
    }

    public Gallery196950()
    {
        super();
        this.activityId = -1;
        this.lastIndex = -1;
        this.wallpaperPending = false;
        this.thumbSize = 0;
        this.columnCount = 0;
        // Grid layout is the default.
        this.layoutMode = 1;
    }
    
    private Uri copyPhotoToPictures(int photoNum, boolean isWallpaperRequest)
    {
        Uri destinationUri = null;
        String assetPath = getPhotoPath(photoNum);
        if (assetPath != "")
        {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null)
            {
                File destinationFile = null;
                String fileName = assetUri.getLastPathSegment();
                // The substring keeps the dot, so "beach.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaperRequest)
                {   // Specify the appropriate file name for a request to be used to set as a wallpaper. Do not use the original photo file name.  
                    if (fileName != null && !"".equals(fileName))
                    {
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else
                {   // specify reasonable values for invalid file names or extensions in the photo file name.
                    if (fileName != null && !"".equals(fileName))
                    {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                    else
                    {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                // destination directory under Pictures
                File saveLocation = null;
                String dirPath = null;
                // API 8 and later has a public Pictures directory; older versions build the same
                // path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) 
                {
                    saveLocation = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");

                }
                else 
                {
                    dirPath = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml";
                    saveLocation = new File(dirPath);
                }
                if(!saveLocation.exists()) 
                {
                    // Creates any missing parents; the result is not checked, so a failure
                    // surfaces later as an IOException when the copy opens the file.
                    saveLocation.mkdirs();
                }
                // pick a file name that is not taken yet
                dirPath = saveLocation.getAbsolutePath();
                if (dirPath != null)
                {
                    dirPath = uniqueFileUri(dirPath, fileName, extension);
                }
                if (dirPath != null)
                {   
                    destinationUri = Uri.parse(dirPath);
                    if (destinationUri != null)
                    {
                        // Converts the URI back to a plain filesystem path for FileOutputStream.
                        destinationFile = new File(destinationUri.getPath());
                    }
                }
                if (destinationFile != null)
                {
                    // copy the file to local storage
                    try 
                    {
                        // openFd works only for assets stored uncompressed in the package;
                        // otherwise it throws IOException, which is caught below.
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
                        copyStream(assetFd, destinationFile);
                        // Asks the media scanner to index the new file so it appears in gallery
                        // apps and in the MediaStore lookup that setAsWallpaper performs next.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
                    }
                    catch(IOException ex) 
                    {
                        ex.printStackTrace();
                    }
                }
             }
        }
        return destinationUri;
    }

    private static String uniqueFileUri(String path, String prefix, 
        String suffix)
    {
        String baseName = prefix + suffix;
        File destFile  = new File(path, baseName);
        int index = 0;

        while (destFile.exists()) 
        {
            ++index;
            baseName = prefix + index + suffix;
            destFile = new File(path, baseName);
        }

        return "file://" + path + File.separator + baseName;
    }

    /**
     * Streams the asset into dst through an 8 KB buffer. Both streams are closed in finally, and
     * any IOException is logged and rethrown so the caller can skip the media-scan broadcast.
     */
    private static void copyStream(AssetFileDescriptor assetFd, File dst) throws IOException 
    {
        InputStream in = null;
        OutputStream out = null;
        try 
        {
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 only at end of stream, and only len bytes of the buffer are valid on
            // each pass.
            while((len = in.read(buf)) != -1) 
            {
                out.write(buf, 0, len);
            }
        } 
        catch(IOException ex) 
        {
            ex.printStackTrace();
            throw ex;
        }
        finally 
        {
            try 
            {
                if(in != null) 
                {
                    in.close();
                }
                if(out != null) 
                {
                    out.close();
                }
            } 
            catch(IOException ex) 
            {
                ex.printStackTrace();
                throw ex;
            }
        }
    }
    
    /**
     * Maps a list position to an asset path using R.array.Gallery196950_photo_files, returning ""
     * when that entry is blank. Positions come from PhotoAdapter, which reads a different array,
     * so both arrays must list the photos in the same order. An index outside the array throws.
     */
    private String getPhotoPath(int index)
    {
        String [] photoFiles = getResources().getStringArray(R.array.Gallery196950_photo_files);
        String assetPath = "";
        if (!"".equals(photoFiles[index]))
        {
            assetPath = "Gallery196950/gallery_944793_771219_196950/" + photoFiles[index];
        }
        return assetPath;
    }
    
	/**
	 * Sets the photo at photoIndex as wallpaper, or does nothing if wallpapers are disabled. Below
	 * API 9, unless WallpaperHelper asks for the chooser, the asset is streamed straight into
	 * WallpaperManager. Otherwise the photo is copied to Pictures, given a MediaStore content URI,
	 * and offered to other apps through an ATTACH_DATA chooser. If no app can take the chooser, a
	 * WallpaperHelper fallback runs, or the direct stream is tried instead.
	 */
	private void setAsWallpaper(int photoIndex)
    {
        if (wallpaperEnabled)
        {
            Uri photoUri = null;
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.useChooser())
            {    // Set the wallpaper straight from the asset stream.
                String assetPath = getPhotoPath(photoIndex);
                if (assetPath != "")
                {
                    try
                    {
                        // Set before the call so WallpaperReceiver, on the wallpaper-changed
                        // broadcast, knows this change came from here and shows the success toast.
                        wallpaperPending = true;
                        try (InputStream assetStream = getResources().getAssets().open(assetPath))
                        {
                            WallpaperManager.getInstance(this).setStream(assetStream);
                        }
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ex) 
                    {
                        // Reset so a later wallpaper change made elsewhere does not trigger the
                        // success toast.
                        wallpaperPending = false;
                        Context context = this;
                        String text = getString(R.string.failed_to_set_wallpaper);
                        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
            else
            {
                if (wallpaperEnabled)
                {
                    String assetPath = getPhotoPath(photoIndex);
                    if (assetPath != "")
                    {
                        // wallpaperEnabled is always true here, so the copy is always named as a
                        // wallpaper file.
                        photoUri = copyPhotoToPictures(photoIndex, wallpaperEnabled);
                        File photoFile = (photoUri != null) ? new File( photoUri.getPath()) : null;
                        String photoPath = photoFile.getAbsolutePath();
                        Uri contentUri = null;
                        // Check for an entry for the file in Media Store and use it if it exists.
                        Cursor photoCursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                                new String[] { MediaStore.Images.Media._ID } ,
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { photoPath }, 
                                null);
                        // An existing row means the scanner or an earlier run already indexed this
                        // path; its _ID is appended to the images content URI, e.g. id 42 gives
                        // .../images/media/42.
                        if (photoCursor != null && photoCursor.moveToFirst()) 
                        {
                            int id = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.Images.Media._ID));
                            Uri uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
                            contentUri = Uri.withAppendedPath(uri, "" + id);
                        }
                        else if (photoFile.exists())
                        {   // An entry for the file did not already exist in Media Store.
                            // Registers just the file path; this gives the chooser a content URI
                            // it can read without waiting for the media scanner.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, photoPath);
                            contentUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (photoCursor != null)
                        {
                            photoCursor.close();
                        }
                        if (contentUri != null)
                        {
                            // Found or inserted a valid content URI for the photo file path in Media store.
                            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setAsIntent.setDataAndType(contentUri, "image/*");
                            setAsIntent.putExtra("mimeType", "image/*");
                            // Lets the chosen app read the content URI without holding storage
                            // permission itself.
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION 
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent targetIntent = Intent.createChooser(setAsIntent, 
                                    getString(R.string.set_as_chooser_title));
                            // Needed to start the chooser as a separate task.
                            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try 
                            {
                                    startActivity(targetIntent);
                            } 
                            catch (ActivityNotFoundException e) 
                            {    // No activity could handle the chooser.
                                    
                                if (WallpaperHelper.hasFallback())
                                {
                                    WallpaperHelper.runFallback(this);
                                }
                                else
                                {
                                    // Fall back to setting the wallpaper from the asset stream.
                                    try
                                    {
                                        if (assetPath != "")
                                        {
                                            try
                                            {
                                                wallpaperPending = true;
                                                try (InputStream assetStream = getResources().getAssets().open(assetPath))
                                                {
                                                    WallpaperManager.getInstance(this).setStream(assetStream);
                                                }
                                                getActivityTitleForAnalytics();
                                            }
                                            catch (IOException ex) 
                                            {
                                                wallpaperPending = false;
                                                Context context = this;
                                                String text = getString(R.string.failed_to_set_wallpaper);
                                                Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException npe)
                                    {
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
     * Opens the detail activity for the tapped photo, passing the position as "index_position".
     * CLEAR_TOP reuses an existing detail instance instead of stacking a new one. The class is
     * looked up by name at runtime.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onItemClick(int position)
    {
        try 
        {
            Class detailScreen = Class.forName("com.mivorio.dev771219.app944793.Gallery196950_Content");
            Intent action = new Intent(this, detailScreen);
            action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            action.putExtra("index_position", position);
            ActivityLauncher.launch(this, action);
        }
        catch (ClassNotFoundException e)         
        {
            // Detail activity is missing; ignore the click.
        }
    }

    /**
     * Returns the localized title string; setAsWallpaper calls it and discards the result.
     */
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery196950_activity_title);
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Reads the names of possible parent activities from resources; used by the base activity's
     * navigation.
     */
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * Delegates to the shared helper with the "material" style key.
     */
    protected boolean isParentReachable()
    {
        return parentChecker.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Handles the long-press menu built in PhotoViewHolder.onCreateContextMenu: the item id is the
     * adapter position, and the group id selects the action (1 is Menu.FIRST, used for wallpaper;
     * 3 is Menu.FIRST + 2, used for share). An id of -1 (no position) goes to the base class.
     * Returns true when the action was handled here or is waiting on a permission result.
     */
    public boolean onContextItemSelected(MenuItem menuitem)
    {
        int index = menuitem.getItemId();
        if (index == -1)
        {
            return super.onContextItemSelected(menuitem);        	
        }
        switch (menuitem.getGroupId())
        {
        case 1:
        	if (wallpaperEnabled)
        	{
        		permissionRequestCode = 2;
                // Saved before any permission request, because the result arrives in
                // onRequestPermissionsResult without the menu item.
                pendingPosition = index;
                // Copying the photo to external storage needs WRITE access.
                if (ContextCompat.checkSelfPermission(this,
                         Manifest.permission.WRITE_EXTERNAL_STORAGE) 
                         != PackageManager.PERMISSION_GRANTED)
                {
                    // True after the user has denied once without choosing "don't ask again"; the
                    // explanation dialog is shown before asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
                    {
                        String message = getString(R.string.file_save_permission_request);
                        android.content.DialogInterface.OnClickListener okListener = 
                            new android.content.DialogInterface.OnClickListener()
                            {   
                                @Override
                                    public void onClick(DialogInterface dialog, int which)
                                {
                                    // Both buttons share this listener, so a check on which button
                                    // was pressed keeps Cancel from requesting the permission.
                                    if (which == DialogInterface.BUTTON_POSITIVE)
                                    {
                                        ActivityCompat.requestPermissions(Gallery196950.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);                 
                                    }
                                }
                            };
                        new android.support.v7.app.AlertDialog.Builder(this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, okListener)
                            .setNegativeButton(android.R.string.cancel, okListener)
                            .create()
                            .show();
                        return true;
                    }
                    else 
                    {            
                        // Request without showing a rationale first.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2);
                        return true;
                    }
                }
                else
                {
                    setAsWallpaper(pendingPosition);                        
                }
        	}
            break;
        case 3:
            // Runs only when shareEnabled is true; the static block sets it to false.
            if (shareEnabled)
            {            
            Intent intent = null;
            if (shareEnabled)
            {
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String assetPath = getPhotoPath(index);
                if (assetPath != "")
                {
                    // Points at the app's own asset provider authority so the receiving app can
                    // read the photo directly from assets.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev771219.app944793.provider.FileAssetProvider/" + assetPath));
                    intent = Intent.createChooser(intent, getString(R.string.share_using));
                }
                else
                {
                    intent = null;
                }
            }
            if (intent != null)
            {
                startActivity(intent);
                return true;
            }
            }
            break;
        // Group 2 is not used by the context menu; it is consumed without action.
        case 2:
            break;
        default:
            return super.onContextItemSelected(menuitem);
        }
        return true;
    }

    /**
     * Registers the wallpaper-change receiver, resolves the activity id, sizes thumbnails from the
     * display, and wires the recycler view and ads. The receiver must stay registered until
     * onDestroy, which unregisters it.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // The constructor sets activityId to -1, so the id is resolved on every create.
        if (activityId == -1)
        {
            activityId = ActivityIdResolver.resolve(this);
        }
        setToolbarTitle(R.string.Gallery196950_activity_title);
        {
            recyclerView = (RecyclerView) findViewById(R.id.recycler);
            if (recyclerView != null)
            {
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();             
                // Starts from a third of the shorter display side, then adjusts it so whole
                // columns fill the width. Portrait 1080x1920: min(360, 640)=360, 1080/360=3
                // columns, no round-up, thumbSize 360. Landscape 1920x1080: 360, 1920/360=5, but 5
                // < 5.33 so 6 columns, thumbSize 1920/6=320.
                thumbSize = Math.min(display.getWidth()/ 3, display.getHeight()/ 3);
                columnCount = display.getWidth()/ thumbSize;                
                // Rounds the column count up when the width is not an exact multiple, so
                // thumbnails shrink to fit rather than leaving a gap.
                if (columnCount < (double)display.getWidth() / (double)thumbSize)
                {
                    columnCount++;
                }
                thumbSize = display.getWidth() / columnCount;

                // Items never change the list's own size, which lets RecyclerView skip relayout of
                // the whole list when items change.
                recyclerView.setHasFixedSize(true);
                switch (layoutMode)
                {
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
                adapter = new PhotoAdapter(this, thumbSize, this);
                if (layoutMode == 1)
                {
                    // Spacing between cells is added only in grid mode.
                    recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
                }
                recyclerView.setAdapter(adapter);
            }
        }
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // Loads an ad into the content ad container; onDelayedAdLoad repeats this when the base
        // class asks for a later load.
        AdLoader.load(this, adLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout);
    }

    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        return super.onOptionsItemSelected(menuitem);
    }

    protected void onPause()
    {
   	
        super.onPause();
    }
    
    
    /**
     * Resumes the wallpaper flow when request code 2 is granted, using the position saved in
     * pendingPosition. An empty grantResults array means the request was interrupted, and then
     * nothing happens. Other request codes go to the base class.
     */
    public void onRequestPermissionsResult(int requestCode, 
            String permissions[], int[] grantResults) 
    {
        switch (requestCode) 
        {
            case 2:
            {
            if (grantResults.length > 0 
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
            {
                setAsWallpaper(pendingPosition);
            } 
            return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onResume()
    {
        
        super.onResume();
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }   
     
    /**
     * Supplies the photo index layout; onCreate looks up R.id.recycler and R.id.contentAdLayout in
     * it.
     */
    protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }
    
    /**
     * Fires on every system wallpaper change but reacts only while wallpaperPending is set, then
     * clears the flag so the toast appears once per direct set.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }
    
    /**
     * Binds the photo list to square thumbnail cells. File names come from
     * R.array.Gallery196950_photo_index_files, and item count equals that array's length. Bitmaps
     * come from the shared BitmapCache, which either returns a cached drawable at once or loads it
     * through a ThumbnailCallback.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private BitmapCache cache;
        private int thumbSize;
        private PhotoClickListener listener;        

        int photoFilesArrayId = R.array.Gallery196950_photo_index_files;
        String[] photoFiles;
        {
            cache = null;
        }
        Resources resources;
            
        /**
         * thumbSize is the thumbnail edge length in pixels.
         */
        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener)
        {
            inflater = LayoutInflater.from(context);
            // One cache instance per process, shared by every adapter.
            cache = BitmapCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbSize = thumbSize;
            this.listener = listener;
        }

        public final int getItemCount()
        {
            return photoFiles.length;
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if (viewHolder != null && viewHolder.thumbnail != null)
            {
                String assetPath = "Gallery196950/gallery_944793_771219_196950/" + photoFiles[position];
            	ThumbnailCallback callback = new ThumbnailCallback(viewHolder.thumbnail, assetPath);
                // Tags the view with the path being loaded, because recycled views can be rebound
                // to another photo before a load finishes.
                viewHolder.thumbnail.setTag(assetPath);
            	BitmapDrawable entry = cache.loadDrawable(assetPath, callback);
                if (entry != null)
                {    // A thumbnail was cached; use it. 
                    // Cache hit: the drawable is shown at once and the tag cleared, because no
                    // load is pending for this view.
                    viewHolder.thumbnail.setImageDrawable(entry);
                    viewHolder.thumbnail.setTag(null);
                }    
            }
        }


        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType)
        {
            // attachToRoot must be false; RecyclerView attaches item views itself.
            View view = LayoutInflater.from(group.getContext()).inflate(
                    R.layout.index_grid_entry, group, false);
            PhotoViewHolder holder = new PhotoViewHolder(view, thumbSize, listener);
            return holder;
        }       

        /**
         * Holds one thumbnail cell, forwards taps to the activity, and builds the long-press menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail;
            private PhotoClickListener clickListener;
            {
                thumbnail = null;
            }
                                    
            public PhotoViewHolder(View view, int thumbSize, PhotoClickListener listener)
            {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                // The context menu is registered only when at least one menu action is available,
                // so a long press otherwise does nothing.
                if (wallpaperEnabled || shareEnabled)
                {                
                    view.setOnCreateContextMenuListener(this);
                }
 
                thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Forces a square cell of thumbSize pixels; this assumes the ImageView's
                    // parent in index_grid_entry is a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            public final void onClick(View view) 
            {
                PhotoClickListener listener = clickListener;
                if (listener != null)
                {
                    // May be NO_POSITION (-1) if the holder is being removed; onItemClick
                    // passes it through unchanged.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }            

            /**
             * Builds the menu for this cell, storing the adapter position as each item's id; group
             * ids Menu.FIRST and Menu.FIRST + 2 must match the wallpaper and share cases in
             * onContextItemSelected.
             */
            public final void onCreateContextMenu(ContextMenu contextmenu, View view,
                ContextMenu.ContextMenuInfo contextmenuinfo)
            {
                int position = PhotoViewHolder.this.getAdapterPosition();
                /* Long-press context menu for a photo. */
                contextmenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    contextmenu.add(Menu.FIRST, position, Menu.NONE, 
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    contextmenu.add(Menu.FIRST + 2, position, Menu.NONE, 
                            R.string.photo_context_menu_share);
                }
            }
        }
    }
    
}
