/*
 * Lets a tab receive activity results that MainActivity forwards to it.
 */
package com.example.newjowinway;

import android.content.Intent;

/**
 * 标签页通过 getParent().startActivityForResult 打开的页面，其结果由 MainActivity 转交给当前标签页
 */
public interface OnTabActivityResultListener {
	/**
	 * Called by MainActivity with the request code, result code and data unchanged.
	 */
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
