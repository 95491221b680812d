/*
 * Starts picture loads into views without waiting for them. DisplayImage cancels whatever is still
 * pending for the view and registers a fresh Target in the targets map. Picasso later calls that
 * Target, which drops itself from the map and passes the bitmap to callBack. The map is the only
 * shared state, and it is touched only from DisplayImage and the Target callbacks, so calls must
 * come from the main thread, where Picasso's into() must run anyway.
 */
package misarex.touchwaves.com.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures from URLs into ImageViews. Picasso downloads, caches and decodes them off the
 * main thread; the bitmap is then handed to an ImgCallBack on the main thread, which sets it.
 */
public class ImageLoader {
	private Context context;
	// Picasso only keeps weak references to its targets, so the pending ones are held here, one
	// per view. A new load into a view cancels the one still pending for it.
	private Map<ImageView, Target> targets = new HashMap<ImageView, Target>();
	private ImgCallBack callBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	public ImageLoader(Context context) {
		this.context = context;
	}

	/**
	 * Starts loading url into imageView and returns at once. A null or empty url loads nothing;
	 * a picture that fails to load leaves the view as it is.
	 */
	public void DisplayImage(String url, final ImageView imageView) {
		// Cancelling the old target first keeps a reused view, such as a list row, from being
		// filled later by the picture its previous item asked for.
		Target old = targets.remove(imageView);
		if (old != null) {
			Picasso.with(context).cancelRequest(old);
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				// Removing the entry drops the strong reference, so the map keeps no views or
				// targets once their load has ended.
				targets.remove(imageView);
				callBack.resultImgCall(imageView, bitmap);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				targets.remove(imageView);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		// Stored before into() is called, because Picasso can deliver a memory-cached bitmap
		// inside into(); the remove in onBitmapLoaded then finds the entry instead of running
		// before it exists.
		targets.put(imageView, target);
		Picasso.with(context).load(url).into(target);
	}
}
