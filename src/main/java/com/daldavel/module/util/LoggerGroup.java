package com.daldavel.module.util;

/**
 * Hands out Loggers for a tag.
 */
public class LoggerGroup {

	public static Logger createLogger(String tag) {
		return new Logger(tag);
	}
}
