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
 * The attachments of a task (the "taskattr" rows of the task detail): each row shows the file
 * name and the text that goes with it.
 */
public class TaskDetailAttrListViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TaskDetailEntity> list;

	public TaskDetailAttrListViewAdapter(Context context, ArrayList<TaskDetailEntity> list) {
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
		View view = View.inflate(context, R.layout.activity_task_detail_attr_item, null);
		TextView tv_file = (TextView) view.findViewById(R.id.tv_file);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TaskDetailEntity entity = list.get(position);
		tv_file.setText(entity.getFile_name());
		tv_content.setText(entity.getAttr_content());
		return view;
	}
}
