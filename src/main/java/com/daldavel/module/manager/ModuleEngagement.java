package com.daldavel.module.manager;

/** Whether a user is logged in, for the engagement module. */
public class ModuleEngagement {
	private static boolean isLoggedIn = false;

	public static void setIsLoggedIn(boolean loggedIn) {
		isLoggedIn = loggedIn;
	}
}
