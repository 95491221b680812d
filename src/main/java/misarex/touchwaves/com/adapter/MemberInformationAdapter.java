/*
 * Builds member income rows from IncomeEntity items, filling the same detail_income_item layout
 * and fields as the income detail list and logging each row's flag. Every call inflates a new view
 * and reads the entity at that position from the shared list.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.IncomeEntity;

public class MemberInformationAdapter extends BaseAdapter {
	private Context context;
	private List<IncomeEntity> list;

	public MemberInformationAdapter(Context context, List<IncomeEntity> list) {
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
		// convertView is not reused, so each visible row costs one inflate.
		View view = View.inflate(context, R.layout.detail_income_item, null);
		TextView iv_income_status = (TextView) view	.findViewById(R.id.iv_income_status);
		TextView tv_title = (TextView) view	.findViewById(R.id.tv_title);
		TextView tv_time = (TextView) view	.findViewById(R.id.tv_time);
		TextView tv_money = (TextView) view	.findViewById(R.id.tv_money);
		IncomeEntity entity = list.get(position);
		String consume_type = entity.getConsume_type();
		String title = entity.getTitle();
		String flow_type = entity.getFlow_type();
		String in_amount = entity.getIn_amount();
		String create_time = entity.getCreate_time();
		String flag = entity.getFlag();
		// Logs at info level under tag "TAG" for every row drawn, including rows redrawn during
		// scrolling.
		Log.i("TAG", "flag="+flag);
		tv_title.setText(title);
		tv_time.setText(create_time);
		// The plus sign is always added, so a value that already carries a sign would show both.
		tv_money.setText("+" + in_amount);
		// The status text comes straight from the entity's flag field.
		iv_income_status.setText(flag);
		return view;
	}
}
