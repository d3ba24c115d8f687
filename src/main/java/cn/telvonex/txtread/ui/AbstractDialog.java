package cn.telvonex.txtread.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * A dialog that shows the given layout when it is created, so a subclass can look its views up
 * right after super.onCreate.
 */
public abstract class AbstractDialog extends Dialog {

	private final int layoutId;

	public AbstractDialog(Context context, int layoutId) {
		super(context);
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
	}
}
