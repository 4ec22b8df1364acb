/*
 * Shows a list of plain strings, each as underlined text in the app font on the name_button view
 * of its row. Rows are inflated only when no recycled view is offered, and getItem returns the
 * string at a position.
 */
package com.ralrodex.riddler;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemNameAdapter extends BaseAdapter {

        private Context context;
        /**
         * Replaced by the caller's list when one is given; otherwise it stays empty, so a null
         * list gives zero rows.
         */
        private ArrayList<String> items = new ArrayList<String>();
        private int layoutId;
        Typeface typeface;

        public ItemNameAdapter(Context context, int textViewResourceId, ArrayList<String> data, boolean decorate) {
            this.layoutId = textViewResourceId;
            this.context = context;
           typeface = AppUtils.loadTypeface(context, AppUtils.fontAssetPath);
            if(data != null)
            items = data;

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

            // A null string in the list leaves a recycled row showing its previous text.
            String item = items.get(position);

            if (item != null) 
            {
	            TextView itemName = (TextView) row.findViewById(R.id.name_button);
	            itemName.setTypeface(typeface);
	            // Sets the underline as the only paint flag, dropping any others the text view
	            // had.
	            itemName.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                itemName.setText(item);
                
            }

            return row;
        }
        
        @Override
        public String getItem(int position){
        	return items.get(position);
        }
        
        @Override
        public long getItemId(int position){
        	// Every row reports id 0.
        	return 0;
        }
}
