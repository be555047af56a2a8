/*
 * Shows a full-screen dialog that cannot be cancelled, holding the login form. The form has a
 * title, id and password fields with labels to their left, and a login button, all built in code
 * inside a `RelativeLayout`. The button passes the typed text to the shared `OTACertification`
 * instance, which performs the network check. `autoLoginProcess` lets that instance pre-fill the
 * fields with saved credentials. The fields exist only once `onCreate` has run.
 */
package com.daldavel.module.otacertification;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OTAView extends Dialog implements View.OnClickListener, Constants {
	
	/**
	 * These ids are used both to identify the clicked view in `onClick` and as anchors for the
	 * `RelativeLayout` rules, so each must be distinct within this layout.
	 */
	static final int ID_TEXT_TITLE = 1;
	static final int ID_LOGIN_BTN = 2;
	static final int ID_LOGOUT_BTN = 3;
	static final int ID_TEXT_INPUT_ID = 4;
	static final int ID_TEXT_INPUT_PW = 5;
	static final int ID_TEXT_ID = 6;
	static final int ID_TEXT_PW = 7;
	Context mContext = null;
	TextView mOTATitle = null;
	Button mLoginBtn = null;
	EditText mID_TextInput = null;
	EditText mPW_TextInput = null;
	TextView mID_Text = null;
	TextView mPW_Text = null;
	
	/**
	 * With both cancel options off, Back and outside touches do not close the dialog; only
	 * `dismiss` in code does.
	 */
	public OTAView(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		Log.d("OTACertification", "OTAView called");
		mContext = context;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Runs when the dialog is first created and builds the whole view tree; until then every view
	 * field is null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("OTACertification", "OTAView-onCreate called");

		int mainColor = Color.argb(255, 47, 168, 228);  //light blue
		int darkColor = Color.argb(255, 10, 78, 108);
		
		RelativeLayout.LayoutParams lLayoutParams = null;
		
		RelativeLayout lContainerLayout = new RelativeLayout(mContext);
		lLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lContainerLayout.setLayoutParams(lLayoutParams);
		lContainerLayout.setBackgroundColor(mainColor);
		
		mOTATitle = new TextView(mContext);
		mOTATitle.setId(ID_TEXT_TITLE);
		mOTATitle.setText("Example OTA Login");
		mOTATitle.setTextSize(25);
		mOTATitle.setTextColor(Color.WHITE);
		mOTATitle.setBackgroundColor(mainColor);
		RelativeLayout.LayoutParams lTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lTitleParams.setMargins(0, 70, 0, 0);
		mOTATitle.setLayoutParams(lTitleParams);
		lContainerLayout.addView(mOTATitle);
		
		mID_TextInput = new EditText(mContext);
		mID_TextInput.setId(ID_TEXT_INPUT_ID);
		mID_TextInput.setSingleLine();
		mID_TextInput.setEms(20);
		
		RelativeLayout.LayoutParams lID_TextInputParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The layout stacks top-down, each view centred horizontally. The title sits at the top
		// with a 70-pixel margin. The id field goes under the title, the password field under the
		// id field, and the button under the password field, each 20 pixels below its anchor.
		// Margins are raw pixels, so the spacing looks smaller on denser screens.
		lID_TextInputParams.addRule(RelativeLayout.BELOW, ID_TEXT_TITLE);
		lID_TextInputParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lID_TextInputParams.setMargins(0, 20, 0, 0);
		mID_TextInput.setLayoutParams(lID_TextInputParams);
		lContainerLayout.addView(mID_TextInput);
		
		mPW_TextInput = new EditText(mContext);
		mPW_TextInput.setId(ID_TEXT_INPUT_PW);
		mPW_TextInput.setSingleLine();
	    mPW_TextInput.setEms(20);
		// The password variation masks the typed characters, and it needs `TYPE_CLASS_TEXT`
		// alongside it to take effect.
		mPW_TextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		RelativeLayout.LayoutParams lPW_TextInputParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lPW_TextInputParams.addRule(RelativeLayout.BELOW, ID_TEXT_INPUT_ID);
		lPW_TextInputParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lPW_TextInputParams.setMargins(0, 20, 0, 0);
		mPW_TextInput.setLayoutParams(lPW_TextInputParams);
		
		lContainerLayout.addView(mPW_TextInput);
		
		mID_Text = new TextView(mContext);
		mID_Text.setId(ID_TEXT_ID);
		mID_Text.setText("ID :");
		mID_Text.setTextSize(14);
		mID_Text.setTextColor(Color.WHITE);
		mID_Text.setBackgroundColor(mainColor);
		RelativeLayout.LayoutParams lIDTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each label sits left of its field and shares the field's baseline and bottom edge.
		// Changing a field's id without updating these rules misplaces the label.
		lIDTextParams.addRule(RelativeLayout.ALIGN_BASELINE, ID_TEXT_INPUT_ID);
		lIDTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_TEXT_INPUT_ID);
		lIDTextParams.addRule(RelativeLayout.LEFT_OF, ID_TEXT_INPUT_ID);
		lIDTextParams.setMargins(0, 0, 10, 0);
		mID_Text.setLayoutParams(lIDTextParams);
		lContainerLayout.addView(mID_Text);
		
		mPW_Text = new TextView(mContext);
		mPW_Text.setId(ID_TEXT_PW);
		mPW_Text.setText("PW :");
		mPW_Text.setTextSize(14);
		mPW_Text.setTextColor(Color.WHITE);
		mPW_Text.setBackgroundColor(mainColor);
		RelativeLayout.LayoutParams lPWTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lPWTextParams.addRule(RelativeLayout.ALIGN_BASELINE, ID_TEXT_INPUT_PW);
		lPWTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, ID_TEXT_INPUT_PW);
		lPWTextParams.addRule(RelativeLayout.LEFT_OF, ID_TEXT_INPUT_PW);
		lPWTextParams.setMargins(0, 0, 10, 0);
		mPW_Text.setLayoutParams(lPWTextParams);
		lContainerLayout.addView(mPW_Text);
		
		mLoginBtn = new Button(mContext);
		mLoginBtn.setId(ID_LOGIN_BTN);
		mLoginBtn.setOnClickListener(this);
		mLoginBtn.setText("Login");
		mLoginBtn.setTextSize(20);
		mLoginBtn.setTextColor(Color.WHITE);
		mLoginBtn.setBackgroundColor(darkColor);
		RelativeLayout.LayoutParams lLoginButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lLoginButtonParams.addRule(RelativeLayout.BELOW, ID_TEXT_INPUT_PW);
		lLoginButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lLoginButtonParams.setMargins(0, 20, 0, 0);
		mLoginBtn.setLayoutParams(lLoginButtonParams);
		lContainerLayout.addView(mLoginBtn);
		
		// Adds the container as full-size content of the dialog window.
		addContentView(lContainerLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * Reads the field text at click time and passes it unchanged, empty strings included, so the
	 * server reply decides the result. The logout branch only logs.
	 */
	@Override
	public void onClick(View v) {
		int nID = v.getId();
		if (nID == ID_LOGIN_BTN) {
			Log.d("OTACertification", "onClick - login");
			String strID = mID_TextInput.getText().toString();
			String strPW = mPW_TextInput.getText().toString();
			OTACertification.getInstance().login(strID, strPW);
		} else if (nID == ID_LOGOUT_BTN) {
			Log.d("OTACertification", "onClick - logout");
		}
	}
	
	/**
	 * Writes into the fields created in `onCreate`, so it must run after the dialog has been
	 * created. It only fills the form, and the caller starts the login itself.
	 */
	public void autoLoginProcess(String strID, String strPW) {
		mID_TextInput.setText(strID);
		mPW_TextInput.setText(strPW);
	}
}
