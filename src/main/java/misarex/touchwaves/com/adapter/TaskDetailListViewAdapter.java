/*
 * Lists the "supply" rows of a task detail from a list of TaskDetailEntity: one row per entry,
 * showing its content and create_ymd. The protected fields let TaskDetailAttrListViewAdapter reuse
 * the count, lookup and storage while drawing its own rows.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.TaskDetailEntity;

/**
 * The added needs of a task (the "supply" rows of the task detail): each row shows the text and
 * the day it was added.
 */
public class TaskDetailListViewAdapter extends BaseAdapter {
	/**
	 * Protected rather than private because the subclass's getView reads both fields directly.
	 */
	protected Context context;
	/**
	 * Kept by reference from the constructor, so the caller's edits show after
	 * notifyDataSetChanged.
	 */
	protected ArrayList<TaskDetailEntity> list;

	public TaskDetailListViewAdapter(Context context, ArrayList<TaskDetailEntity> list) {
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
		// The position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not recycled.
		View view = View.inflate(context, R.layout.activity_task_detail_item, null);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TaskDetailEntity entity = list.get(position);
		tv_content.setText(entity.getContent());
		tv_time.setText(entity.getCreate_ymd());
		return view;
	}
}
