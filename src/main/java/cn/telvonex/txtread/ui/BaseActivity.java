package cn.telvonex.txtread.ui;

import android.view.MotionEvent;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Base of every screen. Once the screen's content view is set, initValue, initView, initListener
 * and initData run in that order; clearMemory runs when the screen is destroyed. A view handed to
 * setMoveView follows the finger when it is dragged.
 */
public abstract class BaseActivity extends SherlockActivity implements View.OnTouchListener {

	private float moveLastX;
	private float moveLastY;

	protected abstract void initValue();

	protected abstract void initView();

	protected abstract void initListener();

	protected abstract void initData();

	protected abstract void clearMemory();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initValue();
		initView();
		initListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearMemory();
	}

	public void setMoveView(View view) {
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moveLastX = event.getRawX();
			moveLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			v.setX(v.getX() + event.getRawX() - moveLastX);
			v.setY(v.getY() + event.getRawY() - moveLastY);
			moveLastX = event.getRawX();
			moveLastY = event.getRawY();
			break;
		}
		return true;
	}
}
