/*
 * Lets the user type a search keyword and returns it to the calling activity with RESULT_OK. While
 * the user types, server suggestions are shown; when the box is empty, saved history is shown
 * instead. Each text change cancels the previous KeywordSeachTask and starts a new one, whose
 * result replaces the list contents. History holds up to 20 keywords, newest first, stored in the
 * default SharedPreferences under "keyword" and joined with "<:::>". initHisKeyword loads it after
 * initUI has created the adapter.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elridex.music.util.LocalTools;
import com.elridex.music.util.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class KeywordSeachActivity extends Activity {
	/**
	 * Used both as the incoming intent extra name and as the preference key for history.
	 */
	public static final String key = "keyword";
	private KeywordSeachActivity context;
	private SharedPreferences sp;
	private EditText view_keyword;
	private String currKeyword = "";
	private ListView listview;
	private ArrayAdapter adapter;
	private Button submit;

	/**
	 * Backing list of the adapter; it holds either suggestions or a copy of data_his.
	 */
	private List<String> data = new ArrayList<String>();
	private List<String> data_his = new ArrayList<String>();

	private KeywordSeachTask asyncTask = null;

	/**
	 * Must run after initUI because it notifies the adapter. split drops the trailing empty piece
	 * left by the final separator, so "a<:::>b<:::>" gives "a" and "b".
	 */
	private void initHisKeyword() {
		String keywords = sp.getString(KeywordSeachActivity.key, null);
		if (keywords != null) {
			String[] ss = keywords.split("<:::>");
			for (int i = 0; i < ss.length; i++) {
				data_his.add(ss[i]);
			}
		}

		if (!data_his.isEmpty()) {
			data.addAll(data_his);
			adapter.notifyDataSetChanged();
		}
	}

	private void initUI() {

		view_keyword = (EditText) findViewById(R.id.keywork_content);

		view_keyword.setText(currKeyword);
		// 控制输入框光标位置
		view_keyword.setSelection(currKeyword.length());
		view_keyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Only the inserted text is checked. Typing a space after "abc" gives start 3 and
				// count 1, so curStr is empty and no query is made. Deletions have count 0 and
				// always query.
				String curStr = s.toString().substring(start, start + count)
						.trim();
				if (count != 0 && TextUtils.isEmpty(curStr)) {
					return;
				}

				// 查询搜索提示
				if (asyncTask != null && !asyncTask.isCancelled()) {
					asyncTask.cancel(true);
				}
				asyncTask = new KeywordSeachTask();
				asyncTask.execute(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Emptying the box shows history at once, without waiting for a task.
				String curStr = view_keyword.getText().toString().trim();
				if (TextUtils.isEmpty(curStr)) {
					data.clear();
					data.addAll(data_his);
					adapter.notifyDataSetChanged();
				}
			}
		});
		listview = (ListView) findViewById(R.id.keyword_lv1);

		adapter = new ArrayAdapter(context, R.layout.simple_spinner_item,
				R.id.text1, data);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copied into the box first, because saveKey2his reads the keyword from the box.
				view_keyword.setText(data.get(position).toString());
				// 历史记录数据持久层存储
				saveKey2his();
				// 返回数据给主界面处理
				Intent intent = new Intent();
				intent.putExtra("keyword", view_keyword.getText().toString()
						.trim());
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		submit = (Button) findViewById(R.id.keyword_seach);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = view_keyword.getText().toString().trim();
				if (TextUtils.isEmpty(keyword)) {
					LocalTools.showMsg(context, "请输入检索关键字");
				} else {
					// 历史记录数据持久层存储
					saveKey2his();
					Intent intent = new Intent();
					intent.putExtra("keyword", keyword);
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		});

		// A keyword passed in by the caller gets suggestions immediately.
		String text = view_keyword.getText().toString().trim();
		if (!TextUtils.isEmpty(text)) {
			asyncTask = new KeywordSeachTask();
			asyncTask.execute(text);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.sp = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			currKeyword = getIntent().getStringExtra(KeywordSeachActivity.key);
		} catch (Exception e) {
		}
		// A missing extra gives null, replaced by "" so that setSelection in initUI gets a valid
		// length.
		if (currKeyword == null) {
			currKeyword = "";
		}
		setContentView(R.layout.pop_keyword_seach);
		initUI();

		initHisKeyword();
	}

	/**
	 * 事件拦截，返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String keyword = view_keyword.getText().toString().trim();
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(keyword)) {
				// 返回数据给主界面处理
				intent.putExtra("keyword", keyword);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, 0);
			} else {
				// With an empty box the caller gets RESULT_CANCELED and no keyword.
				setResult(RESULT_CANCELED, intent);
				overridePendingTransition(0, 0);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class KeywordSeachTask extends AsyncTask<String, Integer, List<String>> {

		@Override
		protected List<String> doInBackground(String... params) {
			List<String> res = null;
			try {
				// Any exception, including one from a null searchTip result, yields null, which
				// leaves the list empty.
				res = RequestManager.searchTip(params[0]).getTips();
			} catch (Exception e) {
			}
			return res;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);

			data.clear();
			if (result != null) {
				data.addAll(result);
			}
			adapter.notifyDataSetChanged();
			asyncTask = null;

			// If the box was emptied while the task ran, history replaces the stale suggestions.
			String curStr = view_keyword.getText().toString().trim();
			if (TextUtils.isEmpty(curStr)) {
				data.clear();
				data.addAll(data_his);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Only a new keyword is saved, at the front; a repeat is neither moved nor written. With 20
	 * saved, adding one makes 21 and the oldest is removed. Each entry is followed by the
	 * separator, and commit writes synchronously.
	 */
	public void saveKey2his() {
		String res = view_keyword.getText().toString().trim();
		if (!data_his.contains(res)) {
			data_his.add(0, res);
			if (data_his.size() > 20) {
				data_his.remove(data_his.size() - 1);
			}
			StringBuilder stringBuilder = new StringBuilder();
			for (String string : data_his) {
				stringBuilder.append(string + "<:::>");
			}
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(KeywordSeachActivity.key,
					stringBuilder.toString());
			edit.commit();
		}
	}
}
