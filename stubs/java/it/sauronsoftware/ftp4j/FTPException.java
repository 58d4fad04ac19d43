/*
 * Replaces FTPException of the ftp4j library (it.sauronsoftware.ftp4j), which no registry serves.
 * Small local replacement: only what the app uses.
 */
package it.sauronsoftware.ftp4j;

/**
 * The server refused a command; the code is its reply code (e.g. 550 for a missing file or folder).
 */
public class FTPException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;

	public FTPException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
