/*
 * Lists the goods for sale of the task held in TaskDetailActivity's static goods_list and is_bid
 * fields. Every onResume rebuilds the list with a new SaleGoodsAdapter, so changes to those fields
 * show up whenever the screen returns to the foreground.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import misarex.touchwaves.com.adapter.SaleGoodsAdapter;
import misarex.touchwaves.com.entity.TaskDetailEntity;
import misarex.touchwaves.com.ui.MyListview;

/**
 * 在售商品页
 */
public class SaleGoodsActivity extends Activity {
	private MyListview sale_my_listview;
	private RelativeLayout rl_tishi;
	private ArrayList<TaskDetailEntity> goods_list;
	private int is_bid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_goods);
		setViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		initdata();
	}
	private void setViews() {
		rl_tishi = (RelativeLayout) findViewById(R.id.rl_tishi);
		sale_my_listview = (MyListview) findViewById(R.id.sale_my_listview);
		sale_my_listview.setSelector(R.color.white);
	}

	private void initdata() {
		goods_list = TaskDetailActivity.goods_list;
		is_bid = TaskDetailActivity.is_bid;
		// The hint row appears only when there are more than 10 items: 10 goods keep it hidden, 11
		// show it.
		if (goods_list.size() <= 10) {
			rl_tishi.setVisibility(View.GONE);
		} else {
			rl_tishi.setVisibility(View.VISIBLE);
		}
		SaleGoodsAdapter adapter = new SaleGoodsAdapter(this, goods_list, is_bid);
		sale_my_listview.setAdapter(adapter);
	}
}
