/*
 * Contract for an OTA check: execute starts it, onResult gets the outcome with an error code, and
 * release frees it.
 */
package com.daldavel.module.otacertification;

import android.app.AlertDialog;

public interface OTACertificationBase {
	void execute();

	void release();

	void onResult(boolean isVerified, int errorCode, String message);

	void onRelease();

	String getDialogTitle(int errorCode);

	String getDialogMessage(int errorCode);

	void setDialog(AlertDialog.Builder dialogBuilder);
}
