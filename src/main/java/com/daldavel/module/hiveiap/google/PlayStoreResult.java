package com.daldavel.module.hiveiap.google;

/**
 * The outcome of a billing service call: the service's response code (0 is OK) and a message.
 * PlayStoreHelper's own failures use PlayStoreHelper.HELPER_ERROR.
 */
public class PlayStoreResult {

	private final int mResponse;
	private final String mMessage;

	public PlayStoreResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == PlayStoreHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "PlayStoreResult response: " + mResponse + ", message: " + mMessage;
	}
}
