package cn.telvonex.txtread.ui.reading;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The battery shown at the top of the reading page: an outline with a fill for the level.
 */
public class Battery {
	public int battery_left;
	public int battery_top;
	public int battery_width = 40;
	public int battery_height = 20;
	/**
	 * Level in percent, from ReadActivity's battery receiver.
	 */
	int power = 100;

	public void setPower(int percent) {
		power = percent;
	}

	public void draw(Canvas canvas, Paint paint) {
		Paint.Style style = paint.getStyle();
		int right = battery_left + battery_width;
		int bottom = battery_top + battery_height;
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(battery_left, battery_top, right, bottom, paint);
		paint.setStyle(Paint.Style.FILL);
		// the terminal on the right side
		canvas.drawRect(right, battery_top + battery_height / 4, right + 4, bottom - battery_height / 4, paint);
		canvas.drawRect(battery_left + 2, battery_top + 2,
				battery_left + 2 + (battery_width - 4) * power / 100, bottom - 2, paint);
		paint.setStyle(style);
	}
}
