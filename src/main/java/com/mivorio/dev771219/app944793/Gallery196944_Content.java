/*
 * Shows the gallery's bundled asset photos in a swipeable pager, with optional captions, and lets
 * the user set the current photo as wallpaper or share it. PhotoPagerAdapter builds one viewer
 * fragment per entry of the photo file array and keeps weak references to live fragments, so
 * caption toggles can reach pages already on screen. A wallpaper request goes through
 * checkStoragePermission, which either asks for write-storage permission (resumed in
 * onRequestPermissionsResult under code 2) or calls setAsWallpaper directly. setAsWallpaper copies
 * the asset into a public Pictures subfolder, finds or creates its MediaStore row and offers an
 * attach-data chooser, falling back to WallpaperManager. A receiver registered in onCreate and
 * unregistered in onDestroy toasts a wallpaper change only while wallpaperPending is set.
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

public class Gallery196944_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{

	int selectedIndex = -1;
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager photoViewPager;
	/**
	 * Static, so one helper is shared by every instance; only isParentReachable uses it.
	 */
	private static ActivityHelper themeHelper = new ActivityHelper();
	/**
	 * Set to 2 before any request; onRequestPermissionsResult and the direct request at the else
	 * branch use a literal 2, so all three must stay equal.
	 */
	private int permissionRequestCode;

	/**
	 * When true, onCreate opens the pager at the "index_position" intent extra.
	 */
	private boolean applyIntentIndex = true;
	/**
	 * Fixed when the activity is constructed; gates the wallpaper menu entries and every path in
	 * setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	/**
	 * While false, createShareIntent and createShareChooser return null and no share entries are
	 * added to either menu.
	 */
	private boolean shareEnabled = false;
	/**
	 * Initial caption state when there is no saved state; when false, onCreateOptionsMenu also
	 * removes the captions toggle.
	 */
	private boolean captionsDefault = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * True only between a WallpaperManager.setStream call and the matching wallpaper-changed
	 * broadcast or an IOException.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Current caption state, handed to every new fragment and saved under "CaptionState".
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Null until onCreate, which sets it before the adapter is attached so fragments from getItem
	 * receive the cache.
	 */
	private BitmapCache bitmapCache = null;


	private Uri exportPhotoToPictures(final int position, boolean isWallpaper)
	{
		final String photoFile = getPhotoPath(position);
		if (photoFile != "")
		{
			Uri srcUri = Uri.parse(photoFile);
			if (srcUri != null)
			{
				// For "Gallery196944/.../beach.png" this yields "beach.png".
				String filename = srcUri.getLastPathSegment();
				// The extension keeps its dot, so "beach.png" gives ".png". When
				// isWallpaper is true, the name becomes "wallpaper" and the extension
				// is kept, which gives wallpaper.png, then wallpaper1.png, and so on.
				String extension = filename.substring(filename.lastIndexOf("."));

				if (isWallpaper)
				{
					if (filename != null && !"".equals(filename))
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
					// Share exports keep the original name; only an empty name falls back to
					// image.jpg.
					if (filename == null || "".equals(filename))
					{
						filename = "image";
						extension = ".jpg";
					}
				}

				File externalFilesDir = null;
				// API 8 and later use the public Pictures directory; older builds assemble the
				// same path under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					externalFilesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),File.separator + "Wallpapers Ml");
				}
				else
				{
					externalFilesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
				}

				if (externalFilesDir != null)
				{
					if (!externalFilesDir.exists())
					{
						// A failed mkdirs is not checked here; the later FileOutputStream then
						// fails with an IOException that the catch below handles.
						externalFilesDir.mkdirs();
					}
				}

				String folderPath = externalFilesDir.getAbsolutePath();
				String destPathString = null;
				if (folderPath != null)
				{
					destPathString = uniqueFileUrl(folderPath, filename, extension);
				}

				Uri destUri = null;
				File destFile = null;
				if (destPathString != null)
				{
					destUri = Uri.parse(destPathString);
					if (destUri != null)
					{
						destFile = new File(destUri.getPath());
					}
				}

				if (destFile != null)
				{
					try
					{
						// openFd needs the asset stored uncompressed in the APK; otherwise it
						// throws an IOException, which is caught below.
						AssetFileDescriptor assetFD = getResources().getAssets().openFd(photoFile);
						copyAssetToFile(assetFD, destFile);
						// Asks the media scanner to index the new file. The scan runs
						// asynchronously, which is why setAsWallpaper inserts a MediaStore row
						// itself when its query finds none.
						Intent scanFileIntent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
						sendBroadcast(scanFileIntent);
						return destUri;
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				return destUri;
			}
		}

		return null;
	}


	// Appends a number to the file name until no file with that name exists in the folder
	private static String uniqueFileUrl(String path, String filename, String extension)
	{
		String fullName = filename + extension;
		File file = new File(path, fullName);
		int number = 0;
		while (file.exists())
		{
			number++;
			fullName = filename + number + extension;
			file = new File(path, fullName);
		}
		return "file://" + path + File.separator + fullName;
	}


	/**
	 * Entry point for setting a wallpaper. With the permission already granted it goes straight to
	 * setAsWallpaper for the current page; otherwise the wallpaper step resumes in
	 * onRequestPermissionsResult once the user grants it.
	 */
	private void checkStoragePermission()
	{
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(Gallery196944_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Check if we should show an explanation
			if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery196944_Content.this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String msg = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog, final int which)
					{
						// Only the OK button goes on to request the permission; Cancel or a
						// dismissal returns without asking.
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								break;

							default:
								return;
						}

						ActivityCompat.requestPermissions(Gallery196944_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
					}
				};

				new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
				//permission is requested, wait for the result via onRequestPermissionsResult
			}
		}
		else
		{
			setAsWallpaper(photoViewPager.getCurrentItem());
		}

	}


	/**
	 * Registered for ACTION_WALLPAPER_CHANGED. Wallpaper changes made while no set is pending,
	 * including those made through the chooser, stay silent, and clearing the flag limits the
	 * toast to one per set.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}


	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Maps each position to a weak reference to its latest fragment, so captions can be
		 * toggled on live pages without keeping destroyed ones in memory.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(final int position)
		{
			Fragment f = null;
			Resources res = getResources();
			if (res != null)
			{
				final String[] fileArray = res.getStringArray(R.array.Gallery196944_photo_files);
				final String[] titleArray = res.getStringArray(R.array.Gallery196944_photo_titles);
				final String[] captionArray = res.getStringArray(R.array.Gallery196944_photo_captions);

				if (fileArray != null && titleArray != null && captionArray != null)
				{
					// Files, titles and captions are read at the same position, so the title and
					// caption arrays must be at least as long as the file array that sets
					// getCount.
					f = PhotoViewerFragment.newInstance("Gallery196944/gallery_944793_771219_196944/" + fileArray[position], titleArray[position], captionArray[position], captionsVisible, bitmapCache);
				}
			}
			return f;
		}

		@Override
		public int getCount()
		{
			// The count is re-read from resources on every call.
			return getResources().getStringArray(R.array.Gallery196944_photo_files).length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// FragmentStatePagerAdapter returns the fragment it already holds for this position,
			// or builds one through getItem. This lets updatePageFragment call it to reach the
			// live page.
			PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(container, position);
			if (fragment != null)
			{
				WeakReference<Fragment> oldRef = fragmentRefs.get(position);
				if (oldRef != null)
				{
					oldRef.clear();
				}

				// The old reference is cleared first, so the map never points at a stale fragment
				// for a position.
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			// The key stays in the map with a cleared reference, so later lookups get null from
			// get() and skip the page.
			WeakReference<Fragment> oldRef = fragmentRefs.get(position);
			if (oldRef != null)
			{
				oldRef.clear();
			}
		}
	}

	/**
	 * Copies the asset in 8 KB chunks. Any IOException is printed and rethrown to
	 * exportPhotoToPictures, which catches it.
	 */
	private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException
	{
		InputStream sourceInputStream = null;
		OutputStream destOutputStream = null;
		try
		{
			byte[] buffer = new byte[8192];
			sourceInputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
			destOutputStream = new BufferedOutputStream(new FileOutputStream(destFile));
			int read = -1;
			while ((read = sourceInputStream.read(buffer)) != -1)
			{
				destOutputStream.write(buffer, 0, read);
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
				if (sourceInputStream != null)
				{
					sourceInputStream.close();
				}
				if (destOutputStream != null)
				{
					destOutputStream.close();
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
	 * Copies the asset into app-private storage under a time-based name and wraps it in an
	 * ACTION_SEND intent with a content URI. For example, time 1234 and asset ".../beach.png" give
	 * files/1234.png. Any exception makes it return null.
	 */
	private Intent createShareIntent(final int position)
	{
		if (shareEnabled)
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			String assetPath = getPhotoPath(position);
			if (assetPath != "")
			{
				final String extension = assetPath.substring(assetPath.lastIndexOf("."));
				String shareFileName = System.currentTimeMillis() + extension;
				File shareFile = new File(getFilesDir(), shareFileName);
				try
				{
					InputStream is = getAssets().open(assetPath);
					// Copies in 1 KB chunks until read returns 0 or -1.
					int size = 1024;
					byte[] buffer = new byte[size];
					int read = -1;
					FileOutputStream fos = new FileOutputStream(shareFile);
					while ((read = is.read(buffer, 0, size)) > 0)
					{
						fos.write(buffer, 0, read);
					}
					fos.close();
					is.close();
					// The authority is the package name plus ".provider", and the read grant below
					// lets the receiving app open the URI.
					Uri shareURI = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", shareFile);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, shareURI);
					return shareIntent;
				}
				catch (Exception e)
				{
				}
			}
		}

		return null;
	}


	/**
	 * Returns null when sharing is off or the copy failed, so callers must check before
	 * startActivity.
	 */
	private Intent createShareChooser(final int position)
	{
		if (shareEnabled)
		{
			Intent shareIntent = createShareIntent(position);
			if (shareIntent != null)
			{
				Intent shareChooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
				return shareChooserIntent;
			}
		}
		return null;
	}



	/**
	 * Position 0 with entry "a.jpg" yields "Gallery196944/gallery_944793_771219_196944/a.jpg".
	 * Out-of-range positions and empty entries give "", and callers test for "" to skip the photo.
	 */
	private String getPhotoPath(int position)
	{
		final String[] filePaths = getResources().getStringArray(R.array.Gallery196944_photo_files);
		if ((position >= 0) && (position < filePaths.length))
		{
			final String photoPath = filePaths[position];
			if (!"".equals(photoPath))
			{
				return "Gallery196944/gallery_944793_771219_196944/" + photoPath;
			}
		}

		return "";
	}


	/**
	 * On Gingerbread or later, or when WallpaperHelper asks for a chooser, it exports the file and
	 * offers an attach-data chooser. Otherwise it streams the asset straight into
	 * WallpaperManager.
	 */
	private void setAsWallpaper(int position)
	{
		if (wallpaperEnabled)
		{
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.useChooser()))
			{
				if (wallpaperEnabled)
				{
					String assetPath = getPhotoPath(position);
					if (assetPath != "")
					{
						// Passing wallpaperEnabled, which is true here, names the export
						// wallpaper, wallpaper1 and so on.
						Uri photoUri = exportPhotoToPictures(position, wallpaperEnabled);
						File photoFile = new File(photoUri.getPath());
						String photoFilePath = photoFile.getAbsolutePath();
						ContentResolver resolver = getContentResolver();
						Uri uri = null;
						// Looks up an existing MediaStore row whose DATA column equals the
						// exported file's absolute path.
						Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{photoFilePath}, null);
						if (cursor != null && cursor.moveToFirst())
						{
							int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
							int id = cursor.getInt(idIndex);
							// Builds a content URI such as .../images/media/42 from the row id.
							uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (photoFile.exists())
						{
							// When the scanner has not indexed the file yet, a row holding only
							// the file path is inserted instead.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.ImageColumns.DATA, photoFilePath);
							uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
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
							// The grants let whichever app the user picks read the content URI.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try
							{
								startActivity(chooserIntent);
							}
							catch (ActivityNotFoundException e)
							{
								// If no app can take ACTION_ATTACH_DATA, WallpaperHelper's
								// fallback runs first; only without one is the wallpaper set
								// directly from the asset.
								if (WallpaperHelper.hasFallback() == true)
								{
									WallpaperHelper.runFallback(this);
									return;
								}

								// No activity can handle the image, set the wallpaper directly
								try
								{
									assetPath = getPhotoPath(position);
									if (assetPath != "")
									{
										try
										{
											// Set before setStream so the broadcast that follows
											// produces the success toast; reset below if the
											// stream fails.
											wallpaperPending = true;
											try (InputStream fileStream = getResources().getAssets().open(assetPath))
											{
												WallpaperManager wpm = WallpaperManager.getInstance(this);
												wpm.setStream(fileStream);
											}
											getActivityTitleForAnalytics();
										}
										catch (IOException ioe)
										{
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException e2)
								{
								}
							}
						}
					}
				}
			}
			else
			{
				// Pre-Gingerbread path without a chooser: the asset is applied directly.
				final String assetPath = getPhotoPath(position);
				if (assetPath != "")
				{
					try
					{
						wallpaperPending = true;
						try (InputStream fileStream = getResources().getAssets().open(assetPath))
						{
							WallpaperManager wpm = WallpaperManager.getInstance(this);
							wpm.setStream(fileStream);
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException ioe)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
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
	public void onPageScrollStateChanged(final int state)
	{
	}


	/**
	 * While dragging, both pages that can be visible get the current caption state without a
	 * crossfade, so a page sliding in already matches. position + 1 past the end is dropped by the
	 * range check.
	 */
	@Override
	public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels)
	{
		updatePageFragment(position, captionsVisible, false);
		updatePageFragment(position + 1, captionsVisible, false);
	}


	@Override
	public void onPageSelected(final int position)
	{
		photoViewPager.onPageChangeListener = null;
		updatePageFragment(position, captionsVisible, false);
	}


	/**
	 * Updates one page if the index is within getCount. instantiateItem returns the existing
	 * fragment or builds one, and records its weak reference.
	 */
	private void updatePageFragment(final int index, final boolean captionsVisible, final boolean crossfadeIfNecessary)
	{
		if (index >= 0 && index < pagerAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoViewPager, index);
			if (fragment != null)
			{
				fragment.setCaptionsVisible(captionsVisible, crossfadeIfNecessary);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}


	/**
	 * Dispatches on group id: 1 sets the wallpaper, 3 shares, and 2 is consumed without action.
	 * Both entries from onCreateContextMenu use item id 0, so the group is what tells them apart.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		int selectedIndex = photoViewPager.getCurrentItem();
		if (selectedIndex != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
					if (wallpaperEnabled)
					{
						checkStoragePermission();
					}
					break;

				case 2:
					break;

				case 3:
					if (shareEnabled)
					{
						Intent intent = createShareChooser(selectedIndex);
						if (intent != null)
						{
							startActivity(intent);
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


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery196944_activity_title);

		if (savedInstanceState != null)
		{
			// A saved bundle without the key shows captions.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsDefault;
		}

		bitmapCache = BitmapCache.getInstance(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		photoViewPager = (PhotoViewPager) findViewById(R.id.pager);
		// 16 dp is converted to pixels; at density 2.0 the margin is 32 px.
		photoViewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		photoViewPager.setAdapter(pagerAdapter);
		photoViewPager.setOnPageChangeListener(this);

		if (applyIntentIndex)
		{
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null)
			{
				index = extras.getInt("index_position", -1);
			}
			// -1 means no extra was given, and the pager then stays on page 0; the jump is
			// immediate rather than a smooth scroll.
			if (index != -1)
			{
				photoViewPager.setCurrentItem(index, false);
			}
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, adLayout, AdConfig.CONTENT);
	}


	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			// Menu.NONE is 0, so the OR leaves group ids 1 and 3, which onContextItemSelected
			// matches.
			menu.add(Menu.NONE | 1, 0 /* itemId */, 0 /* order */, R.string.photo_context_menu_wallpaper /* titleRes */);
		}

		if (shareEnabled)
		{
			menu.add(Menu.NONE | 3 /* groupId */, 0 /* itemId */, 0 /* order */, R.string.photo_context_menu_share /* titleRes */);
		}
	}


	/**
	 * Starts from the inflated menu, drops the captions and wallpaper items when their features
	 * are off, and adds an always-visible share action only when sharing is on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			if (!captionsDefault)
			{
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}

		}

		if (shareEnabled)
		{
			MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (share != null)
			{
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null)
				{
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Loads the ad into the same layout and with the same configuration as onCreate.
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, adLayout, AdConfig.CONTENT);
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; leaving it out would leak the receiver after
		// the activity is destroyed.
		unregisterReceiver(wallpaperReceiver);
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.captions:
				// The current page crossfades to the new state, while the other live pages found
				// through fragmentRefs switch instantly.
				captionsVisible = !captionsVisible;
				final int selectedIndex = photoViewPager.getCurrentItem();

				updatePageFragment(selectedIndex, captionsVisible, true);

				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
					Fragment pageFragment = null;
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
					if (fragmentRef != null)
					{
						pageFragment = fragmentRef.get();
					}
					PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
					if (i != selectedIndex && fragment != null)
					{
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}

				return true;

			case R.id.set_as_wallpaper:
				checkStoragePermission();
				return true;

			case R.id.share:
				Intent intent = createShareChooser(photoViewPager.getCurrentItem());
				startActivity(intent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			// Matches the code used by checkStoragePermission. A denial or cancelled request,
			// which gives empty arrays, does nothing.
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Permission was granted
					setAsWallpaper(photoViewPager.getCurrentItem());
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Applies the same "CaptionState" default of true as onCreate.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Stored under the key that onCreate and onRestoreInstanceState read back.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}


	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}


	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}


	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery196944_activity_title);
	}


	@Override
	protected boolean isParentReachable()
	{
		// Delegates to the shared helper under the "material" key.
		boolean isReachableConfigured = themeHelper.isParentReachable(this, "material");
		return isReachableConfigured;
	}


	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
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
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}


	@Override
	protected int getDetailOverridesResId()
	{
		// Swaps each unpinned detail style for its pinned counterpart, for example UnpinnedNoImage
		// becomes PinnedNoImage; any other style is returned unchanged.
		int resId = super.getDetailOverridesResId();
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			resId = R.style.DetailOverrides_PinnedNoImage;
		}

		return resId;
	}

}
