package cn.telvonex.txtread.core;

import android.graphics.Color;

/**
 * How a page is drawn. PaintConfigDao saves every field under its own name, so a field's initial
 * value is its default.
 */
public class PaintConfig {
	public int textSize = 36;
	public int textMarginBottom = 10;
	public int marginTopAndBottom = 50;
	public int marginLeftAndRight = 20;
	public int textColor = Color.BLACK;
	public int bgColor = 0;
	public int bgDrawable = 0;
	public boolean nightMode = false;
	/**
	 * Window brightness from 0 to 1; -1.0F follows the system.
	 */
	public float light = -1.0F;
}
