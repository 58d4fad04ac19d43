/*
 * Replaces FTPAbortedException of the ftp4j library (it.sauronsoftware.ftp4j), which no registry serves.
 * Small local replacement: only what the app uses (FTPClient declares it, Backup catches it).
 */
package it.sauronsoftware.ftp4j;

/**
 * A data transfer was aborted.
 */
public class FTPAbortedException extends Exception {

	private static final long serialVersionUID = 1L;
}
