package com.example.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.example.newjowinway.R;

/**
 * 可从四个方向拉出的抽屉：把手（handle）与内容（content）两个子视图，点把手打开或收起内容
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {
	public static final int ORIENTATION_RTL = 0;
	public static final int ORIENTATION_BTT = 1;
	public static final int ORIENTATION_LTR = 2;
	public static final int ORIENTATION_TTB = 3;

	private final int handleId, contentId;
	private final int direction;
	private View handle, content;
	private boolean expanded;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, ORIENTATION_BTT);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
		setOrientation(direction == ORIENTATION_BTT || direction == ORIENTATION_TTB ? VERTICAL : HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(handleId);
		content = findViewById(contentId);
		// 把手在内容拉出的一侧：自下而上、自右而左时把手在前
		if (direction == ORIENTATION_BTT || direction == ORIENTATION_RTL) {
			removeView(handle);
			addView(handle, 0);
		}
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		content.setVisibility(GONE);
	}

	public void open() {
		content.setVisibility(VISIBLE);
		expanded = true;
	}

	public void close() {
		content.setVisibility(GONE);
		expanded = false;
	}

	public void toggle() {
		if (expanded)
			close();
		else
			open();
	}

}
