/*
 * Shows purchasable products as rows with title, price and description in the app font, plus
 * either a buy icon or a checked icon. getView caches each row's child views in an EntryViewHolder
 * stored as the view's tag, so recycled rows skip the lookups. Tapping the buy icon of an
 * unpurchased product passes its SKU and row position to the BillingHelper supplied at
 * construction.
 */
package com.ralrodex.riddler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.billing.BillingHelper;
import app.billing.Product;

public class InventoryAdapter extends ArrayAdapter<Product> {
    	
	Typeface typeface;
    /**
     * The same list handed to the base class, used as given, so getCount needs a non-null list.
     */
    private ArrayList<Product> items;
    private int layoutId;
	private BillingHelper listener = null;
    
    public InventoryAdapter(Activity activity, int textViewResourceId, ArrayList<Product> data, BillingHelper listener) 
    {
    	super(activity, textViewResourceId, data);
    	this.layoutId = textViewResourceId;
    	this.items = data;
		this.listener = listener;
    	Context context = activity;
        typeface = AppUtils.loadTypeface(context, AppUtils.fontAssetPath);
    }

    /**
     * Holds the looked-up child views of one row, so a recycled row can be rebound without calling
     * findViewById again.
     */
    static class EntryViewHolder{
    	ImageView plainIcon;
		ImageView checkedIcon;
		TextView codeView;
		TextView infoView;
		TextView nameView;
    }
    
    public int getCount() 
    {
        return this.items.size();
    } 
   
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	final Product p = items.get(position);
        EntryViewHolder holder = null;
        
        if (convertView == null) 
        {

            // Fonts are set only here, when the row is first built; a recycled row keeps them.
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);

            holder = new EntryViewHolder();
            
            holder.nameView = (TextView)convertView.findViewById(R.id.spin_entry_title);
            holder.nameView.setTypeface(typeface);
            holder.codeView = (TextView)convertView.findViewById(R.id.spin_entry_text);
            holder.codeView.setTypeface(typeface);
            holder.infoView = (TextView) convertView.findViewById(R.id.spin_entry_type);
            holder.infoView.setTypeface(typeface);
            holder.plainIcon = (ImageView) convertView.findViewById(R.id.addButton);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.checked_in_list);
            convertView.setTag(holder);
        } 
        else 
        {

            holder = (EntryViewHolder) convertView.getTag();
        }

        // Strip parenthesised parts from the title
        holder.nameView.setText(p.getTitle().replaceAll("\\(.+?\\)", ""));
        holder.codeView.setText(p.getPrice());
        holder.infoView.setText(p.getDescription());
        
        if(p.isPurchased()){
        	holder.plainIcon.setVisibility(View.GONE);
        	holder.checkedIcon.setVisibility(View.VISIBLE);
        }
        else{
        	holder.checkedIcon.setVisibility(View.GONE);
        	// The listener captures this row's product and position as finals, so a click buys the
        	// product bound when the row was last filled.
        	holder.plainIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.buyItem(p.getSku(), position);
					
				}
        		
        	});
        }

        return convertView;
    }
    
    @Override
    public Product getItem(int position){
    	return items.get(position);
    }
}
