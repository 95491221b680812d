/*
 * Builds one task card per TaskEntity: a row of colored tag chips, the reward or commission figure
 * with its label, the city, a status label colored by status code, and the title with a badge for
 * verified companies. Tag data comes from list_lable, a list parallel to the task list, so index i
 * of each holds the tags and the task for the same row. Every row is inflated fresh and nothing is
 * cached between calls.
 */
package misarex.touchwaves.com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.TaskEntity;

/**
 * 新任务列表
 * 
 */
public class TaskAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TaskEntity> list;
	/**
	 * One list of tag maps per task, indexed like list; each map needs name, color and bgColor
	 * keys, with colors written as "r,g,b" decimal strings.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> list_lable;
	
	public TaskAdapter(Context context, ArrayList<TaskEntity> list,
			ArrayList<ArrayList<HashMap<String, String>>> list_lable) {
		this.context = context;
		this.list = list;
		this.list_lable = list_lable;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.activity_task_item, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);// 标题
		ImageView iv_name = (ImageView) view.findViewById(R.id.iv_name1);// 招聘logo
		ImageView iv_protect = (ImageView) view.findViewById(R.id.iv_protect);// 安全小锁
		TextView tv_task_type = (TextView) view.findViewById(R.id.tv_task_type);// 任务类型（对应的钱）
		TextView tv_type = (TextView) view.findViewById(R.id.tv_type);// 任务类型（赏金/提成）
		TextView tv_task_status_name = (TextView) view.findViewById(R.id.tv_task_status_name1);// 任务状态
		LinearLayout ll_lable = (LinearLayout) view.findViewById(R.id.ll_lable);// 标签 布局
		TextView tv_adress = (TextView) view.findViewById(R.id.tv_adress);// 地址

		// list_lable must have at least as many entries as list, or this get throws
		// IndexOutOfBoundsException for the later rows.
		ArrayList<HashMap<String, String>> list_lable_item = list_lable.get(position);// 装所有的标签数据集合
		String name;
		for (int i = 0; i < list_lable_item.size(); i++) {
			View lableView = LayoutInflater.from(context).inflate(
					R.layout.list_lable_item, null);

			TextView tv_lable = (TextView) lableView.findViewById(R.id.tv_lable);
			name = list_lable_item.get(i).get("name");
			String color = list_lable_item.get(i).get("color");
			String bgColor = list_lable_item.get(i).get("bgColor");
			tv_lable.setText(name);
			// For color "255,102,0" the split gives three parts parsed to 255, 102 and 0, then
			// Color.rgb(255,102,0); fewer than three parts or a non-numeric part throws.
			String[] strText = color.split(",");
			int textR = Integer.parseInt(strText[0]);
			int textG = Integer.parseInt(strText[1]);
			int textB = Integer.parseInt(strText[2]);
			String[] strBg = bgColor.split(",");
			int bgR = Integer.parseInt(strBg[0]);
			int bgG = Integer.parseInt(strBg[1]);
			int bgB = Integer.parseInt(strBg[2]);
			tv_lable.setTextColor(Color.rgb(textR, textG, textB));
			
			float[] outR = new float[] {7, 7, 7, 7, 7, 7, 7, 7 };
			float[] inR = new float[] {5, 5, 5, 5, 5, 5, 5, 5 };
			RectF inset = new RectF(2, 2, 2, 2);
			ShapeDrawable rr = new ShapeDrawable(new RoundRectShape(outR, inset, inR));
			rr.getPaint().setColor(Color.rgb(bgR, bgG, bgB));
			// Fills the chip with the bgColor and rounds its corners with an 8 pixel radius.
			GradientDrawable drawable = new GradientDrawable();                     //创建drawable
			drawable.setColor(Color.rgb(bgR, bgG, bgB));   
			drawable.setCornerRadius(8);                             //设置矩形的圆角半径
			tv_lable.setBackgroundDrawable(drawable);   
			ll_lable.addView(lableView);
		}
		TaskEntity entity = list.get(position);// 通过下标获取实体
		// name is reused here: after the loop it switches from the last tag name to the task title
		// used by the title logic below.
		name = entity.getTask_title();// 标题
		tv_adress.setText(entity.getCity_name());// 地址
		String task_type = entity.getTask_type();// 任务（类型）
		entity.getTask_total_amount();
		final int private_protect = entity.getPrivate_protect();// 安全保护
		String reward_unit = entity.getReward_unit();// 赏金下面的价格
		String percentage = entity.getPercentage();// 提成金额
		// Types 1 and 3 both show reward_unit in yuan under the 赏金 label, type 2 shows percentage
		// with a percent sign; any other value leaves both views at their layout text.
		if (task_type.equals("1")) {
			/*
			 * 1：金额（元） 2：提成（％） 3：赏金
			 */
			tv_task_type.setText(reward_unit+"元");
			tv_type.setText("赏金");
		} else if (task_type.equals("2")) {
			tv_task_type.setText(percentage+"%");
			tv_type.setText("提成");
		}else if (task_type.equals("3")) {
			tv_task_type.setText(reward_unit+"元");
			tv_type.setText("赏金");
		}
		// The lock icon's visibility is set only when MainActivity.uid is empty; otherwise it
		// keeps whatever the layout declares.
		if(TextUtils.isEmpty(MainActivity.uid)){
			if (private_protect == 0) {// 0:不开启 1.开启
				iv_protect.setVisibility(View.GONE);
			} else if (private_protect == 1) {
				iv_protect.setVisibility(View.VISIBLE);
			}
		}
		
		String task_status_name = entity.getTask_status_name();// 任务状态
		String task_status = entity.getTask_status();// 任务状态
		// Status codes 4, 3 and 2 each get their own text color; other codes keep the layout's
		// color while the status name is still shown.
		if(task_status.equals("4")){
			tv_task_status_name.setTextColor(context.getResources().getColor(R.color.gray_deep));//到期
		}else if(task_status.equals("3")){
			tv_task_status_name.setTextColor(context.getResources().getColor(R.color.orange));//结束
		}else if(task_status.equals("2")){
			tv_task_status_name.setTextColor(context.getResources().getColor(R.color.text_blue));//已开始
		}
		tv_task_status_name.setText(task_status_name);//任务状态
		String company_verify_status = entity.getCompany_verify_status();// 企业认证
		// Unverified companies ("0") get the plain title; verified ones ("1") get the title plus a
		// badge image and the logo is hidden. Any other value leaves the title empty.
		if (company_verify_status.equals("0")) {
			tv_name.setText(name);
		} else if (company_verify_status.equals("1")) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_28_11);
			ImageSpan imgSpan = new ImageSpan(context, bitmap);
			// With title "ABC" (length 3) the text is "ABC" plus four spaces, length 7, and the
			// span covers index 6 to 7, the last space, so the badge sits three spaces after the
			// title.
			SpannableString spanString = new SpannableString(name+"    ");// 后面加几个空格空出位置放图片；
			Log.i("TAG", "spanString=" + spanString);
			spanString.setSpan(imgSpan, name.length()+3, name.length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Log.i("TAG", "spanString1=" + spanString);
			tv_name.append(spanString);
			iv_name.setVisibility(View.GONE);
		}
		
		return view;
	}
}
