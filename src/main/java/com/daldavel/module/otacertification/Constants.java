package com.daldavel.module.otacertification;

import android.Manifest;

public interface Constants {
	/** The permissions the OTA check needs. */
	String[] PERMISSION = { Manifest.permission.INTERNET };
}
