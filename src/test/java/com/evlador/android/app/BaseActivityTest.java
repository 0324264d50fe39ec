/*
 * Checks that BaseActivity fills FindViewById-marked fields of an activity and its superclasses
 * once the layout is set, and that AppManager's current activity follows the activity from setup
 * to destroy.
 */
package com.evlador.android.app;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.bramelor.limai.R;
import com.evlador.lib.annotation.FindViewById;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	public static class DialogActivity extends BaseActivity {
		@FindViewById(R.id.txt_title)
		TextView title;
		/**
		 * Unmarked, so it must stay null.
		 */
		TextView plain;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The marked fields are expected filled only after this layout is set.
			setContentView(R.layout.customview_alertdialog);
		}
	}

	/** Fields of every class between the activity and BaseActivity are filled. */
	public static class SubActivity extends DialogActivity {
		/**
		 * A private field in the subclass is filled too, so the lookup covers each class level up
		 * to BaseActivity.
		 */
		@FindViewById(R.id.btn_pos)
		private Button pos;
	}

	@Test
	public void setContentViewFillsMarkedFields() {
		ActivityController<SubActivity> c = Robolectric.buildActivity(SubActivity.class).setup();
		SubActivity a = c.get();
		assertSame(a.findViewById(R.id.txt_title), a.title);
		assertNotNull(a.title);
		assertSame(a.findViewById(R.id.btn_pos), a.pos);
		assertNotNull(a.pos);
		assertNull(a.plain);

		assertSame(a, AppManager.getAppManager().currentActivity());
		c.destroy();
		// After destroy the activity is no longer AppManager's current one.
		assertNotSame(a, AppManager.getAppManager().currentActivity());
	}
}
