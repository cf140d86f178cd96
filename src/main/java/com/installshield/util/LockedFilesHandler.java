package com.installshield.util;

/**
 * Takes the temporary files that deleteTempFiles could not delete.
 */
public interface LockedFilesHandler {
	/**
	 * With a handler set, deleteTempFiles passes it these paths and returns none itself.
	 */
	public void deleteLockedFiles(String[] lockedFiles);
}
