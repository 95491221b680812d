/*
 * Lists in-progress work items: each row shows the title with a type icon, an amount or commission
 * label, and either a submit button or a status label. Ended, expired and frozen tasks always show
 * a status label; for other statuses the constructor's type picks the button (1) or a 进行中 label
 * (2). Tapping the button opens a screen chosen by task type and, for reward tasks, by the work
 * template, and passes the task id along.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.CatalogueActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.RecommendClientActivity;
import misarex.touchwaves.com.SubmitWorkAchievementActivity;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.WorkStatusEntity;

/**
 * 进行中.
 * 
 */
public class UnderwayAdapter extends BaseAdapter {

	private ArrayList<WorkStatusEntity> list_underway;// 进行中的集合
	private Context context;
	private int type;// 1.显示提交按钮 2.显示"进行中"状态
	/**
	 * Kept as a field, so a row whose task type is not 1, 2 or 3 reuses the icon chosen for the
	 * previously bound row.
	 */
	private int iconRes;// 标题前面的图片
	public UnderwayAdapter(Context context,
			ArrayList<WorkStatusEntity> list_underway,int type) {
		this.context = context;
		this.list_underway = list_underway;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list_underway.size();
	}

	@Override
	public Object getItem(int position) {
		return list_underway.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = View.inflate(context, R.layout.work_status_item1, null);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);// 标题
		TextView tv_percentage = (TextView) v.findViewById(R.id.tv_percentage);// 比例
		ImageView ivTaskType = (ImageView) v.findViewById(R.id.iv_tast_type);// 类型
		Button btn_submit = (Button) v.findViewById(R.id.btn_submit);// 提交
		TextView tv_task_status = (TextView) v.findViewById(R.id.tv_task_status);// 任务状态
		WorkStatusEntity entity = list_underway.get(position);
		final String title = entity.getTask_title();// 标题
		final String task_type = entity.getTask_type();// 类型( 1.赏金 2.抽成 3.辣妈)
		double reward_unit = entity.getReward_unit();// 赏金下面的比例
		int collect_num = entity.getCollect_num();
		String task_status = entity.getTask_status();// 任务状态
		// Total reward is the unit reward times the collected count, e.g. 2.5 × 4 = 10.0; only
		// reward tasks (type 1) display it, formatted through Base.price.
		double task_total_amount = reward_unit * collect_num;
		String money = Base.price(task_total_amount);// 金额
		// Status codes 3, 4 and 5 override type, so no submit button appears for a finished,
		// expired or frozen task.
		if (task_status.equals("3")) {
			tv_task_status.setText("已结束");
			tv_task_status.setTextColor(context.getResources().getColor(R.color.orange));
			btn_submit.setVisibility(View.GONE);
			tv_task_status.setVisibility(View.VISIBLE);
		} else if (task_status.equals("4")) {
			tv_task_status.setText("已到期");
			tv_task_status.setTextColor(context.getResources().getColor(R.color.gray_deep));
			btn_submit.setVisibility(View.GONE);
			tv_task_status.setVisibility(View.VISIBLE);
		} else if (task_status.equals("5")) {
			tv_task_status.setText("已冻结");
			tv_task_status.setTextColor(context.getResources().getColor(R.color.gray_deep));
			btn_submit.setVisibility(View.GONE);
			tv_task_status.setVisibility(View.VISIBLE);
		}else{
			// Any type other than 1 or 2 leaves both views as the layout declares them.
			if(type==1){
				// 按钮显示
				btn_submit.setVisibility(View.VISIBLE);
				tv_task_status.setVisibility(View.GONE);
			}else if(type==2){
				tv_task_status.setText("进行中");
				tv_task_status.setTextColor(context.getResources().getColor(R.color.green2));
				btn_submit.setVisibility(View.GONE);
				tv_task_status.setVisibility(View.VISIBLE);
			}
		}
		if (task_type.equals("1")) {// 赏金
			iconRes = R.drawable.icon_28_12;
			tv_percentage.setText("￥" + money);
			btn_submit.setText("提交工作");
		} else if (task_type.equals("2")) {// 抽成
			iconRes = R.drawable.icon_28_27;
			tv_percentage.setText("提成");
			btn_submit.setText("立即开单");
		} else if (task_type.equals("3")) {// 辣妈推客
			iconRes = R.drawable.icon_28_30;
			// Type 3 shows the raw unit reward, so 2.5 appears as ￥2.5 rather than a total.
			tv_percentage.setText("￥" + reward_unit);
			btn_submit.setText("推荐客户");
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),iconRes);
		ImageSpan imgSpan = new ImageSpan(context, bitmap);
		// Four spaces are appended and the icon replaces the fourth: for title "Job" (length 3)
		// the span covers index 6 to 7.
		SpannableString spanString = new SpannableString(title+"    ");// 后面加几个空格空出位置放图片；
		Log.i("TAG", "spanString=" + spanString);
		spanString.setSpan(imgSpan, title.length()+3, title.length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Log.i("TAG", "spanString1=" + spanString);
		// append adds to the fresh row's empty text, so the title appears only once.
		tv_title.append(spanString);

		/**
		 * 点击事件
		 */
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// task_id and work_tpl are read from the list when tapped, while task_type is the
				// value captured when the row was bound.
				String task_id = list_underway.get(position).getTask_id();// 获取数据
				int work_tpl = list_underway.get(position).getWork_tpl();
				if (task_type.equals("1")) {// 赏金
					Intent intent;
					// Template 1 opens RecommendClientActivity with the task type; any other
					// template value opens SubmitWorkAchievementActivity with only the task id.
					if (work_tpl == 1) {
						intent = new Intent(context, RecommendClientActivity.class);// 进入赏金模板类型1的页面
						intent.putExtra("task_id", task_id);// 任务id
						intent.putExtra("task_type", list_underway.get(position).getTask_type());
					} else {
						intent = new Intent(context, SubmitWorkAchievementActivity.class);// 进入赏金模板类型2的页面
						intent.putExtra("task_id", task_id);// 任务id
					}
					context.startActivity(intent);
				} else if (task_type.equals("2")) {// 提成
					Intent intent = new Intent(context, CatalogueActivity.class);
					intent.putExtra("task_id", task_id);
					context.startActivity(intent);
				} else if (task_type.equals("3")) {// 辣妈推客
					Intent intent = new Intent(context, RecommendClientActivity.class);// 进入辣妈推客的页面
					intent.putExtra("task_id", task_id);// 任务id
					intent.putExtra("task_type", task_type);
					context.startActivity(intent);
				}
			}
		});
		return v;
	}
}
