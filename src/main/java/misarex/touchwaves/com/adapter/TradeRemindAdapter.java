/*
 * Binds trade reminder entities to rows that show title, time, content and a read or unread icon,
 * and supports selecting several rows by message id. Checked ids and their count persist in
 * list_msg_id and checkedCount across getView calls, and each toggle broadcasts both under the
 * action trade_remind_adapter.n. Passing type 1 hides the check boxes; unreadCount grows by one
 * each time an unread row is bound and is only logged.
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
import misarex.touchwaves.com.entity.TradeRemindEntity;

/**
 * 交易提醒
 * 
 */
public class TradeRemindAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TradeRemindEntity> list;
	/**
	 * Overwritten on every getView, so after binding it points at the last row drawn; the check
	 * listener therefore reads from list by position.
	 */
	private TradeRemindEntity entity;
	private int checkedCount = 0;
	/**
	 * Counts bindings of unread rows rather than distinct rows, since getView runs again whenever
	 * a row is redrawn.
	 */
	private int unreadCount = 0;
	private ArrayList<String> list_msg_id;
	private int type;// 为 1 时隐藏多选框
	
	public TradeRemindAdapter(ArrayList<TradeRemindEntity> list, Context context,int type) {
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
		View itemView = View.inflate(context, R.layout.activity_trade_remind_items, null);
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
		if(is_read.equals("0")){
			iv_system.setBackgroundResource(R.drawable.icon_58_4);
			unreadCount++;
		}else if(is_read.equals("1")){
			iv_system.setBackgroundResource(R.drawable.icon_58_4_g);
		}
		Log.i("TAG", "z="+unreadCount);
		// Set before the listener is attached, so restoring a checked row does not add its id or
		// raise the count a second time.
		check_box.setChecked(list_msg_id.contains(entity.getMessage_id()));// 重绘时保持已选状态
		check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("TAG", "position="+position);
				// Reads the id from the list at click time, not from entity, which by then holds
				// whatever row was bound last.
				String message_id = list.get(position).getMessage_id();//获取已选择的id
				if (isChecked) {
					checkedCount = checkedCount + 1;
					list_msg_id.add(message_id);//添加到数组中
				} else {
					checkedCount = checkedCount - 1;
					list_msg_id.remove(message_id);//不选择时;将id移除
				}
				
				Intent intent = new Intent();
				intent.setAction("trade_remind_adapter.n");
				intent.putExtra("n", checkedCount);
				intent.putExtra("list_msg_id", list_msg_id);
				context.sendBroadcast(intent);// 发送广播信息
			}
		});
		return itemView;
	}

}
