/*
 * Lists the goods of a task with name, commission and, when is_bid is 1, wholesale and retail
 * prices, each value coloured through simple HTML. The picture comes from the entity's url through
 * Picasso. Tapping a row builds a goods detail page address from the item's goods_id and opens it
 * in AccessoryActivity. Every call inflates a new row view.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import misarex.touchwaves.com.AccessoryActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.TaskDetailEntity;

public class SaleGoodsAdapter extends BaseAdapter {
	Context context;
	ArrayList<TaskDetailEntity> goods_list;
	/**
	 * Fixed for the adapter's life: 1 shows both prices, 0 hides them, and no other value is
	 * handled when binding.
	 */
	private int is_bid;
	public SaleGoodsAdapter(Context context,ArrayList<TaskDetailEntity> goods_list,int is_bid) {
		this.context= context;
		this.goods_list=goods_list;
		this.is_bid=is_bid;
	}
	@Override
	public int getCount() {
		return goods_list.size();
	}

	@Override
	public Object getItem(int position) {
		return goods_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView=View.inflate(context, R.layout.activity_sale_goods_items, null);
		TextView tv_named=(TextView)convertView.findViewById(R.id.tv_huopin);
		TextView tv_push_money=(TextView)convertView.findViewById(R.id.tv_push_money);
		TextView tv_lower_price=(TextView)convertView.findViewById(R.id.tv_lower_price);
		TextView tv_highest_price=(TextView)convertView.findViewById(R.id.tv_highest_price);
		ImageView iv_pic=(ImageView)convertView.findViewById(R.id.iv_pic);
		
		TaskDetailEntity entity = goods_list.get(position);
		String name = entity.getName();
		String wholesale_price = entity.getWholesale_price();
		String retail_price = entity.getRetail_price();
		entity.getLimit_num();
		String percentage = entity.getPercentage();
		String url = entity.getUrl();
		// Picasso loads asynchronously, so the picture may appear after the row has been returned
		// and drawn.
		Picasso.with(context).load(url).into(iv_pic);
		
		// Each value is wrapped in a font tag so Html.fromHtml colours only the value, e.g.
		// percentage "5" becomes "提成: <font color='#f5ad39'>5</font>", shown as the label followed
		// by an orange 5.
		percentage = "提成: <font color='#f5ad39'>"+percentage+"</font>";
		wholesale_price = "批发价: <font color='#f5ad39'>"+wholesale_price+"</font>";
		retail_price = "零售价: <font color='#f5ad39'>"+retail_price+"</font>";
		if(is_bid==1){
			tv_named.setText(name);
			tv_push_money.setText(Html.fromHtml(percentage));
			tv_lower_price.setText(Html.fromHtml(wholesale_price));
			tv_highest_price.setText(Html.fromHtml(retail_price));
		}else if(is_bid==0){
			tv_named.setText(name);
			tv_push_money.setText(Html.fromHtml(percentage));
			// GONE rather than INVISIBLE, so the hidden price lines take up no space in the row.
			tv_lower_price.setVisibility(View.GONE);
			tv_highest_price.setVisibility(View.GONE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// goods_id is read at click time by position, and the built page address travels
				// as the content_attrs extra.
				String goods_id = goods_list.get(position).getGoods_id();
				String url = "http://m.appsite.example/goods/detail?id="+goods_id;
				Log.i("goods_id", "goods_id ="+goods_id);
				Intent intent = new Intent(context, AccessoryActivity.class);
				intent.putExtra("content_attrs", url);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
