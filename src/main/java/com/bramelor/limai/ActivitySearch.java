/*
 * Searches teachers or courses by keyword and shows the matches in one list view. A popup opened
 * from the type selector sets a text label. Pressing Enter in the search box reads that label to
 * pick an endpoint, shows the tip view, and on a new thread waits one second before posting the
 * word with xUtils. The response's "data" array refills a single list that both adapters received
 * in onCreate, and the adapter for the searched type is then attached to the list view. Tapping a
 * row opens a detail screen, chosen by whether that row's map has a "price" key.
 */
package com.bramelor.limai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.utils.L;
import com.bramelor.limai.adapter.SearchKcApdater;
import com.bramelor.limai.adapter.SearchLsApdater;
import com.bramelor.limai.main.TchInfoActivity;
import com.bramelor.limai.main.VideoActivity;
import com.bramelor.limai.util.Http;
import com.bramelor.limai.util.JackJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivitySearch extends Activity {
	@ViewInject(R.id.lv_search)
	private ListView lv_search;

	@ViewInject(R.id.et_home_search)
	private EditText et_home_search;

	@ViewInject(R.id.tv_home_place)
	private TextView tv_home_place;

	@ViewInject(R.id.rl_home_place)
	private View rl_home_place;
	
	@ViewInject(R.id.back)
	private View back;
	
	
	@ViewInject(R.id.tip)
	private TextView tip;

	/**
	 * Given to both adapters in onCreate and refilled in place by the response handler, never
	 * replaced. Row clicks read from it by the clicked position.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private SearchLsApdater searchLsApdater;

	private SearchKcApdater searchKcApdater;

	/**
	 * Built anew each time the selector opens it. The row listeners use this field to close it.
	 */
	PopupWindow popupWindow;
	@OnClick(R.id.back)
	public void back(View v){
		finish();
	}
	@OnClick(R.id.rl_home_place)
	private void selectType(View v) {
		showPopupWindow(v);
	}
	/**
	 * 搜索后的提示语
	 */
	@SuppressWarnings("rawtypes")
	private void tipToggle(){
		if(list==null || list.size()==0){
			tip.setVisibility(View.VISIBLE);
		}else{
			tip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_search);
		ViewUtils.inject(this);
		searchLsApdater = new SearchLsApdater(this);
		searchKcApdater = new SearchKcApdater(this);
		searchLsApdater.setList(list);
		searchKcApdater.setList(list);
		initEvent();
	}

	

	/**
	 * Acts as a toggle: a click while the popup is showing only dismisses it. Otherwise a new
	 * popup is inflated, its two rows set the type label to "课程" or "老师", and it is shown below
	 * the clicked view. initEvent compares the label against these exact strings to choose the
	 * endpoint, so both places must use the same text.
	 */
	private void showPopupWindow(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			View inflate = LayoutInflater.from(this).inflate(
					R.layout.pop_window, null);
			View kc = inflate.findViewById(R.id.kc);
			View ls = inflate.findViewById(R.id.ls);
			kc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// popupWindow is assigned below before the popup is shown, so it is non-null
					// by the time a row can be clicked.
					popupWindow.dismiss();
					tv_home_place.setText("课程");
				}
			});
			ls.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tv_home_place.setText("老师");
					popupWindow.dismiss();
				}
			});
			// The final true makes the popup focusable.
			popupWindow = new PopupWindow(inflate, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchable(true);
			popupWindow.showAsDropDown(v);
		}
		
	}

	/**
	 * Sends the word as the "word" body parameter. kc true targets the course search and false the
	 * teacher search. Both callers pass a literal, so unboxing kc never meets null.
	 */
	private void sendHttpFind(final String word, final Boolean kc) {
		HttpUtils httpUtils = Http.getHttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("word", word);
		String url = "http://api.eduapp.example/?s=/search/teacher";
		if (kc) {
			url =  "http://api.eduapp.example/?s=/search/course";
		}
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The list is not touched here, so results from the previous search stay
						// on screen after a network error.
						tip.setVisibility(View.GONE);
						Toast.makeText(ActivitySearch.this,
								getResources().getString(R.string.net_err), Toast.LENGTH_SHORT).show();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							Map<String, Object> map = JackJson
									.buildObjectMap(json);
							// A missing "data" key gives null and leaves the list empty. A value
							// that is not a List throws ClassCastException, which the catch below
							// reports as a JSON error.
							List<Map<String, Object>> CMapList = (List<Map<String, Object>>) map.get("data");

							list.clear();
							if (CMapList != null) {
								list.addAll(CMapList);
							}
							// The adapter is attached here rather than in onCreate, so the list
							// view follows the type of the latest search.
							if (kc) {
								lv_search.setAdapter(searchKcApdater);
								searchKcApdater.notifyDataSetChanged();
							} else {
								lv_search.setAdapter(searchLsApdater);
								searchLsApdater.notifyDataSetChanged();
							}

						} catch (Exception e) {
							Toast.makeText(ActivitySearch.this,
									getResources().getString(R.string.json_err_build), Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}finally{
							// Runs on both paths. If parsing fails after the clear, the list is
							// empty and the empty-result toast follows the error toast.
							tip.setVisibility(View.GONE);
							if(list.size()==0){
								Toast.makeText(ActivitySearch.this, "没有找到相关信息", Toast.LENGTH_SHORT).show();
							}
						}
					}

				});
	}
	private void sendHttpFindKc(String word) {
		
		
	}

	/**
	 * Gives the search box focus at once and wires the two listeners that drive searching and
	 * navigation.
	 */
	private void initEvent() {
		et_home_search.setFocusable(true);
		et_home_search.setFocusableInTouchMode(true);
		et_home_search.requestFocus();
		et_home_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only an Enter key-down event starts a search. Editor actions that arrive with a
				// null event, and the Enter key-up, return false and get the default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					final String word = et_home_search.getText().toString()
							.trim();
					// If the label matches neither type, nothing is sent but the event is still
					// consumed.
					String type = tv_home_place.getText().toString();
					if (type.equals("课程")) {
						tip.setVisibility(View.VISIBLE);
						// sendHttpFind is called from this worker thread after a 1000 ms sleep. An
						// interrupt only prints its stack trace, and the request still goes out.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								sendHttpFind(word, true);
								
							}
						}).start();
						
						
					} else if (type.equals("老师")) {
						tip.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								sendHttpFind(word, false);
								
							}
						}).start();
						
						
					}
				
					return true;
				}
				return false;
			}

		});

		lv_search.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				L.i("ss", "_________item点击");
				// The id is made text with + "", so a missing "id" becomes "null". Rows with a
				// "price" key open VideoActivity with extra "ID" and request code 2. All other
				// rows open TchInfoActivity with extra "id" and request code 1.
				if(list!=null && list.size()>0){
					String myId = list.get(position).get("id") + "";
					if (!list.get(position).containsKey("price")) {
						L.i("ss", "_________老师详情页");
						Intent intent = new Intent(ActivitySearch.this,
								TchInfoActivity.class);
						intent.putExtra("id", myId);
						startActivityForResult(intent, 1);
					} else {
						Intent intent = new Intent(ActivitySearch.this,
								VideoActivity.class);
						intent.putExtra("ID", myId);
						startActivityForResult(intent, 2);
						L.i("ss", "_________课程详情页");
					}
				}
				
			}

		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
