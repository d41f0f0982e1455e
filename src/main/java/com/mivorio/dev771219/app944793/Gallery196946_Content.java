/*
 * Shows bundled asset photos as swipeable pages, one PhotoViewerFragment per page, with file
 * names, titles and captions read from three parallel string arrays indexed by page position.
 * Caption visibility is one activity-wide flag, saved under "CaptionState", and it is pushed into
 * the current page, its neighbour and any still-alive fragments when pages scroll or the captions
 * menu item toggles it. Setting a wallpaper first checks the external-storage write permission,
 * then copies the asset into a public pictures folder, finds or inserts its MediaStore row and
 * offers an ACTION_ATTACH_DATA chooser, with WallpaperManager as a fallback. Sharing copies the
 * asset into app-private storage and sends it through a provider URI.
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

public class Gallery196946_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Static, so one helper is shared by every instance; here it is used only to answer
	 * isParentReachable.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int initialPosition = -1;
	/**
	 * While true, onCreate opens the pager at the page given by the "index_position" extra.
	 */
	private boolean restorePosition = true;
	
	/**
	 * Computed once per instance; it gates the wallpaper menu item, the wallpaper context item and
	 * setWallpaperFromPhoto itself.
	 */
	private boolean canSetWallpaper = ! DeviceCapabilities.isWallpaperUnsupported ();
	private boolean canShare = false;
	private boolean captionsDefault = false;
	
	/**
	 * Inner rather than static so it can read and clear the activity's wallpaperPending; clearing
	 * it means only the first wallpaper-changed broadcast after a request shows the success toast,
	 * whichever app changed the wallpaper.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
	
	/**
	 * Set just before WallpaperManager.setStream and reset when that throws IOException, so the
	 * receiver toasts only for wallpapers this screen asked for.
	 */
	private boolean wallpaperPending = false;
	
	
	/**
	 * This initializer runs at construction, but onCreate always overwrites the value from saved
	 * state or captionsDefault.
	 */
	private boolean captionsVisible = captionsDefault;
	
	/**
	 * Filled in onCreate before the adapter is built, so fragments created by getItem are handed
	 * the shared cache.
	 */
	private BitmapCache bitmapCache = null;
	
	
	/**
	 * The page count is the length of the files array, and getItem indexes titles and captions
	 * with the same position, so those two arrays must be at least as long. fragmentRefs maps
	 * positions to weak references, so the captions toggle can reach live pages without keeping
	 * destroyed fragments in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int i) {
			Resources res = getResources();
			if (res != null) {
				String[] files = res.getStringArray(R.array.Gallery196946_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery196946_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery196946_photo_captions);
				if ((files != null) && (titles != null) && (captions != null)) {
					// The asset path is the fixed gallery folder prefix plus the file name, e.g.
					// files[3] = "p.jpg" gives prefix + "p.jpg", the same form getPhotoAssetPath
					// builds.
					return PhotoViewerFragment.newInstance("Gallery196946/gallery_944793_771219_196946/" + files[i], titles[i],
							captions[i], captionsVisible, bitmapCache);
				}
			}
			return null;
		}
		
		@Override
		public int getCount() {
			return getResources().getStringArray(R.array.Gallery196946_photo_files).length;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment already attached for this position when there is
			// one, which is why updateFragmentCaption calls this method to fetch the live page.
			// Any older reference for the position is cleared before it is replaced.
			Object o = super.instantiateItem(container, position);
			if (o != null) {
				PhotoViewerFragment f = (PhotoViewerFragment) o;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) ref.clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(f));
			}
			return o;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The entry is cleared rather than removed, so the captions loop finds an empty
			// reference for this position and skips it.
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) ref.clear();
		}
		
	}
	
	
	
	
	private Uri copyPhotoToPictures (int position, boolean forWallpaper) {
		
		String fileToCopy = getPhotoAssetPath(position);
		File file = null;
		Uri uri = null;
		
		if (fileToCopy != "") {
			// The asset path is parsed as a Uri only so that its last path segment can serve as
			// the file name.
			uri = Uri.parse(fileToCopy);
		}
		else {
			return null;
		}
		
		if (uri != null) {
			String filename = uri.getLastPathSegment();
			String extension = filename.substring(filename.lastIndexOf("."));
			if (forWallpaper) {
				if ((filename == null) || ("".equals(filename))) {
					filename = "wallpaper";
					extension = ".jpg";
				}
				else {
					extension = filename.substring(filename.lastIndexOf("."));
					filename = "wallpaper";
				}
			}
			else {
				if ((filename == null) || ("".equals(filename))) {
					filename = "image";
					extension = ".jpg";
				}
			}
			
			File pictures_dir;
			
			// API 8 and later use the platform's public Pictures directory; older builds join the
			// same folder by hand under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				pictures_dir = new File( Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml" );
			}
			else {
				pictures_dir = new File (Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
			}
			
			// The result of mkdirs is not checked; if the folder cannot be made, opening the
			// output file below throws an IOException, which is caught there.
			if (! pictures_dir.exists()) pictures_dir.mkdirs();
			
			String path = pictures_dir.getAbsolutePath();
			String filePath = null;
			if (path != null) {
				filePath = uniqueFilePath (path, filename, extension);
			}
			
			if (filePath != null) {
				uri = Uri.parse(filePath);
				
				if (uri != null) {
					file = new File(uri.getPath());
				}
				else {
					// Something went wrong
					uri = null;
				}
			}
			else {
				// Something went wrong
				uri = null;
			}
			
			if (file != null) {
				
				try {
					// openFd works only for assets stored uncompressed in the package; for a
					// compressed asset it throws an IOException, which lands in the catch below.
					AssetFileDescriptor afd = getResources().getAssets().openFd(fileToCopy);
					copyAssetToFile(afd, file);
					// The media scanner broadcast lets the system index the new file so other apps
					// can find it.
					Intent intent = new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
					sendBroadcast (intent);
					return uri;
				}
				catch (IOException e) {
					e.printStackTrace();
					return uri;
				}
				
			}
		}
		return uri;
	}
	
	// Appends a counter to the base filename until no file with that name exists
	private static String uniqueFilePath (String path, String baseFilename, String extension) {
		String filename = baseFilename + extension;
		File file = new File (path, filename);
		int i = 0;
		while (file.exists()) {
			i++;
			filename = baseFilename + i + extension;
			file = new File(path, filename);
		}
		filename = "file://" + path + File.separator + filename;
		return filename;
	}


	/**
	 * Read by the rationale dialog's listener, which runs later, so it is set before the dialog is
	 * built.
	 */
	private int permissionRequestCode;

	/**
	 * With the permission already granted, the current page becomes the wallpaper at once.
	 * Otherwise the system either gets a rationale dialog whose OK button requests the permission
	 * or is asked directly, and the answer reaches onRequestPermissionsResult with code 2, which
	 * then uses whatever page is current at that time.
	 */
	private void checkPermissionThenSetWallpaper () {
		permissionRequestCode = MY_PERMISSION_REQUEST_CODE_SAVE;
		boolean hasPermission = (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED);
		if (hasPermission) {
			setWallpaperFromPhoto (pager.getCurrentItem());
		}
		else {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				String message = getString (R.string.file_save_permission_request);
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery196946_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							default:
								break;
						}
					}
				};
				android.support.v7.app.AlertDialog alert = new android.support.v7.app.AlertDialog.Builder (this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, onClickListener)
						.setNegativeButton(android.R.string.cancel, onClickListener)
						.create();
				alert.show();
			}
			else {
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSION_REQUEST_CODE_SAVE);
				// The callback method gets the result of the request.
			}
		}
	}

	
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only request code 2 is handled here; a cancelled request gives an empty grantResults and
		// sets no wallpaper, and every other code goes to the superclass.
		switch (requestCode) {
			case MY_PERMISSION_REQUEST_CODE_SAVE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaperFromPhoto (pager.getCurrentItem());
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	
	/**
	 * Codes handled here never reach the superclass, so this value must not clash with any code it
	 * handles.
	 */
	private static final int MY_PERMISSION_REQUEST_CODE_SAVE = 2;
	
	
	@Override
	public void onPageSelected(int i) {
		pager.onPageChangeListener = null;
		// Applies the shared flag to the newly selected page without animation.
		updateFragmentCaption (i, captionsVisible, false);
	}
	
	
	private void updateFragmentCaption (int position, boolean show, boolean animated) {
		// The bounds check covers onPageScrolled's position + 1 on the last page and a -1
		// position.
		if ((position >= 0) && (position < pagerAdapter.getCount())) {
			PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem (pager, position);
			if (f != null) {
				f.setCaptionsVisible(show, animated);
			}
		}
	}
	
	
	@Override
	public void onPageScrollStateChanged(int state) {}
	
	/**
	 * Called repeatedly during a drag; updating both visible pages makes the page sliding in match
	 * the flag before it is selected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Previous page
		updateFragmentCaption (position, captionsVisible, false);
		// Next page
		updateFragmentCaption (position + 1, captionsVisible, false);
	}
	
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery196946_activity_title);
	}
	
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
	
	@Override
	protected int getDetailOverridesResId() {
		// The two unpinned variants are mapped to their pinned versions, and every other style is
		// returned unchanged.
		int resId = super.getDetailOverridesResId();
		// The photo viewer always uses the pinned variant of the detail style
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		return (resId == R.style.DetailOverrides_UnpinnedNoImage) ? R.style.DetailOverrides_PinnedNoImage : resId;
	}
	
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	
	@Override
	protected boolean isParentReachable() {
		return activityHelper.isParentReachable (this, "material");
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
	public boolean onContextItemSelected (MenuItem item) {
		
		int i = pager.getCurrentItem();
		
		if (i == -1) {
			return super.onContextItemSelected(item);
		}
		
		// Group ids match those added in onCreateContextMenu: 1 is the wallpaper item and 3 is
		// share; group 2 is consumed with no action.
		switch (item.getGroupId()) {
			
			case 1: {
				if (canSetWallpaper) {
					checkPermissionThenSetWallpaper();
				}
				return true;
			}
			
			case 2: {
				
				return true;
			}
			
			case 3: {
				if (canShare) {
					Intent intent = createShareChooser (i);
					if (intent != null) {
						startActivity (intent);
					}
				}
				return true;
			}
		
		default: return super.onContextItemSelected (item);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate (savedInstanceState);
		
		setToolbarTitle(R.string.Gallery196946_activity_title);

		if (savedInstanceState != null) {
			// A restored bundle without the key defaults to visible captions, while a fresh start
			// uses captionsDefault.
			captionsVisible = savedInstanceState.getBoolean ("CaptionState", true);
		}
		else {
			captionsVisible = captionsDefault;
		}
		
		bitmapCache = BitmapCache.getInstance(this);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(wallpaperChangedReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		
		// Converts 16dp to pixels for the gap between pages, e.g. 32 px at a density of 2.0.
		int pixelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pixelPadding);
		
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		
		if (restorePosition) {
			int arg = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				arg = extras.getInt("index_position", -1);
			}
			
			// A missing extra gives -1, which leaves the pager on page 0; the page is opened
			// without the scroll animation.
			if (arg != -1) {
				pager.setCurrentItem(arg, false);
			}
		}
		
		// Quick set to ensure that each screen re-shows the ad (e.g. if screen 1 has no ad, but screen 2 does)
		AdLoader.load (this, (LinearLayout) findViewById (R.id.contentAdLayout), AdConfig.CONTENT);
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		if (this.canSetWallpaper) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		
		if (this.canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate (R.menu.photo_viewer_options_menu, menu);
		
		if (menu != null) {
			// The captions toggle is offered only when captions are on by default.
			if (! captionsDefault) {
				menu.removeItem (R.id.captions);
			}
			if (! canSetWallpaper) {
				menu.removeItem (R.id.set_as_wallpaper);
			}
		}
		
		if (canShare) {
			// Added in code under R.id.share so onOptionsItemSelected routes it to the share
			// chooser.
			MenuItem item = menu.add (0, R.id.share, 0, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				item.setIcon (R.drawable.ic_share_black_24dp);
			}
		}
		
		return super.onCreateOptionsMenu (menu);
	}
	
	
	@Override
	public void onDelayedAdLoad() {
		
		super.onDelayedAdLoad();
		
		// Quick set to ensure that each screen re-shows the ad (e.g. if screen 1 has no ad, but screen 2 does)
		
		LinearLayout contentAdLayout = (LinearLayout) findViewById (R.id.contentAdLayout);
		AdLoader.load (this, contentAdLayout, AdConfig.CONTENT);
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangedReceiver);
	}
	
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		
		switch (item.getItemId()) {
			
			case R.id.captions: {
				// The current page is animated first; the loop below updates the other live
				// fragments without animation.
				captionsVisible = ! captionsVisible;
				int currentItem = pager.getCurrentItem();
				updateFragmentCaption (currentItem, captionsVisible, true);
				// Update the captions of the other pages that are still alive
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					// Positions whose fragment was destroyed yield a null or empty reference and
					// are skipped.
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					Fragment f = null;
					if (ref != null) f = ref.get();
					PhotoViewerFragment ff = (PhotoViewerFragment) f;
					if (i != currentItem) {
						if (ff != null) {
							ff.setCaptionsVisible (captionsVisible, false);
						}
					}
				}
				return true;
			}
			
			case R.id.share: {
				startActivity (createShareChooser (pager.getCurrentItem()));
				return true;
			}
			
			case R.id.set_as_wallpaper: {
				checkPermissionThenSetWallpaper();
				return true;
			}
			
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	@Override
	protected	void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Restored by both onCreate and onRestoreInstanceState under the same key.
			outState.putBoolean ("CaptionState", captionsVisible);
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Set before the superclass restores views, so anything restored afterwards sees the
			// saved caption state.
			captionsVisible = savedInstanceState.getBoolean ("CaptionState", true);
		}
		super.onRestoreInstanceState (savedInstanceState);
	}
	
	
	
	/**
	 * Streams the asset into the file in 8 KB chunks, logs and rethrows any IOException, and
	 * closes the input before the output in the finally block.
	 */
	private static void copyAssetToFile (AssetFileDescriptor afd, File file) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			byte[] buf = new byte [8192];
			inputStream = new BufferedInputStream (afd.createInputStream());
			outputStream = new BufferedOutputStream (new FileOutputStream (file));
			int got;
			while ((got = inputStream.read (buf)) != -1) {
				outputStream.write (buf, 0, got);
			}
		}
		catch (IOException e) {
			// Writing to file failed
			e.printStackTrace();
			throw (e);
		}
		finally {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			}
			catch (IOException e) {
				// Closing file failed
				e.printStackTrace();
				throw (e);
			}
		}
	}
	
	
	@Override
	protected	void onStart() {
		
		super.onStart();
	}
	
	
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	
	private String getPhotoAssetPath (int i) {
		String[] filenames = getResources().getStringArray (R.array.Gallery196946_photo_files);
		// Returns "" for an out-of-range position or an empty entry; callers compare the result
		// with "" to abort.
		if ((i >= 0) && (i < filenames.length)  &&  (!"".equals(filenames[i]))) {
			return "Gallery196946/gallery_944793_771219_196946/" + filenames[i];
		}
		else {
			return "";
		}
	}
	
	
	/**
	 * Makes the photo at position i the wallpaper by one of two routes: on devices older than
	 * Gingerbread without the chooser it streams the asset straight into WallpaperManager;
	 * otherwise it copies the asset to shared storage and lets the user choose an app through a
	 * "set as" chooser.
	 */
	private void setWallpaperFromPhoto (int i) {
		
		if (! canSetWallpaper) {
			return;
		}
		
		Uri uri = null;
		
		// Older devices: set the wallpaper directly from the asset
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (! WallpaperHelper.useChooser())) {
			String asset = getPhotoAssetPath (i);
			if (asset != "") {
				try {
					// Set before setStream so the wallpaper-changed broadcast that follows shows
					// the success toast.
					wallpaperPending = true;
					try (InputStream stream = getResources().getAssets().open (asset)) {
						WallpaperManager.getInstance (this).setStream (stream);
					}
					
					getActivityTitleForAnalytics();
					return;
				}
				catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
			}
			else {
				return;
			}
		}
		
		else {
			if (canSetWallpaper) {
				
				String asset = getPhotoAssetPath (i);
				
				if (asset != "") {
					
					// canSetWallpaper is true on this path, so it is passed as forWallpaper and
					// the copy is named "wallpaper" plus the asset's extension.
					uri = copyPhotoToPictures (i, canSetWallpaper);
					
					File file = new File (uri.getPath());
					String image_absolute_path = file.getAbsolutePath();
					String[] projection = { MediaStore.Images.Media._ID };
					// Looks up the copy's MediaStore row by its absolute path in the DATA column;
					// a found _ID such as 42 gives the content URI of images/media/42, otherwise a
					// new row is inserted if the file exists.
					Cursor cur = getContentResolver().query (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[] {image_absolute_path}, null);
					Uri content_uri = null;
					
					if (cur != null && cur.moveToFirst()) {
						int image_id = cur.getInt (cur.getColumnIndex (MediaStore.MediaColumns._ID));
						content_uri = Uri.withAppendedPath (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf (image_id));
					}
					else {
						if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put (MediaStore.Images.Media.DATA, image_absolute_path);
							content_uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (cur != null) {
						cur.close();
					}
					
					
					if (content_uri != null) {
						
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(content_uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The read and write grants let whichever app the user picks open the
						// content URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						
						Intent chooserIntent = Intent.createChooser (intent, getString (R.string.set_as_chooser_title));
						chooserIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
						
						getActivityTitleForAnalytics();
						
						try {
							startActivity (chooserIntent);
						}
						catch (ActivityNotFoundException e) {
							// No activity can handle the chooser
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.runFallback(this);
							}
							else {
								// Fall back to setting the wallpaper with the SDK method
								try {
									if (asset != "") {
										try {
											wallpaperPending = true;
											try (InputStream stream = getResources().getAssets().open(asset)) {
												WallpaperManager.getInstance(this).setStream(stream);
											}
											
											getActivityTitleForAnalytics();
										}
										catch (IOException e2) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											return;
										}
									}
								}
								catch (NullPointerException e3) {
									return;
								}
							}
						}
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Copies the asset into the app's files directory under a millisecond-timestamp name with the
	 * original extension, e.g. 123456 and "a.png" give "123456.png", then attaches a provider URI
	 * with the authority package name + ".provider". Returns null when sharing is off, the
	 * position has no asset or any step throws.
	 */
	private Intent buildShareIntent (int i) {
		
		if (! canShare) {
			return null;
		}
		
		Intent shareIntent = new Intent (Intent.ACTION_SEND);
		shareIntent.setType ("image/*");
		
		String asset = getPhotoAssetPath(i);
		if (asset != "") {
			String extension = asset.substring(asset.lastIndexOf("."));
			String fileName =  System.currentTimeMillis() + extension;
			File savefile = new File(getFilesDir(), fileName);
			
			try {
				InputStream is = getAssets().open(asset);
				byte[] buf = new byte[1024];
				int len;
				FileOutputStream fo = new FileOutputStream (savefile);
				while ((len = is.read (buf, 0, 1024)) > 0) {
					fo.write (buf, 0, len);
				}
				fo.close();
				is.close();
				
				Uri uri = FileProviderWrapper.getUriForFile (getApplicationContext(), getPackageName() + ".provider", savefile);
				
				shareIntent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
				
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				
				return shareIntent;
			}
			catch (Exception e) {
				return null;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Wraps the share intent in a chooser titled with share_using; returns null when sharing is
	 * off or the intent could not be built.
	 */
	private Intent createShareChooser (int i) {
		
		if (! canShare) {
			return null;
		}
		
		Intent intent = buildShareIntent(i);
		if (intent != null) {
			return Intent.createChooser (intent, getString(R.string.share_using));
		}
		
		return null;
	}

}
