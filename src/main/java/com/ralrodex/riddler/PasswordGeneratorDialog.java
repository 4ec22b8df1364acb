/*
 * Builds a random password from chosen character sets and a chosen length, then hands it back to
 * the ShowEditItem screen that opened the dialog. The generate button reads the four checkboxes
 * and the length spinner and fills the field through buildPassword. OK copies a non-empty field
 * into the caller with setPasswordText, and cancel closes without changes. Back and outside taps
 * do not close it.
 */
package com.ralrodex.riddler;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class PasswordGeneratorDialog extends Dialog {

    /**
     * Spinner entries run from minLength to maxLength inclusive, 9 entries in all, and the
     * selected position is added to minLength to give the length.
     */
    int minLength = 8;
    int maxLength = 16;

    String lowercaseChars = "abcdefghijklmnopqrstuvwxyz";
    String uppercaseChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    String digitChars = "0123456789";
    /**
     * 25 symbols; with every set checked the pool holds 26 + 26 + 10 + 25 = 87 characters.
     */
    String symbolChars = "!@#$%^&*()-_+=:{}[];.,<>?";

    ShowEditItem editActivity;

    EditText passwordField;

    ImageView generateButton, okButton, cancelButton;

    CheckBox lowercaseCheck, uppercaseCheck, digitsCheck, symbolsCheck;

    Spinner lengthSpinner;

    public PasswordGeneratorDialog(ShowEditItem a) {
        super(a);
        editActivity = a;

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Each character is drawn independently from the concatenated pool, so characters may repeat
     * and a checked set is not guaranteed to appear. With no set checked, or a length of zero or
     * less, the result is the empty string.
     */
    String buildPassword(boolean lowercase, boolean uppercase, boolean digits, boolean symbols, int len) {
        String password = "";

        if(!lowercase && !uppercase && !digits && !symbols)
            return "";

        if(len <= 0)
            return "";

        String chars = "";

        if(lowercase) chars = chars + lowercaseChars;
        if(uppercase) chars = chars + uppercaseChars;
        if(digits) chars = chars + digitChars;
        if(symbols) chars = chars + symbolChars;

        for(int i = 0; i < len; i++) {
            password = password + chars.charAt(AppUtils.randomBelow(chars.length()));
        }

        return password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dglg_password_generator);

        Typeface typeface = AppUtils.loadTypeface(editActivity, AppUtils.fontAssetPath);

        TextView title = (TextView)findViewById(R.id.title);
        title.setTypeface(typeface);

        title = (TextView)findViewById(R.id.dglg_device_lang_label);
        title.setTypeface(typeface);


        passwordField = (EditText) findViewById(R.id.edit_item_password);
        passwordField.setTypeface(typeface);

        lowercaseCheck = (CheckBox) findViewById(R.id.password_gen_lowercase);
        lowercaseCheck.setTypeface(typeface);
        uppercaseCheck = (CheckBox) findViewById(R.id.password_gen_uppercase);
        uppercaseCheck.setTypeface(typeface);
        digitsCheck = (CheckBox) findViewById(R.id.password_gen_digits);
        digitsCheck.setTypeface(typeface);
        symbolsCheck = (CheckBox) findViewById(R.id.password_gen_symbols);
        symbolsCheck.setTypeface(typeface);

        lengthSpinner = (Spinner) findViewById(R.id.password_gen_length);
        java.util.ArrayList<String> items = new java.util.ArrayList<String>();
        // Entries read "8 Chars" through "16 Chars"; the click handler relies on this order, not
        // on the text.
        for(int i = minLength; i <= maxLength; i++) {
            items.add(i + " Chars");
        }
        lengthSpinner.setAdapter(new ItemNameAdapter(editActivity, R.layout.list_password_length, items, false));

        generateButton = (ImageView) findViewById(R.id.save_password);
        generateButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                int pos = lengthSpinner.getSelectedItemPosition();
                // Position 4, for example, gives 4 + 8 = 12 characters.
                int length = pos + minLength;
                String newPassword = buildPassword(lowercaseCheck.isChecked(),
                        uppercaseCheck.isChecked(),
                        digitsCheck.isChecked(),
                        symbolsCheck.isChecked(),
                        length);
                passwordField.setText(newPassword);
            }
        });

        okButton = (ImageView) findViewById(R.id.add_edit_btn_ok);
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // An empty field, as when no set was checked, leaves the caller's password
                // unchanged.
                if (!passwordField.getText().toString().equals("")) {
                    editActivity.setPasswordText(passwordField.getText().toString());
                }
                dismiss();
            }
        });

        cancelButton = (ImageView) findViewById(R.id.add_edit_btn_cancel);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        try {
            // Widens the window to the screen width after the layout is set.
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

}
