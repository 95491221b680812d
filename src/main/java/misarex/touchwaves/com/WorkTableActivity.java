/*
 * Two-tab screen pairing a ViewPager of two fragments with a RadioGroup of two buttons, kept in
 * step both ways: swiping checks the matching button and checking a button moves the pager. The
 * activity adds itself to BaseActivity.listActivity in onCreate and removes itself in onDestroy.
 * Fragments are created once in setViews and served by index through MyPagerAdapter.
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

import misarex.touchwaves.com.fragment.EmployerTableFragment;
import misarex.touchwaves.com.fragment.SalesmanTableFragment;

public class WorkTableActivity extends FragmentActivity {

	private ViewPager view_pager;
	private RadioButton rb_salesman_table, rb_employer_table;
	private RadioGroup radiogroup;
	/**
	 * List order fixes the page indices both listeners rely on: 0 is SalesmanTableFragment, 1 is
	 * EmployerTableFragment.
	 */
	private ArrayList<Fragment> fragments;
	MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_table);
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
		rb_salesman_table = (RadioButton) findViewById(R.id.rb_salesman_table);
		rb_employer_table = (RadioButton) findViewById(R.id.rb_employer_table);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		fragments = new ArrayList<Fragment>();
		FragmentManager fm = getSupportFragmentManager();
		fragments.add(new SalesmanTableFragment());
		fragments.add(new EmployerTableFragment());
		adapter = new MyPagerAdapter(fm);
		view_pager.setAdapter(adapter);
	}

	private void addListener() {
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Checking a button here also fires the RadioGroup listener, which sets the pager
				// to the page already shown.
				switch (position) {
				case 0:
					rb_salesman_table.setChecked(true);
					break;
				case 1:
					rb_employer_table.setChecked(true);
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
				// Ids other than the two tab buttons are ignored and leave the pager where it is.
				switch (checkedId) {
				case R.id.rb_salesman_table:
					view_pager.setCurrentItem(0);
					break;
				case R.id.rb_employer_table:
					view_pager.setCurrentItem(1);
					break;
				}

			}
		});

	}

	/**
	 * getItem hands back the pre-built instances from fragments rather than creating new ones, and
	 * getCount follows that list's size.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
