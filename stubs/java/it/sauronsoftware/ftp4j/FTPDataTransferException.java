/*
 * Replaces FTPDataTransferException of the ftp4j library (it.sauronsoftware.ftp4j), which no registry serves.
 * Small local replacement: only what the app uses.
 */
package it.sauronsoftware.ftp4j;

/**
 * The data connection of a transfer broke (I/O error while sending or receiving the file).
 */
public class FTPDataTransferException extends Exception {

	private static final long serialVersionUID = 1L;

	public FTPDataTransferException(String message, Throwable cause) {
		super(message, cause);
	}
}
