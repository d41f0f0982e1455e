/*
 * Shows a grid of bundled asset photos and lets the user open one in a detail screen or, from a
 * long-press context menu, set it as wallpaper or share it. onCreate sizes square cells from the
 * display and wires PhotoAdapter, whose view holders forward taps to onItemClick and build the
 * context menu with the adapter position as item id and the action as group id.
 * onContextItemSelected checks the storage write permission and keeps the position in
 * pendingPosition, so onRequestPermissionsResult can resume setAsWallpaper after a grant.
 * setAsWallpaper copies the asset to public picture storage, finds or inserts its media store row
 * and offers an attach-data chooser, falling back to WallpaperManager; wallpaperPending links that
 * write to the receiver that confirms it.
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

public class Gallery196947 extends MivorioActivity
	implements PhotoClickListener
{

	/**
	 * Static so the static nested view holder can read these flags when it decides whether to
	 * attach a context menu and which entries to add.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private static boolean shareEnabled = false;
	private static ActivityHelper helper = new ActivityHelper();
	int activityId = -1;
	PhotoAdapter adapter;
	int permissionRequestCode;
	private int unusedColumns = -1;
	/**
	 * Set true just before a direct WallpaperManager write and cleared on failure or by
	 * WallpaperChangeReceiver, so the success toast follows only a wallpaper set from this screen.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; both must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	private int itemSize = 0;
	private int columnCount = 0;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * 1 selects a grid with spacing decoration; 0 or any other value gives a vertical list.
	 */
	private int layoutType = 1;
	/**
	 * Carries the chosen position across the asynchronous permission request to
	 * onRequestPermissionsResult.
	 */
	private int pendingPosition;

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	private Uri prepareWallpaperUri(int position, boolean forWallpaper)
	{
		String assetFileName = getPhotoPath(position);
		if (assetFileName == "")
		{
			return null;
		}

		Uri uri = Uri.parse(assetFileName);
		if (uri == null)
		{
			return null;
		}

		String fileName = uri.getLastPathSegment();
		// The suffix keeps the dot, so "a.png" gives ".png".
		String suffix = fileName.substring(fileName.lastIndexOf("."));

		// With forWallpaper the base name becomes "wallpaper" while the original extension is kept, so
		// a copy of "a.png" becomes "wallpaper.png", then "wallpaper1.png", and so on.
		if (forWallpaper)
		{
			if (fileName != null && !"".equals(fileName))
			{
				suffix = fileName.substring(fileName.lastIndexOf("."));
				fileName = "wallpaper";
			}
			else
			{
				fileName = "wallpaper";
				suffix = ".jpg";
			}
		}
		else
		{
			if (fileName == null || "".equals(fileName))
			{
				fileName = "image";
				suffix = ".jpg";
			}
		}

		File parentFolder;

		// getExternalStoragePublicDirectory exists only from API 8, so older devices build the
		// same Pictures path by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			parentFolder = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
		}
		else
		{
			parentFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
		}

		if (!parentFolder.exists())
		{
			parentFolder.mkdirs();
		}
		String parentDirectory = parentFolder.getAbsolutePath();

		if (parentDirectory != null)
		{
			parentDirectory = uniqueFileUri(parentDirectory, fileName, suffix);
		}

		Uri fileUri;
		File tempFile;

		if (parentDirectory != null)
		{
			// Parsing back to a Uri gives the plain filesystem path for the File the asset is
			// copied into.
			fileUri = Uri.parse(parentDirectory);
			tempFile = (fileUri != null ? new File(fileUri.getPath()) : null);
		}
		else
		{
			fileUri = null;
			tempFile = null;
		}

		if (tempFile != null)
		{
			try
			{
				AssetFileDescriptor descriptor = getResources().getAssets().openFd(assetFileName);
				copyAssetToFile(descriptor, tempFile);
				// The scan broadcast lets the media store index the copy, which setAsWallpaper
				// later queries by path.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
				sendBroadcast(mediaScanIntent);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return fileUri;
	}

	private static String uniqueFileUri(String parentDirectory, String primaryName, String extension)
	{
		String finalUri;
		int modifier = 0;
		String baseName = primaryName + extension;
		File finalFile = new File(parentDirectory, baseName);

		while (finalFile.exists())
		{
			modifier++;
			baseName = primaryName + modifier + extension;
			finalFile = new File(parentDirectory, baseName);
		}

		finalUri = "file://" + parentDirectory + File.separator + baseName;
		return finalUri;
	}

	/**
	 * Streams the asset in 8 KB chunks through buffered streams; both streams are closed in
	 * finally and any IOException is printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor descriptor, File f)
		throws IOException
	{
		InputStream istr = null;
		OutputStream ostr = null;
		try
		{
			byte[] buf = new byte[8192];
			istr = new BufferedInputStream(descriptor.createInputStream());
			ostr = new BufferedOutputStream(new FileOutputStream(f));

			int read;
			while ((read = istr.read(buf)) != -1)
			{
				ostr.write(buf, 0, read);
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
				if (istr != null)
				{
					istr.close();
				}
				if (ostr != null)
				{
					ostr.close();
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
	 * Maps a grid position to its asset path using the photo_files array, while PhotoAdapter draws
	 * thumbnails from photo_index_files, so both arrays must list the same photos in the same
	 * order. An index outside the array throws.
	 */
	private String getPhotoPath(int position)
	{
		String content[] = getResources().getStringArray(R.array.Gallery196947_photo_files);
		if ("".equals(content[position]))
		{
			return "";
		}

		return "Gallery196947/gallery_944793_771219_196947/" + content[position];
	}

	/**
	 * Does nothing when wallpaper support is off; otherwise either hands a media store Uri to a
	 * system chooser or writes the asset straight to WallpaperManager.
	 */
	private void setAsWallpaper(int position)
	{
		if (!wallpaperEnabled)
		{
			return;
		}

		// The chooser path runs on API 9 and above or when WallpaperHelper asks for it; older
		// devices go to the direct write in the else branch.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser())
		{
			if (wallpaperEnabled)
			{
				String content = getPhotoPath(position);

				if (content != "")
				{
					// wallpaperEnabled is true here, so the copy is named wallpaper, wallpaper1
					// and so on.
					Uri uri = prepareWallpaperUri(position, wallpaperEnabled);
					File tempFile = new File(uri.getPath());

					String uriPath = tempFile.getAbsolutePath();
					// Looks up an existing media store row whose DATA column equals the copy's
					// absolute path, so a scanned file is reused rather than inserted twice.
					Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{uriPath}, null);
					Uri resultUri = null;

					if (c != null && c.moveToFirst())
					{
						int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
						resultUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (tempFile.exists())
					{
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, uriPath);
						resultUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (c != null)
					{
						c.close();
					}

					if (resultUri != null)
					{
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(resultUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The grant flags let whichever app the user picks read the content Uri.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();

						try
						{
							startActivity(chooserIntent);
						}
						catch (ActivityNotFoundException e)
						{
							// No app can handle the chooser: WallpaperHelper's fallback runs if it
							// has one, otherwise the asset is streamed directly into
							// WallpaperManager.
							if (WallpaperHelper.hasFallback())
							{
								WallpaperHelper.runFallback(this);
							}
							else
							{
								try
								{
									if (content != "")
									{
										// Raised before setStream so the wallpaper-changed
										// broadcast that follows finds it set and shows the
										// success toast.
										wallpaperPending = true;
										try (InputStream stream = getResources().getAssets().open(content))
										{
											WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
											wallpaperManager.setStream(stream);
										}

										getActivityTitleForAnalytics();
									}
								}
								catch (IOException e2)
								{
									wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
								catch (NullPointerException ex)
								{
								}
							}
						}
					}
				}
			}
		}
		else
		{
			// Direct path for older devices: the asset stream is written to WallpaperManager with
			// no file copy or media store entry.
			String content = getPhotoPath(position);

			if (content != "")
			{
				try
				{
					wallpaperPending = true;
					try (InputStream stream = getResources().getAssets().open(content))
					{
						WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
						wallpaperManager.setStream(stream);
					}

					getActivityTitleForAnalytics();
				}
				catch (IOException e)
				{
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The menu item id carries the adapter position and the group id the action: 1 sets wallpaper,
	 * 2 does nothing, 3 shares; other groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final int position = item.getItemId();

		if (position != -1)
		{
			switch (item.getGroupId())
			{
				case 1:
				{
					if (wallpaperEnabled)
					{
						// Code 2 matches the case handled in onRequestPermissionsResult, which
						// resumes with pendingPosition.
						permissionRequestCode = 2;
						pendingPosition = position;
						int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

						if (permissionCheck != PackageManager.PERMISSION_GRANTED)
						{
							// When a rationale is due, a dialog explains it and only the OK button
							// triggers the request; Cancel leaves the permission unasked.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
								{
									public final void onClick(DialogInterface dialog, int which)
									{
										switch (which)
										{
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery196947.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
												break;
										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create()
									.show();
								break;
							}
							else
							{
								ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						}
						else
						{
							// Permission already held, so the wallpaper is set at once.
							setAsWallpaper(pendingPosition);
						}
					}
					break;
				}
				case 2:
				{
					break;
				}
				case 3:
				{
					if (shareEnabled)
					{
						Intent intent = null;

						if (shareEnabled)
						{
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");

							String photoPath = getPhotoPath(position);

							if (photoPath != "")
							{
								// The share Uri names a content provider whose authority is built
								// from R's package name, with the asset path appended as the Uri
								// path.
								Uri uri = Uri.parse("content://" + R.class.getPackage().getName() + ".provider.FileAssetProvider/" + photoPath);
								intent.putExtra(Intent.EXTRA_STREAM, uri);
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
						}
					}
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}

			// Groups 1 to 3 are consumed here even when their action did nothing.
			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Opens the detail screen, loaded by class name, with the tapped index in "index_position";
	 * CLEAR_TOP reuses an existing instance in the task, and a missing class is silently ignored.
	 */
	@Override
	public void onItemClick(int position)
	{
		try
		{
			Class cls = Class.forName("com.mivorio.dev771219.app944793.Gallery196947_Content");
			Intent intent = new Intent(this, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		}
		catch (ClassNotFoundException e)
		{
		}
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery196947_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected boolean isParentReachable()
	{
		return helper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		final Resources r = getResources();
		return r.getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		if (activityId == -1)
		{
			activityId = ActivityIdResolver.resolve(this);
		}

		setToolbarTitle(R.string.Gallery196947_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null)
		{
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Cells start at a third of the shorter side and the column count is rounded up so
			// cells fill the width: on 1000x1800, min(333,600)=333, 1000/333=3, 3<3.003 so 4
			// columns and itemSize=250; on 1080x1920 it stays 3 columns of 360.
			itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / itemSize;
			if (columnCount < (double) display.getWidth() / itemSize)
			{
				columnCount++;
			}
			itemSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);
			switch (layoutType)
			{
				case 0:
				{
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				case 1:
				{
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}
				default:
				{
					layoutManager = new LinearLayoutManager(this);
				}
			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoAdapter(this, itemSize, this);

			if (layoutType == 1)
			{
				// Spacing decoration applies only to the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);
		}

		// Footer ad is loaded here and again from onDelayedAdLoad.
		LinearLayout footerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, footerLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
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
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	/**
	 * Only request code 2 is handled here; a grant resumes the wallpaper action for
	 * pendingPosition, while a denial or empty result does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode) {
			case 2:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsWallpaper(pendingPosition);
				}

				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout footerLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, footerLayout);
	}

	/**
	 * Inner class so it can read and clear the activity's wallpaperPending flag on
	 * ACTION_WALLPAPER_CHANGED.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		private WallpaperChangeReceiver()
		{
		}

		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * One grid cell per entry of photo_index_files; thumbnails come from the shared BitmapCache
	 * and each cell is sized to thumbnailSize square.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>
	{
		String photoFiles[];
		Resources resources;
		private int thumbnailSize;
		private final LayoutInflater inflater;
		private BitmapCache imageLoader = null;
		int photoFilesArrayId = R.array.Gallery196947_photo_index_files;
		private PhotoClickListener clickListener;

		public PhotoAdapter(Context context, int thumbSize, PhotoClickListener clickListener)
		{
			inflater = LayoutInflater.from(context);
			imageLoader = BitmapCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			this.thumbnailSize = thumbSize;
			this.clickListener = clickListener;
		}

		@Override
		public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, thumbnailSize, clickListener);
		}

		@Override
		public final int getItemCount()
		{
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(PhotoViewHolder photoViewHolder, int index)
		{
			if (photoViewHolder != null && photoViewHolder.thumbnail != null)
			{
				// The view's tag names the file it is waiting for and is cleared when the cache
				// returns a drawable at once; otherwise the image is left to ThumbnailCallback.
				String fileName = "Gallery196947/gallery_944793_771219_196947/" + photoFiles[index];
				ThumbnailCallback callback = new ThumbnailCallback(photoViewHolder.thumbnail, fileName);
				photoViewHolder.thumbnail.setTag(fileName);
				BitmapDrawable resultDrawable = imageLoader.loadDrawable(fileName, callback);
				if (resultDrawable != null)
				{
					photoViewHolder.thumbnail.setImageDrawable(resultDrawable);
					photoViewHolder.thumbnail.setTag(null);
				}
			}
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;
			private PhotoClickListener clickListener;

			public PhotoViewHolder(View v, int thumbnailSize, PhotoClickListener listener)
			{
				super(v);

				clickListener = listener;
				v.setOnClickListener(this);

				// The context menu is attached only when at least one menu action is enabled.
				if (wallpaperEnabled || shareEnabled)
				{
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);

				if (thumbnail != null)
				{
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(layoutParams);
				}
			}

			@Override
			public final void onClick(View v)
			{
				if (clickListener != null)
				{
					// getAdapterPosition can be NO_POSITION (-1) while the list is changing;
					// onContextItemSelected treats -1 as no position.
					final int currentPosition = getAdapterPosition();
					clickListener.onItemClick(currentPosition);
				}
			}

			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{
				int currentPosition = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled)
				{
					// Group 1 with the position as item id is what onContextItemSelected decodes
					// for the wallpaper action.
					menu.add(1, currentPosition, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled)
				{
					menu.add(3, currentPosition, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
