/*
 * Lists the stores assigned to the user, with a header giving their count. The stores come from
 * WorkStandActivity's static merchants_list, and tapping a row opens MapActivity at that store's
 * coordinates. initdata must run before setViewsValues, because the adapter reads the list field
 * directly.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.entity.WorkStandEntity;
import misarex.touchwaves.com.ui.MyListview;

/**
 * 任职单位
 */
public class StoreActivity extends Activity {
	private TextView tv_store;
	private MyListview my_store_listview;
	private ArrayList<WorkStandEntity> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		initdata();
		setViews();
		setViewsValues();
	}

	/**
	 * 初始化数据
	 */
	private void initdata() {
		// Shares the static list reference, so later changes to merchants_list also reach the
		// adapter.
		list = WorkStandActivity.merchants_list;
	}

	private void setViews() {
		tv_store = (TextView) findViewById(R.id.tv_store);
		my_store_listview = (MyListview) findViewById(R.id.my_store_listview);
		my_store_listview.setDividerHeight(0);// 去掉高度
		my_store_listview.setSelector(R.color.white);
		my_store_listview.setFastScrollEnabled(false);// 去掉右边的滑动条
		my_store_listview.setVerticalScrollBarEnabled(false);
	}

	private void setViewsValues() {
		// With an empty list no adapter is set, and tv_store keeps the text from its layout.
		if (list.size() > 0) {
			tv_store.setText("雇主给你分配了" + list.size() + "个门店");
			StoreAdapter adapter = new StoreAdapter();
			my_store_listview.setAdapter(adapter);
		}
	}

	class StoreAdapter extends BaseAdapter {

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
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call; convertView is never reused.
			View view = View.inflate(StoreActivity.this,
					R.layout.activity_store_item, null);
			TextView tv_store_name = (TextView) view
					.findViewById(R.id.tv_store_name);
			TextView tv_store_adress = (TextView) view
					.findViewById(R.id.tv_store_adress);
			WorkStandEntity entity = list.get(position);
			String shop_name = entity.getShop_name();
			String address = entity.getAddress();
			tv_store_name.setText(shop_name);
			// Addresses longer than 20 characters are cut to the first 20 plus "...". A
			// 25-character address therefore shows 20 characters and the ellipsis, and shorter
			// addresses are shown unchanged.
			if (address.length() > 20) {
				tv_store_adress.setText(address.substring(0, 20) + "...");
			} else {
				tv_store_adress.setText(address);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks the entry up again by the captured position at click time. It passes
					// lat and lng as doubles, plus shop_name, to MapActivity.
					WorkStandEntity entity = list.get(position);
					double lat = entity.getLat();
					double lng = entity.getLng();
					String shop_name = entity.getShop_name();
					Intent intent = new Intent(StoreActivity.this,
							MapActivity.class);
					intent.putExtra("lng", lng);
					intent.putExtra("lat", lat);
					intent.putExtra("shop_name", shop_name);
					startActivity(intent);
				}
			});
			return view;
		}
	}

}
