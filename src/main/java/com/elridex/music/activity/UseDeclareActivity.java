/*
 * Shows a static page under a title bar whose back button sets RESULT_OK and closes the screen.
 * Subclasses such as Contact_UsActivity only override page() to show another layout.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class UseDeclareActivity extends Activity implements OnClickListener {

	private Button mBackBtn;

	void initView() {
		mBackBtn = (Button) findViewById(R.id.title_return);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_return:
			setResult(RESULT_OK);
			super.finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up the back button in it.
        setContentView(page());
        initView();
	}

	/** The page this screen shows, under the title bar's back button. */
	int page() {
		return R.layout.use_state;
	}
}
