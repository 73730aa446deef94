package com.example.newjowinway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void childTicketsCountBetweenZeroAndTwo() {
		ChildActivity child = Robolectric.buildActivity(ChildActivity.class).setup().get();
		child.findViewById(R.id.child_jian).performClick();
		for (int i = 0; i < 3; i++)
			child.findViewById(R.id.child_jia).performClick();
		assertEquals("最多只能购买2张儿童票", ShadowToast.getTextOfLatestToast());
		assertEquals("2", ((TextView) child.findViewById(R.id.child_count)).getText().toString());
		child.findViewById(R.id.child_submit).performClick();
		assertEquals(22, shadowOf(child).getResultCode());
		assertEquals(2, shadowOf(child).getResultIntent().getIntExtra("childCount", -1));
	}
}
