/*
 * Shows two pages, IncomeFragment and ExpensesFragment, in a ViewPager kept in step with a
 * RadioGroup. Swiping checks the matching radio button, and checking a button moves the pager. The
 * screen adds itself to BaseActivity.listActivity on create and removes itself on destroy.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import misarex.touchwaves.com.fragment.ExpensesFragment;
import misarex.touchwaves.com.fragment.IncomeFragment;

public class PaymentDetailActivity extends FragmentActivity {

	private RadioGroup radiogroup;
	private RadioButton rb_market_task,rb_my_order;
	private ViewPager view_pager;
	/**
	 * The order here fixes the page indexes: 0 is IncomeFragment (rb_market_task) and 1 is
	 * ExpensesFragment (rb_my_order).
	 */
	private ArrayList<Fragment> fs;
	private MyPagerAdapter adapter;
	private ImageView iv_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_detail);
		BaseActivity.listActivity.add(this);
		setViews();
		addListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseActivity.listActivity.remove(this);
	}

	private void setViews() {
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		rb_market_task = (RadioButton) findViewById(R.id.rb_market_task);
		rb_my_order = (RadioButton) findViewById(R.id.rb_my_order);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		fs = new ArrayList<Fragment>();
		FragmentManager fm = getSupportFragmentManager();
		// Each fragment instance is created once here, and the adapter hands back these same
		// objects.
		fs.add(new IncomeFragment());
		fs.add(new ExpensesFragment());
		adapter = new MyPagerAdapter(fm);
		view_pager.setAdapter(adapter);
	}

	private void addListener() {
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// Checking a button that is already checked raises no further change event, so
					// the pager and radio listeners do not keep triggering each other.
					rb_market_task.setChecked(true);
					break;
				case 1:
					rb_my_order.setChecked(true);
					break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.rb_market_task:
					// Selecting the page that is already current fires no page-selected callback,
					// which also ends the round trip.
					view_pager.setCurrentItem(0);
					break;
				case R.id.rb_my_order:
					view_pager.setCurrentItem(1);
					break;
				}
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Serves the prebuilt fs list, so getCount and the page positions follow its size and order.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter{

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fs.get(position);
		}

		@Override
		public int getCount() {
			return fs.size();
		}
		
	}

}
