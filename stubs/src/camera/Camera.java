// Stand-in for the device camera's preview: hands the QR scanner the picture a test set (none by default).
package camera;

import android.graphics.Bitmap;

public class Camera {
	private static Bitmap picture;

	/** Test only: the picture the camera sees from now on (null: none). */
	public static void setPicture(Bitmap bitmap) {
		picture = bitmap;
	}

	/** The current preview frame, or null when the camera gives none. */
	public static Bitmap takePicture() {
		return picture;
	}
}
