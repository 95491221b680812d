/*
 * Renders the message entries shown inside one applicant row. Each ApplyNumMsgEntity becomes an
 * activity_chat_item view with the avatar loaded through ImageLoader, plus the sender name,
 * content and date.
 */
package misarex.touchwaves.com.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tarena.utils.ImageCircleView;

import java.util.ArrayList;

import misarex.touchwaves.com.ApplyNumActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.ApplyNumMsgEntity;
import misarex.touchwaves.com.loader.ImageLoader;

public class ApplyNumMsgAdapter extends BaseAdapter{
	ArrayList<ApplyNumMsgEntity> msg_list;
	ApplyNumActivity context;
	/**
	 * Each adapter builds its own ImageLoader. ApplyNumAdapter creates a new adapter every time it
	 * binds a row, so each bind also gets a new loader.
	 */
	ImageLoader imageLoader;
	public ApplyNumMsgAdapter(ArrayList<ApplyNumMsgEntity> data,ApplyNumActivity context){
		msg_list = data;
		this.context = context;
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
	public View getView(int position, View arg1, ViewGroup arg2) {
		// The recycled view (arg1) is ignored, so a new chat row is inflated on every call.
		View view = View.inflate(context, R.layout.activity_chat_item, null);
		ImageCircleView ic_user_avatar = (ImageCircleView) view.findViewById(R.id.ic_user_avatar);
		TextView tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_chat_time = (TextView) view.findViewById(R.id.tv_chat_time);
		ApplyNumMsgEntity entity = msg_list.get(position);
		String content = entity.getContent_msg();
		String create_ymd = entity.getCreate_ymd_msg();
		// The sender id is read, but the result is discarded.
		entity.getUser_msg_id();
		String user_display_name = entity.getUser_msg_display_name();
		String avatar = entity.getAvatar_msg();
		imageLoader.DisplayImage(avatar, ic_user_avatar);
		tv_user_name.setText(user_display_name);
		tv_content.setText(content);
		tv_chat_time.setText(create_ymd);
		return view;
	}
}
