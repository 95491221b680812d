/*
 * Binds system notification entities to newly inflated rows that show title, time, content and a
 * read or unread icon, and lets the user select several rows by message id. The selection lives in
 * list_msg_id and checkedCount, which persist across getView calls so redrawn rows keep their
 * check state. Each toggle broadcasts the running count and the id list under the action
 * system_notify_adapter.n. Passing type 1 hides the check boxes.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.SystemNotifyEntity;

/**
 * 系统通知
 * 
 */
public class SystemNotifyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SystemNotifyEntity> list;
	/**
	 * Overwritten on every getView, so after binding it points at the last row drawn; the check
	 * listener therefore reads list.get(position) instead of this field.
	 */
	private SystemNotifyEntity entity;
	private int checkedCount = 0;
	/**
	 * Ids of the currently checked rows; if two rows share a message_id, both show as checked when
	 * redrawn.
	 */
	private ArrayList<String> list_msg_id;
	private int type;// 为 1 时隐藏多选框
	
	public SystemNotifyAdapter(ArrayList<SystemNotifyEntity> list, Context context,int type) {
		this.list = list;
		this.context = context;
		this.type = type;
		list_msg_id= new ArrayList<String>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the check box never
		// carries a listener from an earlier binding.
		View itemView = View.inflate(context,R.layout.activity_system_notify_items, null);
		CheckBox check_box = (CheckBox) itemView.findViewById(R.id.cb_is_check);//多选框
		TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);//标题
		TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);//时间	
		TextView tv_content = (TextView) itemView.findViewById(R.id.tv_content);//内容
		ImageView iv_system = (ImageView) itemView.findViewById(R.id.iv_system);//小图标
		if(type==1){
			check_box.setVisibility(View.GONE);
		}else{
			check_box.setVisibility(View.VISIBLE);
		}
		entity = list.get(position);
		tv_title.setText(entity.getTitle());//标题
		tv_time.setText(entity.getCreate_ymd());//时间
		tv_content.setText(entity.getContent());//内容
		String is_read = entity.getIs_read();//是否已读...0.未读 1.已读
		// is_read must be non-null; values other than "0" and "1" leave the icon background unset.
		if(is_read.equals("0")){
			iv_system.setBackgroundResource(R.drawable.icon_58_5);
		}else if(is_read.equals("1")){
			iv_system.setBackgroundResource(R.drawable.icon_58_5_g);
		}
		// Restoring the state before the listener is attached keeps this setChecked from counting
		// the id again or sending a broadcast.
		check_box.setChecked(list_msg_id.contains(entity.getMessage_id()));// 重绘时保持已选状态
		check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("TAG", "position="+position);
				String message_id = list.get(position).getMessage_id();//获取已选择的id
				if (isChecked) {
					checkedCount = checkedCount + 1;
					list_msg_id.add(message_id);//添加到数组中
				} else {
					checkedCount = checkedCount - 1;
					list_msg_id.remove(message_id);//不选择时;将id移除
				}
				Intent intent = new Intent();
				intent.setAction("system_notify_adapter.n");
				intent.putExtra("n", checkedCount);
				intent.putExtra("list_msg_id", list_msg_id);
				context.sendBroadcast(intent);// 发送广播信息
				
			}
		});
		return itemView;
	}

}
