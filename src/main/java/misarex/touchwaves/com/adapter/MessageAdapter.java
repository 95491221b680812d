/*
 * Shows chat messages, one row per WorkEntity, with a circular avatar, the sender's display name,
 * the message text and its date. One ImageLoader is created with the adapter and shared by all
 * rows, so avatar loading goes through that single instance. Rows are inflated fresh on every
 * getView call.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tarena.utils.ImageCircleView;

import java.util.ArrayList;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.WorkEntity;
import misarex.touchwaves.com.loader.ImageLoader;

public class MessageAdapter extends BaseAdapter {
	/**
	 * The same list object passed in is kept, so changes made by the caller show up after
	 * notifyDataSetChanged.
	 */
	ArrayList<WorkEntity> msg_list;
	Context context;
	ImageLoader imageLoader;
	public MessageAdapter(ArrayList<WorkEntity> msg_list,Context context) {
		this.msg_list = msg_list;
		this.context = context;
		// Created once here, not per row, so every avatar request goes through this one loader.
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return msg_list.size();
	}

	@Override
	public Object getItem(int position) {
		return msg_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = View.inflate(context, R.layout.activity_chat_item, null);
		ImageCircleView ic_user_avatar = (ImageCircleView) view.findViewById(R.id.ic_user_avatar);
		TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_chat_time = (TextView) view.findViewById(R.id.tv_chat_time);
		
		// Reads the entity's message fields by position, which must stay within msg_list's size.
		WorkEntity entity = msg_list.get(position);
		String content = entity.getContent_msg();
		String create_ymd = entity.getCreate_ymd_msg();
		String user_avatar = entity.getUser_avatar_msg();
		String user_display_name = entity.getUser_display_name_msg();
		
		// 加载头像
		imageLoader.DisplayImage(user_avatar, ic_user_avatar);
		tv_user_name.setText(user_display_name);
		tv_content.setText(content);
		tv_chat_time.setText(create_ymd);
		return view;
	}

}
