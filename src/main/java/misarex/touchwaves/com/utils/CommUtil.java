/*
 * Static helpers that turn a picked uri into a readable file path and resize photos to a given
 * width. The scaling goes through BitmapUtil.decodeBitmap and the saving through BitmapUtil.write.
 */
package misarex.touchwaves.com.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files picked from the gallery or a file manager, and photos shown at screen width.
 */
public class CommUtil {

	/**
	 * The path of the file that uri (from ACTION_PICK / ACTION_GET_CONTENT) points to. A
	 * content uri whose provider gives no file path is copied, under its own name, into the cache
	 * directory and that copy's path is returned. Returns null if the content cannot be read.
	 */
	public static String getFileByUri(Uri uri, Context context) {
		// A file uri already holds the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String name = null;
		// The DATA column gives a real path on providers that have one, and DISPLAY_NAME gives a
		// name for the copy otherwise; either column may be missing, hence the -1 checks.
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (data != -1) {
					path = cursor.getString(data);
				}
				int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (displayName != -1) {
					name = cursor.getString(displayName);
				}
			}
			cursor.close();
		}
		// A path that is reported but cannot be read is not used; the content is copied instead.
		if (path != null && new File(path).canRead()) {
			return path;
		}
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		// getName keeps only the part after the last slash, so a name containing slashes still
		// puts the copy directly in the cache directory. A file of the same name already there is
		// overwritten.
		File copy = new File(context.getCacheDir(), new File(name).getName());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(copy);
			// Copied in 8 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return copy.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The image in file scaled, keeping its ratio, to the given width (a narrower image keeps its
	 * size). Returns null if the file cannot be decoded.
	 */
	public static Bitmap convertBitmap(File file, int width) {
		// A height of 1 lets the width alone set the sample size, so the decode stays at least
		// width wide. Example: a 4000x3000 photo at width 720 decodes at 1000x750 with a sample of
		// 4, then scales to 720x540.
		Bitmap bitmap = BitmapUtil.decodeBitmap(file.getPath(), width, 1);
		if (bitmap == null || bitmap.getWidth() <= width) {
			return bitmap;
		}
		// The float cast keeps integer division from truncating the ratio; Math.round gives the
		// nearest whole pixel.
		int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Saves bitmap as a JPEG to path, first scaled down to the given width if it is wider. The
	 * folder of path is created if needed.
	 */
	public static void savepic(Bitmap bitmap, String path, int width) {
		// A bitmap no wider than width is saved at its own size.
		if (bitmap.getWidth() > width) {
			int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		File file = new File(path);
		// Creates the folder of path first, so a path in a new folder can be written.
		file.getParentFile().mkdirs();
		BitmapUtil.write(bitmap, file, Bitmap.CompressFormat.JPEG, 90);
	}
}
