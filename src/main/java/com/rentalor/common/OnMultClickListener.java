package com.rentalor.common;

import android.view.View;

public interface OnMultClickListener {
	/**
	 *
	 * @param v 被点击的视图
	 * @param times 连续点击的次数
	 * @return 是否消耗掉此次的点击事件
	 */
	public boolean OnMultClick(View v, int times);
}
