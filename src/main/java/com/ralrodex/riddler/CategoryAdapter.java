/*
 * Feeds a list or grid of category rows from a list of IconEntry objects, each row showing the
 * entry's bitmap over a placeholder background and its label in the app font with an underline.
 * getView inflates a row only when no recycled view is offered, then fills it from the entry at
 * that position. getCount and getItem read the same list.
 */
package com.ralrodex.riddler;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

        /**
         * Starts empty and is replaced by the caller's list when one is given, so a null list
         * gives zero rows rather than a failure.
         */
        private ArrayList<IconEntry> items = new ArrayList<IconEntry>();
        private int layoutId;
        Typeface typeface;
        Context context;

        public CategoryAdapter(Context context, int textViewResourceId, ArrayList<IconEntry> data) {
            if(data != null)
            items = data;
            this.layoutId = textViewResourceId;
            this.typeface = AppUtils.loadTypeface(context, AppUtils.fontAssetPath);
            this.context = context;
        }
        
        @Override
        public int getCount() {
        	if(items == null)
        		return 0;
        	else
        		return items.size();
        }
             
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View row = convertView;
            if(row == null) 
            {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 row = inflater.inflate(layoutId, null);
            }

            IconEntry item = items.get(position);

            if (item != null) 
            {
            	ImageView categoryView = (ImageView) row.findViewById(R.id.category_icon);
		    	categoryView.setImageBitmap(item.getIcon());
	            // The background is picked by row position, not by entry, so placeholderResIds
	            // needs at least as many entries as there are rows.
	            categoryView.setBackgroundResource(AppUtils.placeholderResIds[position]);
                
	            TextView categoryLabel = (TextView) row.findViewById(R.id.category_label);
	            categoryLabel.setTypeface(typeface);
	            // Adds the underline to the paint flags the label already has.
	            categoryLabel.setPaintFlags(categoryLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                categoryLabel.setText(item.getLabel());
                
            }

            return row;
        }
        
        @Override
        public IconEntry getItem(int position){
        	return items.get(position);
        }
        
        @Override
        public long getItemId(int position){
        	// Every row reports id 0, so rows are told apart only by position.
        	return 0;
        }
}
