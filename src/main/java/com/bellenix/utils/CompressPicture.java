/*
 * Loads drawable resources into ImageViews at reduced size and caches the decoded bitmaps in a
 * shared LruCache, keyed by the resource id as a string. loadingBitmap checks the cache first. On
 * a miss it starts a background task that decodes the image, stores it in the cache and then shows
 * it. Decoding takes two passes: a bounds-only pass reads the image size, then a sampled decode
 * uses the factor chosen by calculateInSampleSize.
 */
package com.bellenix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 对图片进行两次压缩，一是仅仅解析图片的尺寸而没有解析到bitmap，二是进行按采样压缩，缩小图片大小
 */
public class CompressPicture {

	public static CompressPicture cp = null;

	public Context mContext;

	public LruCache<String, Bitmap> mMemorycache;

	public BitmapWorkerTask bw;

	public CompressPicture(Context context,
			LruCache<String, Bitmap> memorycache) {
		mContext = context;
		mMemorycache = memorycache;
	}

	public static CompressPicture getCompressPictureInstance(Context context,
			LruCache<String, Bitmap> mMemorycache) {
		// Only the first call builds the instance, so later calls ignore their context and cache
		// arguments.
		if (cp == null) {
			synchronized (CompressPicture.class) {
				if (cp == null) {
					cp = new CompressPicture(context, mMemorycache);
				}
			}
		}
		return cp;
	}

	public void addBitmaptoMemoryCache(String key, Bitmap bitmap) {
		// A key already present keeps its cached bitmap.
		if (getBitmapFromMemoryCache(key) == null) {
			mMemorycache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemorycache.get(key);
	}

	public void loadingBitmap(int resId, ImageView imageView) {

		String BitmapKey = String.valueOf(resId);
		Bitmap bitmap = this.getBitmapFromMemoryCache(BitmapKey);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// 缓存中没有时在后台线程解码图片并放入缓存，完成后在主线程显示到imageView
			bw = new BitmapWorkerTask(mContext, imageView);
			// Each miss starts a new task. Two misses for the same id both decode, but the cache
			// keeps the first result stored.
			bw.execute(resId);
		}
	}

	/**
	 * 计算图片的采样率
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		int halfHeight;
		int halfWidth;
		int realHeight = options.outHeight;
		int realWidth = options.outWidth;
		if (realWidth > reqWidth || realHeight > reqHeight) {

			halfHeight = realHeight / 2;
			halfWidth = realWidth / 2;

			// For a 400x300 image and a 100x100 request, the halves are 200x150. The factor
			// becomes 2, and then 200/2 is not above 100, so the image decodes at 200x150.
			while (halfHeight / inSampleSize > reqHeight
					&& halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampleBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight and builds no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(res, resId, options);
	}

	// 执行read Bitmap的操作，那么就可以穿进去一个代表read的integer,存在一个Integer的数组
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

		private Context mContext;

		private ImageView mImageView;

		public BitmapWorkerTask(Context context, ImageView imageView) {
			mContext = context;
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// The target size is fixed at 100x100 no matter how big the view is.
			Bitmap bitmap = decodeSampleBitmapFromResource(
					mContext.getResources(), params[0], 100, 100);
			// 压缩后的图片加入到内存缓存
			CompressPicture.this.addBitmaptoMemoryCache(
					String.valueOf(params[0]), bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// This runs on the main thread, so it may touch the view.
			mImageView.setImageBitmap(bitmap);
		}
	}
}
