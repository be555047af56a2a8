/*
 * Builds its view in code: a message showing the balance, a Charge button and a Cancel button.
 * Charge dismisses the dialog and calls onCharge. Cancel and back both go through cancel(), so the
 * cancel listener set in the constructor calls onCancel.
 */
package com.daldavel.module.hiveiap.lebi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tells the user the Lebi balance is too low and offers the charge page. It is given the
 * application context, so it shows as an application overlay; back or Cancel cancels.
 */
public class LebiChargeDialog extends Dialog {

	public interface LebiChargeDialogListener {
		void onCharge();

		void onCancel();
	}

	private final Context mContext;
	private final int balance;
	private final LebiChargeDialogListener listener;

	public LebiChargeDialog(Context context, int balance, final LebiChargeDialogListener listener) {
		super(context);
		mContext = context;
		this.balance = balance;
		this.listener = listener;
		// The window type depends on the SDK level: an application overlay on Android O and later,
		// the phone type below that; showing either type needs the overlay permission.
		getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE);
		// Back and the Cancel button both end here, so onCancel has one caller; Charge uses
		// dismiss(), which does not run this listener.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Lebi");

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Padding is given in pixels, not in density-independent units.
		layout.setPadding(40, 40, 40, 40);

		TextView message = new TextView(mContext);
		message.setText("Your Lebi balance (" + balance + ") is not enough for this item.");
		message.setTextColor(Color.BLACK);
		layout.addView(message);

		Button charge = new Button(mContext);
		charge.setText("Charge");
		charge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the listener runs, so the dialog is already gone when onCharge
				// starts.
				dismiss();
				listener.onCharge();
			}
		});
		layout.addView(charge);

		Button cancel = new Button(mContext);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() runs the cancel listener, so this button and back produce the same
				// onCancel call.
				cancel();
			}
		});
		layout.addView(cancel);

		setContentView(layout);
	}
}
