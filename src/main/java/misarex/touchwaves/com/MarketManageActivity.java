/*
 * Shows two fragment pages, a market task list and the user's orders, in a ViewPager kept in step
 * with a two-button radio group. Swiping selects the matching button, and checking a button moves
 * to the matching page. The fragments are created once in setViews and held in fs, whose order
 * gives each page its index, and the inner adapter reads the pages from that list.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import misarex.touchwaves.com.fragment.MacketTaskFreagment;
import misarex.touchwaves.com.fragment.MyOrderFragment;

public class MarketManageActivity extends FragmentActivity {

	private RadioGroup radiogroup;

	private ViewPager view_pager;

	private ArrayList<Fragment> fs;

	private RadioButton rb_market_task;

	private RadioButton rb_my_order;

	MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_manage);
		// Registered here and removed in onDestroy, like the other activities that use
		// BaseActivity.listActivity.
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
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		// The list order defines the page indices: 0 is the market task page and 1 is the order
		// page, matching the radio ids used below.
		fs = new ArrayList<Fragment>();
		FragmentManager fm = getSupportFragmentManager();
		fs.add(new MacketTaskFreagment());
		fs.add(new MyOrderFragment());
		adapter = new MyPagerAdapter(fm);
		view_pager.setAdapter(adapter);
	}

	private void addListener() {
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Checking the button fires the radio listener, which asks for the page already
				// shown. Once the button is checked, setChecked(true) does not fire again, so the
				// two listeners don't call each other forever.
				switch (position) {
				case 0:
					rb_market_task.setChecked(true);
					break;
				case 1:
					rb_my_order.setChecked(true);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each button to its page index in fs.
				switch (checkedId) {
				case R.id.rb_market_task:
					view_pager.setCurrentItem(0);
					break;
				case R.id.rb_my_order:
					view_pager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Serves the pages straight from fs, so the adapter and the list must stay in the same order.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// 通过页码从列表中取出对应的Fragment
			return fs.get(position);
		}

		@Override
		public int getCount() {// getCount方法用于计算页卡的数量;
			return fs.size();
		}
	}
}
