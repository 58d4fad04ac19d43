/*
 * Replaces FTPIllegalReplyException of the ftp4j library (it.sauronsoftware.ftp4j), which no registry serves.
 * Small local replacement: only what the app uses (FTPClient declares it, Backup catches it).
 */
package it.sauronsoftware.ftp4j;

/**
 * The server sent a reply that is not FTP.
 */
public class FTPIllegalReplyException extends Exception {

	private static final long serialVersionUID = 1L;
}
