/*
 * Lists the salesmen who bid on a task, each row with avatar, name, time, work address, a
 * company-verification badge and a bid status icon. A deposit line appears only on the signed-in
 * user's own row. Rows are recycled through a ViewHolder, so each data-dependent visibility or
 * image is set again on every bind. The signed-in user is recognised by comparing each row's
 * user_id with the static MainActivity.uid.
 */
package misarex.touchwaves.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tarena.utils.ImageCircleView;

import java.util.ArrayList;

import misarex.touchwaves.com.MainActivity;
import misarex.touchwaves.com.R;
import misarex.touchwaves.com.entity.SalesmanEntity;
import misarex.touchwaves.com.loader.ImageLoader;

public class SalemanAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SalesmanEntity> list ;
	private ImageLoader loader;
	public SalemanAdapter(Context context,ArrayList<SalesmanEntity> list){
		this.context=context;
		this.list =list;
		loader = new ImageLoader(context);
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
		ViewHolder viewHolder ;
		// Views are inflated and looked up only when no recycled view is supplied; otherwise the
		// tagged ViewHolder is reused.
		if(convertView==null){
			 convertView = View.inflate(context, R.layout.activity_salesman_items, null);
			 viewHolder = new ViewHolder();
			 viewHolder.ic_photo=(ImageCircleView)convertView.findViewById(R.id.ic_photo);
			 viewHolder.tv_user_name=(TextView)convertView.findViewById(R.id.tv_user_name);
			 viewHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			 viewHolder.tv_adress=(TextView)convertView.findViewById(R.id.tv_adress);
			 viewHolder.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
			 viewHolder.iv_authentication=(ImageView)convertView.findViewById(R.id.iv_authentication);
			 viewHolder.iv_status=(ImageView)convertView.findViewById(R.id.iv_status);
			 viewHolder.iv_pay_status=(ImageView)convertView.findViewById(R.id.iv_pay_status);
			 viewHolder.rl_status=(RelativeLayout)convertView.findViewById(R.id.rl_status);
			 
			 convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();
		SalesmanEntity entity = list.get(position);
		String bid_user_avatar = entity.getBid_user_avatar();
		String bid_user_display_name = entity.getBid_user_display_name();
		String create_time = entity.getCreate_time();
		String bid_user_work_address = entity.getBid_user_work_address();
		String bail = entity.getBail();
		int is_pay = entity.getIs_pay();
		int bid_user_company_verify_status = entity.getBid_user_company_verify_status();
		String user_id=entity.getUser_id();
		String status = entity.getStatus();
		
		loader.DisplayImage(bid_user_avatar, viewHolder.ic_photo);
		viewHolder.tv_user_name.setText(bid_user_display_name);
		viewHolder.tv_time.setText(create_time);
		viewHolder.tv_adress.setText(bid_user_work_address);
		
		// The deposit area is shown only on the row whose user_id equals MainActivity.uid; every
		// other row hides it, which also clears it from a recycled row that showed it before.
		if(user_id.equals(MainActivity.uid)){
			viewHolder.rl_status.setVisibility(View.VISIBLE);
			// is_pay 0 hides the area again. is_pay 1 with any status but "4" shows the deposit as
			// held, e.g. bail "200" gives "已托管200元保证金", and status "4" shows it as returned
			// instead.
			if(is_pay==0){
				viewHolder.rl_status.setVisibility(View.GONE);
			}else if (is_pay==1&&!status.equals("4")){
				viewHolder.iv_pay_status.setBackgroundResource(R.drawable.icon_36_16_green);
				viewHolder.tv_status.setText("已托管"+bail+"元保证金");
			}else if (status.equals("4")){
				viewHolder.iv_pay_status.setBackgroundResource(R.drawable.icon_36_16_green);
				viewHolder.tv_status.setText("已退还"+bail+"元保证金");
			}
		}else{
			viewHolder.rl_status.setVisibility(View.GONE);
		}
		
		// Only a verify status of 0 hides the badge; any other number shows it.
		if(bid_user_company_verify_status==0){
			viewHolder.iv_authentication.setVisibility(View.GONE);
		}else {
			viewHolder.iv_authentication.setVisibility(View.VISIBLE);
		}
		
		// "-1", "0" and "4" each pick an icon, and every other status falls through to the same
		// icon as "4".
		if(status.equals("-1")){
			viewHolder.iv_status.setBackgroundResource(R.drawable.icon_108_8_x);
			
		}else if (status.equals("0")){
			viewHolder.iv_status.setBackgroundResource(R.drawable.icon_108_6_x);
		}else if (status.equals("4")){
			viewHolder.iv_status.setBackgroundResource(R.drawable.icon_108_4_x);
		}else{
			viewHolder.iv_status.setBackgroundResource(R.drawable.icon_108_4_x);
		}
		
		return convertView;
	}
	/**
	 * Child views of one inflated row, stored as its tag so binding skips findViewById.
	 */
	class ViewHolder{
		private ImageCircleView ic_photo;
		private TextView tv_user_name;	
		private TextView tv_time;	
		private TextView tv_adress;
		private TextView tv_status;
		private ImageView iv_authentication;
		private ImageView iv_status;
		private ImageView iv_pay_status;
		private RelativeLayout rl_status;
	}

}
