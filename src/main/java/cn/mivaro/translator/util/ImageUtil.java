/*
 * Works out view sizes from an image's proportions and shrinks picture files into the suitcase
 * picture folder. The dimension methods read only the image bounds and scale one side to fit the
 * screen width or a given height. getimage reuses a file of the same name if one is there and
 * copies files of 100 KB or less. Larger ones are subsampled to about 720x1280 and passed to
 * compressImage, which lowers JPEG quality until the data is near 100 KB and writes it out.
 */
package cn.mivaro.translator.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import cn.mivaro.translator.Utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理类
 */
public class ImageUtil {

	public static class Display {
		public int width;
		public int height;
	}

	/**
	 * Replaced on every call, so callers should copy the values before calling again.
	 */
	public static Display display;

	/**
	 * 根据图片文件获取对应宽度的高度
	 * @param context
	 * @param fileName
	 * @param padding
	 * @return
	 */
	public static Display getDimenAccordingWidth(Context context, String fileName, int padding){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, opt);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		display = new Display();
		display.width = dm.widthPixels - padding;
		// Keeps the aspect ratio: a 1080 px screen with padding 40 gives width 1040; a 2000x1500
		// image gives height 1040*1500/2000 = 780, and unknown bounds give a square.
		display.height = (opt.outHeight == 0 || opt.outWidth == 0) ? display.width : display.width * opt.outHeight /opt.outWidth;
		return display;
	}

	public static Display getDimenAccordingHeight(Context context, String fileName, int maxHeight, int padding){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, opt);
		display = new Display();
		display.height = maxHeight - padding;
		// Same scaling from the height side: maxHeight 800, padding 0, image 1500x1000 gives width
		// 800*1500/1000 = 1200.
		display.width = (opt.outHeight == 0 || opt.outWidth == 0) ? display.height : display.height * opt.outWidth /opt.outHeight;
		return display;
	}

	public static Display getDimenAccordingWidth(Context context, int resId, int padding){
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opt);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		display = new Display();
		display.width = dm.widthPixels - padding;
		display.height = (opt.outHeight == 0 || opt.outWidth == 0) ? display.width : display.width * opt.outHeight /opt.outWidth;
		return display;
	}

	/**
	 * 压缩图片
	 * @param image
	 * @param filename 给压缩后的图片命名
	 * @return 返回压缩后文件的地址
	 */
	private static String compressImage(Bitmap image, String filename) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// The quality drops after each compress, so the first retry repeats quality 100, then 90
		// down to 0; data still over the limit at 0 is written as is.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) {// 质量不能低于0
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options,	baos);
			options -= 10;
		}
		final File file = new File(Constant.Path.SUITCASE_PIC_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		File myCaptureFile = null;
		try {
			// A blank filename gets a current-milliseconds name ending in .jpg.
			myCaptureFile = new File(Constant.Path.SUITCASE_PIC_PATH + "/" + (StringUtils.isNull(filename) ? (System.currentTimeMillis() + ".jpg") : filename));
			myCaptureFile.createNewFile();

			FileOutputStream out = new FileOutputStream(myCaptureFile);
			try {
				out.write(baos.toByteArray());
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// An I/O failure gives an empty string instead of a path.
			return "";
		}
		return myCaptureFile.getAbsolutePath();
	}

	/**
	 * 压缩指定图片
	 *
	 * 判断本地日记目录——suitcase/pic 是否存在相同文件名的图片：
	 * 不存在：复制到此目录下并返回路径。
	 * 存在：返回此目录下的此图片路径
	 *
	 * @param srcPath 图片来源路径
	 */
	public static String getimage(String srcPath) {
		File file = new File(srcPath);
		if (!file.exists()) {
			return null;
		}
		// Only the part after the last "/" is kept, so the cached copy matches any source with the
		// same file name.
		String picName = srcPath.substring(srcPath.lastIndexOf("/") + 1);
		File templFile = new File(Constant.Path.SUITCASE_PIC_PATH + "/" + picName);

		if (templFile.exists()) return templFile.getAbsolutePath();

		else if (file.length() / 1024 <= 100) {
			File dic = new File(Constant.Path.SUITCASE_PIC_PATH);
			if (!dic.exists())
				dic.mkdir();
			// A file already under the suitcase folder is returned in place, not copied.
			if(!srcPath.contains(Constant.Path.SUITCASE_PIC_PATH)) {
				String filePath = Constant.Path.SUITCASE_PIC_PATH + "/" + picName;
				FileUtils.copy(srcPath, filePath, false);
				return filePath;
			}
			return srcPath;
		} else {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			// 假设都是固定大小
			float hh = 1280f;// 这里设置高度为1280f
			float ww = 720f;// 这里设置宽度为720f

			// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
			int be = 1;// be=1表示不缩放
			if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				// Landscape 4000x3000 gives 4000/720 = 5.55, truncated to 5; portrait 1080x1920
				// gives 1920/1280 = 1.5, truncated to 1.
				be = (int) (newOpts.outWidth / ww);
			} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				be = (int) (newOpts.outHeight / hh);
			}
			if (be <= 0)
				be = 1;
			newOpts.inSampleSize = be;// 设置缩放比例
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			return compressImage(bitmap, picName);// 压缩好比例大小后再进行质量压缩
		}
	}
}
