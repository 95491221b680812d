/*
 * Team screen for a user who already belongs to a team, showing two swipeable pages: team messages
 * and income details. A ViewPager backed by a FragmentPagerAdapter serves the two fragments from
 * the fs list, and their order in that list fixes the page indexes 0 and 1. Swiping checks the
 * matching radio button, and tapping a radio button moves the pager, so tab and page stay in step.
 * The activity registers itself in BaseActivity.listActivity on create and removes itself on
 * destroy.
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

import java.util.ArrayList;

import misarex.touchwaves.com.fragment.DetailOfIncomeFragment;
import misarex.touchwaves.com.fragment.TeamMessageFragment;

/**
 * 已经拥有团队
 * 
 */
public class MyTeamAlreadyActivity extends FragmentActivity {
	private RadioButton rb_team_message;
	private RadioButton rb_detail_of_income;
	private ViewPager view_pager;
	private ImageView iv_back;
	/**
	 * Fragments are created once in setViews and reused; the adapter returns these same instances
	 * rather than building new ones per position.
	 */
	private ArrayList<Fragment> fs;
	MyPagerAdapter adapter;
	FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_created_team);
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
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rb_team_message = (RadioButton) findViewById(R.id.rb_team_message);
		rb_detail_of_income = (RadioButton) findViewById(R.id.rb_detail_of_income);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		fs = new ArrayList<Fragment>();
		fm = getSupportFragmentManager();
		fs.add(new TeamMessageFragment());
		fs.add(new DetailOfIncomeFragment());
		// The adapter reads fs directly, so both fragments must be added before the adapter is
		// attached to the pager.
		adapter = new MyPagerAdapter(fm);
		view_pager.setAdapter(adapter);
	}

	private void addListener() {
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions match the order in which fragments were added to fs; any other index
				// leaves the buttons untouched.
				switch (position) {
				case 0:
					rb_team_message.setChecked(true);
					break;
				case 1:
					rb_detail_of_income.setChecked(true);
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
		rb_team_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view_pager.setCurrentItem(0);
			}
		});
		rb_detail_of_income.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				view_pager.setCurrentItem(1);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				BaseActivity.listActivity.remove(MyTeamAlreadyActivity.this);
			}
		});
	}

	/**
	 * Inner class, so it can read the activity's fs list; getCount follows fs.size(), so adding a
	 * fragment to fs adds a page.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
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
