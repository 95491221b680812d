/*
 * Feeds a ListView from a list of FenRunRecodeEntity records. Each call to getView inflates a new
 * row and fills in the phone, the amount and the time of that record.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.FenRunRecodeEntity;

/**
 * 分润记录: each row shows the member's phone, the amount and the time of the distribution.
 */
public class FenRunRecodeAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied: the caller's later changes show up after
	 * notifyDataSetChanged.
	 */
	private ArrayList<FenRunRecodeEntity> list;
	private Context context;

	public FenRunRecodeAdapter(ArrayList<FenRunRecodeEntity> list, Context context) {
		this.list = list;
		this.context = context;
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
		// The position doubles as the row id; no stable id comes from the entity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored.
		View view = View.inflate(context, R.layout.activity_fen_run_recode_item, null);
		TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		FenRunRecodeEntity entity = list.get(position);
		tv_phone.setText(entity.getPhone());
		// getAmount returns a String, so the CharSequence overload of setText is used; an int here
		// would be read as a string resource id.
		tv_money.setText(entity.getAmount());
		tv_time.setText(entity.getTime());
		return view;
	}
}
