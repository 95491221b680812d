/*
 * Callback handing a loaded Bitmap back together with its target ImageView.
 */
package misarex.touchwaves.com.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack
{
  public abstract void resultImgCall(ImageView imageView, Bitmap bitmap);
}
