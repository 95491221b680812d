/*
 * Backs a city picker list in which rows 0 to 2 are fixed special rows and every later row is one
 * city from allCityList, grouped under letter headers. The constructor scans the list once to
 * record where each letter group starts, and getView draws headers by comparing each row's letter
 * with the row before. getAlpha turns each entity's getAZ value into the group key used by both
 * steps. Tapping the hot-city grid or a city row stores the chosen code and name in the "myfile"
 * preferences and finishes the hosting Activity, so the context passed in must be an Activity.
 */
package misarex.touchwaves.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.CityEntity;
import misarex.touchwaves.com.entity.HitCityEntity;
import misarex.touchwaves.com.ui.MyGridview;

public class CityAdapter extends BaseAdapter {
	private String currentCity;
	private Context context;
	private ArrayList<CityEntity> allCityList;
	private ArrayList<HitCityEntity> hit_list;
	private SharedPreferences sp;
	private SharedPreferences.Editor et;
	private Activity activity;
	public HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的listview位置
	private String[] sections;// 存放 存在的汉语拼音首字母
	private final int VIEW_TYPE = 5;

	public CityAdapter(ArrayList<CityEntity> list_city, Context context,
			ArrayList<HitCityEntity> hit_list) {
		this.allCityList = list_city;
		this.context = context;
		this.hit_list = hit_list;
		activity = (Activity) context;
		sp = context.getSharedPreferences("myfile", Context.MODE_PRIVATE);
		et = sp.edit();
		alphaIndexer = new HashMap<String, Integer>();
		// sections gets one slot per row, but only rows that begin a new letter group are filled
		// below; the rest stay null.
		sections = new String[allCityList.size()];

		// Each row's letter is compared with the previous row's letter, so the list must already
		// be sorted for groups to be contiguous; for example, letters A, A, B give alphaIndexer
		// {A=0, B=2}.
		for (int i = 0; i < allCityList.size(); i++) {
			// 当前首字母
			String currentStr = getAlpha(allCityList.get(i).getAZ());
			// 上一个首字母，如果不存在设为" "
			String previewStr = (i - 1) >= 0 ? getAlpha(allCityList.get(i - 1)
					.getAZ()) : " ";
			// Row 0 is compared against " ", which getAlpha never returns, so the first row always
			// opens a group; if a letter shows up in two separate runs, put keeps the later start
			// index.
			if (!previewStr.equals(currentStr)) {
				String name = getAlpha(allCityList.get(i).getAZ());
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}

	}

	/**
	 * Returns the raw char code of the first character of getAZ without upper-casing, so "beijing"
	 * gives 98, not 66.
	 */
	public int getSectionForPosition(int position) {
		return allCityList.get(position).getAZ().charAt(0);
	}

	// 返回View类型的数量
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	/**
	 * 方法的参数为当前view所对应的位置
	 */
	@Override
	public int getItemViewType(int position) {
		// Rows 0, 1 and 2 each get their own type and every row from 3 on shares type 3, so
		// position 7 maps to 3.
		return position >= 3 ? 3 : position;
	}

	@Override
	public int getCount() {
		return allCityList.size();
	}

	@Override
	public Object getItem(int position) {
		return allCityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call inflates a fresh layout and builds new
		// listeners.
		View view;
		int type = getItemViewType(position);
		// 如果类型为0，则定义一个全国的textview
		if (type==0) {		
			view = View.inflate(context, R.layout.now_city_item, null);
			TextView tv_city = (TextView) view.findViewById(R.id.tv_city);
			// An empty or missing saved name shows the nationwide label in place of a city.
			String city_name = sp.getString("city_name", "");
			if (!city_name.equals("")) {
				tv_city.setText(city_name);
			} else {
				tv_city.setText("全国");
			}
		} else if (type == 1) {
			view = View.inflate(context, R.layout.item_recent_visit_city, null);
			TextView tv_recent_visit_city = (TextView) view
					.findViewById(R.id.tv_recent_visit_city);
			tv_recent_visit_city.setText("热门城市");
			// The hot-city grid is fed from hit_list rather than allCityList, so grid positions
			// index hit_list.
			MyGridview gvRecentVisitCity = (MyGridview) view
					.findViewById(R.id.gv_recent_visit_city);
			
			// 创建适配器
			gvRecentVisitCity.setAdapter(new HotCityAdapter(context, hit_list));
			// 设置点击item条目不变色
			gvRecentVisitCity.setSelector(R.color.white); 
			// commit writes the choice synchronously before finish, so the screen returned to can
			// read city_code and city_name at once; num and num1 are both set to 1 on every
			// selection.
			gvRecentVisitCity
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							String city_code = hit_list.get(position)
									.getRegionCode();
							String city_name = hit_list.get(position)
									.getRegionName();
							Log.i("TAG", "city_code=" + city_code
									+ ", city_name=" + city_name);
							et.putString("city_code", city_code);
							et.putString("city_name", city_name);
							et.putInt("num", 1);
							et.putInt("num1", 1);
							et.commit();
							activity.finish();
						}
					});

		} else if (type == 2) {
			view = View.inflate(context, R.layout.item_all_city_textview, null);
		} else {
			view = View.inflate(context, R.layout.activity_hit_city_item, null);
			TextView tvAlpha = (TextView) view.findViewById(R.id.tv_alpha);
			TextView tvCityName = (TextView) view
					.findViewById(R.id.tv_city_name);
			LinearLayout llMain = (LinearLayout) view
					.findViewById(R.id.ll_main);
			
			if (position>=1) {
				// The row shows the entity at the same position as the list row, so allCityList
				// entries 0 to 2 are occupied by the fixed rows and never shown as cities.
				tvCityName.setText(allCityList.get(position).getRegionName());
				llMain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String city_code = allCityList.get(position)
								.getRegionCode();
						String city_name = allCityList.get(position)
								.getRegionName();
						Log.i("TAG", "city_code=" + city_code + ", city_name="
								+ city_name);
						et.putString("city_code", city_code);
						et.putString("city_name", city_name);
						et.putInt("num", 1);
						et.putInt("num1", 1);
						et.commit();
						activity.finish();
					}
				});
				// 得到当前City的拼音第一个字母
				String currentStr = getAlpha(allCityList.get(position).getAZ());
				// 此处得到前一个City首字母
				String previewStr = (position - 1) >= 0 ? getAlpha(allCityList
						.get(position - 1).getAZ()) : " ";
				// 不相等带表已经是新的开头了，故把这个alpha赋值给alpha，并显示在controller中
				if (!previewStr.equals(currentStr)) {
					// The letter header appears only on the first row of a group; for example, a
					// row with letter B after a row with letter A shows "B", and a second B row
					// hides it with GONE.
					tvAlpha.setVisibility(View.VISIBLE);
					tvAlpha.setText(currentStr);
				} else {
					tvAlpha.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}

	/**
	 * Blank or null input gives "#". A leading Latin letter is upper-cased, so " shanghai" gives
	 * "S". The strings "0", "1" and "2" map to the current, hot and other labels, and anything
	 * else gives "#".
	 */
	private String getAlpha(String str) {
		String headerStr = null;
		if (str == null) {
			headerStr = "#";
		} else if (str.trim().length() == 0) {
			headerStr = "#";
		} else {
			char headerChar = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(headerChar + "").matches()) {
				headerStr = (headerChar + "").toUpperCase();
			} else if(str.equals("0")) {
				headerStr = "当前";
			} else if(str.equals("1")) {
				headerStr = "热门";
			} else if(str.equals("2")) {
				headerStr = "其他";
			}else {
				headerStr = "#";
			}
		}
		return headerStr;
	}

	/**
	 * Only the row data and count change here; alphaIndexer and sections keep the indexes computed
	 * in the constructor.
	 */
	public void updateListView(ArrayList<CityEntity> list) {
		this.allCityList = list;
		notifyDataSetChanged();
	}

	/**
	 * 根据分类首字母的Char ascii值获取其第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// Linear scan for the first row whose upper-cased getAZ starts with the given char code,
		// e.g. 66 finds the first "b…" or "B…" row; every getAZ read here must be non-empty, since
		// charAt(0) is taken directly.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = allCityList.get(i).getAZ();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		// No row starts with that letter.
		return -1;
	}
}
