/*
 * Shows finished or all tasks, one row per WorkStatusEntity, with the task title followed by a
 * small type icon and a price label picked by task_type. Each row is built fresh: the icon
 * resource is decoded to a bitmap and placed as an ImageSpan inside padding spaces added after the
 * title.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.WorkStatusEntity;

/**
 * 已完成和全部的适配器
 */
public class EndAndCollectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WorkStatusEntity> list;
	/**
	 * Kept across getView calls, so a task_type other than "1", "2" or "3" reuses the icon of the
	 * last row drawn, or 0 before any.
	 */
	private int iconRes;

	public EndAndCollectAdapter(Context context,
			ArrayList<WorkStatusEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.work_status_item2, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView ivTastType = (ImageView) view
				.findViewById(R.id.iv_tast_type);
		TextView tv_percentage = (TextView) view
				.findViewById(R.id.tv_percentage);
		WorkStatusEntity workStatusEntity = list.get(position);
		String title = workStatusEntity.getTask_title();// 标题
		String task_type = workStatusEntity.getTask_type();// 任务类型
		double reward_unit = workStatusEntity.getReward_unit();// 每个任务的价格
		// 总金额
		int collect_num = workStatusEntity.getCollect_num();
		// For type "1" the label is the total earned, e.g. reward_unit 0.5 times collect_num 4
		// gives 2.0, formatted by Base.price.
		double total = reward_unit * collect_num;
		// 小数点处理
		String money = Base.price(total);
		if (task_type.equals("1")) {
			// 图片标签
			iconRes = R.drawable.icon_28_12;
			tv_percentage.setText("￥" + money);

		} else if (task_type.equals("2")) {
			iconRes = R.drawable.icon_28_27;
			// Type "2" shows a commission label instead of an amount.
			tv_percentage.setText("提成");
		} else if (task_type.equals("3")) {
			iconRes = R.drawable.icon_28_30;
			// Type "3" shows the unit reward unformatted, e.g. 0.5 gives "￥0.5".
			tv_percentage.setText("￥" + reward_unit);
		}
		// 把资源文件转换成bitmap
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
		// 图片标签
		ImageSpan imgSpan = new ImageSpan(context, bitmap);
		// 加空格
		SpannableString spanString = new SpannableString(title + "    ");
		Log.i("TAG", "spanString=" + spanString);
		// 图片放在标题后第四个空格的位置
		spanString.setSpan(imgSpan, title.length() + 3, title.length() + 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Log.i("TAG", "spanString1=" + spanString);
		// 加载listview集合里的title
		tv_title.append(spanString);

		return view;
	}
}
