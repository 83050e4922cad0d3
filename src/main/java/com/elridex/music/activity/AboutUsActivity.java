/*
 * Shows a fixed about-us page: the text view gets grey, HTML-formatted intro text, and the title
 * back button finishes with RESULT_OK.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.elridex.music.activity.R;

public class AboutUsActivity extends Activity implements OnClickListener {

	private Button mBackBtn;
	private TextView mTextView;

	void initView() {
		mBackBtn = (Button) findViewById(R.id.title_return);
		mBackBtn.setOnClickListener(this);
		mTextView = (TextView) findViewById(R.id.tv_about_us_content);
		mTextView.setTextColor(Color.parseColor("#7D7D7D"));
		// Html.fromHtml collapses ordinary whitespace, so &nbsp; entities are used to indent the
		// paragraph.
		mTextView.setText(Html
				.fromHtml("<div>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;K到爆，为喜欢K歌的用户重磅打造的移动KTV：免费下载，歌曲随心唱，更能一键分享！各种比赛等你参加，丰厚的大奖等你拿！独乐乐不知众乐乐，快点参加吧！</div>"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_return:
			// The result is set before finishing so the caller receives RESULT_OK.
			setResult(RESULT_OK);
			super.finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        initView();
	}
}
