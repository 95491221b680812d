/*
 * Shows invitation records, one freshly inflated row per InviteRecordEntity, with the phone, the
 * summed earnings and the sign-up period.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.InviteRecordEntity;

/**
 * 邀请记录的适配器
 */
public class InviteRecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<InviteRecordEntity> list;

	public InviteRecordAdapter(Context context,
			ArrayList<InviteRecordEntity> list) {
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
		View view = View.inflate(context,
				R.layout.activity_invite_record_items, null);

		// Going by the code, this view shows the phone number, not a money value.
		TextView tv_earnings_money = (TextView) view
				.findViewById(R.id.tv_earnings_money);
		TextView tv_sign_up_time = (TextView) view
				.findViewById(R.id.tv_sign_up_time);
		TextView tv_sign_time = (TextView) view
				.findViewById(R.id.tv_sign_time);
		InviteRecordEntity inviteRecordEntity = list.get(position);
		tv_earnings_money.setText(inviteRecordEntity.getPhone());
		tv_sign_up_time.setText("+" + "\uFFE5"
				+ inviteRecordEntity.getSum_amount());
		// Shows the period as start~end, e.g. "2020-01-01~2020-02-01" when both values hold dates
		// in that form.
		tv_sign_time.setText(inviteRecordEntity.getSign_up_time() + "~"
				+ inviteRecordEntity.getEnd_time());
		return view;
	}
}
