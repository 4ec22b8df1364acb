/*
 * Binds FileEntry rows for a list. Each row shows the entry's name in the app font and, when the
 * entry carries an icon resource, shows that drawable on its insert button. The list is held both
 * by the ArrayAdapter base and in the items field, and getCount, getItem and getView read the
 * field.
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

public class FileListAdapter extends ArrayAdapter<Object> 
{
        private int layoutId;
        private ArrayList<Object> items = new ArrayList<Object>();
        Typeface typeface;
        

        public FileListAdapter(Context context, int textViewResourceId, ArrayList<Object> data) {
           super(context, textViewResourceId, data);
           
           layoutId = textViewResourceId;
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
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 row = inflater.inflate(layoutId, null);
            }

            // Items are stored as Object, so each one must be a FileEntry or this cast throws
            // ClassCastException.
            FileEntry item = (FileEntry) items.get(position);

            if (item != null) 
            {
                TextView title = (TextView) row.findViewById(R.id.file_name);
                title.setText(item.getName());
                title.setTypeface(typeface);
                
                ImageView insertButton = (ImageView) row.findViewById(R.id.insert_button);
                // -1 marks an entry with no icon; the button then keeps whatever image the layout
                // or a recycled row already gave it.
                if(item.getIconResId()!=-1){
                    insertButton.setImageDrawable(this.getContext().getResources().getDrawable(item.getIconResId()));
		    	}
            }

            return row;
        }
        
        @Override
        public Object getItem(int position){
        	return items.get(position);
        }
        
        @Override
        public long getItemId(int position){
        	// Every row reports id 0, whatever its position.
        	return 0;
        }
}
