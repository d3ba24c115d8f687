package net.youmi.android.b.a.k.b;

/**
 * 刷新监听器
 */
public interface l {

	/**
	 * 开始刷新时调用，刷新完成后请调用 f.f()
	 */
	void a();
}
