/*
 * Fills a grid of hot cities from a list of HitCityEntity, one cell per entry, showing only the
 * region name. getItem and getItemId map a position straight to that list.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.HitCityEntity;

/**
 * The hot-city grid of the city list: cell i shows the name of hit_list.get(i), so CityAdapter's
 * click position indexes the same list.
 */
public class HotCityAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept by reference; edits to it appear after notifyDataSetChanged.
	 */
	private ArrayList<HitCityEntity> hit_list;

	public HotCityAdapter(Context context, ArrayList<HitCityEntity> hit_list) {
		this.context = context;
		this.hit_list = hit_list;
	}

	@Override
	public int getCount() {
		return hit_list.size();
	}

	@Override
	public Object getItem(int position) {
		return hit_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call; convertView is never reused.
		View view = View.inflate(context, R.layout.item_city, null);
		TextView tv_city_name = (TextView) view.findViewById(R.id.tv_city_name);
		// Only the name is shown; the region code stays in the entity for getItem callers.
		tv_city_name.setText(hit_list.get(position).getRegionName());
		return view;
	}
}
