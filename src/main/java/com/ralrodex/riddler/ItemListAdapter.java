/*
 * Lists stored password items. Each row shows a category icon over a placeholder background, the
 * category's display name from the category_list string array, and the item name. getItems and
 * setItems expose the list directly; setItems swaps the reference but does not itself ask the list
 * to redraw.
 */
package com.ralrodex.riddler;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemListAdapter extends ArrayAdapter<PasswordItem> 
{
        private Context context;
        private int itemLayout;
        private ArrayList<PasswordItem> items = new ArrayList<PasswordItem>();
        Typeface typeface;

        public ItemListAdapter(Context context, int layoutResourceId, ArrayList<PasswordItem> data) {
           super(context, layoutResourceId, data);
           typeface = AppUtils.loadTypeface(context, AppUtils.fontAssetPath);
           itemLayout = layoutResourceId;
           this.context = context;
           if(data != null)
           items = data;
        }
        
        /**
         * Returns the live list, not a copy, so changes made through it show up in the adapter.
         */
        public ArrayList<PasswordItem> getItems() {
        	return items;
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
            // Category names
            String[] categoryNames = context.getResources().getStringArray(R.array.category_list);
            if(row == null) 
            {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 row = inflater.inflate(itemLayout, null);
            }

            PasswordItem item = items.get(position);

            if (item != null) 
            {
                ImageView iconView = (ImageView) row.findViewById(R.id.item_icon);
                TextView categoryName = (TextView) row.findViewById(R.id.category_name);
                TextView itemName = (TextView) row.findViewById(R.id.item_name);
                
                categoryName.setTypeface(typeface);
                itemName.setTypeface(typeface);
                
                // Category values start at -1 and are shifted by one to index the arrays, so -1
                // uses index 0. With a ten-entry iconResIds, category 8 uses index 9, while 9 or
                // more, or anything below -1, falls to the generic icon and unknown label.
                if(item.getCategory()>=-1&&item.getCategory()<AppUtils.iconResIds.length-1)
		    	{
                    iconView.setImageDrawable(this.getContext().getResources().getDrawable(AppUtils.iconResIds[item.getCategory()+1]));
                    categoryName.setText(categoryNames[item.getCategory()+1]);
                    iconView.setBackgroundResource(AppUtils.placeholderResIds[item.getCategory()+1]);
		    	}
		    	else
		    	{
                    // Out-of-range categories still get placeholder 0 as their background.
                    iconView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ghosti));
                    categoryName.setText(R.string.category_unknown);
                    iconView.setBackgroundResource(AppUtils.placeholderResIds[0]);
		    	}
                
                itemName.setText(item.getName());
            }

            return row;
        }
        
        public void setItems(ArrayList<PasswordItem> items) {
        	// Later getCount and getView calls read the new list; a null list gives zero rows.
        	this.items = items;
        }
        @Override
        public PasswordItem getItem(int position){
        	return items.get(position);
        }
        
        @Override
        public long getItemId(int position){
        	return 0;
        }
}
