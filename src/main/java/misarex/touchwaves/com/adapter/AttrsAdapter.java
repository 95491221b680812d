/*
 * Shows a list of WorkEntity items, each as one text row holding its getFilename value.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.WorkEntity;

public class AttrsAdapter extends BaseAdapter {
	private ArrayList<WorkEntity> attrs_list;
	private Context context;

	public AttrsAdapter(Context context, ArrayList<WorkEntity> data) {
		this.context = context;
		attrs_list = data;
	}

	@Override
	public int getCount() {
		return attrs_list.size();
	}

	@Override
	public Object getItem(int position) {
		return attrs_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		// The recycled view (arg1) is ignored, so each call inflates a new attrs_items row.
		View view = View.inflate(context, R.layout.attrs_items, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(attrs_list.get(position).getFilename());
		return view;
	}

}
