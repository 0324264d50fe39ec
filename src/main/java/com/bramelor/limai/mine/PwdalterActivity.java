/*
 * Drives a password-reset screen for the phone number handed in through the "phone" intent extra.
 * initView shows that number, and initEvent wires three taps: request a verification code, go
 * back, or submit. Requesting posts the number to find_code, and submitting posts number, code and
 * new password to reset_check. Both replies are JSON whose "data" integer selects a toast. A
 * successful reset ends the screen with result 1, while the back control ends it with result 2.
 */
package com.bramelor.limai.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evlador.android.app.BaseActivity;
import com.bramelor.limai.R;
import com.bramelor.limai.util.Http;
import com.bramelor.limai.util.JackJson;

import java.util.Map;

public class PwdalterActivity extends BaseActivity { 

	// 修改密码页面

	private TextView findpwd_phone_tv;
	private EditText findpwd_authcode_et;
	private TextView findpwd_getauthcode;
	private EditText findpwd_psd_et;
	private TextView findpwd_finish_tv;

	private View rl_back;
	/**
	 * Set once in initView from the intent extra and reused by both requests; it stays null when
	 * the extra is absent.
	 */
	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwdalter);
		initView();
		initEvent();
	}

	private void initEvent() {
		findpwd_getauthcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no phone number no code request is sent, so the tap does nothing.
				if (phone != null) {
					getCode(phone);
				}

			}
		});

		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 2 marks leaving by the back control; a completed reset returns 1, so the
				// caller can tell the two apart.
				setResult(2);
				finish();
			}
		});

		findpwd_finish_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPwd = findpwd_psd_et.getText().toString();
				// The checks run in order: any space rejects first, then the length must be 6 to
				// 16. For example, "abc12" (5 characters) and a 17-character entry are refused,
				// while exactly 16 characters pass.
				if (newPwd.indexOf(" ") != -1) {
					Toast.makeText(PwdalterActivity.this, "密码不能包含空格", Toast.LENGTH_SHORT).show();
				} else if (newPwd.length() < 6 || newPwd.length() > 16) {
					Toast.makeText(PwdalterActivity.this, "密码必须大于5位小于17位", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Only the code is trimmed; the password is sent exactly as typed.
					String code = findpwd_authcode_et.getText().toString()
							.trim();

					doUpdate(phone, newPwd, code);

				}

			}
		});
	}

	private void initView() {
		findpwd_phone_tv = (TextView) findViewById(R.id.findpwd_phone_tv);
		findpwd_authcode_et = (EditText) findViewById(R.id.findpwd_authcode_et);
		findpwd_getauthcode = (TextView) findViewById(R.id.findpwd_getauthcode);
		findpwd_psd_et = (EditText) findViewById(R.id.findpwd_psd_et);
		findpwd_finish_tv = (TextView) findViewById(R.id.findpwd_finish_tv);

		rl_back = findViewById(R.id.rl_back);

		phone = getIntent().getStringExtra("phone");
		if (phone != null) {
			findpwd_phone_tv.setText(phone);
		}
	}

	//发送验证码
	private void getCode(String phone) {
		// The reply arrives later in the callback, where "data" picks the toast: 0 too frequent, 1
		// number not registered, 2 bad number, 3 sent; any other value shows nothing.
		HttpUtils httpUtils = Http.getHttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.sample.example/?s=/login/find_code", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PwdalterActivity.this,
								getResources().getString(R.string.net_err), Toast.LENGTH_SHORT)
								.show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Map<String, Object> map;
						try {
							// A body that is not a JSON object shows the parse-error toast and
							// returns before "data" is read.
							map = JackJson.buildObjectMap(result);
						} catch (Exception e) {
							Toast.makeText(
									PwdalterActivity.this,
									getResources().getString(
											R.string.json_err_build), Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							return;
						}

						Integer ret = Integer.parseInt(map.get("data")
								.toString());
						if (ret == 0) {
							Toast.makeText(PwdalterActivity.this, "发送太频繁", Toast.LENGTH_SHORT)
									.show();
						} else if (ret == 1) {
							Toast.makeText(PwdalterActivity.this, "该手机号不存在", Toast.LENGTH_SHORT)
									.show();
						} else if (ret == 2) {
							Toast.makeText(PwdalterActivity.this, "手机号码有误", Toast.LENGTH_SHORT)
									.show();
						} else if (ret == 3) {
							Toast.makeText(PwdalterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	//修改密码
	private void doUpdate(String phone, String newPwd, String code) {

		// The phone, code and password go as form body fields; on the reply "data" 0 means the
		// reset failed and 1 means it succeeded.
		HttpUtils httpUtils = Http.getHttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", code);
		params.addBodyParameter("password", newPwd);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.sample.example/?s=/login/reset_check", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(PwdalterActivity.this,
								getResources().getString(R.string.net_err), Toast.LENGTH_SHORT)
								.show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Map<String, Object> map;
						try {
							map = JackJson.buildObjectMap(result);
						} catch (Exception e) {
							Toast.makeText(
									PwdalterActivity.this,
									getResources().getString(
											R.string.json_err_build), Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							return;
						}

						// Concatenating with "" turns a missing "data" field into the text "null",
						// which parseInt does not accept.
						Integer ret = Integer.parseInt("" + map.get("data"));

						if (ret == 0) {
							Toast.makeText(PwdalterActivity.this, "修改密码失败", Toast.LENGTH_SHORT)
									.show();
						} else if (ret == 1) {
							Toast.makeText(PwdalterActivity.this, "修改密码成功", Toast.LENGTH_SHORT)
									.show();
							// The result is set before finish so the caller receives 1 for a
							// completed reset.
							setResult(1);
							finish();
						}

					}
				});
	}

}
