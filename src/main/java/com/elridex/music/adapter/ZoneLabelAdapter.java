/*
 * Splits a list of label strings into pages of eight and shows each page as a grid inside a
 * ViewPager. Every grid is built once in the constructor, each with its own ZonelabelListAdapter
 * that gets that page's labels and the shared selected list. instantiateItem and destroyItem only
 * add and remove these prebuilt grids from the container, and no pager state is saved or restored.
 */
package com.elridex.music.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elridex.music.activity.R;
import com.elridex.music.activity.ZoneUserInfoEditActivity;

import java.util.ArrayList;
import java.util.List;

public class ZoneLabelAdapter extends PagerAdapter {
	private ArrayList<GridView> gridList =new ArrayList<GridView>();
	private ZoneUserInfoEditActivity mContext;
	/**
	 * After construction this holds only the last page's adapter; each grid's click handler uses
	 * its own page's adapter instead.
	 */
	private ZonelabelListAdapter adapter=null;
	@Override
	public void finishUpdate(View container) {
		
	}

	public ZoneLabelAdapter(ZoneUserInfoEditActivity mContext,List<String> list,List<String> selected) {
		super();
		this.mContext = mContext;
		LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// one page per 8 labels
		for (int i = 0; i < (list.size()-1)/8+1; i++){
			List<String> templist=new ArrayList<String>();
			// Page i takes indices i*8 through i*8+7, cut off at the list end. For example, 17
			// labels give (17-1)/8+1 = 3 pages holding 8, 8 and 1. An empty list still gives
			// (0-1)/8+1 = 1 empty page, because integer division truncates toward zero.
			for(int j=i*8;j<(i+1)*8&&j<list.size();j++){
				templist.add(list.get(j));
			}
			GridView gridView=(GridView) inflater.inflate(R.layout.zone_label_gridview, null);
			this.adapter = new ZonelabelListAdapter(mContext,templist,selected);
			// Copied into a final local so each grid's listener refreshes its own page's adapter,
			// not whatever the field points to later.
			final ZonelabelListAdapter pageAdapter = this.adapter;
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click handler only asks this page's adapter to redraw its grid.
					pageAdapter.notifyDataSetChanged();
				}
			});
			
			gridList.add(gridView);
		}
		
		
	}

	@Override
	public int getCount() {
		return gridList.size();
	}
	@Override
	public void destroyItem(View container, int position, Object object) {	
		  ((ViewPager)container).removeView((GridView)gridList.get(position));  
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the grid itself, so a reference comparison is enough.
		return arg0==arg1;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
        return null;  
	}
     
    @Override  
    public void startUpdate(View container){}  
     
    @Override  
    public int getItemPosition(Object object) {  
        return super.getItemPosition(object);  
    } 
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(gridList.get(position)); 
		return gridList.get(position);
	}
	
}
