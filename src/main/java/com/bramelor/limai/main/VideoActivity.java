package com.bramelor.limai.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramelor.limai.R;

/**
 * Course video page, opened from the search list with the course's id under "ID". Only the id
 * is shown; the player is not part of this code.
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key here is upper-case "ID", unlike "id" for the teacher page. A missing extra gives
		// null, which is shown as empty text.
		setContentView(R.layout.act_details_stubar_video);
		((TextView) findViewById(R.id.tv_video_details)).setText(getIntent().getStringExtra("ID"));
		findViewById(R.id.rl_video_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
