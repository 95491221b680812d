/*
 * Base list adapter whose rows pair a subclass-built left view with a subclass-built right view.
 */
package misarex.touchwaves.com.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class SwipeAdapter extends BaseAdapter
{
  public Context mContext;

  public SwipeAdapter(Context context)
  {
    this.mContext = context;
  }

  protected abstract View generateLeftView(int position, View row, ViewGroup parent);

  protected abstract View generateRightView(int position, View row, ViewGroup parent);

  public View getView(int position, View convertView, ViewGroup parent)
  {
    // A new row is built on every call and convertView is ignored; LinearLayout's default
    // horizontal orientation puts the left view before the right one.
    LinearLayout row = new LinearLayout(this.mContext);
    row.addView(generateLeftView(position, row, parent));
    row.addView(generateRightView(position, row, parent));
    return row;
  }
}
