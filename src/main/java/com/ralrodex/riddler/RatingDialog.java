/*
 * Shows a non-cancelable rating prompt with five star images that light up to the touched one, and
 * two buttons that both dismiss the dialog and then run the optional onClose callback. The rate
 * button first marks the shared stats as rated and saves them, then opens the market URL with a
 * view intent. Views and listeners are wired in onCreate, so setStars works only after the dialog
 * is created.
 */
package com.ralrodex.riddler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class RatingDialog extends Dialog
{
	ImageView rateButton;
	ImageView closeButton;
	/**
	 * Filled in onCreate, index 0 for star1 up to index 4 for star5.
	 */
	ImageView[] stars = new ImageView[5];
	Runnable callback = null;
	Activity activity;
	public RatingDialog(final Activity c, Runnable onClose)
	{
		super(c);
		activity = c;
		callback = onClose;
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back presses and outside touches are ignored, so closing goes through the buttons, which
		// run the callback.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}
	public void setStars(int n)
	{
		for (int i=0; i<stars.length;i++)
		{
			// Stars up to n are lit: setStars(3) turns indexes 0 to 2 on and 3 to 4 off.
			if ((i+1)<=n)
				stars[i].setImageResource(R.drawable.star_big_on);
			else
				stars[i].setImageResource(R.drawable.star_big_off);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rating_dialog);
		Typeface tf = AppUtils.loadTypeface(activity, AppUtils.fontAssetPath);
		((TextView)findViewById(R.id.title)).setTypeface(tf);
		((TextView)findViewById(R.id.message)).setTypeface(tf);
		rateButton = (ImageView)findViewById(R.id.ok);
		rateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The rated flag is saved before the market intent starts, so it persists even if
				// the user leaves the app there.
				AppUtils.statsData.setRated(true);
				AppUtils.saveStats(activity);
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(AppUtils.getMarketUrl(activity)));
		        activity.startActivity(intent);
				// Dismiss runs first, so the callback sees the dialog already closed.
				dismiss();
				if (callback!=null)
					callback.run();
			}

		});
		closeButton = (ImageView)findViewById(R.id.cancel);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				if (callback!=null)
					callback.run();
			}

		});
		stars[0] = (ImageView)findViewById(R.id.star1);
		stars[0].setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				setStars(1);
				// Returning false leaves the touch unconsumed; setStars runs for every event of
				// the gesture, down, move and up alike.
				return false;
			}
		});
		stars[1] = (ImageView)findViewById(R.id.star2);
		stars[1].setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				setStars(2);
				return false;
			}
		});
		stars[2] = (ImageView)findViewById(R.id.star3);
		stars[2].setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				setStars(3);
				return false;
			}
		});
		stars[3] = (ImageView)findViewById(R.id.star4);
		stars[3].setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				setStars(4);
				return false;
			}
		});
		stars[4] = (ImageView)findViewById(R.id.star5);
		stars[4].setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				setStars(5);
				return false;
			}
		});
		try
		{
			// Set after setContentView to stretch the dialog to full width; a failure is only
			// logged and the default size stays.
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
