package misarex.touchwaves.com.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public abstract interface ImgCallBack
{
  public abstract void resultImgCall(ImageView paramImageView, Bitmap paramBitmap);
}
