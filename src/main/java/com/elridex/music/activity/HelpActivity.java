/*
 * Shows a three-page image walkthrough in a ViewPager; from its last page it records that the help
 * has been seen and moves on to MainActivity. onCreate must set inflater and context before
 * initUI, which decodes one bitmap per page, keeps it in bms and places it in a pre-inflated page
 * view. The page listener keeps index in step with the pager, and the shared button reads index to
 * either advance one page or leave. onDestroy recycles the bitmaps.
 */
package com.elridex.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elridex.music.util.RequestParm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {
	private ViewPager vp;
	private ViewPaperAdapter adapter;
	private List<View> mListViews = new ArrayList<View>();
	private List<Bitmap> bms = new ArrayList<Bitmap>();
	private int index;
	/**
	 * Number of help pages; image names count from 1, so pages 0 to 2 load help_1.png to
	 * help_3.png.
	 */
	final private int max_points = 3;
	private LayoutInflater inflater;
	private HelpActivity context;
	private Button view_goNext;

	private void initUI() {
		vp = (ViewPager) findViewById(R.id.viewpager);

		Bitmap bitmap;

		for (int paint_index = 0; paint_index < max_points; paint_index++) {
			View view = inflater.inflate(R.layout.help_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.help_img);

			InputStream in = context.getClass().getResourceAsStream(
					"/assets/img/help_" + (paint_index + 1) + ".png");
			bitmap = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Kept so onDestroy can recycle each bitmap when the screen is destroyed.
			bms.add(bitmap);

			img.setBackgroundDrawable(new BitmapDrawable(bitmap));
			mListViews.add(view);
		}

		adapter = new ViewPaperAdapter(mListViews);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);

		// The listener is attached before view_goNext is looked up; page callbacks only come from
		// later page changes, by which time initUI has assigned the button.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int page_current) {

				index = page_current;

				// On the last page (index 2 with three pages) the button shows the enter image;
				// any other page shows the continue image.
				if (page_current == (max_points-1)) {

					view_goNext.setBackgroundResource(R.drawable.help_goin);
				} else {

					view_goNext.setBackgroundResource(R.drawable.help_goon);
				}
			}

		});

		view_goNext = (Button) findViewById(R.id.goto_next);
		view_goNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (index == (max_points-1)) {

					// RequestParm.cver is stored as an int under "helpflag", so it must hold a
					// plain integer string or parseInt throws here.
					int cver = Integer.parseInt(RequestParm.cver);
					SharedPreferences.Editor shareeditor = PreferenceManager
							.getDefaultSharedPreferences(context).edit();
					shareeditor.putInt("helpflag", cver);
					shareeditor.commit();
					
					Intent intent = new Intent(context, MainActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				} else {

					vp.setCurrentItem((index + 1));
				}
			}

		});
	}

	/**
	 * Back is swallowed, so the walkthrough can only be left through its last-page button.
	 */
	@Override
	public void onBackPressed() {
		// do nothing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.help);

		inflater = getLayoutInflater();
		initUI();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		Bitmap bitmap = null;
		for (int i = 0; i < bms.size(); i++) {
			bitmap = bms.get(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bms.clear();
		bms = null;
	}

	public class ViewPaperAdapter extends PagerAdapter {
		private List<View> mListViews;

		public ViewPaperAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * Removes the stored view for the position; the view stays in mListViews, so it can be
		 * added again later.
		 */
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Pages are the stored views, not fresh inflations: each position adds its view to the
		 * pager and returns that same view as the key, which isViewFromObject matches by identity.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);

			return mListViews.get(position);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}
}
