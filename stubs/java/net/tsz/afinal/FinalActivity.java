/*
 * Stand-in for the afinal library's FinalActivity (not served by a registry): setContentView
 * binds each @ViewInject field to its view and sets its click to the activity's own method.
 */
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

public abstract class FinalActivity extends Activity {

	/**
	 * Only this overload binds fields; afinal's FinalActivity also binds after
	 * setContentView(View) and its LayoutParams form.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Field field : getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null)
				continue;
			try {
				field.setAccessible(true);
				View view = findViewById(inject.id());
				field.set(this, view);
				if (!inject.click().equals("") && !(view instanceof AdapterView))
					bindClick(view, inject.click());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void bindClick(View view, String name) {
		final Method method;
		try {
			method = getClass().getDeclaredMethod(name, View.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		method.setAccessible(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(FinalActivity.this, v);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
