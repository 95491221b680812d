/*
 * Shows three full-screen guide images in a ViewPager and, once the third page is selected, makes
 * that image open MainActivity and close the guide. intdata builds all the image views before
 * setting the adapter, so the pager serves prebuilt views. The view field is left holding the last
 * image built, which is the one addListener attaches the click to.
 */
package misarex.touchwaves.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private List<View> views;
	private ImageView view;
	private int[] imageIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activyty_guide);

		intdata();
	}

	private void intdata() {
		// The order here sets the page order, so position 2 in onPageSelected is the last of these
		// three images.
		imageIds = new int[] { R.drawable.banner01_3x, R.drawable.banner02_3x, R.drawable.banner03_3x };
		views = new ArrayList<View>();
		for (int i = 0; i < imageIds.length; i++) {
			view = new ImageView(this);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setImageResource(imageIds[i]);
			views.add(view);
		}
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		MyPageAdapter adapter = new MyPageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
	}
	
	// Tapping the last guide image opens the main screen.
	private void addListener(){
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				GuideActivity.this.finish();
			}
		});
	}

	/**
	 * Serves the prebuilt views. instantiateItem adds a page's view to the pager and returns that
	 * same view as its key, which is why isViewFromObject compares identity; destroyItem removes
	 * the view again.
	 */
	class MyPageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return (views != null) ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Returning to page 2 simply sets the same listener on the last image again.
		if (position == 2) {
			addListener();
		}
	}
}
