/*
 * Loading dialog with no title bar that shows a message and starts the given animation on its icon
 * as soon as it is constructed.
 */
package com.example.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.newjowinway.R;

/**
 * 加载中对话框：转动的图标与提示文字
 */
public class CustomProgressDialog extends Dialog {
	public CustomProgressDialog(Context context, String msg, int animResId) {
		super(context);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		((TextView) findViewById(R.id.loadingTv)).setText(msg);
		((ImageView) findViewById(R.id.loadingIv)).startAnimation(AnimationUtils.loadAnimation(
				context, animResId));
	}
}
