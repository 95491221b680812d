/*
 * Lists the applicants for a task inside ApplyNumActivity, one row per ApplyNumEntity. Each row
 * shows the avatar, name, date, content and a status icon. It also nests that applicant's messages
 * through ApplyNumMsgAdapter. The agree, refuse and message controls hand the row's task_bid_id
 * back to the activity's dialog and windowShow methods, and those methods decide what happens
 * next. The adapter keeps the caller's list by reference, so a change to it shows only after the
 * activity calls notifyDataSetChanged.
 */
package misarex.touchwaves.com.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import misarex.touchwaves.com.ApplyNumActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.ApplyNumEntity;
import misarex.touchwaves.com.entity.ApplyNumMsgEntity;
import misarex.touchwaves.com.ui.MyListview;

public class ApplyNumAdapter extends BaseAdapter {
	private ArrayList<ApplyNumEntity> list;
	private ApplyNumActivity activity;
	public ApplyNumAdapter(ApplyNumActivity ac,
			ArrayList<ApplyNumEntity> data) {
		activity = ac;
		list = data;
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
	public View getView(final int position, View arg1, ViewGroup arg2) {
		// The recycled view (arg1) is ignored, so every call inflates a fresh row and looks up all
		// its child views again.
		View view = View.inflate(activity, R.layout.activity_apply_num_item, null);
		ImageCircleView ic_user_avatar = (ImageCircleView) view.findViewById(R.id.ic_user_avatar);
		TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		ImageView iv_status = (ImageView) view.findViewById(R.id.iv_status);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		MyListview my_msg_listview = (MyListview) view.findViewById(R.id.my_msg_listview);
		Button btn_agree = (Button) view.findViewById(R.id.btn_agree);
		Button btn_refuse = (Button) view.findViewById(R.id.btn_refuse);
		LinearLayout ll_btn = (LinearLayout) view.findViewById(R.id.ll_btn);
		ImageView iv_msg = (ImageView) view.findViewById(R.id.iv_msg);
		ImageView iv_point_to = (ImageView) view.findViewById(R.id.iv_point_to);
		
		final ApplyNumEntity entity = list.get(position);
		String avatar = entity.getAvatar();
		final String content = entity.getContent();
		final String user_name = entity.getUser_display_name();
		int creat_time = entity.getCreate_time();
		String creat_ymd = entity.getCreate_ymd();
		final int status = entity.getStatus_bids();
		final String task_bid_id = entity.getTask_bid_id();
		ArrayList<ApplyNumMsgEntity> list_msg = entity.getList();
		Log.i("TAG", "creat_time="+creat_time);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		// create_time is in seconds and is cast to long before multiplying. In int arithmetic,
		// 1,500,000,000 × 1000 would overflow. The HH:mm result is only logged; tv_time shows
		// create_ymd.
		String time = simpleDateFormat.format(new Date((long)creat_time*1000));
		Log.i("TAG", "time="+time);
		if(avatar!=null){
			Picasso.with(activity).load(avatar).into(ic_user_avatar);
		}
		tv_user_name.setText(user_name);
		tv_time.setText(creat_ymd);
		tv_content.setText(content);
		// For status 1 or 2, the buttons are hidden and icon_108_4_x is shown. For -1 or -2, the
		// buttons are hidden and icon_108_8_x is shown. Any other value, such as 0, keeps the
		// buttons and hides the status icon.
		if(status==1||status==2){
			ll_btn.setVisibility(View.GONE);
			iv_status.setImageResource(R.drawable.icon_108_4_x);
		}else if(status==-1||status==-2){
			ll_btn.setVisibility(View.GONE);
			iv_status.setImageResource(R.drawable.icon_108_8_x);

		}else{
			
			iv_status.setVisibility(View.GONE);
		}
		//点击取消灰色
		my_msg_listview.setSelector(R.color.gF9);
		// list_msg must not be null. When it is empty, no nested adapter is set and the pointer
		// arrow is hidden.
		if(list_msg.size()>0){
			my_msg_listview.setAdapter(new ApplyNumMsgAdapter(list_msg,activity));
			iv_point_to.setVisibility(View.VISIBLE);
		}else{
			iv_point_to.setVisibility(View.GONE);
		}
		//同意
		btn_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog receives 1 for agree and 2 for refuse, along with the same bid id, so
				// the activity tells the two actions apart by that number.
				activity.dialog("您确定同意该业务员参加任务？", 1, task_bid_id);
			}
		});
    	//拒绝
		btn_refuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.dialog("您确定拒绝该业务员参加任务？", 2, task_bid_id);
			}
		});
    	//点击消息
		iv_msg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bid id is read from the list when the click happens, but status is the value
				// captured when the row was bound.
				String task_bid_id = list.get(position).getTask_bid_id();
				activity.windowShow(v,status,task_bid_id);
			}
		});
		return view;
	}
}
