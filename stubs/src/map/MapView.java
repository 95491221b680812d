// Stand-in for a map SDK's map view: a plain view that marks the one point it is given, with its label.
package map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private double lat, lng;
	private String label;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Centres the map on a point and marks it with a label. */
	public void mark(double lat, double lng, String label) {
		this.lat = lat;
		this.lng = lng;
		this.label = label;
		invalidate();
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getLabel() {
		return label;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (label == null) {
			return;
		}
		float x = getWidth() / 2f, y = getHeight() / 2f;
		paint.setColor(Color.RED);
		canvas.drawCircle(x, y, 12, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(32);
		canvas.drawText(label + " (" + lat + ", " + lng + ")", x + 20, y, paint);
	}
}
