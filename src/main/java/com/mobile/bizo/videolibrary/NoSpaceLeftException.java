package com.mobile.bizo.videolibrary;

import java.io.IOException;

/** A copy ran out of space on the device. */
public class NoSpaceLeftException extends IOException {
	/**
	 * Subclasses IOException, so existing IOException handlers still catch it.
	 */
	public NoSpaceLeftException(String message) {
		super(message);
	}

	public NoSpaceLeftException(Throwable cause) {
		super(cause);
	}
}
