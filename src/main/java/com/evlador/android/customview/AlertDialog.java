/*
 * Wraps a plain Dialog around an inflated layout with a title, a message and two buttons, set up
 * through chained setters. builder must be called first, since every setter and show use the views
 * and the dialog it creates.
 */
package com.evlador.android.customview;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bramelor.limai.R;

/**
 * 功能：自定义提示框，标题、内容和两个按钮；按钮执行其监听后关闭对话框
 */
public class AlertDialog {
	private Activity activity;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_pos;
	private Button btn_neg;

	public AlertDialog(Activity activity) {
		this.activity = activity;
	}

	public AlertDialog builder() {
		// Inflated with no parent, so the layout parameters on the XML root are not applied.
		View view = LayoutInflater.from(activity).inflate(R.layout.customview_alertdialog, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		dialog = new Dialog(activity);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		return setButton(btn_pos, text, listener);
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		return setButton(btn_neg, text, listener);
	}

	private AlertDialog setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		// Replaces any earlier listener on this button. The caller's listener, if any, runs first,
		// and the dialog closes after it, also when no listener was given.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
