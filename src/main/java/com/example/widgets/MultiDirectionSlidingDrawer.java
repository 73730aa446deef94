/*
 * Vertical layout that hides a content child and shows or hides it when a handle child is tapped.
 * The two child ids are read from XML attributes in the constructor, and the children are looked
 * up in onFinishInflate. So open, close and toggle only work after inflation, and the drawer
 * starts closed.
 */
package com.example.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.example.newjowinway.R;

/**
 * 自下而上拉出的抽屉：把手（handle）在上、内容（content）在下两个子视图，点把手打开或收起内容
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {
	private final int handleId, contentId;
	private View content;
	private boolean expanded;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = findViewById(contentId);
		findViewById(handleId).setOnClickListener(new OnClickListener() {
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
		// Decides from the expanded flag rather than the view's visibility, so the content's
		// visibility should only be changed through open and close.
		if (expanded)
			close();
		else
			open();
	}

}
