/*
 * Adapter-style helper, not a BaseAdapter subclass, that turns a list of CategoryEntity into
 * RadioButton views. Each view is labelled with its category name, and the one whose category id
 * equals the cid given at construction is checked.
 */
package misarex.touchwaves.com.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.List;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.CategoryEntity;

public class HorizontalScrollViewAdapter {
	private Context mContext;
	private String cid;
	private LayoutInflater mInflater;
	private List<CategoryEntity> mDatas;

	public HorizontalScrollViewAdapter(Context context, List<CategoryEntity> datas,
			String cid) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		this.cid = cid;
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	/**
	 * The id is simply the list position.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no recycled view
		// carries a stale checked state; only the match with cid gets checked.
		View view = mInflater.inflate(R.layout.activity_index_gallery_item,
				parent, false);

		RadioButton radioButton = (RadioButton) view.findViewById(R.id.rb_market_task);
		radioButton.setText(mDatas.get(position).getName());
		radioButton.setTextColor(Color.BLACK);
		if (cid.equals(mDatas.get(position).getCategory_id())) {
			radioButton.setChecked(true);
		} 

		return view;
	}

}
