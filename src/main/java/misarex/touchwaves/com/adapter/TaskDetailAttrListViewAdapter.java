/*
 * Lists a task's attachments by reusing TaskDetailListViewAdapter for the stored context and list,
 * and for counting and item lookup. Only getView is replaced: it switches to the attachment row
 * layout and shows file_name and attr_content.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.TaskDetailEntity;

/**
 * The attachments of a task (the "taskattr" rows of the task detail): each row shows the file
 * name and the text that goes with it.
 */
public class TaskDetailAttrListViewAdapter extends TaskDetailListViewAdapter {

	public TaskDetailAttrListViewAdapter(Context context, ArrayList<TaskDetailEntity> list) {
		// The parent stores both arguments in its protected fields, which getView below reads.
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This layout is the attachment row; the parent's layout and its tv_time are not used
		// here.
		View view = View.inflate(context, R.layout.activity_task_detail_attr_item, null);
		TextView tv_file = (TextView) view.findViewById(R.id.tv_file);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		// Reads the same TaskDetailEntity type as the parent, but through its attachment getters.
		TaskDetailEntity entity = list.get(position);
		tv_file.setText(entity.getFile_name());
		tv_content.setText(entity.getAttr_content());
		return view;
	}
}
