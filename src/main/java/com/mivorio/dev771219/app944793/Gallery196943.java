package com.mivorio.dev771219.app944793;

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
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class implements the photo index activity 
 */
public class Gallery196943 extends MivorioActivity implements PhotoClickListener {

	/**
	 * Adapter for the photo grid view 
	 */
	public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

		/**
		 * ViewHolder for a single photo record 
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

			private PhotoClickListener listener;

			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener listener) {
				super(itemView);

				this.listener = listener;

				itemView.setOnClickListener(this);
				// The long-press menu is attached only when at least one of its actions is
				// enabled.
				if (canSetWallpaper || canShare) {
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);

				// Set the thumbnail size to keep the grid tight and
				// proportionate
				if (thumbnail != null) {
					// Square LayoutParams of thumbSize make every cell the same size as a grid
					// column.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}

			@Override
			public void onClick(View v) {
				if (listener != null) {
					final int itemId = getAdapterPosition();
					listener.onItemClick(itemId);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while a layout is
				// pending. The menu item id carries this value, and onContextItemSelected ignores
				// items whose id is -1.
				final int itemId = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					// The adapter position is stored as the menu item id, and the group tells
					// which action was chosen. onContextItemSelected reads both back.
					menu.add(MENU_GROUP_WALLPAPER, itemId, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(MENU_GROUP_SHARE, itemId, Menu.NONE, R.string.photo_context_menu_share);
				}
			}
		}

		private final LayoutInflater inflater;
		private int thumbSize;

		private PhotoClickListener clickListener;

		private BitmapCache imageLoader = null; // Loads and caches
		// bitmaps.

		String[] photoFiles;
		Resources resources;
		int photoFilesArrayId = R.array.Gallery196943_photo_index_files;

		public PhotoIndexAdapter(Context context, int thumbSize, PhotoClickListener listener) {
			super();
			inflater = LayoutInflater.from(context);
			imageLoader = BitmapCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			this.thumbSize = thumbSize;
			this.clickListener = listener;
		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			// Set the image

			PhotoViewHolder pvh = (PhotoViewHolder) holder;
			if (pvh == null || pvh.thumbnail == null) {
				return;
			}

			// Thumbnails are read from the photo_index_files array under the same asset folder
			// that getPhotoPath uses for the full images.
			String jpgFile = PHOTO_INDEX_FOLDER + photoFiles[position];
			ThumbnailCallback imageCallback = new ThumbnailCallback(pvh.thumbnail, jpgFile);

			// Tag the view with the requested file while it loads
			pvh.thumbnail.setTag(jpgFile);
			BitmapDrawable cachedDrawable = imageLoader.loadDrawable(jpgFile, imageCallback);

			if (cachedDrawable != null) {
				// Set the new drawable and clear the tag
				pvh.thumbnail.setImageDrawable(cachedDrawable);
				pvh.thumbnail.setTag(null);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflate and return the correct view holder
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, thumbSize, clickListener);
		}

	}

	/**
	 * Listens for system wallpaper changes and displays a success message
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// ACTION_WALLPAPER_CHANGED is delivered for any wallpaper change on the device. The
			// flag limits the Toast to changes this activity started, and clearing it makes one
			// request show at most one Toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * The string used to represent the photo index folder 
	 */
	private static final String PHOTO_INDEX_FOLDER = "Gallery196943/gallery_944793_771219_196943/";

	/**
	 * Context menu group ids
	 */
	private static final int MENU_GROUP_WALLPAPER = 1;
	private static final int MENU_GROUP_SAVE = 2;
	private static final int MENU_GROUP_SHARE = 3;

	/**
	 * Request code used when requesting external storage write permission
	 */
	private static final int PERMISSION_WALLPAPER_CONTEXT_MENU = 2;

	/**
	 * Helper used to check whether the parent activity is reachable.
	 */
	private static ActivityHelper navHelper = new ActivityHelper();

	private static boolean canShare = false;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;

	PhotoIndexAdapter adapter;

	/**
	 * Activity id resolved on creation
	 */
	int activityId = -1;

	/**
	 * Indicates whether users can set the app image as the system wallpaper.
	 */
	private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();

	private int lastPosition = ListView.INVALID_POSITION;

	/**
	 * Track pending wallpaper transactions to guarantee that the success Toast
	 * is only displayed after a wallpaper change started by this activity. See
	 * WallpaperChangeReceiver for more information.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Receiver used to display a Toast when a wallpaper change is completed.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	private int thumbSize = 0;
	private int columnCount = 0;

	/**
	 * Should be GridLayoutManager.HORIZONTAL (list) or VERTICAL (grid)
	 */
	private int layoutType = GridLayoutManager.VERTICAL;

	int permissionRequestCode;
	private int pendingItemId;

	/**
	 * Saves a copy of the image with the specified ID to the public pictures
	 * folder and asks the media scanner to index it. The supplied boolean
	 * selects the base file name. The assets/content file is not cached
	 * between calls.
	 * 
	 * @param exportItemId
	 *            The ID of the image to be written to external storage.
	 * @param isWallpaperRequest
	 *            Indicates whether the source images is being set as a
	 *            wallpaper.
	 * 
	 * @return The Uri of the saved copy; null if the exportItemId parameter
	 *         is invalid or no target path could be built.
	 */
	private Uri exportImage(final int exportItemId, final boolean isWallpaperRequest) {

		// Verify there is a clickable item available
		String jpgFile = getPhotoPath(exportItemId);
		if (jpgFile == "") {
			return null;
		}

		Uri imgUri = Uri.parse(jpgFile);
		if (imgUri == null) {
			return null;
		}

		// Retrieve the filename to be saved
		String name = imgUri.getLastPathSegment();
		String ext = name.substring(name.lastIndexOf("."));
		if (isWallpaperRequest) {
			// Wallpaper copies keep the original extension under a fixed
			// base name.
			if (name != null && !"".equals(name)) {
				ext = name.substring(name.lastIndexOf("."));
				name = "wallpaper";
			} else {
				// Fall back to a default name and extension
				name = "wallpaper";
				ext = ".jpg";
			}
		} else {
			if (name == null || "".equals(name)) {
				name = "image";
				ext = ".jpg";
			}
		}

		File dir;
		// Which API branch should be executed?
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// Exports go into a "Wallpapers Ml" subfolder of the public Pictures directory.
			// Writing there requires WRITE_EXTERNAL_STORAGE, which is checked in
			// onContextItemSelected before this runs.
			dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers Ml");
		} else {
			dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers Ml");
		}

		// The parent folder may not exist, create it if necessary
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String finalFilePath = dir.getAbsolutePath();
		if (finalFilePath != null) {
			finalFilePath = findAvailableFileName(finalFilePath, name, ext);
		}

		// Creates the File that is the final copy
		Uri finalImgUri = null;
		if (finalFilePath != null) {
			finalImgUri = Uri.parse(finalFilePath);
			if (finalImgUri != null) {
				File file = new File(finalImgUri.getPath());
				if (file != null) {
					try {
						// openFd only works for assets stored uncompressed in the package.
						// Otherwise it throws an IOException, which is caught below, and no file
						// is written.
						AssetFileDescriptor afd = getResources().getAssets().openFd(jpgFile);
						copyStream(afd, file);

						// Ask the media scanner to index the new file so
						// that image viewers can find it.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, finalImgUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						// The file was not saved
						e.printStackTrace();
					}
				}
			}

		}

		return finalImgUri;
	}

	/**
	 * Helper method that returns a file name derived from <param>name</param>
	 * and <param>ext</param> that does not exist in <param>finalFilePath</param>
	 * .
	 * 
	 * @param finalFilePath
	 *            The path that will be used to derive the unique file path
	 * @param name
	 *            The base name of the file
	 * @param ext
	 *            The file extension of the file (note that it should be
	 *            prefixed with the character '.'
	 * 
	 * @return The unique file path as a file:// URI string
	 */
	private static String findAvailableFileName(final String finalFilePath, final String name, final String ext) {

		String returnVal = null;

		// Find an available filename
		int count = 0;
		String filename = name + ext;
		File file = new File(finalFilePath, filename);
		// Probes name+ext first, then name1+ext, name2+ext and so on until the file is absent, so
		// an earlier export is never overwritten. For example, with wallpaper.jpg and
		// wallpaper1.jpg present, this yields wallpaper2.jpg.
		while (file.exists()) {
			count++;
			filename = name + count + ext;
			file = new File(finalFilePath, filename);
		}

		returnVal = "file://" + finalFilePath + File.separator + filename;

		return returnVal;
	}

	/**
	 * Copy the contents from the source path to the target file. Helper method
	 * to support exporting apps assets.
	 * 
	 * @param jpgFd
	 *            The source "file" is actually an asset, so the file will be
	 *            read via an AssetFileDescriptor
	 * @param dst
	 *            The destination file that will be copied to
	 *            
	 * @throws IOException
	 *            if reading, writing or closing the streams fails
	 */
	private static void copyStream(final AssetFileDescriptor jpgFd, final File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			// 8 KB copy buffer
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(jpgFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			// Transfer bytes from in to out
			int len;
			// read returns -1 only at end of stream. Each pass writes exactly the len bytes just
			// read, which can be fewer than 8192.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The input is closed before the output. The output close flushes the buffered bytes,
			// so a failed close is rethrown rather than treated as a completed copy.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Builds a resource file string based on the gallery item's ID and the path
	 * to the current photo index.
	 * 
	 * @param itemId 
	 *            the ID associated with a gallery item 
	 * 
	 * @return The resource string, or empty string if the associated resource
	 *         is not available
	 */
	private String getPhotoPath(int itemId) {
		// itemId indexes the photo_files array directly, so it must lie within that array's
		// bounds.
		String[] photos = getResources().getStringArray(R.array.Gallery196943_photo_files);
		String photoPath = "";

		// Verify the specified photo is valid
		if (!"".equals(photos[itemId])) {
			photoPath = PHOTO_INDEX_FOLDER + photos[itemId];
		}

		return photoPath;
	}

	/**
	 * Sets the device wallpaper to the image identified by itemId.
	 * 
	 * @param itemId
	 *            The ID of the image to be exported to external storage 
	 */
	private void applyWallpaper(final int itemId) {

		if (canSetWallpaper) {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
				// Set the wallpaper directly from the asset
				String jpgFile = getPhotoPath(itemId);

				if (jpgFile != "") {
					try {
						// The flag is raised before setStream so the change broadcast already sees
						// it. The catch below lowers it again, so a failed attempt does not make a
						// later outside change show the success Toast.
						wallpaperPending = true;
						try (InputStream inStream = getResources().getAssets().open(jpgFile)) {
							WallpaperManager wpm = WallpaperManager.getInstance(this);
							wpm.setStream(inStream);
						}

						getActivityTitleForAnalytics();

					} catch (IOException e) {
						// Something has gone wrong
						wallpaperPending = false;
						Toast.makeText(Gallery196943.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

			} else {
				// Export the image and let the user pick an app to set it

				String jpgFile = getPhotoPath(itemId);

				if (jpgFile != "") {

					Uri jpegUri = exportImage(itemId, canSetWallpaper);
					File file = new File(jpegUri.getPath());

					final String path = file.getAbsolutePath();
					// Looks up an existing MediaStore row for the exported path so its id can be
					// reused. Only if none exists and the file was written is a new row inserted.
					Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { path }, null);
					Uri uri = null;

					if (c != null && c.moveToFirst()) {

						int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

					} else if (file.exists()) {

						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, path);

						uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (c != null) {
						c.close();
					}

					if (uri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The grant flags let the app picked in the chooser open the MediaStore
						// URI.
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// NEW_TASK starts the chooser in its own task.
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();

						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException e) {
							// This branch runs when no app can handle ATTACH_DATA. A configured
							// fallback is used first; otherwise the wallpaper is set straight from
							// the asset stream.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.runFallback(this);
							} else {
								// No chooser available, set the wallpaper directly
								try {
									if (jpgFile != "") {
										try {
											wallpaperPending = true;
											try (InputStream inStream = getResources().getAssets().open(jpgFile)) {
												WallpaperManager wpm = WallpaperManager.getInstance(this);
												wpm.setStream(inStream);
											}

											getActivityTitleForAnalytics();
										} catch (IOException ex) {
											// Something has gone wrong
											wallpaperPending = false;
											Toast.makeText(Gallery196943.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch(NullPointerException npe)
								{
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
	public final void onItemClick(int itemId) {

		// Opens Gallery196943_Content at the selected index position
		try {
			// The detail activity is looked up by name at run time. If that class is absent, the
			// click silently does nothing.
			String activityClassName = "com.mivorio.dev771219.app944793" + "." + "Gallery196943" + "_Content";

			Class<?> activityClass = Class.forName(activityClassName);

			Intent intent = new Intent(this, activityClass);
			// CLEAR_TOP reuses an existing detail activity in the task instead of stacking another
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail activity reads the selected position from the "index_position" extra.
			intent.putExtra("index_position", itemId);

			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	// Title reported to analytics
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery196943_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	// Parent activity class names from resources
	@Override
	public String[] getParentClassNamesArray() {

		String[] parentClasses = getResources().getStringArray(R.array.activity_000_classes);
		return parentClasses;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	// Parent navigation check delegated to navHelper
	@Override
	protected boolean isParentReachable() {
		return navHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Handles the photo context menu: set the photo as the wallpaper or share the photo
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Extract the context menu details
		final int itemId = item.getItemId();
		final int menuGroup = item.getGroupId();

		if (itemId != -1) {
			switch (menuGroup) {
				case MENU_GROUP_WALLPAPER: // Set the image as the system
					// wallpaper

					if (canSetWallpaper) {

						// The request code is kept in a field because the rationale dialog's
						// listener issues the request later. pendingItemId is kept because the
						// grant arrives asynchronously in onRequestPermissionsResult, which
						// applies the wallpaper for that item.
						permissionRequestCode = PERMISSION_WALLPAPER_CONTEXT_MENU;

						pendingItemId = itemId;

						// WRITE_EXTERNAL_STORAGE is needed to save the exported image file.
						int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

						if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
							// No permission to add SD card file

							if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

								String message = getString(R.string.file_save_permission_request);

								// Show dialog box explaining why access is required
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												//get permission.
												ActivityCompat.requestPermissions(Gallery196943.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
												break;

											case DialogInterface.BUTTON_NEGATIVE:
												//Do nothing
												break;
										}
									}
								};

								android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
								builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

							} else {
								// The result is routed to onRequestPermissionsResult. Nothing
								// happens on denial, so the user must choose the menu item again.
								ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_WALLPAPER_CONTEXT_MENU);
							}
						} else {

							//permission already available.
							applyWallpaper(pendingItemId);
						}

					}
					break;
				case MENU_GROUP_SAVE:
					break;
				case MENU_GROUP_SHARE:
					if (canShare) {

						// Sharing uses the FileAssetProvider content URI of the selected photo.
						Intent intent = null;

						if (canShare) {

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");

							String jpgFile = getPhotoPath(itemId);

							// Verify the jpgFile path is valid
							if (jpgFile != "") {
								// The content URI path is the asset path itself, for example the
								// index folder followed by the file name. The provider authority
								// must match the one declared for this package.
								intent.putExtra(android.content.Intent.EXTRA_STREAM, (android.net.Uri.parse("content://com.mivorio.dev771219.app944793.provider.FileAssetProvider/" + jpgFile)));

								// Create intent to show chooser
								intent = Intent.createChooser(intent, getString(R.string.share_using));
							} else {
								intent = null;
							}
						}

						if (intent != null) {
							startActivity(intent);
						}

					}
					break;
				default:
					// Allow super to handle unknown items
					return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	//Initializes the fields for the activities and sets the integration elements
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; the two calls must stay paired so the
		// receiver does not leak.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		// Resolve the activity's ID if not yet known
		if (activityId == -1) {
			activityId = ActivityIdResolver.resolve(this);
		}

		setToolbarTitle(R.string.Gallery196943_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {

			// Adjust the thumbnail size to better match the display width 
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// Start from a third of the smaller display dimension
			thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

			// Columns come from the full width divided by the first thumbnail size, rounded up
			// below. For example, a 1080x1920 portrait display gives thumbSize = min(360, 640) =
			// 360 and 1080 / 360 = 3 columns exactly. A 1920x1080 landscape display gives
			// thumbSize = 360 and 1920 / 360 = 5.33, which becomes 6 columns.
			columnCount = display.getWidth() / thumbSize;

			// Round up to cover partial values
			if (columnCount < (double) display.getWidth() / thumbSize) {
				columnCount++;
			}

			// Re-adjust the thumbnail size to better fill the display
			thumbSize = display.getWidth() / columnCount;

			// Fixed size is allowed because item cells never change size once thumbSize is chosen.
			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
				case GridLayoutManager.VERTICAL:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				case GridLayoutManager.HORIZONTAL:
					layoutManager = new LinearLayoutManager(this);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);

			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoIndexAdapter(this, thumbSize, this);

			if (layoutType == GridLayoutManager.VERTICAL) {
				// Spacing is added only for the grid layout. The linear layout has no column gaps.
				GridSpacingDecoration decoration = new GridSpacingDecoration(this, 4.0F);
				recyclerView.addItemDecoration(decoration);
			}
			recyclerView.setAdapter(adapter);
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, adLayout);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, adLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	//Callback for the results from requesting permissions. This method is invoked for every call on requestPermissions(android.app.Activity, String[], int).
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only this request code is handled here. Any other code is passed to the superclass.
		if (requestCode == PERMISSION_WALLPAPER_CONTEXT_MENU) {
			// Permission Granted or Denied
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Permission Granted
				applyWallpaper(pendingItemId);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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

	//Uses the photo_index_main layout 
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
}
