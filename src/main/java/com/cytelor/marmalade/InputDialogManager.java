/*
 * Shows a single-line text prompt pinned to the top of the screen and hands the entered text back
 * to the LoaderView. getDialog creates a fresh EditText, sets its input type from flag bits, then
 * constructDialog builds the AlertDialog around it. show clears the previous result before
 * displaying the dialog. OK, the keyboard Done action or Cancel each set inText and dismiss the
 * dialog. onDismiss then forwards inText to lv.inDialogEnded, falling back to the initial text.
 */
package com.cytelor.marmalade;

import app.text.StringDecoder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class InputDialogManager implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
{
	Dialog dia;
	
	AlertDialog.Builder builder;
	EditText et;
	String initialText;
	/**
	 * Stays null after show until a button or Done sets it, so onDismiss can tell that no explicit
	 * answer was given.
	 */
	String inText;
	final LoaderView lv;
	
	public InputDialogManager( Context context, LoaderView lv ) {
		super();
		this.lv = lv;
		builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar));
		
	}
	
	/**
	 * Needs et to exist already, so getDialog creates it before calling here.
	 */
	public void constructDialog() {
		builder.setView( et );
		builder.setPositiveButton("OK", this);
		builder.setNegativeButton("Cancel", this);
		dia = builder.create();
		
		Window window = dia.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity=Gravity.TOP;
		// Clears the dim flag so the screen behind the dialog stays visible.
		lp.flags&=~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(lp);	

	    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		et.requestFocus();
		dia.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dlg) {

				InputMethodManager imm = (InputMethodManager) LoaderActivity.m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// fall back to toggling the keyboard if it could not be shown directly
				if( !imm.showSoftInput(et, InputMethodManager.SHOW_FORCED) )
					imm.toggleSoftInput(0, 0);
			}
		});
		// The Done key dismisses without going through onClick, so it captures the text itself.
		et.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					inText = et.getText().toString();
					InputMethodManager imm = (InputMethodManager) LoaderActivity.m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);	            
					dia.dismiss();
					handled = true;
				}
				return handled;
			}
		});				
		dia.setCanceledOnTouchOutside(false);
	}
	
	public Dialog getDialog(String input, String msg, int flags ) {

		et = new EditText(lv.getContext());

		// flags: 1 password, 2 e-mail, 4 URI, 8 decimal number
		if( ( flags & 1 ) != 0 ) {
			et.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
		} else if( ( flags & 2 ) != 0 ) {
			et.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
		} else if( ( flags & 4 ) != 0 ) {
			et.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI );
		} else	if( ( flags & 8 ) != 0 ){
			et.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
		}

        builder.setTitle( msg );		
        constructDialog();
        // Attached here because constructDialog has just replaced dia.
        dia.setOnDismissListener(this);
		initialText = input;
		et.setText( initialText );
		return dia;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Positive or neutral keeps the edited text, and any other button restores the initial
		// text.
		if( which == DialogInterface.BUTTON_POSITIVE || which == DialogInterface.BUTTON_NEUTRAL ) {
			inText = et.getText().toString();
		} else
			inText = initialText;
		InputMethodManager imm = (InputMethodManager) LoaderActivity.m_Activity.getSystemService( StringDecoder.decode(871) );
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);	            
		dia.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// A back press or other dismissal with no button leaves inText null, so the original text
		// is returned.
		if( inText == null )
			inText = initialText;
		lv.inDialogEnded( inText );
	}

	public void show() {
		inText = null;
		dia.show();
	}
}
