/*
 * Runs a registration screen where the user enters phone number, verification code, password and
 * an optional invite code. Tapping the send button posts the number to regist_code, and a "sent"
 * reply starts a background thread that counts 60 seconds down through a Handler, which disables
 * and relabels that button. Focus listeners clear a phone entry that is not 11 characters and a
 * password containing Chinese characters. The register button only gets its click listener while
 * the agreement box is checked; its click copies the fields into Phone, code and pwd and calls
 * doReg, which posts them with a progress indicator shown.
 */
package com.bramelor.limai.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlador.easytools.dialog.bigkoo.SVProgressHUD;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText register_uname_et;
	private EditText register_authcode_et;
	private EditText register_psw_et;
	private EditText register_invite_et;

	private CheckBox register_agree_cb;
	private TextView register_register_tv;
	private View rl_back;

	/**
	 * Also serves as the countdown display: the handler disables it and writes the remaining
	 * seconds on it.
	 */
	private Button sendVf;


	// 注册
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	// 用来刷新的handler
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				sendVf.setEnabled(false);
				String time = msg.getData().getString("time");
				sendVf.setText(time + "秒可重发");
			} else if (msg.what == 2) {
				sendVf.setEnabled(true);
				sendVf.setText("发送验证码");
			}
		};
	};
	/**
	 * Seconds left before a new code may be requested; the countdown thread lowers it and
	 * onDestroy sets it to 0 to end the loop.
	 */
	private int vfTime;

	// 获取注册验证码
	private Boolean getCodeHttp(String phone) {

		HttpUtils httpUtils = Http.getHttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.sample.example/?s=/login/regist_code", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RegisterActivity.this,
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
									RegisterActivity.this,
									getResources().getString(
											R.string.json_err_build), Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							return;
						}

						Integer ret = Integer.parseInt(map.get("data")
								.toString());
						if (ret == 0) {
							Toast.makeText(RegisterActivity.this, "发送太频繁", Toast.LENGTH_SHORT)
									.show();
						} else if (ret == 1) {
							Toast.makeText(RegisterActivity.this, "该手机号已经注册过了", Toast.LENGTH_SHORT)
									.show();
						} else if (ret == 2) {
							Toast.makeText(RegisterActivity.this, "手机号码格式不正确",
									Toast.LENGTH_SHORT).show();
						} else if (ret == 3) {
							Toast.makeText(RegisterActivity.this, "发送成功", Toast.LENGTH_SHORT)
									.show();
							// Only a "data" of 3 (sent) starts the countdown, so a refused request
							// leaves the button enabled.
							vfTime = 60;
							new Thread(new Runnable() {

								@Override
								public void run() {
									while (vfTime > 0) {
										try {
											// An interrupted sleep is only logged, and that second
											// is still counted.
											Thread.sleep(1000);// 每次循环都耗时1秒
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										// Trace: starting at 60, the first message shows 59 and
										// the sixtieth shows 0, after which the loop ends and
										// message 2 re-enables the button.
										vfTime = vfTime - 1;
										
										Message msg = new Message();
										Bundle data = new Bundle();
										data.putString("time", vfTime + "");
										msg.setData(data);
										msg.what = 1;
										handler.sendMessage(msg);

									}
									handler.sendEmptyMessage(2);
								}
							}).start();

						} else {
							Toast.makeText(RegisterActivity.this, "不知道什么情况", Toast.LENGTH_SHORT)
									.show();
						}

					}
				});

		return true;
	}

	/**
	 * Filled by onClick just before doReg reads them, so doReg must only be called after onClick
	 * has set them.
	 */
	String Phone;
	String code;
	String pwd;

	// 初始化View
	private void initView() {
		register_uname_et = (EditText) findViewById(R.id.register_uname_et);
		register_authcode_et = (EditText) findViewById(R.id.register_authcode_et);
		register_psw_et = (EditText) findViewById(R.id.register_psw_et);
		register_invite_et = (EditText) findViewById(R.id.register_invite_et);
		register_agree_cb = (CheckBox) findViewById(R.id.register_agree_cb);
		register_register_tv = (TextView) findViewById(R.id.register_register_tv);
		rl_back = findViewById(R.id.rl_back);
		sendVf = (Button) findViewById(R.id.sendVf);

		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendVf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = register_uname_et.getText().toString().trim();
				// The number is trimmed and must be exactly 11 characters; anything else is
				// refused before any request is made.
				if (phone.equals("") || phone.length() != 11) {
					Toast.makeText(RegisterActivity.this, "手机号码填写不正确", Toast.LENGTH_SHORT)
							.show();
				} else {
					getCodeHttp(phone);
				}
			}
		});

		// 验证输入合法性
		// 密码
		register_psw_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {

					// The range U+4E00 to U+9FA5 covers common Chinese characters; one anywhere in
					// the password clears the field and puts the warning in its hint.
					Boolean check = register_psw_et.getText().toString()
							.trim().matches(".*[\u4E00-\u9FA5].*");
					if (check) {

						register_psw_et.setText("");
						register_psw_et.setHint("密码不允许输入中文");
					} else {

						register_psw_et.setHint("请输入密码");
					}
				} else {

					register_psw_et.setHint("请输入密码");
				}
			}
		});

		// 手机号码
		register_uname_et
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {

							// This length check uses the untrimmed text, unlike the send button,
							// so surrounding spaces make an entry fail here.
							if (!(register_uname_et.getText().toString()
									.length() == 11)) {
								register_uname_et.setText("");

								register_uname_et.setHint("请输入正确的手机号");
							} else {

								register_uname_et.setHint("请输入手机号");
							}
						} else {
							register_uname_et.setHint("请输入手机号");
						}
					}
				});

		// 选中就可以注册
		register_agree_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Until the box is first checked the register button has no listener at
						// all, and unchecking removes it again, so taps then do nothing.
						if (isChecked) {
							register_register_tv
									.setOnClickListener(RegisterActivity.this);
						} else {
							register_register_tv.setOnClickListener(null);
						}

					}
				});

	}

	// 关闭时结束倒计时
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting 0 makes the countdown loop stop after its current sleep and send message 2.
		vfTime = 0;
	}

	@Override
	public void onClick(View v) {
		Phone = register_uname_et.getText().toString().trim();
		code = register_authcode_et.getText().toString().trim();
		pwd = register_psw_et.getText().toString().trim();
		// Each of the three fields is trimmed first, so an entry of only spaces counts as empty;
		// the invite code may be left empty.
		if (Phone.equals("") || code.equals("") || pwd.equals("")) {
			Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
		} else {
			doReg();
		}

	}

	String yq = "";

	public void doReg() {
		HttpUtils httpUtils = Http.getHttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", Phone);
		params.addBodyParameter("code", code);
		params.addBodyParameter("password", pwd);
		// The invite code is read straight from its field at send time instead of from a stored
		// field.
		params.addBodyParameter("vip_code", register_invite_et.getText()
				.toString().trim());

		// The progress indicator is dismissed on every path: network failure, parse failure, and
		// after any parsed reply.
		SVProgressHUD.showWithStatus(this, "加载中...");
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.sample.example/?s=/login/regist_check", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						SVProgressHUD.dismiss(RegisterActivity.this);
						Toast.makeText(RegisterActivity.this,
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
							SVProgressHUD.dismiss(RegisterActivity.this);
							Toast.makeText(
									RegisterActivity.this,
									getResources().getString(
											R.string.json_err_build), Toast.LENGTH_SHORT).show();
							e.printStackTrace();
							return;
						}

						Integer ret = Integer.parseInt(map.get("data")
								.toString());

						// "data" 0 means registration failed and 1 means it succeeded; any other
						// value shows no toast but still dismisses the indicator.
						if (ret == 0) {
							Toast.makeText(RegisterActivity.this, "注册失败,可能验证码错误",
									Toast.LENGTH_SHORT).show();
						} else if (ret == 1) {

							Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT)
									.show();
							// finish runs before the dismiss below, so the indicator is cleared
							// only after the screen has been asked to close.
							finish();

						}
						SVProgressHUD.dismiss(RegisterActivity.this);
					}
				});

	}

}
