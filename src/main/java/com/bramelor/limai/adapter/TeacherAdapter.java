/*
 * Fills grid cells with Teacher entries, each showing a name, a score and a round avatar. Cells
 * are recycled, with their three views cached in a ViewHold kept in the tag. The avatar is loaded
 * from the thumbnail base URL plus the teacher's picUrl.
 */
package com.bramelor.limai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evlador.android.widget.CircleImageView;
import com.bramelor.limai.R;
import com.bramelor.limai.entry.Teacher;
import com.bramelor.limai.util.Utils;

public class TeacherAdapter extends MyBaseAdapter<Teacher> {

	public TeacherAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// The cell layout is inflated and its views looked up only when no recycled cell is
		// supplied.
		if (v == null) {
			v = inflater.inflate(R.layout.item_home_teachers_gv, null);
			ViewHold hold = new ViewHold(v);
			v.setTag(hold);
		}
		ViewHold hold = (ViewHold) v.getTag();
		hold.tv_name.setText(getItem(position).getName());
		hold.tv_score.setText(getItem(position).getScore());
		
		// The image URL is picUrl appended to the base, and it loads asynchronously with the
		// shared display options.
		ImageLoader.getInstance().displayImage("http://api.school.example/Uploads_thumb"+getItem(position).getPicUrl(),hold.iv_techer,Utils.getOpt());
		
		
		return v;
	}

	/**
	 * Caches the avatar, name and score views so each bind skips the findViewById lookups.
	 */
	class ViewHold {
		CircleImageView iv_techer;
		TextView tv_name, tv_score;

		public ViewHold(View view) {
			iv_techer = (CircleImageView) view.findViewById(R.id.item_main_teacher_iv);
			tv_name = (TextView) view.findViewById(R.id.item_main_teacher_name);
			tv_score = (TextView) view.findViewById(R.id.item_main_teacher_score);
		}
	}
}
