/*
 * Shows a gallery's photos as swipeable pages and lets the user toggle captions, share the current
 * photo or set it as wallpaper. Photo paths, titles and captions come from parallel string arrays;
 * PhotoPagerAdapter builds a PhotoViewerFragment per index and keeps weak references to live ones
 * so caption toggles reach pages already created. Sharing copies the asset into internal storage
 * and sends a provider URI. Setting wallpaper first checks the storage write permission, copies
 * the asset under the public Pictures directory, finds or inserts it in the media store and starts
 * an attach-data chooser, falling back to WallpaperManager when no app handles it.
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
import android.widget.ListView;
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

public class Gallery196952_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{	
	/**
	 * Static, so every instance shares it; in this class it is used only by isParentReachable.
	 */
	private static final MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
	/**
	 * Request code matched in onRequestPermissionsResult; results with any other code go to the
	 * superclass.
	 */
	private static final int WALLPAPER_PERMISSION_REQUEST = 2;
	
	/**
	 * Listens for ACTION_WALLPAPER_CHANGED and toasts only while wallpaperPending is set by a
	 * direct WallpaperManager call, then clears the flag so later wallpaper changes are not
	 * reported.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if(wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}		
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery196952_activity_title);
	}


	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}
	

	@Override
	protected int getDetailOverridesResId()
	{
		int resId = super.getDetailOverridesResId();
		
		// Swaps the two unpinned detail styles for their pinned counterparts, e.g. UnpinnedNoImage
		// becomes PinnedNoImage; any other style id passes through unchanged.
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		} else {
			return resId;
		}	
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
		return activityHelper.isParentReachable(this, "material");
	}
	

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * Created in onCreate; its page count is the length of the photo-files array.
	 */
	PhotoPagerAdapter adapter;

	int contentId = -1;

	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra.
	 */
	private boolean restoreIndexFromIntent = true;
	/**
	 * Fixed when the activity is constructed; gates the wallpaper context entry, the wallpaper
	 * options item and applyWallpaper.
	 */
	private boolean wallpaperSupported = !DeviceCapabilities.isWallpaperUnsupported();
	/**
	 * Gates the share context entry, the share options item and both share-intent builders, which
	 * return null while it is false.
	 */
	private boolean shareEnabled = false;
	/**
	 * Decides both the caption state on a fresh launch and whether the captions menu item is kept.
	 */
	private boolean captionsDefault = false;

	/**
	 * True only from a direct setStream attempt until the next wallpaper-changed broadcast or an
	 * IOException.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	
	/**
	 * This flag holds whether captions are visible. It starts from captionsDefault, is saved under
	 * "CaptionState", and is passed to every new page fragment.
	 */
	private boolean captionsVisible = captionsDefault;

	// Request code for the storage permission request
	private int permissionRequestCode;

	/**
	 * Obtained in onCreate and handed to every fragment getItem creates.
	 */
	private BitmapCache bitmapCache = null;
	PhotoViewPager viewPager;
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// The menu applies to the photo currently shown in the pager
		int pos = this.viewPager.getCurrentItem(); 
		if(pos != ListView.INVALID_POSITION) {
			// Group ids match onCreateContextMenu: 1 is wallpaper, 3 is share; group 2 is consumed
			// without doing anything.
			switch(item.getGroupId()) {
			case 1:
				if(wallpaperSupported) {
					requestWallpaperPermission();
				}
				return true;
			case 2:
				return true;
			case 3:
				if(shareEnabled) {
					// The chooser is null when sharing is off or the asset copy failed, so nothing
					// is started then.
					Intent intent = createShareChooser(pos);
					if(intent != null) {
						startActivity(intent);
					}
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery196952_activity_title);

		// After a restart the saved caption state wins, defaulting to visible. A fresh launch uses
		// captionsDefault.
		captionsVisible = savedInstanceState != null?
				savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
		bitmapCache = BitmapCache.getInstance(this);
		
		// Registered here and unregistered in onDestroy; the pair must stay balanced, since
		// unregistering a receiver that was never registered throws.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);
		
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// 16 dp converted to pixels for this display, e.g. 32 px at density 2.0.
		viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		
		if(restoreIndexFromIntent) {
			Bundle extras = getIntent().getExtras();
			// A missing extra or missing extras both yield -1, which leaves the pager on its
			// default first page; setCurrentItem with false jumps without animation.
			int adapterPosition = extras != null? extras.getInt("index_position", -1): -1;
			if(adapterPosition != -1) {
				viewPager.setCurrentItem(adapterPosition, false);
			}
		}

        // The same ad load is repeated in onDelayedAdLoad.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout, AdConfig.CONTENT);
	}
	
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

	@Override
	public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		// Both pages that can be visible while scrolling get the current caption state
		applyCaptionState(position, captionsVisible, false);
		// position + 1 can equal the page count on the last page, e.g. 5 of 5 pages;
		// applyCaptionState ignores it through its range check.
		applyCaptionState(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(final int position) {
		
		/*
		 * New images have been set due to scrolling, update the view
		 */
		viewPager.onPageChangeListener = null;
		// slide is false, so the newly selected page takes the state without the toggle animation.
		applyCaptionState(position, captionsVisible, false);
	}	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if(wallpaperSupported) {		
			// Group 1 is what onContextItemSelected treats as the wallpaper action.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);	
		}
		if(shareEnabled) {		
			menu.add(3, 0, 0, R.string.photo_context_menu_share);	
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// Captions and wallpaper entries are removed from the inflated menu when their feature is
		// off. Share is added in code only when shareEnabled is true.
		if(menu != null) {
			if(!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if(!wallpaperSupported) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if(shareEnabled) {
			MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if(menuItem != null) {
				menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(menuItem != null) {
					menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					menuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Loads the content ad when ad loading is delayed.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout, AdConfig.CONTENT);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}
	
	
	/**
	 * Set the visibility of the caption for a fragment attached to the ViewPager
	 * @param position Position in the ViewPager for the fragment to update
	 * @param visible Is the caption visible?
	 * @param slide Passed on to the fragment; true when the user toggled the captions
	 */
	private void applyCaptionState(int position, boolean visible, boolean slide) {
		// instantiateItem returns the page's existing fragment or creates one through getItem, so
		// this can create a page and also refreshes its entry in fragmentRefs.
		if(position >= 0 && position < adapter.getCount()) {
			PhotoViewerFragment f = (PhotoViewerFragment)adapter.instantiateItem(viewPager, position);
			if(f != null) {
				f.setCaptionsVisible(visible, slide);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
	    	case R.id.captions: {
				captionsVisible = !captionsVisible;
				int currentPosition = viewPager.getCurrentItem();
				// Only the visible page animates (slide true); the loop below switches the others
				// without animation.
				applyCaptionState(currentPosition, captionsVisible, true);
				// The map lookup is null for indexes never instantiated, and the referent is null
				// once destroyItem cleared it or the fragment was collected.
				for(int i = 0; i < adapter.getCount(); i++) {
					Fragment fragment = null;
					// Only fragments still reachable through their weak reference are updated.
					// Pages created later pick up captionsVisible in getItem.
					WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
					if(ref != null) {
						fragment = ref.get();
					}
					PhotoViewerFragment f = (PhotoViewerFragment)fragment;
					if(i != currentPosition && f != null) {
						f.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;
			}
	    	case R.id.share: {
	    		// This item exists only when onCreateOptionsMenu added it because shareEnabled is
	    		// true.
	    		startActivity(createShareChooser(viewPager.getCurrentItem()));
	    		return true;
	    	}
	    	case R.id.set_as_wallpaper: {
	    			requestWallpaperPermission();
	    		return true;
	    	}
	    	default:
	    		return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void requestWallpaperPermission() {

		// permissionRequestCode equals WALLPAPER_PERMISSION_REQUEST. Because of this, a request made
		// from the rationale dialog is also handled in onRequestPermissionsResult.
		permissionRequestCode = WALLPAPER_PERMISSION_REQUEST;

		// Access to the external storage requires a permission
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Three paths: already granted applies the wallpaper at once; denied with a rationale
		// shows a dialog whose OK requests it; otherwise it is requested directly. Both requests
		// report to onRequestPermissionsResult.
		if(permissionCheck != PackageManager.PERMISSION_GRANTED) {

			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				DialogInterface.OnClickListener requestPermission = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Only the positive button requests the permission; Cancel just dismisses
						// the dialog and no wallpaper is set.
						switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery196952_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
						}
					}
				};

				String permissionRequestMessage = getString(R.string.file_save_permission_request);

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(permissionRequestMessage)
						.setPositiveButton(android.R.string.ok, requestPermission)
						.setNegativeButton(android.R.string.cancel, requestPermission)
						.create()
						.show();

			} else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						WALLPAPER_PERMISSION_REQUEST);
			}
		} else {
			applyWallpaper(this.viewPager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch(requestCode) {
			case WALLPAPER_PERMISSION_REQUEST:
				// An empty result array, as when the request is interrupted, is treated like a
				// denial.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the page shown when the result arrives, not when the request was made.
					applyWallpaper(this.viewPager.getCurrentItem());
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			// Runs after onStart and sets the same saved value onCreate already read, defaulting
			// to visible.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if(savedInstanceState != null) {
			// Read back in onCreate and onRestoreInstanceState under the same key.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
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
        // The photo_main layout must contain the pager and contentAdLayout views looked up in
        // onCreate.
        super.setContentView(R.layout.photo_main);
    }
	
	private Intent buildShareIntent(int position) {
		if(shareEnabled) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
	
			String assetPath = getAssetPath(position);
			if(assetPath != "") {

				// The extension keeps its dot, so a copy of "beach.png" is named the current
				// millisecond count followed by ".png".
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String shareName = System.currentTimeMillis() + extension;

				/*
				 * Get a file associated with an internal directory,
				 * creating a new file if necessary
				 */
				File internalFile = new File(getFilesDir(),shareName);
	 
				/*
				 * Create a file input stream associated with the asset input stream, and a file output
				 * stream associated with the file on the internal storage. Then, copy from 
				 * the input stream to the output stream.
				 */
				try {
				    // Copies in 1 KB chunks; the loop stops on the first read that returns zero or
				    // less.
				    InputStream is = getAssets().open(assetPath);
					byte[] buffer = new byte[1024];
				    int read;
				    FileOutputStream fout = new FileOutputStream(internalFile);
				    while((read = is.read(buffer, 0, buffer.length)) > 0){
				        fout.write(buffer, 0, read);
				    }
					fout.close();
					is.close();
					
					// The authority is the package name plus ".provider"; with the read grant flag
					// the receiving app can read this private file through the URI.
					Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", internalFile);
	 
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	
					return(shareIntent);
				
				} catch(Exception e) {
					// Any failure in copying or in getting the URI yields null, which
					// createShareChooser passes on as nothing to share.
					return(null);
				}
			} 
		}
		return(null);
	}
	
	private Intent createShareChooser(int position) {
		if(shareEnabled) {

			Intent shareIntent = buildShareIntent(position);
			if(shareIntent != null) {
				Intent intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
				return(intent);
			}
		}
		return(null);
	}

	private String getAssetPath(int position) {
		// Out-of-range positions and blank entries give ""; otherwise the fixed asset folder
		// prefix is joined to the file name.
		String[] photoFiles = getResources().getStringArray(R.array.Gallery196952_photo_files);
		return(position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])? 
				"Gallery196952/gallery_944793_771219_196952/" + photoFiles[position]: "");
	}


	private void applyWallpaper(int position) {

		if(wallpaperSupported) {
			// On GINGERBREAD and later, or when WallpaperHelper asks for a chooser, the photo goes
			// through the media store and a chooser; older builds set the stream directly.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
				if(wallpaperSupported) {
					String assetPath = getAssetPath(position);
					if(assetPath != "") {
						// With wallpaper true the copy is named "wallpaper" plus the original
						// extension, made unique by uniqueFileUrl.
						final Uri bitmapUri = copyPhotoToPictures(position, wallpaperSupported);

						File file = new File(bitmapUri.getPath());
						String absolutePath = file.getAbsolutePath();

						// Look the copied image up in the media store, adding it if it is missing
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{ absolutePath }, null);
						// Stays null unless the media store has a row for the path or the file
						// exists and is inserted.
						Uri modifyWallpaperUri = null;
						// Matches the DATA column against the absolute path; the first row's _ID
						// becomes a content URI, e.g. id 42 gives the images media URI plus "/42".
						if (cursor != null && cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
							int id = cursor.getInt(columnIndex);

							modifyWallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if(file.exists()){
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, absolutePath);
							modifyWallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null) {
							cursor.close();
						}

						// With no media store entry and no file on disk, nothing is started and no
						// message is shown.
						if(modifyWallpaperUri != null) {
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(modifyWallpaperUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							// The grant flags let the app chosen in the chooser read and write the
							// media store entry.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	
							intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
	
							try {
								startActivity(intent);
							} catch(ActivityNotFoundException anfex) {
								/*
								 * Nothing handles the chooser: let the helper deal with it,
								 * or set the wallpaper directly
								 */
								if(WallpaperHelper.hasFallback()) {
									// When no helper fallback exists, the wallpaper is set
									// straight from the asset stream instead.
									WallpaperHelper.runFallback(this);
								} else {
									try {
										if(assetPath != "") {
											try {
												// Set before setStream so that the change broadcast
												// it triggers produces the success toast.
												wallpaperPending = true;
												try (InputStream is = getResources().getAssets().open(assetPath)) {
													WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
													wallpaperManager.setStream(is);
												}
												getActivityTitleForAnalytics();
											} catch(IOException ioex) {
												// Clearing the flag keeps a later unrelated
												// wallpaper change from showing the success toast.
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch(NullPointerException npex) {}
								}
							}
						}
					}
				}
			}else {
				// Older builds set the asset as wallpaper directly, with the same pending flag and
				// error toast as the fallback above.
				String assetPath = getAssetPath(position);
				if(assetPath != "") {
					try {
						wallpaperPending = true;
						try (InputStream is = getResources().getAssets().open(assetPath)) {
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							wallpaperManager.setStream(is);
						}
						getActivityTitleForAnalytics();
					} catch(IOException ioex) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/*
	 * Copies the photo asset into the public Pictures directory and returns the file URI of the copy.
	 */
	private Uri copyPhotoToPictures(int position, boolean wallpaper) {
		
		Uri outputUri = null;
		String assetPath = getAssetPath(position);
		if(assetPath != "") {
			// The relative asset path parses as a URI whose last segment is the photo's file name.
			Uri bitmapUri = Uri.parse(assetPath);
			if(bitmapUri != null) {
				
				/*
				 * Work out the name and extension of the copy
				 */
				String lastPathSegment = bitmapUri.getLastPathSegment();
				String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
				
				// Wallpaper copies are named "wallpaper", e.g. "sunset.jpg" becomes
				// "wallpaper.jpg"; other copies keep their name.
				if(wallpaper) {
					if(lastPathSegment != null && !"".equals(lastPathSegment)) {

						extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
						lastPathSegment = "wallpaper";
	
					} else {

						/*
						 * Invalid path
						 */
						lastPathSegment = "wallpaper";
						extension = ".jpg";
					}
				} else {
					if(lastPathSegment != null && !"".equals(lastPathSegment)) {

					} else {

						/*
						 * Invalid path
						 */
						lastPathSegment = "image";
						extension = ".jpg";
					}
				}
		
				File f = null;
				// Both branches point at a "Wallpapers Ml" folder inside the Pictures directory,
				// which is created if missing.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {     
					f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
				}
				else {
					f = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
				}
				
				if(!f.exists()) {
					f.mkdirs();
				}
				
				String baseName = f.getAbsolutePath();
				
				String destinationPath = null;
				if(baseName != null) {
					destinationPath = uniqueFileUrl(baseName, lastPathSegment, extension);
				}
				
				/*
				 * Copy the asset photo to the Pictures directory
				 */
				if(destinationPath != null) {
					outputUri = Uri.parse(destinationPath);
					File outputFile = null;
					if(outputUri != null) {
						outputFile = new File(outputUri.getPath());
					}
			
					if(outputFile != null) {
						try {
							// openFd reads the asset through a file descriptor; an IOException is
							// only logged, and the URI below is still returned.
							copyStream(getResources().getAssets().openFd(assetPath), outputFile);
							
							/*
							 * Ask the media scanner to add the file
							 */
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
			
						} catch(IOException ioex) {
							ioex.printStackTrace();
						}
					} 
				}	
			} 
		}
		// Null only when the asset path is empty or no destination was built; a failed copy still
		// returns the planned URI, whose file may not exist.
		return(outputUri);
	}

	/**
	 * Copies with an 8 KB buffer until end of stream; errors are logged and rethrown, and the
	 * finally block closes the input, then the output.
	 */
	private static void copyStream(AssetFileDescriptor afd, File outputFile) throws IOException {
	    InputStream input = null;
	    OutputStream output = null;
	    try {
	    	byte[] buffer = new byte[8192];
	        input = new BufferedInputStream(afd.createInputStream());
	        output = new BufferedOutputStream(new FileOutputStream(outputFile));
	        for (int read; (read = input.read(buffer)) != -1;) {
	            output.write(buffer, 0, read);
	        }
	    } catch(IOException ioex) {
	    	ioex.printStackTrace();
	    	throw(ioex);
	    } finally {
	        if (input != null) {
	            try {
	                input.close();
	            } catch(IOException ioex) {
	            	ioex.printStackTrace();
	            	throw(ioex);
	            }
	        }
	        if (output != null) {
	            try {
	                output.close();
	            } catch(IOException ioex) {
	            	ioex.printStackTrace();
	            	throw(ioex);
	            }
	        }
	    }
	}
	
	/**
	 * Tries name plus extension, then name1, name2 and so on: if wallpaper.jpg and wallpaper1.jpg
	 * exist, the result ends in wallpaper2.jpg.
	 */
	private static String uniqueFileUrl( String baseName, String name, String extension) {
		
		String currentName = name + extension;
		File file = new File( baseName, currentName );

		for( int i = 1; file.exists(); i++ ) {
		     currentName = name + i + extension;
		     file = new File( baseName, currentName );
		}
		
        return("file://" + baseName + File.separator + currentName);
	}
	
	/**
	 * FragmentStatePagerAdapter keeps only nearby pages alive; the weak map lets the activity
	 * reach those live fragments without holding them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keys are pager positions; entries are replaced on instantiation and cleared, not
		 * removed, on destruction.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // The map entry stays with a cleared referent, which the caption loop skips.
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // Re-read from resources on every call.
            return getResources().getStringArray(R.array.Gallery196952_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
        	Fragment f = null;
        	Resources res = getResources();
			if(res != null) {
				String[] photoFiles = res.getStringArray(R.array.Gallery196952_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery196952_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery196952_photo_captions);
				// The three arrays are read at the same index, so titles and captions must be at
				// least as long as the files array.
				if(photoFiles != null && photoTitles != null && photoCaptions != null) {
					// The fragment receives captionsVisible as it is now, so pages created after a
					// toggle start in the new state.
					f = PhotoViewerFragment.newInstance("Gallery196952/gallery_944793_771219_196952/" + photoFiles[position], 
							photoTitles[position], photoCaptions[position], captionsVisible, bitmapCache);
				}
			}
            return f;
        }

	    @Override
	    public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached at this position or one built
            // by getItem.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                
                // Replaces any earlier reference for this position so the map points at the
                // fragment now shown.
                fragmentRefs.put(position, new WeakReference<Fragment>(f));
                
            }

            return obj;
        }
    }
}
