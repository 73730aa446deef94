/*
 * Builds a dialog with no title bar from a layout holding a title, a message and two buttons, set
 * up through chained calls. builder() must run first, because every setter and show() use the
 * dialog it creates.
 */
package com.example.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.newjowinway.R;

/**
 * 提示对话框：标题、内容与确定/取消按钮，点击按钮后关闭
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_alertdialog);
		return this;
	}

	public AlertDialog setTitle(String title) {
		((TextView) dialog.findViewById(R.id.txt_title)).setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		((TextView) dialog.findViewById(R.id.txt_msg)).setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_pos, text, listener);
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		return setButton(R.id.btn_neg, text, listener);
	}

	/**
	 * Makes the button visible and wraps the listener so that it runs first and the dialog is then
	 * dismissed. The listener must not be null, since it is called unconditionally.
	 */
	private AlertDialog setButton(int id, String text, final View.OnClickListener listener) {
		Button button = (Button) dialog.findViewById(id);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
