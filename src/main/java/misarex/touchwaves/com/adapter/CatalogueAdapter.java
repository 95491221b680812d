/*
 * Binds CatalogueEntity items to rows showing the image, name, suggested retail price, wholesale
 * price, stock, purchase limit and commission. Each row also has a quantity editor. Typing, the
 * plus button and the minus button all update the item's num, copy goods id, num and wholesale
 * price into the list_goods entry for that position, and call activity.getTotalMoney(list_goods,
 * list.size()). The context must be a CatalogueActivity. The skip_text_change flag stops a
 * button-driven setText from being handled a second time by the text watcher.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import misarex.touchwaves.com.CatalogueActivity;
import misarex.touchwaves.com.AccessoryActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.base.Base;
import misarex.touchwaves.com.entity.CatalogueEntity;
import misarex.touchwaves.com.entity.CataloguelistEntity;
import misarex.touchwaves.com.loader.ImageLoader;

/**
 * Goods catalogue with a quantity editor per item. Quantities live in CatalogueEntity.getNum and are
 * mirrored into list_goods entries that are passed to activity.getTotalMoney.
 */
public class CatalogueAdapter extends BaseAdapter {
	ArrayList<CatalogueEntity> list;
	/**
	 * num, wholesale_price, limit_num and entity_goods are shared by all rows and overwritten by the
	 * last bound row. Every handler reloads them from list at its own position before use.
	 */
	int num = 0;
	double total_money = 0;
	double wholesale_price;
	double retail_price;
	CatalogueActivity activity;
	Context context;
	CataloguelistEntity entity_goods;
	ArrayList<CataloguelistEntity> list_goods;
	int limit_num;
	private ImageLoader imageLoader;
	InputMethodManager imm;
	/**
	 * A value of 1 means the next onTextChanged comes from a plus or minus setText and must be
	 * ignored, after which the flag resets to 0. One flag serves all rows.
	 */
	private int skip_text_change = 0;
	/**
	 * The constructor casts context to CatalogueActivity, so any other context throws a
	 * ClassCastException. It prefills list_goods by index so that handlers can fetch their own
	 * entry with get(position).
	 */
	public CatalogueAdapter(Context context, ArrayList<CatalogueEntity> list) {
		this.context = context;
		this.list = list;
		activity = (CatalogueActivity) context;
		list_goods = new ArrayList<CataloguelistEntity>();
		for (int n = 0; n <= list.size(); n++) {
			entity_goods = new CataloguelistEntity();
			list_goods.add(entity_goods);
		}
		imageLoader = new ImageLoader(activity);
		 imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The recycled view is ignored, so every bind inflates a new row and attaches a new
		// TextWatcher to a new EditText.
		View view = View.inflate(context, R.layout.activity_catalogue_item,
				null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_wholesale_price = (TextView) view
				.findViewById(R.id.tv_wholesale_price);
		TextView tv_stock_num = (TextView) view.findViewById(R.id.tv_stock_num);
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		TextView tv_percentage = (TextView) view
				.findViewById(R.id.tv_percentage);
		RelativeLayout rl_have_goods = (RelativeLayout) view
				.findViewById(R.id.rl_have_goods);
		ImageView iv_reduce = (ImageView) view.findViewById(R.id.iv_reduce);
		ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);
		final EditText tv_num = (EditText) view.findViewById(R.id.tv_num);
		ImageView tv_no_goods = (ImageView) view.findViewById(R.id.tv_no_goods);

		ImageView iv_goods = (ImageView) view.findViewById(R.id.iv_goods);
		final CatalogueEntity entity = list.get(position);
		String name = entity.getName();
		final int stock_num = entity.getStock_num();
		limit_num = entity.getLimit_num();
		wholesale_price = entity.getWholesale_price();
		retail_price = entity.getRetail_price();
		String percentage = entity.getPercentage();
		String banners_url = entity.getBanners_url();
		// A null or empty banner URL shows the icon_1 drawable; otherwise Picasso loads the URL
		// into the image.
		if (TextUtils.isEmpty(banners_url)) {
			iv_goods.setVisibility(View.VISIBLE);
			iv_goods.setImageResource(R.drawable.icon_1);
		} else {
			iv_goods.setVisibility(View.VISIBLE);
			Picasso.with(activity).load(banners_url).into(iv_goods);
		}
		//库存不足处理
		if(stock_num == 0){
			// With zero stock, the quantity controls are hidden and the out-of-stock image is
			// shown.
			rl_have_goods.setVisibility(View.GONE);
			tv_no_goods.setVisibility(View.VISIBLE);
			
		}else{
			rl_have_goods.setVisibility(View.VISIBLE);
			tv_no_goods.setVisibility(View.GONE);
		}
		//名字
		tv_name.setText(name);
		//推荐零售价
		tv_wholesale_price.setText(retail_price + "");
		//库存数量
		if (limit_num == 0) {
			// A limit of 0 means unlimited. For example, stock 5 with limit 2 displays "5件  ( 限购2
			// )".
			tv_stock_num.setText(stock_num + "件 ");
		} else {
			tv_stock_num.setText(stock_num + "件  ( 限购" + limit_num + " )");
		}
		tv_price.setText("￥" + wholesale_price);
		tv_percentage.setText("( 提成:" + percentage + " )");
		num = list.get(position).getNum();
		list.get(position).setNum(num);
		// This setText runs before the watcher below is attached, so binding a row does not
		// trigger onTextChanged.
		tv_num.setText(num + "");
		// 处理点击商品跳转到商品详情图文介绍
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the name or the image opens AccessoryActivity with a detail URL built
				// from this item's goods_id in the "content_attrs" extra.
				String goods_id = list.get(position).getGoods_id();
				String url = "http://m.shop.example/goods/detail?id="
						+ goods_id;
				Log.i("goods_id", "goods_id =" + goods_id);
				// 跳转并传递参数
				Intent intent = new Intent(context, AccessoryActivity.class);
				intent.putExtra("content_attrs", url);
				context.startActivity(intent);
			}
		});

		iv_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String goods_id = list.get(position).getGoods_id();
				String url = "http://m.shop.example/goods/detail?id="
						+ goods_id;
				Log.i("goods_id", "goods_id =" + goods_id);
				// 跳转并传递参数
				Intent intent = new Intent(context, AccessoryActivity.class);
				intent.putExtra("content_attrs", url);
				context.startActivity(intent);
			}
		});
		// 输入数量
		tv_num.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Each text change first reloads the shared fields from the entity at this row's
			// position.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				limit_num = list.get(position).getLimit_num();
				num = list.get(position).getNum();
				wholesale_price = list.get(position).getWholesale_price();
				String goods_id;
				goods_id = list.get(position).getGoods_id();
				list.get(position).getStock_num();
				entity_goods = list_goods.get(position);
				String text = s.toString();
				// Empty text only refocuses the field, so the stored num and list_goods entry keep
				// their previous quantity.
				if (TextUtils.isEmpty(s)) {
					tv_num.setFocusable(true);
					tv_num.setFocusableInTouchMode(true);
					tv_num.requestFocus();
					
				} else {
					// parseInt throws NumberFormatException for text it cannot parse, including a
					// value beyond int range, and nothing here catches it.
					int typed_num = Integer.parseInt(text);
					// Example: with limit 3, typing 2 stores 2 and recomputes the total, while
					// typing 4 clears the field and shows the limit toast.
					if (limit_num != 0) {
						if (limit_num >= typed_num) {
							// skip_text_change == 1 表示数量由加减号设置，跳过一次
							if (skip_text_change == 1) {
								skip_text_change = 0;
							} else if (skip_text_change == 0) {
								list.get(position).setNum(typed_num);
								entity_goods.setGoods_id(goods_id);
								entity_goods.setNum(typed_num);
								entity_goods.setWholesale_price(wholesale_price);
								list_goods.add(entity_goods);
								Log.i("TAG", "wholesale_price1=" + wholesale_price);
								activity.getTotalMoney(list_goods, list.size());
							}
						} else {
							// Clearing the field fires onTextChanged again with empty text, which
							// takes the refocus branch.
							tv_num.setText("");
							Base.showToast(context, "该产品限购" + limit_num + "份，请重新输入数量", Toast.LENGTH_SHORT);
						}
					} else {
						if (skip_text_change == 1) {
							skip_text_change = 0;
						} else if (skip_text_change == 0) {
							list.get(position).setNum(typed_num);
							entity_goods.setGoods_id(goods_id);
							entity_goods.setNum(typed_num);
							entity_goods.setWholesale_price(wholesale_price);
							list_goods.add(entity_goods);
							Log.i("TAG", "wholesale_price2=" + wholesale_price);
							activity.getTotalMoney(list_goods, list.size());
						}
					}
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// 加号
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before setText so that the text change this click causes is
				// skipped.
				limit_num = list.get(position).getLimit_num();
				num = list.get(position).getNum();
				wholesale_price = list.get(position).getWholesale_price();
				String goods_id;
				goods_id = list.get(position).getGoods_id();
				skip_text_change = 1;
				entity_goods = list_goods.get(position);
				
				if (limit_num != 0) {
					// With a limit, + stops at it. For example, with limit 3 and num 3 the count
					// stays 3, but the text is still reset and the total recomputed.
					if (num < limit_num) {
						num = list.get(position).getNum();
						num++;
						list.get(position).setNum(num);
						Log.i("TAG", "wholesale_price3=" + wholesale_price);
						entity_goods.setGoods_id(goods_id);
						entity_goods.setNum(num);
						entity_goods.setWholesale_price(wholesale_price);
					}
					} else {
						// Without a limit, each tap adds one; stock_num is not checked here.
						num = list.get(position).getNum();
						num++;
						list.get(position).setNum(num);
						Log.i("TAG", "wholesale_price4=" + wholesale_price);
						entity_goods.setGoods_id(goods_id);
						entity_goods.setNum(num);
						entity_goods.setWholesale_price(wholesale_price);
					}
					list_goods.add(entity_goods);
					// skip_text_change is 1 here, so the onTextChanged fired by this setText is skipped.
					tv_num.setText(num + "");
					Log.i("TAG", "wholesale_price5=" + wholesale_price);
					activity.getTotalMoney(list_goods, list.size());
					Editable editable = tv_num.getText();
					// Moves the cursor to the end of the new number.
					Selection.setSelection(editable, tv_num.length());
				}
		});

		// 减号
		iv_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num = list.get(position).getNum();
				wholesale_price = list.get(position).getWholesale_price();
				String goods_id;
				goods_id = list.get(position).getGoods_id();
				skip_text_change = 1;
				// At 0 the count stays 0, for example num 0 still shows "0", but the total is
				// still recomputed.
				if (num > 0) {
					num = list.get(position).getNum();
					num--;
					list.get(position).setNum(num);
					entity_goods = list_goods.get(position);
					entity_goods.setGoods_id(goods_id);
					entity_goods.setNum(num);
					entity_goods.setWholesale_price(wholesale_price);
				}
				// skip_text_change is 1 here, so the resulting onTextChanged is skipped.
				tv_num.setText(num + "");
				list_goods.add(entity_goods);
				Log.i("TAG", "total_money6=" + total_money);
				// The total is recomputed after every minus tap, whether or not the count changed.
				activity.getTotalMoney(list_goods, list.size());
				Editable editable = tv_num.getText();
				Selection.setSelection(editable, tv_num.length());
			}
		});
		return view;
	}

}
