/*
 * Shows one shop on the map: it reads lat, lng and shop_name from the intent, uses the name as the
 * screen title and marks that point on MapView; the back button closes the screen.
 */
package misarex.touchwaves.com;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import map.MapView;

/**
 * 门店位置
 */
public class MapActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_title;
	private MapView bmap_View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		bmap_View = (MapView) findViewById(R.id.bmap_View);
		// Missing coordinates default to 0, which puts the mark at latitude 0, longitude 0; note
		// that mark takes latitude first.
		double lng = getIntent().getDoubleExtra("lng", 0);
		double lat = getIntent().getDoubleExtra("lat", 0);
		String shop_name = getIntent().getStringExtra("shop_name");
		tv_title.setText(shop_name);
		bmap_View.mark(lat, lng, shop_name);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
