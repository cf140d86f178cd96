package com.installshield.util;

/**
 * Holds a temporary file open; deleteTempFiles asks every registered owner to close it first.
 */
public interface TempFileOwner {
	/**
	 * Called before deleteTempFiles deletes anything.
	 */
	public void closeTempFile();
}
