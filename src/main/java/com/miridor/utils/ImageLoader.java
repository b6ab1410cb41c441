/*
 * Loads a remote image as a Drawable for an OnLoadCompleteListener. It checks a process-wide
 * memory cache of soft references first, then a PNG file in a shared directory on external
 * storage, and downloads on an AsyncTask only when both miss. The cache key is built from the URL
 * and the current max width and height, so the same URL at two sizes is cached twice. The static
 * init must run first to set the cache directory, and each new loadImage call cancels the task the
 * loader started before.
 */
package com.miridor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {
	/**
	 * Cache levels are ordered and each includes the ones below it, as the >= checks in loadImage
	 * and the task show: DISK stores in memory and on disk, MEMORY only in memory, and NONE in
	 * neither.
	 */
	public static final int CACHE_LEVEL_NONE = 0;
	public static final int CACHE_LEVEL_MEMORY = 1;
	public static final int CACHE_LEVEL_DISK = 2;

	private static final String TAG = "ImageLoader";
	private static boolean sInited = false;
	private static File sCacheDir;
	/**
	 * Shared by every loader and written from both the caller's thread and download threads, hence
	 * the synchronized map. Soft references let the garbage collector reclaim images under memory
	 * pressure, after which a lookup sees null and falls through to disk.
	 */
	private static Map<String, SoftReference<Drawable>> sImageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private static final String IMAGE_DIRECTORY = "/wallpaperAppBox/images";

	private ImageLoadTask mImageLoadTask;
	private int mMaxWidth = 0;
	private int mMaxHeight = 0;
	private int mCacheLevel = CACHE_LEVEL_NONE;
	private OnLoadCompleteListener mListener;
	private File mImageFile;
	private Context mContext;
	private String mImageName;

	/**
	 * Creates the cache directory under external storage once per process. loadImage and
	 * getDiskImage build file paths from sCacheDir, so this must be called before them.
	 */
	public static void init() {
		if (!sInited) {
			sCacheDir = new File(Environment.getExternalStorageDirectory(), IMAGE_DIRECTORY);
			if (!sCacheDir.exists()) {
				sCacheDir.mkdirs();
			}
			sInited = true;
		}
	}

	/**
	 * Picks the decode subsample factor from a bounds-only decode. Example: a 2000x1000 image with
	 * max 500x500 gives ratios 4 and 2, so the factor is 4 and the bitmap is 500x250. If either
	 * max is 0, no scaling is done. An image under half the max rounds both ratios to 0, which the
	 * decoder treats like 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {

		int inSampleSize = 1;

		if (maxWidth != 0 && maxHeight != 0) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;

			// Calculate ratios of height and width to requested height and
			// width
			final int widthRatio = Math.round((float) width / (float) maxWidth);
			final int heightRatio = Math.round((float) height / (float) maxHeight);

			// Choose the larger ratio so that both dimensions fit within the
			// requested maximum size.
			inSampleSize = Math.max(widthRatio, heightRatio);
		}

		return inSampleSize;
	}

	/**
	 * Affects both the cache key and the sampling of downloads, so set it before loadImage; 0 for
	 * either side turns scaling off.
	 */
	public void setMaxSize(int maxWidth, int maxHeight) {
		this.mMaxWidth = maxWidth;
		this.mMaxHeight = maxHeight;
	}

	/**
	 * Resolves the image in the order memory, disk, network. Memory and disk hits call
	 * onLoadComplete synchronously on the calling thread, and only a miss on both starts a
	 * download, whose result arrives later through onPostExecute. A disk file is read whatever the
	 * cache level, and if it can't be decoded neither callback is called.
	 */
	public synchronized void loadImage(Context context, String url, int cacheLevel, OnLoadCompleteListener listener) {
		if (mImageLoadTask != null) {
			mImageLoadTask.cancel(true);
		}
		mContext = context;
		// Example: url u with max 300x200 encodes the string u + "300" + "200".
		mImageName = MD5.encode(url + String.valueOf(mMaxWidth) + String.valueOf(mMaxHeight));
		mCacheLevel = cacheLevel;
		mListener = listener;
		SoftReference<Drawable> dCache = sImageCache.get(mImageName);
		Drawable d = dCache == null ? null : dCache.get();
		if (d != null) {
			mListener.onLoadComplete(d);
		} else {
			mImageFile = new File(sCacheDir, mImageName + ".png");
			if (mImageFile.exists()) {
				try (FileInputStream in = new FileInputStream(mImageFile)) {
					d = Drawable.createFromStream(in, null);
				} catch (IOException e) {
				}
				if (d != null) {
					if (mCacheLevel >= CACHE_LEVEL_MEMORY) {
						sImageCache.put(mImageName, new SoftReference<Drawable>(d));
					}
					mListener.onLoadComplete(d);
				}
			} else {
				// The task keeps this call's mImageName, mImageFile and mCacheLevel, so a later
				// loadImage call can't change where a still-running task stores its result.
				mImageLoadTask = new ImageLoadTask();
				mImageLoadTask.execute(url);
			}
		}
	}

	/**
	 * Cancels only the most recently started task; once a task is cancelled, neither listener
	 * callback fires for it.
	 */
	public void cancel() {
		if (mImageLoadTask != null) {
			mImageLoadTask.cancel(true);
		}
	}

	/**
	 * Returns the path where a download of url at the current max size is or would be stored,
	 * without checking that it exists. It also overwrites mImageName, which a running task has
	 * already copied.
	 */
	public String getDiskImage(String url) {
		mImageName = MD5.encode(url + String.valueOf(mMaxWidth) + String.valueOf(mMaxHeight));
		File f = new File(sCacheDir, mImageName + ".png");
		return f.getAbsolutePath();
	}

	/**
	 * Besides the three copied fields, the task reads mMaxWidth, mMaxHeight, mContext and
	 * mListener from the loader at the moment it uses them.
	 */
	public class ImageLoadTask extends AsyncTask<String, Integer, Drawable> {
		private final String mTaskImageName = mImageName;
		private final File mTaskImageFile = mImageFile;
		private final int mTaskCacheLevel = mCacheLevel;

		@Override
		protected Drawable doInBackground(String... args) {
			Drawable d = null;
			try {
				String str = args[0];
				Log.d(TAG, "Load from remote server: " + str);
				HttpGet httpRequest = null;
				try {
					httpRequest = new HttpGet(str);
				} catch (IllegalArgumentException e) {
				}
				if (httpRequest == null) {
					return null;
				}
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				Bitmap bm = null;
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				if (is != null) {
					// Reads in 128-byte chunks so cancellation is checked between chunks; the
					// whole body is held in memory because it is decoded twice.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[128];
					int ch;
					while ((ch = is.read(buf)) != -1) {
						if (isCancelled()) {
							break;
						}
						baos.write(buf, 0, ch);
					}
					httpclient.getConnectionManager().shutdown();
					if (isCancelled()) {
						return null;
					}
					byte[] data = baos.toByteArray();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass fills only outWidth and outHeight without allocating pixels,
					// and the second decodes with the sample size computed from them.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, options);
					options.inSampleSize = calculateInSampleSize(options, mMaxWidth, mMaxHeight);
					options.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				}
				// A null stream or undecodable bytes throw here; the exception is caught below,
				// leaves d null, and so reaches onError.
				if (bm == null) {
					throw new IOException("Not an image: " + str);
				}
				d = new BitmapDrawable(mContext.getResources(), bm);
				// This put runs on the background thread; the synchronized map serializes it with
				// the lookups in loadImage.
				if (mTaskCacheLevel >= CACHE_LEVEL_MEMORY) {
					sImageCache.put(mTaskImageName, new SoftReference<Drawable>(d));
				}
				if (mTaskCacheLevel >= CACHE_LEVEL_DISK) {
					// A file that could not be written whole is removed, so no later disk hit reads it.
					try (FileOutputStream out = new FileOutputStream(mTaskImageFile)) {
						// PNG is lossless, so the quality argument has no effect; the format
						// matches the .png name loadImage looks for.
						bm.compress(Bitmap.CompressFormat.PNG, 100, out);
					} catch (Exception e) {
						Log.d(TAG, "" + e.getMessage());
						mTaskImageFile.delete();
					}
				}
			} catch (MalformedURLException e) {
				Log.d(TAG, e.getMessage());
			} catch (IOException e) {
				Log.d(TAG, e.getMessage());
			} catch (RuntimeException e) {
				Log.d(TAG, e.getMessage());
			}

			return d;
		}

		@Override
		protected void onPostExecute(Drawable d) {
			// Both callbacks run on the UI thread. A task cancelled after the download finished
			// still delivers nothing.
			if (d != null && !this.isCancelled()) {
				mListener.onLoadComplete(d);
			} else if (!this.isCancelled()) {
				mListener.onError();
			}
			super.onPostExecute(d);
		}
	}

	public interface OnLoadCompleteListener {
		public void onLoadComplete(Drawable d);

		public void onError();
	}
}
