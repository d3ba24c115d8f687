/*
 * Shows a book as a full-screen ReadView and turns pages by dragging, tapping the screen edges,
 * the volume keys or a timer. Every page turn follows the same path: a second ReadView built from
 * the current one is moved to the adjacent page and added beneath it, and the current view is
 * animated off-screen. When the animation ends the old view is removed and the new one takes over
 * the touch listener. The fields view, newView, pageTurning, direct and animator are shared
 * between touch handling and animation, so they must change together. The options menu opens
 * popups that edit the chapter position and the view's paint config, redrawing and saving after
 * each change.
 */
package cn.telvonex.txtread.ui.reading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.telvonex.txtread.R;
import cn.telvonex.txtread.core.Position;
import cn.telvonex.txtread.db.Chapter;
import cn.telvonex.txtread.db.ChapterDao;
import cn.telvonex.txtread.db.EBook;
import cn.telvonex.txtread.db.EBookDao;
import cn.telvonex.txtread.db.PaintConfigDao;
import cn.telvonex.txtread.ui.BaseActivity;
import cn.telvonex.txtread.ui.navigation.NavigationActivity;
import cn.telvonex.txtread.util.AdUtil;
import cn.telvonex.txtread.util.ParamUtil;
import cn.telvonex.txtread.util.Util;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ReadActivity extends BaseActivity {
	/**
	 * Direction the current page slides: LEFT moves it off to the left to reveal the next page,
	 * and RIGHT moves it off to the right to reveal the previous page.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	ViewGroup root;
	/**
	 * The page on screen and the one that receives touches; it is replaced by newView at the end
	 * of every turn animation.
	 */
	ReadView view;
	/**
	 * Non-null only while a turn is prepared or animating; onTouch reads it to tell whether a turn
	 * is still under way.
	 */
	ReadView newView;
	ArrayList<Chapter> cList;
	EBook book;
	/**
	 * Index into cList of the chapter shown in the progress popup; the seek bar and the chapter
	 * buttons keep it in step with the bar.
	 */
	int curr = 0;
	EBookDao bookDao;
	ChapterDao cDao;
	boolean autoRead;
	/**
	 * Seconds between automatic page turns; it is multiplied by 1000 for the Timer period.
	 */
	int autoread_currentSpeed = 10;
	int direct = LEFT;
	/**
	 * Counts nextPage calls so an ad can be shown every param_next turns; onResume resets it to
	 * zero.
	 */
	private int nextNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading);
	}

	@Override
	protected void initValue() {
		// The ReadView is built from this book, so the book and its chapter list are loaded before
		// initView runs.
		String bookpath = getIntent().getStringExtra("bookpath");
		bookDao = new EBookDao(ReadActivity.this);
		cDao = new ChapterDao(ReadActivity.this);
		book = bookDao.findBook(bookpath);
		cList = (ArrayList<Chapter>) cDao.getChapterList(book);

		// -1 means no "posi" extra was passed, and the saved reading position is kept.
		int posi = getIntent().getIntExtra("posi", -1);

		if (posi != -1) {
			// Both branches start the chapter range at posi; only non-zero book types get a fresh
			// Position instead of reusing the stored one.
			if (book.booktype == 0) {
				book.posi.chapter_index_begin = posi;
				book.posi.chapter_index_end = posi;
			} else {
				book.posi = new Position();
				book.posi.chapter_index_begin = posi;
				book.posi.chapter_index_end = posi;
			}
		}
	}

	@Override
	protected void initView() {
		root = (ViewGroup) findViewById(R.id.layout_reading_root);
		view = new ReadView(ReadActivity.this, book);
		// Index 0 puts the page beneath the layout's other children, so anything declared in the
		// layout stays on top of the text.
		root.addView(view, 0);
		view.invalidate();
		// Restores the brightness saved in the paint config, where -1.0F means follow the system.
		Util.setScreenLight(ReadActivity.this, view.config.light);
	}

	@Override
	protected void initListener() {
		mGestureDetector = new GestureDetector(ReadActivity.this, new MyOnGestureListener());
		// The activity itself handles touches; every new page view must be given this same
		// listener when it becomes current.
		view.setOnTouchListener(ReadActivity.this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void clearMemory() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with register() in onResume, so the battery receiver is only active while the
		// activity is in the foreground.
		unregister();
		if (autoTimer != null) {
			// A cancelled Timer cannot be reused, so starting auto-read again always creates a new
			// one.
			autoTimer.cancel();
			autoRead = false;
		}
	}

	int lastX;
	int lastY;
	private GestureDetector mGestureDetector;

	boolean clickCenter = false;
	/**
	 * True once the adjacent page has been prepared for the current gesture; this keeps a single
	 * drag from stacking several new views.
	 */
	boolean pageTurning = false;
	ValueAnimator animator = null;

	/**
	 * Prepares the previous page without animating it; onTouch starts the slide when the finger
	 * lifts.
	 */
	public ReadView prePage() {
		newView = new ReadView(view);
		newView.prePage();
		root.addView(newView, 0);
		pageTurning = true;
		return newView;
	}

	public ReadView nextPage() {
		nextNum ++;
		// Shows an ad on every param_next-th forward turn; for example with "5" the ad appears on
		// the 5th, 10th and 15th turns.
		if(nextNum%(Integer.parseInt(ParamUtil.param_next))==0){
			AdUtil.showAd(this);
		}
		newView = new ReadView(view);
		newView.nextPage();
		root.addView(newView, 0);
		pageTurning = true;
		return newView;
	}

	TimerTask readTask;
	Timer autoTimer;

	/**
	 * Turns forward without a gesture, for the volume key and the auto-read timer; unlike nextPage
	 * it does not advance the ad counter.
	 */
	public void doNextPage() {
		// A turn that is still prepared or animating is left to finish, as a touch leaves it.
		if (newView != null) {
			return;
		}
		newView = new ReadView(view);
		newView.nextPage();
		root.addView(newView, 0);
		pageTurning = true;

		// Slides from the current x to minus the width, fully off the left edge, which uncovers
		// newView lying beneath.
		animator = ValueAnimator.ofFloat(view.getX(), -view.getWidth());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setX((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// The swap runs only if a prepared page exists, so a second end callback cannot
				// remove the view that was just promoted.
				if (newView != null) {
					root.removeView(view);
					view = newView;
					newView = null;
					// Without this the promoted page would not receive touches and turning would
					// stop.
					view.setOnTouchListener(ReadActivity.this);
				}
			}
		});
		animator.setDuration(300);
		animator.start();
	}

	public void doPrePage() {
		if (newView != null) {
			return;
		}
		newView = new ReadView(view);
		newView.prePage();
		root.addView(newView, 0);
		pageTurning = true;

		// Mirror of doNextPage: the current page slides off to the right to uncover the previous
		// page.
		animator = ValueAnimator.ofFloat(view.getX(), view.getWidth());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setX((Float) animation.getAnimatedValue());

			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (newView != null) {
					root.removeView(view);
					view = newView;
					newView = null;
					view.setOnTouchListener(ReadActivity.this);
				}
			}
		});
		animator.setDuration(300);
		animator.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// 音量减
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			doNextPage();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			doPrePage();
			break;
		default:
			// Other keys keep their default handling; the volume keys are consumed so they turn
			// pages instead of changing the volume.
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public synchronized boolean onTouch(final View v, MotionEvent event) {
		// The detector runs first, so on ACTION_UP a fling has already set direct before the
		// switch below reads it.
		mGestureDetector.onTouchEvent(event);
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			clickCenter = false;
			// Touches that land while a turn is still prepared or animating leave the gesture
			// state alone.
			if (null == newView) {
				pageTurning = false;
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				// Zones use the view's size: with a width of 1000, x < 400 sets RIGHT (previous
				// page), x > 600 sets LEFT (next page), and taps in between are checked against
				// the vertical middle third.
				if (lastX - v.getWidth() * 2 / 5 < 0) {
					direct = RIGHT;
				} else if (v.getWidth() * 3 / 5 - lastX < 0) {
					direct = LEFT;
				} else if (lastY - v.getHeight() * 1 / 3 > 0 && lastY - v.getHeight() * 2 / 3 < 0) {
					clickCenter = true;
					// A centre tap always stops auto-read, even if it goes on to open the menu.
					if (autoTimer != null && autoRead == true) {
						autoTimer.cancel();
						autoRead = false;
						Toast.makeText(ReadActivity.this, "自动阅读停止", 1000).show();
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {

			// Lifting the finger during an animation is ignored, so a new animator never replaces
			// one that is running.
			if (animator != null && animator.isRunning()) {
				break;
			}
			// A centre tap that never became a drag opens the menu and does not turn the page.
			if (clickCenter && !pageTurning) {
				openOptionsMenu();
				break;
			}

			// A plain tap prepares the page now; a drag has already prepared it in ACTION_MOVE.
			if (!pageTurning) {
				if (direct == RIGHT) {
					prePage();
				} else if (direct == LEFT) {
					nextPage();
				}
			}

			if (pageTurning) {

				if (direct == LEFT) {
					// The slide always starts from the view's current x, so a page that was
					// dragged part way finishes from where the finger left it.
					animator = ValueAnimator.ofFloat(view.getX(), -view.getWidth());

				} else if (direct == RIGHT) {
					animator = ValueAnimator.ofFloat(view.getX(), view.getWidth());
				}

				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						view.setX((Float) animation.getAnimatedValue());
					}
				});

				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (newView != null) {
							root.removeView(view);
							view = newView;
							newView = null;
							view.setOnTouchListener(ReadActivity.this);
						}
					}
				});
				animator.setDuration(300);
				animator.start();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (animator != null && animator.isRunning()) {
				break;
			}
			// Deltas use raw screen coordinates, so moving the view itself does not skew the next
			// delta.
			final int mx = (int) event.getRawX() - lastX;
			final int my = (int) event.getRawY() - lastY;
			final int left = v.getLeft() + mx;
			final int top = v.getTop() + my;
			final int right = v.getRight() + mx;
			final int bottom = v.getBottom() + my;
			// The page follows the finger horizontally only; vertical movement is tracked but
			// never applied.
			v.setX(v.getX() + mx);
			if (!pageTurning) {
				// The adjacent page is prepared once a single move step passes 10 pixels, for
				// example mx = 12 prepares the previous page and mx = -12 the next.
				if (mx > 10) {
					direct = RIGHT;
					prePage();
				} else if (mx < -10) {
					direct = LEFT;
					nextPage();
				}
			}
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.reading, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Static, so the level written by the battery receiver can be read without an instance of this
	 * activity.
	 */
	public static Battery battery = new Battery();

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Menu entries are matched by their titles: table of contents, progress, brightness,
		// auto-read, background and font.
		if (item.getTitle().equals("目录")) {

			// With no stored chapters the book is scanned first, on a worker thread, while the
			// dialog is shown.
			if (cList == null || cList.size() == 0) {

				final ScanChapterDialog dialog = new ScanChapterDialog(ReadActivity.this);

				new Thread() {
					public void run() {

						cList = view.scanChapter(dialog);
						Intent intent = new Intent();
						intent.setClass(ReadActivity.this, NavigationActivity.class);
						Bundle bd = new Bundle();
						bd.putParcelableArrayList("list", cList);
						intent.putExtras(bd);
						startActivity(intent);
						dialog.cancel();
						// The scanned list is saved on its own thread after the navigation screen
						// has been started.
						new Thread() {
							public void run() {
								cDao.saveChapterList(cList);
							};
						}.start();
					}
				}.start();

			} else {
				Intent intent = new Intent();
				intent.setClass(ReadActivity.this, NavigationActivity.class);
				Bundle bd = new Bundle();
				bd.putParcelableArrayList("list", cList);
				intent.putExtras(bd);
				startActivity(intent);

			}

		} else if (item.getTitle().equals("进度")) {

			final PopupWindow window = new MenuItemWindow(ReadActivity.this, root, R.layout.menuitem_progress, 200);
			final TextView preChapter = (TextView) window.getContentView().findViewById(R.id.menuitem_progress_prechapter);
			final TextView nextChapter = (TextView) window.getContentView().findViewById(R.id.menuitem_progress_nextchapter);
			final SeekBar bar = (SeekBar) window.getContentView().findViewById(R.id.menuitem_progress_seekbar);
			final TextView crr_title = (TextView) window.getContentView().findViewById(R.id.menuitem_progress_current_title);
			final TextView crr_num = (TextView) window.getContentView().findViewById(R.id.menuitem_progress_current_num);
			// Here the scan runs in the background and the popup fields are filled later on the UI
			// thread, so the popup can appear before its bar and labels are set.
			if (cList == null || cList.size() == 0) {
				final ScanChapterDialog dialog = new ScanChapterDialog(ReadActivity.this);
				new Thread() {
					public void run() {

						cList = view.scanChapter(dialog);

						dialog.cancel();

						if (cList != null && cList.size() != 0) {
							// Saved before the popup is filled, since its listeners reload the list
							// from the database.
							cDao.saveChapterList(cList);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (cList != null && cList.size() != 0) {
										// The bar runs from 0 to size-1: with 20 chapters and curr
										// 4, max is 19 and the label reads "5/20".
										bar.setMax(cList.size() - 1);
										curr = view.getCurrentChapterIndex(cList);
										bar.setProgress(curr);
										crr_title.setText(cList.get(curr).title);
										crr_num.setText((curr + 1) + "/" + cList.size());
									}
								}
							});
						}
					}
				}.start();

			} else {
				curr = view.getCurrentChapterIndex(cList);
				bar.setMax(cList.size() - 1);
				bar.setProgress(curr);
				crr_title.setText(cList.get(curr).title);
				crr_num.setText((curr + 1) + "/" + cList.size());
			}

			preChapter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A non-empty list is reloaded from the database before use; an empty one
					// stays empty, and the click then does nothing.
					if (cList != null && cList.size() != 0) {
						cList = (ArrayList<Chapter>) cDao.getChapterList(book);
					}

					if (cList != null && cList.size() != 0) {
						// Going back requires curr > 0, so the first chapter is the lower bound.
						if(curr>0&&curr<cList.size()){
							curr--;
							// The new position starts at the chapter's offset; book type 0
							// sets only the start, and other types set start and end to the
							// same value.
							book.posi = new Position();
							if(book.booktype == 0){
								book.posi.chapter_index_begin = cList.get(curr).posi;
							}else{
								book.posi.chapter_index_begin = cList.get(curr).posi;
								book.posi.chapter_index_end = cList.get(curr).posi;
							}
							view.book = book;
							// The view reloads its page from the new position and redraws, and
							// the same steps follow every chapter jump below.
							view.page.loadPos(book.posi);
							view.currentPage();
							view.invalidate();
							crr_title.setText(cList.get(curr).title);
							crr_num.setText((curr + 1) + "/" + cList.size());
							// setProgress also fires onProgressChanged, which sets curr and
							// the labels again to the same values.
							bar.setProgress(curr);
						}
					}
				}
			});

			nextChapter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (cList != null && cList.size() != 0) {
						cList = (ArrayList<Chapter>) cDao.getChapterList(book);
					}

					if (cList != null && cList.size() != 0) {
						// Moving forward requires curr < size-1, so the last chapter is the upper
						// bound.
						if(curr>=0&&curr<cList.size()-1){
							curr++;
							book.posi = new Position();
							if(book.booktype == 0){
								book.posi.chapter_index_begin = cList.get(curr).posi;
							}else{
								book.posi.chapter_index_begin = cList.get(curr).posi;
								book.posi.chapter_index_end = cList.get(curr).posi;
							}
							view.book = book;
							view.page.loadPos(book.posi);
							view.currentPage();
							view.invalidate();
							crr_title.setText(cList.get(curr).title);
							crr_num.setText((curr + 1) + "/" + cList.size());
							bar.setProgress(curr);
						}
					}
				}
			});

			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (cList != null && cList.size() != 0) {
						cList = (ArrayList<Chapter>) cDao.getChapterList(book);
					}

					if (cList != null && cList.size() != 0) {
						int c = seekBar.getProgress();
						book.posi = new Position();
						if(book.booktype == 0){
							book.posi.chapter_index_begin = cList.get(c).posi;
						}else{
							book.posi.chapter_index_begin = cList.get(c).posi;
							book.posi.chapter_index_end = cList.get(c).posi;
						}
						view.book = book;
						view.page.loadPos(book.posi);
						view.currentPage();
						view.invalidate();
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (cList != null && cList.size() != 0) {
						cList = (ArrayList<Chapter>) cDao.getChapterList(book);
					}

					if (cList != null && cList.size() != 0) {
						// The bar's range equals the list indices, so progress can be used
						// directly as curr.
						curr = progress;
						crr_title.setText(cList.get(curr).title);
						crr_num.setText((curr + 1) + "/" + cList.size());
					}
				}
			});

		} else if (item.getTitle().equals("亮度")) {
			final PopupWindow window = new MenuItemWindow(ReadActivity.this, root, R.layout.menuitem_light, 260);
			final SeekBar bar = (SeekBar) window.getContentView().findViewById(R.id.menuitem_light_seekbar);
			final ToggleButton night = (ToggleButton) window.getContentView().findViewById(R.id.menuitem_light_night);
			final CheckBox followSys = (CheckBox) window.getContentView().findViewById(R.id.menuitem_light_followsys_btn);

			// -1.0F in the config means follow the system brightness; otherwise the bar shows the
			// current level, for example max 100 and light 0.4 give 40.
			if (view.config.light == -1.0F) {
				followSys.setChecked(true);
			} else {
				bar.setProgress((int) (bar.getMax() * Util.getScreenLight(this)));
			}
			night.setChecked(view.config.nightMode);

			night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Night mode changes the colours, so the paint is reloaded and the page
					// re-rendered before it is saved.
					view.config.nightMode = isChecked;
					view.page.loadPaintConfig(view.config);
					view.page.configPaint();
					view.currentPage();
					view.invalidate();
					PaintConfigDao.saveConfig(ReadActivity.this, view.config);
				}
			});
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// The brightness returned from the bar is kept in the config and saved on
					// every step of the drag.
					view.config.light = Util.setScreenLight(ReadActivity.this, bar);
					PaintConfigDao.saveConfig(ReadActivity.this, view.config);
					// Moving the bar always turns off follow-system; if the box was checked, its
					// listener fires and applies the bar's level.
					followSys.setChecked(false);
				}
			});
			followSys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Checking the box stores -1.0F, the same value that onOptionsItemSelected
						// reads to check it again the next time.
						Util.setScreenLight(ReadActivity.this, -1.0F);
						view.config.light = -1.0F;
						PaintConfigDao.saveConfig(ReadActivity.this, view.config);
					} else {
						Util.setScreenLight(ReadActivity.this, bar);
						view.config.light = Util.setScreenLight(ReadActivity.this, bar);
						PaintConfigDao.saveConfig(ReadActivity.this, view.config);
					}
				}
			});

		} else if (item.getTitle().equals("自动阅读")) {

			Toast.makeText(this, "自动阅读开始", 1000).show();
			autoRead = true;
			// The task runs on the Timer's thread and hands each turn to the UI thread, because
			// views may only be touched there.
			readTask = new TimerTask() {

				@Override
				public void run() {

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							doNextPage();
						}
					});

				}
			};

			// a previously started timer would otherwise keep turning pages
			if (autoTimer != null) {
				autoTimer.cancel();
			}
			autoTimer = new Timer();
			// The first turn comes after 10000 ms, then one every autoread_currentSpeed seconds,
			// which is 10 s with the default.
			autoTimer.schedule(readTask, 10000, autoread_currentSpeed * 1000);
		} else if (item.getTitle().equals("背景")) {

			final PopupWindow window = new MenuItemWindow(ReadActivity.this, root, R.layout.menuitem_bg, 360);

			final ImageView btn0 = (ImageView) window.getContentView().findViewById(R.id.menuitem_bg_btn0);
			final ImageView btn1 = (ImageView) window.getContentView().findViewById(R.id.menuitem_bg_btn1);
			final ImageView btn2 = (ImageView) window.getContentView().findViewById(R.id.menuitem_bg_btn2);
			final ImageView btn3 = (ImageView) window.getContentView().findViewById(R.id.menuitem_bg_btn3);
			final ImageView btn4 = (ImageView) window.getContentView().findViewById(R.id.menuitem_bg_btn4);
			final ImageView btn5 = (ImageView) window.getContentView().findViewById(R.id.menuitem_bg_btn5);
			final ImageView btn6 = (ImageView) window.getContentView().findViewById(R.id.menuitem_bg_btn6);
			final ImageView btn7 = (ImageView) window.getContentView().findViewById(R.id.menuitem_bg_btn7);

			// The current background is highlighted: a drawable is checked first, then a plain
			// colour, where the light colour maps to btn1 and any other non-zero colour to btn2.
			if (view.config.bgDrawable != 0) {
				switch (view.config.bgDrawable) {
				case R.drawable.read_bg_0:
					btn0.setBackgroundResource(R.drawable.read_bg_btn_selected);
					break;
				case R.drawable.read_bg_3:
					btn3.setBackgroundResource(R.drawable.read_bg_btn_selected);
					break;
				case R.drawable.read_bg_4:
					btn4.setBackgroundResource(R.drawable.read_bg_btn_selected);
					break;
				case R.drawable.read_bg_5:
					btn5.setBackgroundResource(R.drawable.read_bg_btn_selected);
					break;
				case R.drawable.read_bg_6:
					btn6.setBackgroundResource(R.drawable.read_bg_btn_selected);
					break;
				case R.drawable.read_bg_7:
					btn7.setBackgroundResource(R.drawable.read_bg_btn_selected);
					break;
				default:
					break;
				}
			} else if (view.config.bgColor != 0) {
				if (view.config.bgColor == Color.rgb(199, 237, 204)) {
					btn1.setBackgroundResource(R.drawable.read_bg_btn_selected);
				} else {
					btn2.setBackgroundResource(R.drawable.read_bg_btn_selected);
				}
			}

			class BgDrawableClickListener implements View.OnClickListener {

				@Override
				public void onClick(View v) {
					// Clears every highlight so only the clicked button shows as selected.
					btn0.setBackgroundColor(Color.TRANSPARENT);
					btn1.setBackgroundColor(Color.TRANSPARENT);
					btn2.setBackgroundColor(Color.TRANSPARENT);
					btn3.setBackgroundColor(Color.TRANSPARENT);
					btn4.setBackgroundColor(Color.TRANSPARENT);
					btn5.setBackgroundColor(Color.TRANSPARENT);
					btn6.setBackgroundColor(Color.TRANSPARENT);
					btn7.setBackgroundColor(Color.TRANSPARENT);
					v.setBackgroundResource(R.drawable.read_bg_btn_selected);

					// Resets to the defaults of no colour, no drawable, black text and day mode
					// before applying the clicked choice, so settings from an earlier background
					// do not carry over.
					view.config.bgColor = Color.TRANSPARENT;
					view.config.bgDrawable = 0;
					view.config.textColor = Color.BLACK;
					view.config.nightMode = false;
					if (v == btn0) {
						view.config.bgDrawable = R.drawable.read_bg_0;
					} else if (v == btn1) {
						view.config.bgColor = Color.rgb(199, 237, 204);
					} else if (v == btn2) {
						// The dark choices also switch the text to white so it stays readable.
						view.config.bgColor = Color.BLACK;
						view.config.textColor = Color.WHITE;
					} else if (v == btn3) {
						view.config.bgDrawable = R.drawable.read_bg_3;
						view.config.textColor = Color.WHITE;
					} else if (v == btn4) {
						view.config.bgDrawable = R.drawable.read_bg_4;
						view.config.textColor = Color.WHITE;
					} else if (v == btn5) {
						view.config.bgDrawable = R.drawable.read_bg_5;
					} else if (v == btn6) {
						view.config.bgDrawable = R.drawable.read_bg_6;
					} else if (v == btn7) {
						view.config.bgDrawable = R.drawable.read_bg_7;
					}

					// Same reload, re-render and save sequence as the night toggle, so the new
					// background shows at once and is kept.
					view.page.loadPaintConfig(view.config);
					view.page.configPaint();
					view.currentPage();
					view.invalidate();
					PaintConfigDao.saveConfig(ReadActivity.this, view.config);
				}

			}

			btn0.setOnClickListener(new BgDrawableClickListener());
			btn1.setOnClickListener(new BgDrawableClickListener());
			btn2.setOnClickListener(new BgDrawableClickListener());
			btn3.setOnClickListener(new BgDrawableClickListener());
			btn4.setOnClickListener(new BgDrawableClickListener());
			btn5.setOnClickListener(new BgDrawableClickListener());
			btn6.setOnClickListener(new BgDrawableClickListener());
			btn7.setOnClickListener(new BgDrawableClickListener());

		} else if (item.getTitle().equals("字体")) {
			final PopupWindow window = new MenuItemWindow(ReadActivity.this, root, R.layout.menuitem_font, 200);
			final TextView size = (TextView) window.getContentView().findViewById(R.id.menuitem_font_fontsize);
			final Button fontSizeDown = (Button) window.getContentView().findViewById(R.id.menuitem_font_down);
			final Button fontSizeUp = (Button) window.getContentView().findViewById(R.id.menuitem_font_up);

			size.setText(view.config.textSize + "号");

			fontSizeDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pressing either button re-enables the other, so a button disabled at a limit
					// becomes usable again.
					fontSizeUp.setEnabled(true);
					// Sizes move in steps of 2 down to 16: from 18 one press gives 16, and the
					// next press only disables the button.
					if (view.config.textSize <= 16) {
						v.setEnabled(false);
					} else {
						view.config.textSize -= 2;
						size.setText(view.config.textSize + "号");
						view.page.loadPaintConfig(view.config);
						view.page.configPaint();
						// After a size change autoFixScreen is called before the page is drawn
						// again, so the new size is applied to the current page.
						view.page.autoFixScreen();
						view.currentPage();
						view.invalidate();
						PaintConfigDao.saveConfig(ReadActivity.this, view.config);
					}
				}
			});

			fontSizeUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fontSizeDown.setEnabled(true);
					// The upper limit is 100, checked in the same way as the lower one.
					if (view.config.textSize >= 100) {
						v.setEnabled(false);
					} else {
						view.config.textSize += 2;
						size.setText(view.config.textSize + "号");
						view.page.loadPaintConfig(view.config);
						view.page.configPaint();
						view.page.autoFixScreen();
						view.currentPage();
						view.invalidate();
						PaintConfigDao.saveConfig(ReadActivity.this, view.config);
					}
				}
			});
		}
		return super.onOptionsItemSelected(item);
	}

	private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// 得到当前的剩余电量
				int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// 得到电池的总电量
				int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// 计算剩余电量的比例
				int percent = current * 100 / total;
				Log.d("Deom", "电池电量：:" + percent);
				battery.setPower(percent);
			}
		}
	};

	public void openAutoReadSpeedSettingWindow() {
		new MenuItemWindow(ReadActivity.this, root, R.layout.menuitem_font, 200);

	}

	@Override
	protected void onResume() {
		super.onResume();
		register();
		
		// The ad counter starts again each time the activity returns, and one ad is shown on each
		// resume.
		nextNum = 0;
		AdUtil.showAd(this);
	}

	private void register() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryChangedReceiver, filter);
	}

	private void unregister() {
		unregisterReceiver(batteryChangedReceiver);
	}

	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling counts only when it covers more than 100 pixels horizontally at over 50
			// pixels per second and no page is prepared yet; it only sets direct, and the turn
			// itself happens in onTouch's ACTION_UP.
			if (pageTurning) {
				return true;
			}
			if (e1.getX() - e2.getX() > 100 // LEFT
					&& Math.abs(velocityX) > 50) {
				direct = LEFT;
			} else if (e2.getX() - e1.getX() > 100 // RIGHT
					&& Math.abs(velocityX) > 50) {
				direct = RIGHT;
			}
			return true;
		}
	}
}
