/*
 * Full-screen translucent progress dialog with its own layout, progress bar and two labels in the
 * app font.
 */
package com.ralrodex.riddler;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends ProgressDialog {
    Context context;

    ProgressBar progressBar;
    TextView primaryText, secondaryText;

    public LoadingDialog(Context activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        context = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dglg_loading);

        Typeface typeface = AppUtils.loadTypeface(context, AppUtils.fontAssetPath);

        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(typeface);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        primaryText = (TextView) findViewById(R.id.primary_label);
        primaryText.setTypeface(typeface);
        secondaryText = (TextView) findViewById(R.id.secondary_label);
        secondaryText.setTypeface(typeface);

        progressBar.setIndeterminate(true);
        // The bar is indeterminate, so it animates whatever this value is.
        progressBar.setProgress(100);
    }

    @Override
    public void setProgress(int value) {
        // progressBar is assigned only in onCreate, so this must not run before the dialog has
        // been created.
        progressBar.setProgress(value);
    }
}
