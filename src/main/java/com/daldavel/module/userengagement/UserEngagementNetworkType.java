/*
 * Maps the chosen server type to its engagement API URL. The type starts as Live.
 */
package com.daldavel.module.userengagement;

import com.daldavel.module.userengagement.UserEngagementNetwork.UserEngagementServerType;

/** The engagement server a request goes to, by server type. */
public class UserEngagementNetworkType {
	private UserEngagementServerType serverType = UserEngagementServerType.Live;

	public void setServerType(UserEngagementServerType serverType) {
		this.serverType = serverType;
	}

	public String getServerURL() {
		switch (serverType) {
		case Sandbox:
			return "http://sandbox-engagement.example/api/engagement";
		case Staging:
			return "http://test-engagement.example/api/engagement";
		// Any type other than Sandbox or Staging, Live included, gets the live URL.
		default:
			return "http://engagement.example/api/engagement";
		}
	}
}
