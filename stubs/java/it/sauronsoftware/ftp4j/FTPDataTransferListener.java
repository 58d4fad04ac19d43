/*
 * Replaces FTPDataTransferListener of the ftp4j library (it.sauronsoftware.ftp4j), which no registry serves.
 * Small local replacement: only what the app uses.
 */
package it.sauronsoftware.ftp4j;

/**
 * Told about the course of one upload or download.
 */
public interface FTPDataTransferListener {

	/** The data connection is open. */
	void started();

	/** length more bytes went over since the last call. */
	void transferred(int length);

	/** The server confirmed the transfer. */
	void completed();

	/** The transfer was aborted. */
	void aborted();

	/** The transfer failed. */
	void failed();
}
