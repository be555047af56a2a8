package com.daldavel.module.hiveiap;

/**
 * Thrown when IAP data can't be built, such as a HiveIAPUser with neither a uid nor a vid.
 */
public class HiveIAPException extends Exception {

	private static final long serialVersionUID = 1L;

	public HiveIAPException(String message) {
		super(message);
	}
}
