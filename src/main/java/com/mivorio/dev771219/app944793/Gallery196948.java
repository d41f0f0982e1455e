/*
 * Shows the photos listed in a string-array resource as a grid of square thumbnails read from the
 * app's assets, and opens a detail screen when one is tapped. A long press opens a context menu
 * whose item id carries the adapter position and whose group picks the action: group 1 sets the
 * photo as wallpaper and group 3 shares it. Setting a wallpaper first asks for external-storage
 * write permission and then either streams the asset straight into WallpaperManager or copies it
 * to public storage, registers it with MediaStore and hands it to a chooser. The
 * awaitingWallpaperResult flag links these paths to the broadcast receiver, which shows a success
 * toast once a wallpaper change arrives.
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
import android.support.v7.app.AlertDialog;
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
 * The adapter's view holders are given this activity as their PhotoClickListener, so each
 * thumbnail tap lands in onItemClick with the tapped adapter position.
 */
public class Gallery196948 extends MivorioActivity implements PhotoClickListener {
	/**
	 * -1 means not yet resolved; onCreate resolves it once through ActivityIdResolver.
	 */
	int activityId = -1;

	PhotoIndexAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	private int selectedIndex = -1;
	/**
	 * Set just before a wallpaper is written directly, and cleared on failure or by the receiver,
	 * so only a change started here produces the success toast.
	 */
	private boolean awaitingWallpaperResult = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; being an inner class it reads and
	 * clears this activity's awaitingWallpaperResult.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperResultReceiver();
	/**
	 * Both values are computed from the display size in onCreate and stay 0 if the layout has no
	 * recycler view.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	// 0 = list, 1 = grid
	private int layoutType = 1;
	/**
	 * Static, so it is evaluated once when the class loads and is shared with the static nested
	 * holder classes, which read it to decide which menu entries to add.
	 */
	private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
	private static boolean canShare;


	/**
	 * One helper instance is shared by every instance of this activity.
	 */
	private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery196948_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public final void onItemClick(int position) {
		try {
			// The detail activity is looked up by name; if the class cannot be found the exception
			// is swallowed and the tap does nothing.
			Class contentClass = Class.forName("com.mivorio.dev771219.app944793.Gallery196948_Content");
			Intent intent = new Intent(this, contentClass);
			// CLEAR_TOP reuses an existing detail activity in the back stack instead of stacking
			// another copy, and index_position tells it which photo to show.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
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
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver hears every wallpaper change on the device; the awaitingWallpaperResult
		// flag is what limits the toast to changes started from this screen.
		registerReceiver(wallpaperReceiver, filter);

		if (activityId == -1)
			activityId = ActivityIdResolver.resolve(this);
		setToolbarTitle(R.string.Gallery196948_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {
			// get the default display size
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// force to be square, with at least three columns
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double) display.getWidth() / thumbnailSize)
				columnCount++;
			// Shrinks the cell so the columns fill the width exactly; in the 1920-wide example
			// that gives 1920/6 = 320 pixels.
			thumbnailSize = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			// layoutType is fixed at 1 here, so the grid branch runs. Any value other than 1 falls
			// back to a single-column list.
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

			// The holders size each thumbnail to thumbnailSize and report clicks back to this
			// activity.
			adapter = new PhotoIndexAdapter(this, thumbnailSize, this);

			// The spacing decoration only makes sense between grid cells, so it is added only for
			// layout type 1.
			if (layoutType == 1) {
				GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(this, 4f);
				recyclerView.addItemDecoration(gridSpacingDecoration);
			}
			recyclerView.setAdapter(adapter);
		}

		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the adapter position that onCreateContextMenu gave the menu entry; -1 is
		// RecyclerView's no-position value and goes straight to the superclass.
		int position = item.getItemId();
		if (position == -1) return super.onContextItemSelected(item);
		switch (item.getGroupId()) {
			case 1:
				if (canSetWallpaper) {
					// Both values are kept in fields so that onRequestPermissionsResult can resume
					// with the same photo once the user answers the permission prompt.
					permissionRequestCode = 2;
					selectedPosition = position;
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

							// Show an explanation to the user *asynchronously* -- don't block
							// this thread waiting for the user's response! After the user
							// sees the explanation, try again to request the permission.
							String message = getString(R.string.file_save_permission_request);
							// The same listener serves both dialog buttons; only the positive
							// button goes on to the system permission request, and cancel leaves
							// the wallpaper unset.
							DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int button) {
									switch(button)
									{
										case AlertDialog.BUTTON_POSITIVE:
											//Yes button clicked
											ActivityCompat.requestPermissions(Gallery196948.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
											break;

										case AlertDialog.BUTTON_NEGATIVE:
											//No button clicked
											break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener)
									.setNegativeButton(android.R.string.cancel, clickListener).create().show();


						} else {

							// No explanation needed, we can request the permission.

							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2);
						}
						// Returns while the permission is still pending; the wallpaper is set
						// later from onRequestPermissionsResult if the user grants it.
						return true;
					} else {
						// The permission is already held, so the wallpaper is set at once.
						setAsWallpaper(selectedPosition);
					}
				}
				return true;
			case 2:
				// Currently not used
				return true;
			// Group 3 is the share entry; when no share intent can be built, the event is still
			// reported as handled.
			case 3:
				if (canShare) {
					Intent shareIntent = shareAsFile(position);
					if (shareIntent != null) {
						startActivity(shareIntent);
						return true;
					}
				}
				return true;
			default:
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Written in onContextItemSelected and read in onRequestPermissionsResult; request code 2
	 * marks the wallpaper permission request.
	 */
	private int selectedPosition;
	int permissionRequestCode;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Code 2 belongs to the wallpaper flow started in onContextItemSelected; other codes are
		// passed to the superclass.
		if (requestCode == 2) {
			// permission for writing to shared storage
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(selectedPosition);
			}
			return;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Binds the file names from R.array.Gallery196948_photo_index_files to thumbnail cells; the
	 * item count is that array's length.
	 */
	public final static class PhotoIndexAdapter extends RecyclerView.Adapter {

		/**
		 * Holds one thumbnail cell, turns clicks into onItemClick calls and builds the long-press
		 * menu for its position.
		 */
		public final static class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener itemClickListener = null;

			public ThumbnailHolder(View itemView, int itemSize, PhotoClickListener listener) {
				super(itemView);
				itemClickListener = listener;
				itemView.setOnClickListener(this);
				// The long-press menu is attached only when at least one of its actions is
				// available, so no empty menu can appear.
				if (canSetWallpaper || canShare)
					itemView.setOnCreateContextMenuListener(this);

				thumbnail = ((ImageView) itemView.findViewById(R.id.thumbnail));
				// Forces every thumbnail into a square of the size computed by the activity.
				if (thumbnail != null)
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
			}

			@Override
			public void onClick(View view) {
				if (itemClickListener != null) {
					// The position is read at click time rather than at bind time, so it reflects
					// any later changes to the adapter.
					int pos = this.getAdapterPosition();
					itemClickListener.onItemClick(pos);
				}
			}
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// Each entry's item id is the adapter position and its group is the action (1
				// wallpaper, 3 share), which onContextItemSelected decodes.
				int id = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper)
					menu.add(1, id, 0, R.string.photo_context_menu_wallpaper);
				if (canShare)
					menu.add(3, id, 0, R.string.photo_context_menu_share);
			}
		}

		private final LayoutInflater inflater;
		private BitmapCache imageCache = null;
		Resources r;
		String[] photoFiles;
		private int thumbnailSize;
		int photoFilesArrayRes = R.array.Gallery196948_photo_index_files;

		private PhotoClickListener itemClickListener = null;
		public PhotoIndexAdapter(Context context, int itemSize, PhotoClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageCache = BitmapCache.getInstance(context);
			r = context.getResources();
			// The name list is read once here and not refreshed while the adapter lives.
			photoFiles = r.getStringArray(photoFilesArrayRes);
			thumbnailSize = itemSize;
			itemClickListener = listener;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view, thumbnailSize, itemClickListener);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			ThumbnailHolder photoHolder = (ThumbnailHolder) holder;
			if (photoHolder != null && photoHolder.thumbnail != null) {
				// The asset path serves as both the cache key and the view tag.
				final String tag = "Gallery196948/gallery_944793_771219_196948/" + photoFiles[position];
				ThumbnailCallback callback = new ThumbnailCallback(photoHolder.thumbnail, tag);
				photoHolder.thumbnail.setTag(tag);
				// If the cache already holds the drawable it is shown at once and the tag is
				// cleared. Otherwise the tag stays on the view, and the callback built with the
				// same view and tag handles the later result.
				BitmapDrawable drawable = imageCache.loadDrawable(tag, callback);
				if (drawable != null) {
					photoHolder.thumbnail.setImageDrawable(drawable);
					photoHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}
	}

	/**
	 * Reads from R.array.Gallery196948_photo_files, a different array from the one the adapter
	 * lists; index must be within it. An empty entry gives "", which callers treat as no photo.
	 */
	private String getPhotoPath(int index) {
		String[] assetFiles = getResources().getStringArray(R.array.Gallery196948_photo_files);
		if (!"".equals(assetFiles[index])) {
			return "Gallery196948/gallery_944793_771219_196948/" + assetFiles[index];
		}
		return "";
	}

	private Uri exportPhoto(int index, boolean forWallpaper) {
		String assetFile = getPhotoPath(index);
		File destFile = null;
		Uri fileUri = null;
		if (assetFile != "") {
			fileUri = Uri.parse(assetFile);
			if (fileUri != null) {
				String fileName = fileUri.getLastPathSegment();
				String fileExt = fileName.substring(fileName.lastIndexOf("."));
				// For a wallpaper the name becomes "wallpaper" with the asset's extension, so
				// sunset.png is saved as wallpaper.png; shares keep the asset's own name.
				if (forWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						fileExt = ".jpg";
					}
				} else if (fileName == null || "".equals(fileName)) {
					fileName = "image";
					fileExt = ".jpg";
				}
				// Both branches end in a "Wallpapers Ml" folder under the public Pictures
				// directory; the older branch builds that path by hand.
				File dir;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					String appDirectoryName = "Wallpapers Ml";
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), java.io.File.separator + appDirectoryName);
				} else {
					String appDirectoryName = "Wallpapers Ml";
					dir = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + java.io.File.separator + appDirectoryName);
				}
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String destUri = dir.getAbsolutePath();
				if (destUri != null) {
					destUri = uniqueFileUri(destUri, fileName, fileExt);
				}
				if (destUri != null) {
					fileUri = Uri.parse(destUri);
					if (fileUri != null)
						destFile = new File(fileUri.getPath());

				} else {
					fileUri = null;
				}
				if (destFile != null) {
					AssetFileDescriptor fin = null;
					try {
						// openFd takes the path relative to the assets root, the same string
						// getPhotoPath returned.
						fin = getResources().getAssets().openFd(assetFile);
						copyAssetToFile(fin, destFile);
						// The scan broadcast lets gallery apps and the MediaStore query in
						// setAsWallpaper find the new file.
						Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						sendBroadcast(i);

					} catch (IOException exc) {
						exc.printStackTrace();
					}
				}
			}
		}
		return fileUri;
	}

	private static String uniqueFileUri(String path, String baseName, String extension) {
		int index = 0;
		String fileName = baseName + extension;
		File file = new File(path, fileName);
		while (file.exists()) {
			index++;
			fileName = baseName + index + extension;
			file = new File(path, fileName);
		}
		return "file://" + path + File.separator + fileName;

	}

	/**
	 * Streams the whole asset into targetFile in 8 KB chunks, overwriting any existing file.
	 * Errors from reading, writing or closing are printed and rethrown to the caller.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile, File targetFile) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			byte[] buffer = new byte[8192];
			int bytesRead;
			// read returns -1 only at the end of the asset, so every chunk, including a short last
			// one, is written with its exact byte count.
			inputStream = new BufferedInputStream(assetFile.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch (IOException exc) {
			exc.printStackTrace();
			throw exc;
		} finally {
			// The input is closed before the output; closing the buffered output flushes its
			// remaining bytes to the file.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException exc) {
				exc.printStackTrace();
				throw exc;
			}
		}
	}

	/**
	 * Applies the photo at index as wallpaper through one of three routes. On older devices
	 * without the chooser it writes the asset directly. Otherwise it opens a "set as" chooser for
	 * an exported copy. If no app can handle that chooser, it uses WallpaperHelper's fallback or a
	 * direct write.
	 */
	private void setAsWallpaper(int index)
	{
		if (!canSetWallpaper)
			return;

		// Direct route: taken on devices older than Gingerbread when WallpaperHelper does not ask
		// for the chooser.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useChooser()) {
			// Older devices: set the wallpaper directly from the asset stream.

			String assetFile = getPhotoPath(index);
			if (assetFile != "") {
				try {
					// The flag is set before writing, so the wallpaper-changed broadcast can be
					// matched to this request; a failed write clears it again and shows a failure
					// toast.
					awaitingWallpaperResult = true;
					try (InputStream fina = getResources().getAssets().open(assetFile)) {
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(fina);
					}
					getActivityTitleForAnalytics();
				} catch (IOException exc) {
					awaitingWallpaperResult = false;
					Toast.makeText(Gallery196948.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		} else {

			// Otherwise export the image and let the user pick an app to set it with.
			if (canSetWallpaper) {
				String sourceAssetPath = getPhotoPath(index);
				if (sourceAssetPath != "") {
					// canSetWallpaper is true on this path, so the export uses the "wallpaper"
					// file name.
					Uri fileUri = exportPhoto(index, canSetWallpaper);
					File f = new File(fileUri.getPath());
					String path = f.getAbsolutePath();
					// Looks up an existing MediaStore row for the exported file by its absolute
					// path, so a content Uri can be handed to other apps instead of a file path.
					Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
					Uri imageUri = null;

					// Uses the row found by the query if there is one. Otherwise it inserts a new
					// row for the file, as long as the file exists. If neither applies, imageUri
					// stays null and no chooser opens.
					if (c != null && c.moveToFirst()) {
						int id = c.getInt((c.getColumnIndex(MediaStore.MediaColumns._ID)));
						imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (f.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, path);
						imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (c != null) {
						c.close();
					}

					if (imageUri != null) {
						Intent wallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaper.setDataAndType(imageUri, "image/*");
						wallpaper.putExtra("mimeType", "image/*");
						// The grant flags let whichever app the user picks read and write the
						// content Uri.
						wallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser(wallpaper, getString(R.string.set_as_chooser_title));
						// NEW_TASK starts the chooser in a task of its own.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							// No app can receive the image, so WallpaperHelper's fallback runs
							// when available; otherwise the asset is streamed into
							// WallpaperManager just as in the direct route.
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.runFallback(this);
							} else {
								try {
									if (sourceAssetPath != "") {
										try {
											awaitingWallpaperResult = true;
											try (InputStream fina = getResources().getAssets().open(sourceAssetPath)) {
												WallpaperManager manager = WallpaperManager.getInstance(this);
												manager.setStream(fina);
											}
											getActivityTitleForAnalytics();
										} catch (IOException exc) {
											awaitingWallpaperResult = false;
											Toast.makeText(Gallery196948.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException exp) {
									// ignored
								}
							}
						}

					}
				}
			}
		}
	}

	/**
	 * Builds a chooser for sending one photo as image/jpeg. It returns null when sharing is off or
	 * the photo's path entry is empty, and the caller then sends no intent.
	 */
	private Intent shareAsFile(int index) {
		Intent shareIntent = null;
		if (canShare) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/jpeg");
			String sourceAssetPath = getPhotoPath(index);
			if (sourceAssetPath != "") {
				// The stream is a content Uri under the app's FileAssetProvider authority followed
				// by the asset path, so the receiving app reads the asset through that provider
				// and no copy is written to storage.
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev771219.app944793.provider.FileAssetProvider/" + sourceAssetPath));
				shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
			}
		}
		return shareIntent;
	}

	/**
	 * Listens for ACTION_WALLPAPER_CHANGED while this activity exists.
	 */
	private final class WallpaperResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Changes that this screen did not start are ignored; clearing the flag means each
			// request shows at most one success toast.
			if (awaitingWallpaperResult) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				awaitingWallpaperResult = false;
			}
		}
	}
}
