/*
 * Loads bitmaps from resources or files, shrinking them while decoding, and shows them in
 * ImageViews or as view backgrounds through two caches that each display method checks before
 * decoding. The byte-limited LruCache drops old bitmaps on its own. The fixed HashMap keeps its
 * bitmaps until clearBitmapCache recycles them. Each display method looks up the chosen cache by
 * key, decodes on a miss, stores the result, and then sets the image. Get the single instance from
 * the main thread through from().
 */
package cn.mivaro.translator.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Collection;
import java.util.HashMap;

/**
 * 图片显示管理类
 * 
 */
@SuppressLint("NewApi") public class ImageManager {
	/**
	 * Single instance created lazily by from(); there is no locking, so it relies on from()
	 * running only on the main thread.
	 */
	private static ImageManager imageManager;
	/**
	 * Bitmap cache bounded by total bytes through sizeOf; least recently used entries are dropped
	 * when the limit is passed.
	 */
	public LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Used only by getDrawable; with no sizeOf override its limit counts entries, not bytes.
	 */
	public LruCache<String, Drawable> mMemoryDrawableCache;
	/**
	 * Unbounded and never evicted; accepts null values, which displayImage(resId) and
	 * setBackground(resId) may store.
	 */
	public HashMap<String, Bitmap> mMemoryCache_Fixed;
	private Context context;

	/**
	 * Keeps the application context, so the singleton holds no Activity; later calls ignore their
	 * context argument.
	 */
	public static ImageManager from(Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}
		if (imageManager == null) {
			imageManager = new ImageManager(context.getApplicationContext());
		}

		return imageManager;
	}

	private ImageManager(Context context) {
		this.context = context;
		//初始化cache
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// With a 64 MB memory class the cap gives 32, so cacheSize is 33,554,432 and the bitmap
		// cache allows 4,194,304 bytes.
		memClass = memClass > 32 ? 32 : memClass; //内存级别最多按32M计算
		int cacheSize = 1024 * 1024 * memClass;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize / 8) {//实际占用（cacheSize/8）的内存
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts real pixel bytes, e.g. a 1000x500 ARGB_8888 bitmap has 4000 row bytes, so
				// 2,000,000 bytes, about half the 4 MB limit.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		// With the 32 MB cap this limit is 1,048,576 entries, since LruCache counts each entry as
		// 1 by default.
		mMemoryDrawableCache = new LruCache<String, Drawable>(cacheSize / 8 / 4);
		mMemoryCache_Fixed = new HashMap<String, Bitmap>();
	}

	/**
	 * 设置ImageView的图片
	 */
	public void displayImage(ImageView mImageView, int resId, boolean useFixedCache) {
		if (mImageView != null) {
				Bitmap bitmap;
				// Resource ids are stored under their decimal string, so they share one key space
				// with the file paths used by the String overloads.
				if (useFixedCache) {
					bitmap = mMemoryCache_Fixed.get(String.valueOf(resId));
				} else {
					bitmap = mMemoryCache.get(String.valueOf(resId));
				}
			if (bitmap  != null) {
				setImageBitmap(mImageView, bitmap, false);
			} else {
				// A stored null reads as a miss, so a resource that does not decode is decoded
				// again on every call; the view is still set, which clears its image.
				bitmap = getBitmapByResource(resId);
				if (useFixedCache) {
					mMemoryCache_Fixed.put(String.valueOf(resId), bitmap);
				} else if (bitmap != null) { // LruCache不接受null（如xml图片解码不出Bitmap）
					mMemoryCache.put(String.valueOf(resId), bitmap);
				}
				setImageBitmap(mImageView, bitmap, false);
			}
		}
	}

    /**
     * 封装系统提供的获取Drawable get(id)方法,
     * 并缓存获取到的Drawable
     */
    public Drawable getDrawable(int id) {
        // On a hit the same Drawable object is returned to every caller.
        Drawable d = mMemoryDrawableCache.get(String.valueOf(id));
        if (d  == null){
            d = context.getResources().getDrawable(id);
            mMemoryDrawableCache.put(String.valueOf(id), d);
        }
        return d;
    }

	/**
	 * 设置ImageView的图片
	 */
	public void displayImage(ImageView mImageView, String filename, boolean useFixedCache) {
		if (mImageView != null) {
			Bitmap bitmap;
			if (useFixedCache) {
				bitmap = mMemoryCache_Fixed.get(filename);
			} else {
				bitmap = mMemoryCache.get(filename);
			}
			if (bitmap != null ) {
				setImageBitmap(mImageView, bitmap, false);
			} else {
				// A null filename or failed decode caches nothing and leaves the view unchanged,
				// unlike the resource overload.
				bitmap = getBitmapByLocalFile(filename);
				if (filename != null && bitmap != null) {
					if (useFixedCache) {
						mMemoryCache_Fixed.put(filename, bitmap);
					} else {
						mMemoryCache.put(filename, bitmap);
					}
					setImageBitmap(mImageView, bitmap, false);
				}
			}
		}
	}

	/**
	 * 设置ImageView的图片，按屏幕宽度自动计算采样率
	 */
	public void displayAutoImage(ImageView mImageView, String filename, boolean useFixedCache, int time) {
		if (mImageView != null) {
			Bitmap bitmap;
			if (useFixedCache) {
				bitmap = mMemoryCache_Fixed.get(filename);
			} else {
				bitmap = mMemoryCache.get(filename);
			}
			if (bitmap != null ) {
				setImageBitmap(mImageView, bitmap, false);
			} else {
				// The key is the filename alone, so a bitmap already cached at another time value,
				// or by displayImage, is reused whatever sampling it had.
				bitmap = getAutoBitmapByLocalFile(filename, time);
				if (filename != null && bitmap != null) {
					if (useFixedCache) {
						mMemoryCache_Fixed.put(filename, bitmap);
					} else {
						mMemoryCache.put(filename, bitmap);
					}
					setImageBitmap(mImageView, bitmap, false);
				}
			}
		}
	}

	/**
	 * 设置图片背景
	 */
	public void setBackground(View view, int resId, boolean useFixedCache) {
		if (view != null) {
			Bitmap bitmap;
			if (useFixedCache) {
				bitmap = mMemoryCache_Fixed.get(String.valueOf(resId));
			} else {
				bitmap = mMemoryCache.get(String.valueOf(resId));
			}
			if (bitmap != null) {
				setBackgroud(view, bitmap);
			} else {
				// As in displayImage(resId), a null bitmap still reaches setBackgroud, giving the
				// view a BitmapDrawable without a bitmap.
				bitmap = getBitmapByResource(resId);
				if (useFixedCache) {
					mMemoryCache_Fixed.put(String.valueOf(resId), bitmap);
				} else if (bitmap != null) { // LruCache不接受null（如xml图片解码不出Bitmap）
					mMemoryCache.put(String.valueOf(resId), bitmap);
				}
				setBackgroud(view, bitmap);
			}
		}
	}

	/**
	 * 设置图片背景
	 */
	public void setBackground(View view, String filename, boolean useFixedCache) {
		if (view != null) {
			Bitmap bitmap;
			if (useFixedCache) {
				bitmap = mMemoryCache_Fixed.get(filename);
			} else {
				bitmap = mMemoryCache.get(filename);
			}
			if (bitmap != null) {
				setBackgroud(view, bitmap);
			} else {
				bitmap = getBitmapByLocalFile(filename);
				if (filename != null && bitmap != null) {
					if (useFixedCache) {
						mMemoryCache_Fixed.put(filename, bitmap);
					} else {
						mMemoryCache.put(filename, bitmap);
					}
					setBackgroud(view, bitmap);
				}
			}
		}
	}

	/**
	 * 为ImageView设置图片
	 */
	private void setImageBitmap(ImageView mImageView, Bitmap bitmap,  boolean isTransite) {
		// Every caller in this class passes false, so the cross-fade branch is not reached from
		// here.
		if (isTransite){
			TransitionDrawable d = new TransitionDrawable(new Drawable[] { new ColorDrawable(android.R.color.transparent),
					new BitmapDrawable(context.getResources(), bitmap) });
			d.setCrossFadeEnabled(true);
			mImageView.setImageDrawable(d);
			// Fades from the first layer to the bitmap over 300 ms.
			d.startTransition(300);
		} else {
        mImageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 为View设置背景图
	 */
	private void setBackgroud(View view, Bitmap bitmap) {
		// Each call wraps the cached bitmap in a new BitmapDrawable, so views set from the same
		// key share one bitmap.
		view.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				bitmap));
	}

	/**
	 * 从资源中取得Bitmap
	 */
	public Bitmap getBitmapByResource(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		// The first decode only fills outWidth and outHeight without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opt);
		// Integer division happens before sqrt: 4000x3000 gives 48,000,000/2,000,000 = 24, sqrt
		// 4.9, sample 5; 500x500 gives 0, which BitmapFactory treats as 1.
		opt.inSampleSize = (int) Math.ceil(Math.sqrt(opt.outHeight * opt.outWidth * 4 / (2000 * 1000))); // 按宽高限定,使图片的大小在2M以内
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(),
				resId, opt);
	}

	/**
	 * 从文件路径中取得Bitmap
	 */
	public Bitmap getBitmapByLocalFile(String fileName) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, opt);
		// Same formula as getBitmapByResource, applied to a file path.
		opt.inSampleSize = (int) Math.ceil(Math.sqrt(opt.outHeight * opt.outWidth * 4 / (2000 * 1000))); // 按宽高限定,使图片的大小在2M以内
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fileName, opt);
	}

	public Bitmap getAutoBitmapByLocalFile(String fileName) {
		return getAutoBitmapByLocalFile(fileName, 1);
	}
	/**
	 * 从文件路径中取得Bitmap
	 * time控制加载的图片质量， 高于1才有效果。
	 */
	public Bitmap getAutoBitmapByLocalFile(String fileName, int time) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, opt);
		// Only the width is used, compared with the screen width divided by time.
		opt.inSampleSize = getSampleSize(opt.outWidth, time);
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fileName, opt);
	}

	/**
	 * 取不小于图片宽度与(屏幕宽度/time)之比的最小2的幂作为采样率
	 */
	private int getSampleSize(int outWidth, int time) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float width = outWidth;
		// widthPixels/time is integer division; with a 1080 px screen and time 2 the target is 540
		// px.
		float screenWidth = dm.widthPixels/time;
		// An image 3000 px wide at time 1 gives 3000/1080 = 2.78, rounded to 3; under half the
		// screen width rounds to 0 and the result stays 1.
		int sampleSize = Math.round(width/screenWidth);

		int result = 1;
		if (sampleSize > 0) {
			int lowerPower, upperPower;
			boolean searching = true;
			// Walks the intervals (0,1], (1,2], (2,4] and so on, stopping at the first that holds
			// sampleSize, so 1 gives 1, 3 gives 4 and 8 gives 8.
			for (int i=-1, j=0; searching; i++, j++){
				lowerPower = power(2, i);
				upperPower = power(2, j);
				if (sampleSize > lowerPower && sampleSize <= upperPower){
					result = upperPower;
					searching = false;
				}
			}
		}
		return result;
	}

	private int power(int base, int exponent) {
		if (exponent < 0) {
			// Returning 0 for exponent -1 makes the first interval (0,1], which catches sampleSize
			// 1.
			return 0;
		} else {
			return (int)Math.pow(base, exponent);
		}
	}

	/**
	 * 从文件路径中取得Bitmap
	 */
	public Bitmap getBitmapByPicFiles(String fileName) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int win_width = wm.getDefaultDisplay().getWidth();
		int win_hight = wm.getDefaultDisplay().getHeight();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, opt);
		// Integer division: 2160 px on a 1080 px screen gives 2; anything narrower than the screen
		// gives 0 and keeps the sample at 1.
		int mwidth = opt.outWidth / win_width;
		if (mwidth >= 1)
			opt.inSampleSize = mwidth;
		opt.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fileName, opt);
	}

	/**
	 * 清理缓存
	 */
	public void clearBitmapCache() {
		// LRU entries are only dropped, while fixed-cache bitmaps are recycled, so views still
		// showing them must get new images before they draw again.
		mMemoryCache.evictAll();
		mMemoryDrawableCache.evictAll();
		Collection<Bitmap> bitmaps = mMemoryCache_Fixed.values();
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		mMemoryCache_Fixed.clear();
	}
}
