/*
 * Shows a pager of photos bundled as app assets and listed in a string array, with menu and
 * long-press actions to set the current photo as wallpaper, share it or toggle its captions.
 * Setting a wallpaper runs checkStoragePermission, then setWallpaper, which calls exportPhoto to
 * copy the asset into the public pictures folder, finds or adds a media store row for the copy,
 * and opens an ACTION_ATTACH_DATA chooser; when that is unavailable, it streams the asset straight
 * into WallpaperManager. Sharing copies the asset into the app's files folder and sends a content
 * Uri built from the provider authority. The captionsVisible flag is shared by the pager
 * callbacks, the adapter's new fragments and the menu toggle, and is kept across recreation under
 * "CaptionState". The wallpaper-changed receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.mivorio.dev771219.app944793;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v7.app.AlertDialog;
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

public class Gallery196948_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;

	int currentPosition = -1;

	/**
	 * When true, onCreate opens the pager at the "index_position" extra of the launching intent
	 * instead of page 0.
	 */
	private boolean useIntentIndex = true;

	/**
	 * Computed once when the activity is constructed; it gates the wallpaper menu item, the
	 * context item and setWallpaper itself.
	 */
	private boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
	/**
	 * While false, the share menu and context items are not added, and createShareIntent and
	 * createShareChooser return null.
	 */
	private boolean canShare = false;

	/**
	 * Default for captionsVisible when there is no saved state; when false, onCreateOptionsMenu
	 * also removes the captions item.
	 */
	private boolean showCaptions = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before WallpaperManager.setStream and cleared on failure, so that only the next
	 * ACTION_WALLPAPER_CHANGED broadcast after our own call shows the success toast.
	 */
	private boolean awaitingWallpaperResult = false;
	/**
	 * Current caption state, read by getItem for new fragments and flipped by the captions menu
	 * item.
	 */
	private boolean captionsVisible = showCaptions;

	/**
	 * Obtained in onCreate and handed to every fragment that getItem creates.
	 */
	private BitmapCache bitmapCache = null;

	// Copies the photo asset into the public pictures folder and returns the file Uri of the copy.
	private Uri exportPhoto(int position, boolean forWallpaper)
	{
		Uri fileUri, resultUri = null;
		String assetPath = getPhotoPath(position);
		if (assetPath != "") {
			fileUri = Uri.parse(assetPath);
			if (fileUri != null) {
				String fileName = fileUri.getLastPathSegment();
				String name = fileName;
				// The extension keeps its dot: "a/b/sunset.jpg" gives fileName "sunset.jpg" and
				// extension ".jpg".
				String extension = fileName.substring(fileName.lastIndexOf("."));
				// A wallpaper copy is named "wallpaper" plus the source extension, so repeated
				// exports become wallpaper.jpg, wallpaper1.jpg and so on; other exports keep the
				// asset's file name.
				if (forWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						name = "wallpaper";
						extension = fileName.substring(fileName.lastIndexOf("."));
					} else {
						name = "wallpaper";
						extension = ".jpg";
					}
				} else {
					if (fileName != null && !"".equals(fileName)) {
						name = fileName;
					} else {
						name = "image";
						extension = ".jpg";
					}
				}
				File folder;
				// From FROYO on, the public pictures folder comes from its own API; older builds
				// assemble the same Pictures subfolder under the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					folder = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
				} else {
					folder = new File(Environment.getExternalStorageDirectory() +
							File.separator + "Pictures" + File.separator + "Wallpapers Ml");
				}
				// Creates the folder and any missing parents on the first export.
				if (!folder.exists()) {
					folder.mkdirs();
				}
				String newPath = folder.getAbsolutePath();
				String newFile = null;
				if (newPath != null) {
					newFile = uniqueFileUri(newPath, name, extension);
				}
				File dest = null;
				if (newFile != null) {
					resultUri = Uri.parse(newFile);
					if (resultUri != null) {
						dest = new File(resultUri.getPath());
					}
				}
				if (dest != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(assetPath), dest);
						// Asks the media scanner to index the new file so other apps and the media
						// store can see it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
					} catch (IOException ex) {
						// On IOException only the stack trace is printed, and the Uri computed
						// above is still returned.
						ex.printStackTrace();
					}
				}
			}
		} else {
			resultUri = null;
		}
		return resultUri;
	}

	private static String uniqueFileUri(String folderName, String fileName, String fileExtension)
	{
		String fullName = fileName + fileExtension;
		File temp = new File(folderName, fullName);
		int i = 0;

		while(temp.exists()) {
			i += 1;
			fullName = fileName + i + fileExtension;
			temp = new File(folderName, fullName);
		}

		return "file://" + folderName + File.separator + fullName;
	}

	private void checkStoragePermission()
	{
		// Stored so the rationale dialog's listener requests with the same code that
		// onRequestPermissionsResult matches. If permission is already held, setWallpaper runs at
		// once; otherwise it runs from onRequestPermissionsResult after a grant.
		permissionRequestCode = PERMISSION_SAVE_FILE;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.

				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Only the positive button triggers a request; Cancel just closes the
						// dialog.
						switch (id) {
							// Possible values are Dialog.BUTTON_NEGATIVE (-2), Dialog.BUTTON_NEUTRAL (-3),
							// Dialog.BUTTON_POSITIVE (-1) and Dialog.BUTTON_NONE (0)
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery196948_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
				builder.setPositiveButton(android.R.string.ok, listener);
				builder.setNegativeButton(android.R.string.cancel, listener);
				builder.create().show();
			} else {
				// No explanation needed; request the permission
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_SAVE_FILE);
			}
		} else {
			// Permission has already been granted
			setWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Shows the success toast once per wallpaper change that this activity started itself.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The flag check keeps wallpaper changes made by other apps from producing a toast
			// here.
			if (awaitingWallpaperResult) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				awaitingWallpaperResult = false;
			}
		}
	}

	private void setPageCaptions(int position, boolean showCaptions, boolean animate)
	{
		// Can't call adapter.getItem because that creates a new fragment.
		// Get the existing one instead.
		if (position >= 0 && position < adapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, position);
			if (fragment != null) {
				fragment.setCaptionsVisible(showCaptions, animate);
			}
		}
	}

	private static void copyAssetToFile(AssetFileDescriptor afd, File dst) throws IOException
	{
		// Copies in 8 KB chunks; read returns -1 at the end of the asset.
		byte[] buffer = new byte[8192];
		InputStream fis = null;
		OutputStream fos = null;

		try
		{
			fis = new BufferedInputStream(afd.createInputStream());
			fos = new BufferedOutputStream(new FileOutputStream(dst));
			int n;
			while ((n = fis.read(buffer)) != -1)
				fos.write(buffer, 0, n);
		}
		catch (IOException e)
		{
			// The exception is logged and rethrown, so exportPhoto's catch receives it.
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Copies the asset into the app's private files folder under a name made of the current time
	 * in milliseconds plus the asset's extension, such as "12345.png". It then exposes the copy
	 * through FileProviderWrapper with authority packageName + ".provider". The read-grant flag
	 * lets the receiving app open that content Uri. Any exception returns null.
	 */
	private Intent createShareIntent(int item)
	{
		if (canShare) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");

			String assetPath = getPhotoPath(item);
			if (assetPath != "") {
				String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String name = System.currentTimeMillis() + extension;

				File temp = new File(getFilesDir(), name);
				try {
					InputStream inputStream = getAssets().open(assetPath);
					byte[] buffer = new byte[1024];
					int count;

					FileOutputStream outputStream = new FileOutputStream(temp);
					// Stops when read returns 0 or -1.
					while ((count = inputStream.read(buffer, 0, buffer.length)) > 0) {
						outputStream.write(buffer, 0, count);
					}
					outputStream.close();
					inputStream.close();
					Uri contentUri = FileProviderWrapper.getUriForFile(
						getApplicationContext(),
						getPackageName() + ".provider",
						temp);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.putExtra(Intent.EXTRA_STREAM, contentUri);

					return intent;
				} catch (Exception ex) {
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * Returns null when sharing is off or the intent could not be built.
	 */
	private Intent createShareChooser(int item)
	{
		if (canShare) {
			Intent intent = createShareIntent(item);
			if (intent != null) {
				return Intent.createChooser(intent, getString(R.string.share_using));
			}
		}

		return null;
	}

	/**
	 * Maps a pager index to an asset path by prefixing the gallery folder to the photo_files
	 * entry. Index 0 with entry "p1.jpg" gives
	 * "Gallery196948/gallery_944793_771219_196948/p1.jpg". An out-of-range index or a blank entry
	 * gives "", which callers test for.
	 */
	private String getPhotoPath(int index)
	{
		Resources res = getResources();
		String[] photos = res.getStringArray(R.array.Gallery196948_photo_files);
		String path = "";

		if (index >= 0 && index < photos.length) {
			if (!"".equals(photos[index])) {
				path = "Gallery196948/gallery_944793_771219_196948/" + photos[index];
			}
		}

		return path;
	}

	private void setWallpaper(int item)
	{
		if (!canSetWallpaper)
			return;

		// Below API 9, and only when the helper does not ask for a chooser, the asset is streamed
		// directly into WallpaperManager; the receiver then reports success.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
			// Legacy method for API levels below 9.
			String assetPath = getPhotoPath(item);
			if (assetPath != "") {
				try {
					awaitingWallpaperResult = true;
					try (InputStream wallpaperStream = Gallery196948_Content.this.getResources().getAssets().open(assetPath)) {
						WallpaperManager.getInstance(this).setStream(wallpaperStream);
					}
					getActivityTitleForAnalytics();
				} catch (IOException ex) {
					awaitingWallpaperResult = false;
					Toast.makeText(Gallery196948_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			// The builtin wallpaper mechanism.
			// First, find the media store entry for the image that we want to set - we'll extract its Uri
			// This requires that write permission has already been granted.

			if (canSetWallpaper) {
				String assetPath = getPhotoPath(item);
				if (assetPath != "") {
					// Exports a copy to the public pictures folder, because the chooser route
					// needs a media store Uri rather than an asset path.
					Uri fileUri = exportPhoto(item, canSetWallpaper);
					Uri imageUri = null;

					// Try extracting the image path from the media store...
					File imageFile = new File(fileUri.getPath());
					String imagePath = imageFile.getAbsolutePath();
					ContentResolver contentResolver = getContentResolver();
					String[] projection = new String[] { MediaStore.Images.Media._ID };
					// Looks up the exported file by its absolute path in the DATA column; if
					// found, id 42 would give EXTERNAL_CONTENT_URI/42.
					String selection = MediaStore.Images.Media.DATA + "=? ";
					String[] selectionArgs = new String[] { imagePath };
					Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
					if (cursor != null && cursor.moveToFirst()) {
						int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
						int id = cursor.getInt(idIndex);
						imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (imageFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);
						imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}

					if (imageUri != null) {
						// ACTION_ATTACH_DATA asks installed apps to use the image, for example as
						// wallpaper; both read and write grants go with the Uri.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();

						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException ex) {
							// No activity handles the chooser - try the helper's own setter first.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.runFallback(this);
							} else {
								// Resort to old and busted method.
								try {
									if (assetPath != "") {
										try {
											awaitingWallpaperResult = true;
											try (InputStream wallpaperStream = getResources().getAssets().open(assetPath)) {
												WallpaperManager.getInstance(this).setStream(wallpaperStream);
											}
											getActivityTitleForAnalytics();
										} catch (IOException error) {
											awaitingWallpaperResult = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e) {
									// Ignored
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery196948_activity_title);

		// Restored before the adapter is created, because getItem reads captionsVisible for every
		// new fragment.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : showCaptions;

		bitmapCache = BitmapCache.getInstance(this);

		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		adapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);
		// 16 dp between pages, converted to pixels: at density 2.0 this is 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			int index = -1;
			Bundle bundle = getIntent().getExtras();

			if (bundle != null) {
				index = bundle.getInt("index_position", -1);
			}

			// -1 means the extra was missing; the jump is not animated, so the first photo shown
			// is the requested one.
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}

		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Loads the banner into the content ad layout; onDelayedAdLoad repeats this for the same
		// layout.
		AdLoader.load(this, bannerLayout, AdConfig.CONTENT);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Go ahead and force the next fragment (if any) to update its settings to match
		setPageCaptions(position, captionsVisible, false);
		// While dragging, both visible pages (position and the next one) get the current caption
		// state without animation.
		setPageCaptions(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.onPageChangeListener = null;

		setPageCaptions(position, captionsVisible, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Intentionally empty
	}

	@Override
	protected int getDetailOverridesResId()
	{
		int retVal = super.getDetailOverridesResId();

		// Swaps each unpinned detail style for its pinned counterpart; any other style passes
		// through unchanged.
		if (retVal == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			retVal = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (retVal == R.style.DetailOverrides_UnpinnedNoImage) {
			retVal = R.style.DetailOverrides_PinnedNoImage;
		}

		return retVal;
	}

	/**
	 * Builds one fragment per entry from three parallel arrays indexed by position. getCount uses
	 * only photo_files, so the titles and captions arrays must be at least as long.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Weak references keyed by position let the captions toggle reach live fragments without
		 * keeping destroyed ones in memory.
		 */
		Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Resources resources = getResources();
			if (resources != null) {
				String[] photos = resources.getStringArray(R.array.Gallery196948_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery196948_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery196948_photo_captions);

				if (photos != null && photoTitles != null && photoCaptions != null) {
					return PhotoViewerFragment.newInstance(
							"Gallery196948/gallery_944793_771219_196948/" + photos[position],
							photoTitles[position],
							photoCaptions[position],
							captionsVisible,
							bitmapCache);
				}
			}

			return null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object object = super.instantiateItem(container, position);

			if (object != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) object;
				WeakReference<Fragment> weakReference = fragments.get(position);
				if (weakReference != null) {
					// The old reference for this position is cleared before it is replaced, so the
					// map holds one entry per position.
					weakReference.clear();
				}

				fragments.put(position, new WeakReference<Fragment>(fragment));
			}

			return object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

			// The key stays in the map after destroyItem; its cleared reference yields null, which
			// the captions loop skips.
			WeakReference<Fragment> weakReference = fragments.get(position);
			if (weakReference != null) {
				weakReference.clear();
			}
		}

		@Override
		public int getCount()
		{
			return getResources().getStringArray(R.array.Gallery196948_photo_files).length;
		}
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// Items are removed from the inflated menu by flag, and the share item is added only
			// when sharing is enabled.
			if (!showCaptions) {
				menu.removeItem(R.id.captions);
			}

			if (!canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (canShare) {
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Matches the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.set_as_wallpaper:
				checkStoragePermission();
				return true;
			case R.id.share:
				startActivity(createShareChooser(pager.getCurrentItem()));
				return true;
			case R.id.captions:
				// The current page animates the change. Other live fragments, found through the
				// adapter's weak references, switch without animation, and fragments created later
				// pick up the new value in getItem.
				captionsVisible = !captionsVisible;

				int currentPage = pager.getCurrentItem();

				setPageCaptions(currentPage, captionsVisible, true);

				for (int i = 0; i < adapter.getCount(); i++) {
					Fragment fragment = null;
					WeakReference<Fragment> weakReference = adapter.fragments.get(i);
					if (weakReference != null) {
						fragment = weakReference.get();
					}
					PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
					if (i != currentPage && photoFragment != null) {
						photoFragment.setCaptionsVisible(captionsVisible, false);
					}
				}

				return true;
		}


		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (canSetWallpaper) {
			// Context items are told apart by group id, 1 for wallpaper and 3 for share, which
			// onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = pager.getCurrentItem();

		if (position != -1) {
			switch (item.getGroupId())
			{
				case 1:
					if (canSetWallpaper) {
						checkStoragePermission();
					}
					return true;
				// Group 2 is consumed with no action.
				case 2:
					return true;
				case 3:
					if (canShare) {
						Intent shareIntent = createShareChooser(position);
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSION_SAVE_FILE:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pager.getCurrentItem());
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// Read back in onCreate and in onRestoreInstanceState, both defaulting to true if the
			// key is absent.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null) {
			// Set before super restores the view hierarchy, so fragments recreated during
			// restoration see the saved value.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery196948_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	private static ActivityHelper activityHelper = new ActivityHelper();

	/**
	 * Request code shared by both requestPermissions calls and matched in
	 * onRequestPermissionsResult.
	 */
	private static final int PERMISSION_SAVE_FILE = 2;

	/**
	 * Set by checkStoragePermission before any request, and read by the rationale dialog's
	 * listener.
	 */
	private int permissionRequestCode;

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, bannerLayout, AdConfig.CONTENT);
	}
}
