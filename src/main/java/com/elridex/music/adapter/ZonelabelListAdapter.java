/*
 * Renders label buttons from list and lets the user toggle which of them belong to labelMy, a list
 * the caller passes in. Because the adapter keeps that same reference, every add or remove made
 * here is visible to the caller. A label is marked by showing label_right when its text matches a
 * labelMy entry ignoring case, and a tap toggles that mark within a limit of five.
 */
package com.elridex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.elridex.music.activity.R;

import java.util.List;

/**
 * 专区标签
 *
 */
public class ZonelabelListAdapter extends BaseAdapter {
	private List<String> list;
    private Context mContext;
    /**
     * Selected labels; the click handler adds to it only while it holds fewer than five entries.
     */
    private List<String> labelMy;
    
    public ZonelabelListAdapter(Context c,List<String> List,List<String> label)
    {
         super();
         list=List;
         mContext=c;
         labelMy=label;
        
    }
    
    @Override  
    public int getCount() {  
        return list.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return list.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;  
    }  
  
    @Override  
    public View getView(int position, View convertView,  ViewGroup parent) {  
        View v = null;  
        if(v==null){  
            LayoutInflater  li=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            v=li.inflate(R.layout.zone_label_btn, null);
            final Button label_name =(Button) v.findViewById(R.id.zone_label);
            label_name.setText(list.get(position));
           
            final ImageView label_right =(ImageView) v.findViewById(R.id.label_right);
            for (String st : labelMy) {//判断"我的标签"，若在"我的标签"中，显示右角图标
            	if (label_name.getText().toString().equalsIgnoreCase(st)) {
            		 label_right.setVisibility(View.VISIBLE);
				}
			}  
            label_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adding needs both a hidden marker and room: with five labels chosen, tapping
					// an unmarked one falls to the else branch, which hides nothing new and finds
					// nothing to remove.
					if (label_right.getVisibility()==View.INVISIBLE&&labelMy.size()<5) {
						label_right.setVisibility(View.VISIBLE);
						labelMy.add(label_name.getText().toString());
					} else {
						label_right.setVisibility(View.INVISIBLE);
						// Removal ignores case, matching how the marker is chosen above.
						String name = label_name.getText().toString();
						// Walking from the end keeps the indexes of unchecked entries stable as
						// matches are removed, so every case-insensitive duplicate goes.
						for (int i = labelMy.size() - 1; i >= 0; i--) {
							if (labelMy.get(i).equalsIgnoreCase(name)) labelMy.remove(i);
						}
					}
				
				}
			});
        }
        return v;  
  
    }
    
    public void setContext(Context mContext) {
		this.mContext = mContext;
	}

}
