package com.bramelor.limai.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramelor.limai.R;

/**
 * Teacher page, opened from the search list with the teacher's id under "id". Only the id is
 * shown; the full page is not part of this code.
 */
public class TchInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById. A missing "id" extra gives null, which the
		// TextView shows as empty text.
		setContentView(R.layout.activity_tchinfo);
		((TextView) findViewById(R.id.item_tchinfo_name)).setText(getIntent().getStringExtra("id"));
		findViewById(R.id.rl_tchinfo_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
