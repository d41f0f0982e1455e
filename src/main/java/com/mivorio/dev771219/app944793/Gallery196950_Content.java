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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev771219.app944793.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Passed to viewPager.setOnPageChangeListener in onCreate, so the pager calls the
 * OnPageChangeListener methods below.
 */
public class Gallery196950_Content extends MivorioActivity implements  ViewPager.OnPageChangeListener{

	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

	int themeColor = 0xffffffff;

	/**
	 * Whether the photo index passed in the launching intent is honoured
	 */
	private boolean useIntentIndex = true;

	/**
	 * The pager widget showing the photos.
	 */
	PhotoViewPager viewPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	PhotoPagerAdapter adapter;

	/**
	 * Whether setting a photo as wallpaper is offered
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

	private boolean shareEnabled = false;
	private boolean captionsDefault = false;

	/**
	 * Code for the permission requests
	 */
	private static final int REQUEST_WALLPAPER = 2;
	private int permissionRequestCode;

	/**
	 * Listens for wallpaper changes to confirm a change requested by this activity
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private boolean wallpaperPending = false;

	/**
	 * Field initialisers run in declaration order, so this copies captionsDefault's current value,
	 * false. onCreate and onRestoreInstanceState then overwrite it. It holds whether captions are
	 * shown.
	 */
	private boolean captionsVisible = captionsDefault;

	private BitmapCache bitmapCache = null;

	private void setWallpaperWithPermission()
	{
		// The rationale dialog's listener reads this field to pick its request code. It must equal
		// REQUEST_WALLPAPER, or onRequestPermissionsResult falls to its default branch and never
		// applies the wallpaper.
		permissionRequestCode = REQUEST_WALLPAPER;

		if(ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			if(ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener =
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								switch(i)
								{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery196950_Content.this,
												new String[]
														{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
										break;

									default:
								}
							}
						};
				new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create().show();
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WALLPAPER);
			}
		}
		else
		{
			applyWallpaper(viewPager.getCurrentItem());
		}
	}

	private void updateFragmentAt(int index, boolean showCaption, boolean animate)
	{
		if(index >= 0 && index < adapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(viewPager, index);
			if(fragment != null) {
				fragment.setCaptionsVisible(showCaption, animate);
			}
		}
	}

	/**
	 * Receives wallpaper change broadcasts and tells the user when a wallpaper change
	 * requested by this activity has been applied.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Every wallpaper change broadcast arrives here. The flag makes only a change this
			// activity asked for show the toast. Clearing it means one request gives at most one
			// toast.
			if(wallpaperPending)
			{
				Toast.makeText(context,
						R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery196950_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		// Hide captions option if there are none
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// Add share option to action bar, where appropriate
		if (shareEnabled) {
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE,
					R.string.options_menu_share);

			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int index = viewPager.getCurrentItem();
		if(index != AdapterView.INVALID_POSITION)
		{
			switch(item.getGroupId())
			{
				case 1:
					if(wallpaperEnabled) {
						setWallpaperWithPermission();
					}
					break;

				case 2:
					break;

				case 3:
					if (shareEnabled)
					{
						Intent intentShare = createShareChooser(index);
						if (intentShare != null)
						{
							startActivity(intentShare);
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

	/**
	 * Takes the photo from assets and copies it under a unique name to the public Pictures
	 * directory, so it can be set as the wallpaper by the user via our {@link Intent#ACTION_ATTACH_DATA}.
	 *
	 * @param index the index of the photo
	 * @param set   whether the copy is meant to be used as wallpaper
	 */
	private Uri copyPhotoToPictures(int index, boolean set)
	{
		String assetPath = getPhotoAssetPath(index);
		String photoTitle = null;
		String fileExtension = null;
		File dest = null;
		Uri destUri = null;

		if(assetPath != "")
		{
			Uri assetUri = Uri.parse(assetPath);

			if(assetUri != null)
			{
				photoTitle = assetUri.getLastPathSegment();
				// The extension keeps its leading dot, for example ".jpg".
				fileExtension = photoTitle.substring(photoTitle.lastIndexOf("."));

				// If we're copying the wallpaper, change the title,
				// so we can differentiate between wallpapers and photos
				if(set)
				{
					if(!(photoTitle == null || "".equals(photoTitle)))
					{
						fileExtension = photoTitle.substring(photoTitle.lastIndexOf("."));
						photoTitle = "wallpaper";
					}
					else
					{
						photoTitle = "wallpaper";
						fileExtension = ".jpg";
					}
				}else if(photoTitle == null || "".equals(photoTitle))
				{
					photoTitle = "image";
					fileExtension = ".jpg";
				}

				// Ensure Pictures directory exists
				File publicDirectory = null;
				// Below FROYO the Pictures directory is built by hand under external storage. Both
				// branches end in the "Wallpapers Ml" subfolder.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					publicDirectory = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");

				}
				else
				{
					publicDirectory = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator + "Wallpapers Ml");
				}

				if(!publicDirectory.exists())
				{
					publicDirectory.mkdirs();
				}

				String publicDir = publicDirectory.getAbsolutePath();
				if(publicDir != null)
				{
					publicDir = uniqueFileUri(publicDir, photoTitle, fileExtension);
				}

				if(publicDir != null)
				{
					destUri = Uri.parse(publicDir);
					if(destUri != null)
					{
						dest = new File(destUri.getPath());
					}
				}
				if(dest != null)
				{
					try
					{
						// The media scan is broadcast only after the copy completes without an
						// IOException.
						copyStream(getResources().getAssets().openFd(assetPath), dest);

						// Ensure image appears in Gallery
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
						sendBroadcast(mediaScanIntent);

					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return destUri;
	}

	/**
	 * This creates a unique File Uri given a directory and an initial filename.
	 *
	 * @param directory the parent directory of the file
	 * @param fileName  the name of the path
	 * @param extension the file extension
	 * @return a unique file name
	 */
	private static String uniqueFileUri(String directory, String fileName, String extension)
	{
		String uri = null;
		String file = fileName + extension;
		File newFile = new File(directory, file);
		// Probes names until one is free. For example, if wallpaper.jpg and wallpaper1.jpg exist,
		// the result uses wallpaper2.jpg.
		for(int i = 1; newFile.exists(); i++)
		{
			file = fileName + i + extension;
			newFile = new File(directory, file);
		}
		uri = "file://" + directory + File.separator + file;
		return uri;
	}

	/**
	 * Efficiently copy a file from assets to a file.
	 *
	 * @param assetFile the source asset
	 * @param dest      the destination file
	 */
	private static void copyStream(AssetFileDescriptor assetFile, File dest) throws IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try
		{
			// Copies in 8 KiB chunks until read returns -1.
			byte[] buf = new byte[8 * 1024];
			int len;
			in = new BufferedInputStream(assetFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));
			while((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			// Closes the input before the output. An IOException from either close is rethrown
			// after the one from the copy, if any, is printed.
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
			catch(IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}


	/**
	 * Returns the asset path for the photo viewer activity given the index of the photo.
	 *
	 * @param photoId the index of the photo
	 */
	private String getPhotoAssetPath(int photoId)
	{
		String assetPath = "";
		String photoPath = null;

		String[] photoFilenames = getResources().getStringArray(R.array.Gallery196950_photo_files);

		// Any index outside the filename array, or an empty entry, yields "". Callers treat "" as
		// "no photo".
		if(photoId < 0 || photoId >= photoFilenames.length
				|| "".equals(photoFilenames[photoId]))
		{
			return assetPath;
		}

		photoPath = photoFilenames[photoId];

		// For a filename entry "a.jpg" with '/' as separator, this gives
		// "Gallery196950/gallery_944793_771219_196950/a.jpg".
		assetPath = "Gallery196950" + File.separator +
				"gallery_944793_771219_196950" + File.separator + photoPath;
		return assetPath;
	}

	private Intent createShareIntent(int photoId)
	{
		String assetPath;
		Intent sendIntent = null;

		if(shareEnabled)
		{
			sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/*");

			assetPath = getPhotoAssetPath(photoId);

			if(assetPath != "")
			{
				String ext = assetPath.substring(assetPath.lastIndexOf("."));
				// The copy goes to the app's private files directory under a millisecond
				// timestamp, for example "1700000000000.jpg". Repeated shares therefore do not
				// overwrite each other.
				String filename = System.currentTimeMillis() + ext;
				File file = new File(getFilesDir(), filename);
				try
				{
					InputStream in = getAssets().open(assetPath);
					byte[] buff = new byte[1024];
					int read = 0;
					FileOutputStream out = new FileOutputStream(file);
					while((read = in.read(buff,0,buff.length)) > 0){
						out.write(buff,0,read);
					}
					out.close();
					in.close();
					// The private file is exposed through the FileProvider with authority
					// "<package>.provider". The read-grant flag lets the receiving app open it.
					Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
							getPackageName() + ".provider", file);
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				catch(Exception e){sendIntent = null;}
			}
			else
			{
				sendIntent = null;
			}
		}
		return sendIntent;
	}


	/**
	 * Wraps the share intent for the given photo in a chooser.
	 *
	 * @param photoId the index of the photo which should be shared
	 * @return the chooser Intent, or null if the photo cannot be shared
	 */
	private Intent createShareChooser(int photoId)
	{
		if(shareEnabled)
		{
			Intent intent = createShareIntent(photoId);
			if (intent != null)
			{
				Intent chooser = Intent.createChooser(intent, getString(R.string.share_using));

				return chooser;
			}
		}
		return null;
	}

	/**
	 * Sets the photo as wallpaper, directly through the WallpaperManager on old devices
	 * and otherwise through a "set as" chooser.
	 *
	 * @param photoId the index of the photo in the adapter
	 */
	private void applyWallpaper(int photoId)
	{
		if(wallpaperEnabled)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperHelper.useChooser())
			{
				String assetPath = getPhotoAssetPath(photoId);
				if (assetPath != "")
				{
					try
					{
						// Set before setStream so the broadcast sent when the wallpaper changes
						// finds the flag already raised. The catch lowers it again so a later
						// unrelated change shows no toast.
						wallpaperPending = true; // track legitimate request
						try (InputStream in = getResources().getAssets().open(assetPath))
						{
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery196950_Content.this);
							wallpaperManager.setStream(in);
						}

						getActivityTitleForAnalytics();
					}
					catch (IOException ioEx)
					{
						// failed to read the photo from assets

						// disable intent receiver
						wallpaperPending = false;

						Toast.makeText(this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
				return;
			}

			if(wallpaperEnabled)
			{
				String assetPath = getPhotoAssetPath(photoId);
				if (assetPath != "")
				{
					// wallpaperEnabled is true here, so the copy is named "wallpaper" plus the
					// asset's extension.
					Uri photoUri = copyPhotoToPictures(photoId, wallpaperEnabled);
					File file = new File(photoUri.getPath());
					String path = file.getAbsolutePath();

					// ACTION_ATTACH_DATA is given a MediaStore content Uri, not the file path. An
					// existing row whose DATA column equals the copied file's path is reused.
					// Otherwise a row is inserted, but only if the file exists.
					Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
									{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA
									+ "=? ", new String[]
									{path}, null);
					Uri uri = null;
					if (cursor != null && cursor.moveToFirst())
					{
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (file.exists())
					{
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, path);
						uri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null)
					{
						cursor.close();
					}
					if (uri != null)
					{
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent wpIntent = Intent.createChooser(intent,
								getString(R.string.set_as_chooser_title));
						// NEW_TASK lets the chooser's target start in its own task.
						wpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();

						try
						{
							startActivity(wpIntent);
						}
						catch (ActivityNotFoundException ex)
						{
							// Special case for handling a missing Wallpaper Picker
							if (WallpaperHelper.hasFallback())
							{
								// If no activity handles the chooser, WallpaperHelper handles it
								// when it can. Otherwise the asset is streamed straight into
								// WallpaperManager, as on old devices.
								WallpaperHelper.runFallback(this);
							}
							else
							{
								try
								{
									if (assetPath != "")
									{
										try
										{
											wallpaperPending = true; // track legitimate request
											try (InputStream in = getResources().getAssets().open(assetPath))
											{
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery196950_Content.this);
												wallpaperManager.setStream(in);
											}

											getActivityTitleForAnalytics();
										}
										catch (IOException ioEx)
										{
											// failed to read the photo from assets

											// disable intent receiver
											wallpaperPending = false;

											Toast.makeText(this,
													R.string.failed_to_set_wallpaper,
													Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException e)
								{
									// give up silently
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.share:
				int curentIndex = viewPager.getCurrentItem();
				// createShareChooser returns null when sharing is off or the photo cannot be
				// copied.
				startActivity(createShareChooser(curentIndex));
				return true;

			case R.id.set_as_wallpaper:
				setWallpaperWithPermission();
				return true;

			case R.id.captions:
				// Flips caption visibility. Only the current page animates. The other live
				// fragments are updated without animation.
				captionsVisible = !captionsVisible;
				int currentItem = viewPager.getCurrentItem();
				updateFragmentAt(currentItem, captionsVisible, true);
				for(int i = 0; i < adapter.getCount(); i++) {
					Fragment fragment = null;
					// Refs are weak and cleared on destroy, so pages already collected or
					// destroyed are skipped.
					WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
					if(ref != null) {
						fragment = ref.get();
					}
					PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
					if(i != currentItem && photoFragment != null) {
						photoFragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onPageScrolled(int i, float v, int positionOffsetPixels) {
		// While scrolling, pages i and i + 1 can both be on screen, so both get the current
		// caption state.
		updateFragmentAt(i, captionsVisible, false);
		updateFragmentAt(i + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int i) {
		// Selecting a page clears the pager's onPageChangeListener before captions are refreshed.
		viewPager.onPageChangeListener = null;
		updateFragmentAt(i, captionsVisible, false);
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Keyed by page position. Weak references let the FragmentStatePagerAdapter release
		 * fragments without this map keeping them alive.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int i)
		{
			Resources resources = getResources();
			if(resources != null)
			{
				String[] photoFilenames = resources.getStringArray(R.array.Gallery196950_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery196950_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery196950_photo_captions);
				if(photoFilenames != null && photoTitles != null && photoCaptions != null)
				{
					// The titles and captions arrays are indexed with the same i as filenames.
					// Each must be at least as long as the filenames array, whose length getCount
					// returns.
					String assetPath = "Gallery196950/gallery_944793_771219_196950/" + photoFilenames[i];
					String caption = photoCaptions[i];
					String title = photoTitles[i];

					return PhotoViewerFragment.newInstance(assetPath, title, caption, captionsVisible, bitmapCache);
				}
			}
			return null;
		}

		@Override
		public int getCount()
		{
			return getResources().getStringArray(R.array.Gallery196950_photo_files).length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)item;
				// Re-instantiating a position replaces any earlier reference for it.
				final WeakReference<Fragment> ref = this.fragmentRefs.get(position);
				if (ref != null) {
					ref.clear();
				}
				this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
		}



		@Override
		public void destroyItem(final ViewGroup container, final int position, final Object object) {
			super.destroyItem(container, position, object);
			final WeakReference<Fragment> ref = this.fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

	}


	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected int getDetailOverridesResId()
	{
		int resId = super.getDetailOverridesResId();
		// Unpinned detail styles are swapped for their pinned counterparts. Any other style passes
		// through unchanged.
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			return R.style.DetailOverrides_PinnedWithBackgroundImage;

		if (resId == R.style.DetailOverrides_UnpinnedNoImage)
			return R.style.DetailOverrides_PinnedNoImage;

		return resId;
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(outState != null)
			outState.putBoolean("CaptionState", captionsVisible);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Captions default to visible when the saved state lacks the key.
		if(savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery196950_activity_title);
		// Only a fresh start uses captionsDefault. A recreated activity restores the saved caption
		// state.
		captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
		bitmapCache = BitmapCache.getInstance(this);
		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the activity's whole life. onDestroy unregisters it.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager = (PhotoViewPager)findViewById(R.id.pager);
		// 16 dp converted to pixels, for example 32 px at density 2.0.
		int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		viewPager.setPageMargin(margin);		// Set up the adapter
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);

		// Jump to the photo requested by the caller
		if (useIntentIndex)
		{

			Bundle extras = getIntent().getExtras();
			// -1 means no index was passed, and the pager stays on its first page.
			int index = (extras != null) ? extras.getInt("index_position", -1): -1;
			if(index != -1) {
				viewPager.setCurrentItem(index, false);
			}
		}

		AdLoader.load(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.CONTENT);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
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
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		AdLoader.load(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled)
		{
			// Group ids 1 and 3 are what onContextItemSelected switches on, for wallpaper and
			// share. The item ids are all 0.
			menu.add(1, 0, 0,
					R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled)
		{
			menu.add(3, 0, 0,
					R.string.photo_context_menu_share);
		}

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

	}

	/**
	 * Callback received when a permissions request has been completed.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults)
	{
		switch(requestCode)
		{
			case REQUEST_WALLPAPER:
				// An empty grantResults array counts as not granted.
				if(grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					applyWallpaper(viewPager.getCurrentItem());
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
}
