package misarex.touchwaves.com.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class SwipeAdapter extends BaseAdapter
{
  public Context mContext;

  public SwipeAdapter(Context paramContext)
  {
    this.mContext = paramContext;
  }

  protected abstract View generateLeftView(int paramInt, View paramView, ViewGroup paramViewGroup);

  protected abstract View generateRightView(int paramInt, View paramView, ViewGroup paramViewGroup);

  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    LinearLayout localLinearLayout = new LinearLayout(this.mContext);
    localLinearLayout.addView(generateLeftView(paramInt, localLinearLayout, paramViewGroup));
    localLinearLayout.addView(generateRightView(paramInt, localLinearLayout, paramViewGroup));
    return localLinearLayout;
  }
}
