/*
 * Robolectric tests for CompressPicture: the shared instance keeps the first cache it gets, the
 * memory cache keeps the first bitmap stored under a key, resource decoding shrinks images by a
 * power of two, and loadingBitmap fills an ImageView from a cache hit at once or after a miss.
 * setUp resets the static instance before each test, so tests do not share cached bitmaps.
 */
package com.bellenix.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompressPictureTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * 4 << 20 is 4194304, the cache's maximum size.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<>(4 << 20);
	private CompressPicture cp;

	@Before
	public void setUp() {
		// Cleared first so the call below builds an instance bound to this test's cache rather
		// than returning one left over from an earlier test.
		CompressPicture.cp = null;
		cp = CompressPicture.getCompressPictureInstance(context, cache);
	}

	/**
	 * A tiny 2x2 bitmap is enough, because the tests only compare references.
	 */
	private static Bitmap bitmap() {
		return Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void sharedInstanceKeepsFirstCache() {
		CompressPicture second = CompressPicture.getCompressPictureInstance(context,
				new LruCache<String, Bitmap>(1));
		assertSame(cp, second);
		assertSame(cache, second.mMemorycache);
	}

	@Test
	public void memoryCacheKeepsFirstBitmapPerKey() {
		Bitmap first = bitmap();
		cp.addBitmaptoMemoryCache("k", first);
		// The second put under "k" must not replace the first bitmap.
		cp.addBitmaptoMemoryCache("k", bitmap());
		assertSame(first, cp.getBitmapFromMemoryCache("k"));
		assertNull(cp.getBitmapFromMemoryCache("unknown"));
	}

	@Test
	public void decodesDownSampledByPowerOfTwo() {
		Resources res = context.getResources();
		Bitmap b = CompressPicture.decodeSampleBitmapFromResource(res,
				com.android.internal.R.drawable.default_wallpaper, 200, 200);
		// The expected sizes use a sample size of 4, for example 922 / 4 = 230 wide and 1024 / 4 =
		// 256 high, with 200x200 as the target.
		assertEquals(922 / 4, b.getWidth());
		assertEquals(1024 / 4, b.getHeight());
	}

	@Test
	public void sampleSizeIsOneWhenFittingAndFourForCommentExample() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = 32;
		o.outHeight = 32;
		// A 32x32 image already fits inside 100x100, so it is not shrunk.
		assertEquals(1, CompressPicture.calculateInSampleSize(o, 100, 100));
		o.outWidth = 1000;
		o.outHeight = 800;
		assertEquals(4, CompressPicture.calculateInSampleSize(o, 100, 100));
	}

	@Test
	public void loadingBitmapShowsCachedBitmapAtOnce() {
		Bitmap cached = bitmap();
		int resId = android.R.drawable.ic_menu_camera;
		// The cache key is the resource id as a decimal string.
		cp.addBitmaptoMemoryCache(String.valueOf(resId), cached);
		ImageView view = new ImageView(context);
		cp.loadingBitmap(resId, view);
		assertSame(cached, ((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	@Test
	public void loadingBitmapShowsDecodedBitmapAfterMiss() throws Exception {
		int resId = android.R.drawable.ic_menu_camera;
		ImageView view = new ImageView(context);
		cp.loadingBitmap(resId, view);
		cp.bw.get();
		// Runs tasks queued on the main looper, so the drawable set from the background result is
		// in place before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap cached = cp.getBitmapFromMemoryCache(String.valueOf(resId));
		assertNotNull(cached);
		assertSame(cached, ((BitmapDrawable) view.getDrawable()).getBitmap());
	}
}
