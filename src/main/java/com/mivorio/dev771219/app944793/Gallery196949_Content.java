/*
 * Shows a swipeable pager of photos bundled as assets, with each photo's title and caption taken
 * from three parallel string arrays, and lets the user set the current photo as wallpaper or share
 * it. PhotoPagerAdapter builds a PhotoViewerFragment for each page and keeps weak references keyed
 * by position, so the caption toggle can reach pages that are still alive. A wallpaper request
 * first passes a storage permission check. The photo is then copied into a public pictures folder,
 * looked up or inserted in MediaStore, and offered to an ACTION_ATTACH_DATA chooser; if no
 * activity takes it, WallpaperHelper's fallback or WallpaperManager is used. A receiver registered
 * in onCreate and unregistered in onDestroy shares the wallpaperPending flag with applyWallpaper,
 * and caption visibility survives recreation through the "CaptionState" bundle key.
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
import android.view.MenuInflater;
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

public class Gallery196949_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Toasts only while wallpaperPending is set, so wallpaper changes made elsewhere stay silent,
	 * and so do those made through the chooser route, which never sets the flag. Clearing the flag
	 * makes each direct set report only once.
	 */
	private class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ( wallpaperPending )
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	/**
	 * FragmentStatePagerAdapter destroys and recreates fragments as pages leave and enter range,
	 * so fragmentRefs points only at fragments the pager still holds, or at cleared references.
	 */
	public class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps each position to a weak reference to its fragment, and is read by the caption
		 * toggle in onOptionsItemSelected. Entries are cleared but never removed, so a stale
		 * entry's get() returns null instead of the key being absent.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			
			// The key stays in the map after clear(), so later lookups find a reference whose
			// get() is null.
			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if ( fragmentRef != null )
			{
				fragmentRef.clear();
			}
		}

		@Override
		public int getCount()
		{
			// The page count comes only from photo_files; getItem indexes titles and captions by
			// the same position, so those arrays must be at least as long.
			Resources res = Gallery196949_Content.this.getResources();
			return res.getStringArray(R.array.Gallery196949_photo_files).length;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position)
		{
			Fragment result = null;
			
			Resources res = Gallery196949_Content.this.getResources();
			
			if ( res != null )
			{
				final String[] photoFilenames = res.getStringArray(R.array.Gallery196949_photo_files);
				final String[] photoTitles = res.getStringArray(R.array.Gallery196949_photo_titles);
				final String[] photoCaptions = res.getStringArray(R.array.Gallery196949_photo_captions);
				
				if ( photoFilenames != null && photoTitles != null && photoCaptions != null )
				{
					// Builds the asset path under the gallery's asset folder; getPhotoAssetPath
					// builds the same prefix, so the two must change together.
					String filename = "Gallery196949/gallery_944793_771219_196949/" + photoFilenames[position];
					// The fragment receives captionsVisible as it is at creation, so pages built
					// after a toggle start in the new state; every page shares the same
					// bitmapCache.
					result = PhotoViewerFragment.newInstance(filename, photoTitles[position], photoCaptions[position],
								captionsVisible, bitmapCache);
				}
			}
			
			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// super returns the fragment the FragmentManager still holds for this position, or
			// creates one through getItem; refreshFragment relies on this to reach the live page.
			final Object result = super.instantiateItem(container, position);
			if ( result != null )
			{
				final PhotoViewerFragment fragment = (PhotoViewerFragment)result;
				
				// Drops any earlier reference for this position so the map always holds the latest
				// instance.
				WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
				if ( fragmentRef != null )
				{
					fragmentRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			
			return result;
		}
	}
	
	/**
	 * Static and shared by every instance of this activity; used here only by isParentReachable.
	 */
	private static ActivityHelper activityHelper = new ActivityHelper();
	
	int currentIndex = -1;
	
	private boolean restoreSavedIndex = true;
	
	/**
	 * Computed once for each instance when it is constructed; it gates the wallpaper menu entries
	 * and applyWallpaper.
	 */
	private boolean wallpaperEnabled = ! DeviceCapabilities.isWallpaperUnsupported();
	
	/**
	 * Starting at false, no share item is added to either menu, and buildShareIntent and
	 * buildShareChooser return null.
	 */
	private boolean shareEnabled = false;
	
	/**
	 * Besides the initial caption state, decides in onCreateOptionsMenu whether the captions
	 * toggle is offered at all.
	 */
	private boolean captionsDefault = false;
	

	PhotoViewPager viewPager;

	PhotoPagerAdapter pagerAdapter;
	
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager call, and cleared by the receiver or on
     * IOException.
     */
    private boolean wallpaperPending = false;
    
    /**
     * Set to 2 before each storage request and matched by case 2 in onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    
    /**
     * Overwritten in onCreate from the saved bundle or from captionsDefault.
     */
    private boolean captionsVisible = captionsDefault;
    
    /**
     * Obtained in onCreate and handed to every fragment that getItem builds.
     */
    private BitmapCache bitmapCache = null;
    
    private Uri exportPhotoToPictures(int index, boolean forWallpaper)
    {
    	String assetPath = getPhotoAssetPath(index);
    	
    	Uri returnable = null;
		if ( assetPath != "" )
		{
			Uri asset = Uri.parse(assetPath);
			if (asset != null)
			{
				String filename = asset.getLastPathSegment();
				// The extension keeps its dot, e.g. "beach.jpg" gives ".jpg". With forWallpaper
				// the base name becomes "wallpaper", so successive exports land as wallpaper.jpg,
				// wallpaper1.jpg and so on.
				String extension = filename.substring(filename.lastIndexOf("."));
				
				if ( forWallpaper )
				{
					if ( filename != null && ! "".equals(filename) )
					{
						extension = filename.substring(filename.lastIndexOf("."));
						filename = "wallpaper";
					}
					else
					{
						filename = "wallpaper";
						extension = ".jpg";
					}
				}
				else
				{
					if ( filename == null || "".equals(filename) )
					{
						filename = "image";
						extension = ".jpg";
					}
				}
	
				File wallpapersDirectory = null;
				File file = null;
				
				// getExternalStoragePublicDirectory exists from Froyo on; older releases build the
				// same path by hand under the external storage root.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
				{
					wallpapersDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Wallpapers Ml");
				}
				else
				{
					wallpapersDirectory = new File(
							Environment.getExternalStorageDirectory() +
							File.separator + "Pictures" +
							File.separator + "Wallpapers Ml");
				}
				
				// The result of mkdirs is not checked; if the folder can't be made, the copy below
				// throws IOException instead.
				if ( ! wallpapersDirectory.exists() )
				{
					wallpapersDirectory.mkdirs();
				}
				
				String uniqueFilePath = wallpapersDirectory.getAbsolutePath();
				
				if ( uniqueFilePath != null )
				{
					uniqueFilePath = uniqueFilePath(uniqueFilePath, filename, extension);
				}
				
				if ( uniqueFilePath != null )
				{
					returnable = Uri.parse(uniqueFilePath);
					
					if ( returnable != null )
					{
						file = new File(returnable.getPath());
					}
				}
	
				if ( file != null )
				{
					try
					{
						// openFd only works for assets stored uncompressed in the APK; otherwise
						// it throws an IOException, which is caught here.
						copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
						
						// Having the file scanned lets MediaStore index it, which the query in
						// applyWallpaper looks for.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnable));
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		return returnable;
    }
    
    private static String uniqueFilePath(final String parentPath, final String baseName, final String extension)
    {
    	int i = 0;
    	
    	String baseFileName = baseName + extension;
    	
    	File file = new File(parentPath,baseFileName);
    	
    	while (file.exists())
    	{
    		i += 1;
    		baseFileName = baseName + Integer.toString(i) + extension;
    		file = new File(parentPath,baseFileName);
    	}
    	
    	return "file://" + parentPath + File.separator + baseFileName;
    }
	
    /**
     * Sets the current page as wallpaper if WRITE_EXTERNAL_STORAGE is already granted; otherwise
     * it requests it, showing a rationale dialog first when the system says one is due. A grant
     * arrives in onRequestPermissionsResult, which makes the same applyWallpaper call.
     */
    private void checkStoragePermissionThenSet()
    {
    	boolean hasPermission = true;

        final String attemptedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionRequestCode = 2;

        final int permissionResult = ContextCompat.checkSelfPermission(this, attemptedPermission);

        if (permissionResult != PackageManager.PERMISSION_GRANTED)
        {
            hasPermission = false;
        }

        if (hasPermission)
        {
            applyWallpaper(viewPager.getCurrentItem());
        }
        else
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, attemptedPermission))
            {
                final String message = this.getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Both buttons share this listener, but only the positive one requests the
                        // permission; cancel just dismisses the dialog.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery196949_Content.this, new String[]{attemptedPermission}, permissionRequestCode);
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, okListener)
                        .setNegativeButton(android.R.string.cancel, okListener)
                        .create()
                        .show();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{attemptedPermission}, permissionRequestCode);
            }
        }
    }

    /**
     * Pushes caption visibility to the fragment at position. Positions out of range, such as
     * position + 1 on the last page, are ignored, and instantiateItem may create a fragment that
     * was not yet present.
     */
    private void refreshFragment(int position, boolean showCaptions, boolean repaint)
    {
    	if (position >= 0 && position < pagerAdapter.getCount())
    	{
	        final PhotoViewerFragment photoFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
	        
	        if (photoFragment != null)
	        {
	        	photoFragment.setCaptionsVisible(showCaptions, repaint);
	        }
    	}
    }

	/**
	 * Streams the asset to destFile in 8 KB chunks and closes both streams; an IOException is
	 * printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException
	{
		final int fileBufferLength = 8192;
		byte[] buffer = new byte[fileBufferLength]; //8K of byte array as a File Buffer
		
		InputStream  assetStream = null;
		OutputStream outputStream = null;
		
		try
		{
			// createInputStream reads only the asset's own byte range inside the APK, so the loop
			// ends at the asset's end.
			assetStream = new BufferedInputStream(assetFd.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
		
			int numReadBytes;
			
			//Now loop through the file and keep reading 8K chunks from source
			//and write them to the destination file
			while ((numReadBytes = assetStream.read(buffer)) != -1)
			{
				outputStream.write(buffer, 0, numReadBytes);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (assetStream != null) assetStream.close();
				
				if (outputStream != null) outputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

    /**
     * Copies the asset into the app's private files folder under a millisecond-timestamp name, so
     * each share gets a fresh file. The file is exposed through a content Uri with authority
     * packageName + ".provider", and the receiver gets read permission. Any exception, or
     * shareEnabled being false, yields null.
     */
    private Intent buildShareIntent(int index)
    {
    	Intent result = null;
    	
    	if (shareEnabled)
    	{
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			
			shareIntent.setType("image/*");
			
				String assetPath = getPhotoAssetPath(index);
				if ( assetPath != "" )
				{
					// Keeps the asset's extension, dot included, on the timestamp name.
					String extension = assetPath.substring(assetPath.lastIndexOf("."));
					String filename =  String.valueOf(System.currentTimeMillis())+extension;
					
					File file = new File(getFilesDir(), filename);
					try
					{
						InputStream stream = getAssets().open(assetPath);
						int size = -1;
						
						byte[] buffer = new byte[1024];
						
						FileOutputStream outputStream = new FileOutputStream(file);
						
						while ((size=stream.read(buffer,0,1024))>0)
						{
							outputStream.write(buffer, 0, size);
						}
						outputStream.close();
						
						stream.close();
						
						// The authority must match a provider declared for this package; a
						// mismatch throws, and the catch turns that into a null result.
						Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
						
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
						result = shareIntent;
					} catch (Exception e)
					{
						result = null;
					}
				}
			}
			
			return result;
		}

    private Intent buildShareChooser(int index)
    {
    	Intent result = null;
    	
    	if (shareEnabled)
    	{
	    	final Intent shareIntent = buildShareIntent(index);
	    	
	    	if (shareIntent != null)
	    	{
	    		result = Intent.createChooser(shareIntent, getString(R.string.share_using));
	    	}
    	}
    	
    	return result;
    }

    /**
     * Returns the prefixed asset path for index, or an empty string when the index is out of range
     * or the array entry is empty; callers test for that empty result.
     */
    private String getPhotoAssetPath(int index)
    {
    	String returnable = "";

    	Resources res = getResources();
		String[] photos = res.getStringArray(R.array.Gallery196949_photo_files);
		
		if ( index >= 0 && index < photos.length )
		{
			if ( !"".equals(photos[index]) )
			{
				returnable =  "Gallery196949/gallery_944793_771219_196949/" + photos[index];
			}
		}
		
    	return returnable;
    }
    
    /**
     * When the chooser route applies, the photo is exported, its MediaStore Uri is found by file
     * path or inserted, and an ACTION_ATTACH_DATA chooser is started. If no activity handles it,
     * WallpaperHelper's fallback runs when one exists; otherwise the asset is streamed straight
     * into WallpaperManager. The later code, outside this branch, uses that direct stream route at
     * once.
     */
    private void applyWallpaper(int index)
    {
    	if (wallpaperEnabled)
    	{
	    	if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser() )
	    	{
	    		if ( wallpaperEnabled )
	    		{
	    			String assetPath = getPhotoAssetPath(index);
	    			
	    			if ( assetPath != "" )
	    			{
	    				Uri wallpaperUri = exportPhotoToPictures(index, wallpaperEnabled);
	    				File wallpaperFile = new File(wallpaperUri.getPath());
	    				String fullPath = wallpaperFile.getAbsolutePath();
	    				
	    				Uri uri = null;
	    				// Looks up the exported file's row by its absolute path in the DATA
	    				// column; the scan requested during export runs on its own, so the row may
	    				// not exist yet.
	    				Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	    						new String[] { MediaStore.Images.Media._ID },
	    						MediaStore.Images.ImageColumns.DATA + "=? ",
	    						new String[] { fullPath }, null);
	    				if (cur != null && cur.moveToFirst())
	    				{
	    					int idID = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
	    					int id = cur.getInt(idID);
	    					uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
	    				}
	    				else
	    				{
		    				// A row holding only the path gives a content Uri for the chooser
		    				// without waiting for the scanner.
		    				if (wallpaperFile.exists())
		    				{
		    				    ContentValues values = new ContentValues();
		    				    values.put(MediaStore.Images.Media.DATA, fullPath);
		    				    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		    				}
	    				}
	    				if (cur != null)
	    				{
	    					cur.close();
	    				}
	    				
	    				if (uri != null)
	    				{
	    					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
	    					intent.setDataAndType(uri, "image/*");
	    					intent.putExtra("mimeType", "image/*");
	    					// Grants the chosen app read and write access to the MediaStore Uri.
	    					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
	    					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    					
	    					getActivityTitleForAnalytics();
	    					
	    					try
	    					{
	    						startActivity(chooser);
	    						return;
	    					}
	    					catch (ActivityNotFoundException e)
	    					{
								if (WallpaperHelper.hasFallback())
				    			{
	    		    				WallpaperHelper.runFallback(this);
	    					    	return;
				    			}
								
								// no activity can take the image, so set it directly
								try
								{
									if ( assetPath != "" )
									{
										try
										{
											// Set before setStream so the ACTION_WALLPAPER_CHANGED
											// broadcast that follows finds it true and the
											// receiver shows the success toast.
											wallpaperPending = true;
											try (InputStream stream = getResources().getAssets().open(assetPath))
											{
												WallpaperManager.getInstance(this).setStream(stream);
											}
											
											getActivityTitleForAnalytics();
											
											return;
										}
										catch (IOException ioe)
										{
											// Cleared on failure so a later wallpaper change made
											// elsewhere does not show the success toast.
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException npe)
								{
									// the wallpaper is left unchanged
								}
	    					}
	    				}
	    			}
    			}
	    		
	    		// Ends the chooser branch even when no Uri was obtained, so the direct route below
	    		// runs only when the chooser route doesn't apply.
	    		return;
    		}
	    	
	    	// Direct route, used before Gingerbread when WallpaperHelper does not ask for the
	    	// chooser.
	    	String assetPath = getPhotoAssetPath(index);
	    	
			try
			{
	        	if ( assetPath != "" )
	    		{
	        		wallpaperPending = true;
	        		try (InputStream stream = getResources().getAssets().open(assetPath))
	        		{
	        			WallpaperManager.getInstance(this).setStream(stream);
	        		}
	        		
	        		getActivityTitleForAnalytics();
	        		
	        		return;
	    		}
			}
			catch (IOException e)
			{
				wallpaperPending = false;
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
    	}
    }

	@Override
    public final void onPageScrollStateChanged(int state)
    {
        //Do nothing
    }

    /**
     * Called again and again while dragging; it updates the page on screen and the one sliding in
     * from the right, without a repaint, so both show the current caption state.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    	refreshFragment(position, captionsVisible, false);
    	refreshFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
    	// Clears the pager's onPageChangeListener when a new page is selected.
    	viewPager.onPageChangeListener = null;
    	// The settled page gets the caption state as well.
    	refreshFragment(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
    	return getString(R.string.Gallery196949_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics()
    {
    	return "Photo";
    }

	/**
	 * Maps the two unpinned detail styles to their pinned counterparts and passes every other
	 * style through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId() {
		int styleResId = super.getDetailOverridesResId();
		if ( styleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage )
		{
			styleResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else
		if ( styleResId == R.style.DetailOverrides_UnpinnedNoImage )
		{
			styleResId = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return styleResId;
	}


	@Override
	protected boolean getHandleCustomWindowColor()
    {
    	return false;
    }

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
    protected boolean isDetailActivity()
    {
    	return true;
    }

	@Override
    protected boolean isParentReachable()
    {
    	boolean result = false;
    	
    	// Delegates to the shared helper with the "material" key and returns its answer unchanged.
    	result = activityHelper.isParentReachable(this, "material");
    	
    	return result;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
    	return true;
    }

	@Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

	@Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        boolean result = true;

        // This local shadows the currentIndex field and comes from the pager.
        final int currentIndex = viewPager.getCurrentItem();
        if (currentIndex != -1)
        {
        	// The group ids match those set in onCreateContextMenu: 1 for wallpaper and 3 for
        	// share; group 2 is consumed and nothing else happens.
        	final int menuGroupId = menuItem.getGroupId();
	        switch (menuGroupId)
	        {
		        case 1:
		        	if (wallpaperEnabled)
		        	{
		                checkStoragePermissionThenSet();
		        	}
		            break;
	
		        case 2:
		            break;
	
		        case 3:
		        	if (shareEnabled)
		        	{
		        		Intent chooser = buildShareChooser(currentIndex);
		        		
		        		if(chooser != null)
		        		{
		        			startActivity(chooser);
		        		}
		        	}
		            break;
	
		        default:
		            result = super.onContextItemSelected(menuItem);
		            break;
	        }
        }
        else
        {
        	result = super.onContextItemSelected(menuItem);
        }

        return result;
    }

	/**
	 * Caption state is restored before the adapter exists, so the first fragments get the right
	 * value; the receiver registered here is unregistered in onDestroy.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery196949_activity_title);
		
		if (savedInstanceState != null)
		{
			// A bundle without the key yields true, unlike captionsDefault, which is used on a
			// first launch.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsDefault;
		}
        
        bitmapCache = BitmapCache.getInstance(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16 dp gap between pages to pixels for this screen, e.g. 32 px at density 2.0.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        
        // Jumps without animation to the page given by the "index_position" extra; ViewPager
        // clamps a value out of range.
        if ( restoreSavedIndex )
        {
	        final Bundle extras = getIntent().getExtras();
	        int pos = -1;
	        if (extras != null)
	        {
	        	pos = extras.getInt("index_position", -1);
	        }
	
	        // if having been passed a position, move to it, otherwise we start at 0 which is the default.
	        if (pos != -1)
	        {
	        	// we have been passed a position, so move to that position
	        	viewPager.setCurrentItem(pos, false);
	        }
        }
        
		// Loads an ad into contentAdLayout with the content configuration; onDelayedAdLoad repeats
		// the same call.
		AdLoader.load(this, (LinearLayout)(findViewById(R.id.contentAdLayout)), AdConfig.CONTENT);

    }

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        if (wallpaperEnabled)
        {
            // Group ids 1 and 3 are what onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        
        if (shareEnabled)
        {
	        menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null)
		{
			// The captions toggle stays only when captions start visible by default; otherwise it
			// is removed from the inflated menu.
			if (! captionsDefault)
			{
				menu.removeItem(R.id.captions);
			}
			
			if (! wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (shareEnabled)
		{
			// Added in code with the R.id.share id that onOptionsItemSelected handles.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
    public void onDelayedAdLoad()
    {
		super.onDelayedAdLoad();
		
		AdLoader.load(this, (LinearLayout)(findViewById(R.id.contentAdLayout)), AdConfig.CONTENT);
    }
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    // Balances registerReceiver in onCreate.
	    unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
        {
        	case R.id.set_as_wallpaper:
        	{
        		checkStoragePermissionThenSet();
                return true;
        	}
        	
        	case R.id.share:
        	{
        		startActivity(buildShareChooser(viewPager.getCurrentItem()));
        		return true;
        	}
        	
        	case R.id.captions:
        	{
        		// Flips the state and repaints the visible page, then updates every other live
        		// fragment without a repaint. Destroyed pages pick up the new state when getItem
        		// rebuilds them.
        		captionsVisible = ! captionsVisible;
        		
        		int currentIndex = viewPager.getCurrentItem();
        		
        		refreshFragment(currentIndex, captionsVisible, true);
        		
        		int pagerAdapterCount = pagerAdapter.getCount();
        		
        		for (int i = 0; i < pagerAdapterCount; i++)
        		{
        			Fragment cachedFragment = null;
        			// A missing entry and a cleared reference both give null, and that position is
        			// skipped.
        			WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
        			if (fragmentRef != null)
        			{
        				cachedFragment = fragmentRef.get();
        			}
        			
        			PhotoViewerFragment fragment = (PhotoViewerFragment)cachedFragment;
        			
        			if (i != currentIndex && fragment != null)
        			{
        				fragment.setCaptionsVisible(captionsVisible, false);
        			}

        		}
        		
        		return true;
        	}
        	
        	default:
        	{
        		return super.onOptionsItemSelected(item);
        	}
        }
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults)
	{
	    switch (requestCode)
	    {
	        case 2:
	        {
	            // On a grant, the wallpaper comes from the page that is current now, which may
	            // differ from the one shown when the request was made.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            {
	                applyWallpaper(viewPager.getCurrentItem());
	            }
	            
	            break;
	        }
	        default:
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        	break;
	    }
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Uses the same key and the same true default as onCreate.
			this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			// Written after super under "CaptionState", the key that onCreate and
			// onRestoreInstanceState read.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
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


	@Override
	protected void setContentView()
	{
		// The layout must provide R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a
		// LinearLayout, because onCreate casts both.
		setContentView(R.layout.photo_main);
	}

}
