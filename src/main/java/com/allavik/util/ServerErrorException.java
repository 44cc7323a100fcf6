/*
 * A checked exception with no message or cause, so callers must catch or declare it.
 */
package com.allavik.util;

/**
 * Thrown when the server answers with status "error" and error messages.
 */
public class ServerErrorException extends Exception {

	public ServerErrorException() {
		super();
	}

}
