/*
 * Shows an order's messages as chat rows, each with the sender's avatar, display name, message
 * text and time, taken from the msg_ fields of an OrderEntity. MyOrderAdapter builds one of these
 * for every order row it binds and sets it on that row's nested list. A new activity_chat_item
 * view is inflated on every call, and avatars load through the ImageLoader made with the adapter.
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
import misarex.touchwaves.com.entity.OrderEntity;
import misarex.touchwaves.com.loader.ImageLoader;

public class OrderMsgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrderEntity> list;
	/**
	 * One loader per adapter instance; because MyOrderAdapter creates a new adapter on each bind,
	 * a new loader comes with it each time.
	 */
	private ImageLoader imageLoader;
	public OrderMsgAdapter(Context context,ArrayList<OrderEntity> list) {
		this.context = context;
		this.list = list;
		imageLoader = new ImageLoader(context);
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
		convertView = View.inflate(context, R.layout.activity_chat_item, null);
		ImageCircleView ic_user_avatar = (ImageCircleView) convertView.findViewById(R.id.ic_user_avatar);
		TextView tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
		
		// Only the msg_ fields are read here, not the order-level fields that the same entity type
		// carries.
		OrderEntity entity = list.get(position);
		String content = entity.getMsg_content();
		String msg_create_ymd = entity.getMsg_create_ymd();
		String msg_user_avatar = entity.getMsg_user_avatar();
		String msg_user_display_name = entity.getMsg_user_display_name();
		
		imageLoader.DisplayImage(msg_user_avatar, ic_user_avatar);
		tv_user_name.setText(msg_user_display_name);
		tv_content.setText(content);
		tv_chat_time.setText(msg_create_ymd);
		
		
		return convertView;
		
	}

}
