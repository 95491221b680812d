/*
 * Static helpers for bitmaps: downloading through Picasso, writing a bitmap to a file, and
 * decoding a file at a size reduced by a power of two. decodeBitmap does the decoding for
 * getSmallBitmap, compressImage and the scaling helpers of CommUtil and Util, and write does the
 * writing for every saver here and in those classes.
 */
package misarex.touchwaves.com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import misarex.touchwaves.com.Apprigster.MyApplication;

/**
 * Downloading, saving, decoding at a reduced size and compressing of pictures.
 */
public class BitmapUtil {

	/**
	 * Downloads the picture at url (through Picasso and its cache). Blocks, so it must run off the
	 * main thread. Returns null if the picture cannot be loaded.
	 */
	public static Bitmap GetImageInputStream(String url) {
		try {
			// Picasso's get() runs the whole load on the calling thread.
			return Picasso.with(MyApplication.getContext()).load(url).get();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Saves bitmap as PNG to <external storage>/misarex/<name>.png, where the callers read it
	 * back. A null bitmap (a failed download) saves nothing.
	 */
	public static void SavaImage(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/misarex/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// PNG is lossless and ignores the quality value, so 100 only fills the parameter.
		write(bitmap, new File(dir, name + ".png"), Bitmap.CompressFormat.PNG, 100);
	}

	/**
	 * Decodes the image file at path, reduced by the largest power of two that keeps it at least
	 * width x height (so a 4000x3000 photo asked for at 500x500 comes back at 1000x750). Returns
	 * null if the file cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are read, and no pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Trace for 4000x3000 asked at 500x500: a sample of 2 gives 2000x1500 and 4 gives
		// 1000x750, but 8 would give 500x375, below 500 in height, so the sample stays 4. An
		// undecodable file leaves outWidth at -1, the loop does not run, and the decode below
		// returns null.
		while (options.outWidth / (inSampleSize * 2) >= width
				&& options.outHeight / (inSampleSize * 2) >= height) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The image file at filePath decoded at about screen size (at least 480x800), or null.
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		// 480x800 is the smallest size the decode may shrink to; it is not a cap.
		return decodeBitmap(filePath, 480, 800);
	}

	/**
	 * Writes the image at srcPath, reduced as by getSmallBitmap, as a JPEG of the given quality
	 * (0-100) to targetPath, which may be srcPath itself. Returns targetPath; if the image cannot
	 * be read nothing is written.
	 */
	public static String compressImage(String srcPath, String targetPath, int quality) {
		Bitmap bitmap = getSmallBitmap(srcPath);
		if (bitmap != null) {
			File target = new File(targetPath);
			// The parent folder is created first so that a target in a new folder can be written.
			target.getParentFile().mkdirs();
			write(bitmap, target, Bitmap.CompressFormat.JPEG, quality);
		}
		return targetPath;
	}

	/**
	 * Writes bitmap to file in the given format; a write error is only printed.
	 */
	static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// compress encodes the image into the stream; the finally block closes the stream even
			// when compress or flush fails.
			bitmap.compress(format, quality, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
