/*
 * Builds a full-width popup menu whose content is a vertical LinearLayout holding one four-column
 * GridView. Cells come from MenuBodyAdapter, which creates an icon-over-label LinearLayout for
 * each position. Taps on cells go straight to the listener passed to the constructor, and
 * SetBodySelect recolours those cell layouts to mark one as selected.
 */
package com.elridex.music.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 弹出菜单
 */
public class LocalMenu extends PopupWindow {
    private LinearLayout mLayout;
    private GridView gridView;

    /**
     * No adapter is set here, so SetBodyAdapter must be called before the menu shows any cells.
     */
    public LocalMenu(Context mContext, AdapterView.OnItemClickListener menuItemClick,
	    int vPos) {
	super(mContext);

	mLayout = new LinearLayout(mContext);
	mLayout.setOrientation(LinearLayout.VERTICAL);
	mLayout.setPadding(0, 0, 0, 0);
	mLayout.setScrollbarFadingEnabled(false);

	gridView = new GridView(mContext);
	gridView.setLayoutParams(new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	// 取消GridView中Item的黄色背景显示
	gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	// 设置GridView的列数
	gridView.setNumColumns(4);
	// The columns widen to share the grid width evenly.
	gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	// 设置GridView的垂直间距， 水平间距
	gridView.setVerticalSpacing(0);
	gridView.setHorizontalSpacing(0);
	// 设置GridView的上下左右内边距
	gridView.setPadding(0, 0, 0, 0);
	gridView.setGravity(Gravity.CENTER);
	gridView.setOnItemClickListener(menuItemClick);

	mLayout.setScrollbarFadingEnabled(true);
	mLayout.addView(gridView);

	setContentView(mLayout);
	// The popup spans the parent width and grows only as tall as its rows.
	setWidth(ViewGroup.LayoutParams.FILL_PARENT);
	setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	ColorDrawable dw = new ColorDrawable(Color.parseColor("#94D8F4"));
	setBackgroundDrawable(dw);
	// Focusable lets the popup take focus, so it receives key events while open.
	setFocusable(true);
    }

    public void SetBodyAdapter(MenuBodyAdapter adapter) {
	gridView.setAdapter(adapter);
    }

    /**
     * pos indexes the grid's current child views, not adapter positions. Every other child gets
     * colour 0, which is fully transparent. resource goes to setBackgroundColor, so it is a packed
     * ARGB colour. The casts hold because makeMenyBody returns LinearLayout cells.
     */
    public void SetBodySelect(int pos, int resource) {
	int num = gridView.getChildCount();
	for (int i = 0; i < num; i++) {
	    if (i != pos)
		((LinearLayout) gridView.getChildAt(i)).setBackgroundColor(0);
	}
	((LinearLayout) gridView.getChildAt(pos)).setBackgroundColor(resource);
    }

    public static class MenuBodyAdapter extends BaseAdapter {
	private Context mContext;
	private int[] resID;
	private String[] texts;

	public MenuBodyAdapter(Context context, int[] resId, String[] texts) {
	    this.mContext = context;
	    this.resID = resId;
	    this.texts = texts;
	}

	/**
	 * The count follows resId, so texts needs at least as many entries or makeMenyBody fails on
	 * the missing label.
	 */
	public int getCount() {
	    return resID.length;
	}

	public Object getItem(int position) {
	    return makeMenyBody(position);
	}

	public long getItemId(int position) {
	    return position;
	}

	/**
	 * convertView is ignored, so every call builds a fresh cell.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	    return makeMenyBody(position);
	}

	/**
	 * Sizes are raw pixels: 20 px padding around an 80 by 80 icon, with white text 10 px below it.
	 */
	private LinearLayout makeMenyBody(int pos) {
	    LinearLayout layout = new LinearLayout(mContext);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    layout.setGravity(Gravity.CENTER);
	    layout.setPadding(20, 20, 20, 20);

	    ImageView image = new ImageView(mContext);
	    image.setBackgroundResource(resID[pos]);
	    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
		    80, 80);
	    layout.addView(image, layoutparams);

	    TextView textView = new TextView(mContext);
	    textView.setTextColor(Color.parseColor("#ffffff"));
	    textView.setText(texts[pos]);

	    LinearLayout.LayoutParams textlayout = new LinearLayout.LayoutParams(
		    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    textlayout.topMargin = 10;
	    layout.addView(textView, textlayout);
	    return layout;
	}
    }
}
