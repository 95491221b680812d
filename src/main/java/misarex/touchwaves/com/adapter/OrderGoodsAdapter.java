/*
 * Shows the goods of one order, one row per OrderEntity, writing its title, percentage, unit price
 * and quantity into a freshly inflated goods_list_item layout. Every call inflates a new view, so
 * convertView is never reused.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.OrderEntity;

public class OrderGoodsAdapter extends BaseAdapter {
	/**
	 * These fields hold only the views of the row bound most recently; each getView call
	 * overwrites them.
	 */
	private TextView tv_highest_price;
	private TextView tv_resale_price;
	private TextView tv_push_money;
	private TextView tv_huopin;
	private ArrayList<OrderEntity> list;
	private Context context;

	public OrderGoodsAdapter(Context context,ArrayList<OrderEntity> list) {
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
		convertView = View.inflate(context, R.layout.goods_list_item, null);
		tv_huopin= (TextView) convertView.findViewById(R.id.tv_huopin);
		tv_push_money = (TextView) convertView.findViewById(R.id.tv_push_money);
		tv_highest_price = (TextView) convertView.findViewById(R.id.tv_highest_price);
		tv_resale_price = (TextView) convertView.findViewById(R.id.tv_resale_price);

		// Mapping: title to tv_huopin, percentage to tv_push_money, unit_price_rmb to
		// tv_highest_price and num to tv_resale_price, shown as stored with no units added.
		OrderEntity entity = list.get(position);
		String num = entity.getNum();
		String unit_price_rmb = entity.getUnit_price_rmb();
		String title = entity.getTitle();
		String percentage = entity.getPercentage();
		
		tv_huopin.setText(title);
		tv_push_money.setText(percentage);
		tv_highest_price.setText(unit_price_rmb);
		tv_resale_price.setText(num);

		return convertView;
	}

}
