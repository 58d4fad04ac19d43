/*
 * Replaces FTPClient of the ftp4j library (it.sauronsoftware.ftp4j), which no registry serves.
 * Small local replacement: only what the app uses; the work is done by Apache Commons Net
 * (org.apache.commons.net.ftp.FTPClient) in passive mode.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP client: connect, login, then commands on the server's current folder. A refused command throws
 * {@link FTPException} with the server's reply code.
 */
public class FTPClient {

	/** Transfer type: files go over unchanged. */
	public static final int TYPE_BINARY = 2;

	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
	private int type = 0;

	/**
	 * Connects and reads the server's welcome.
	 * @return the lines of the welcome
	 */
	public String[] connect(String host, int port) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		client.connect(host, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			FTPException refused = refused();
			client.disconnect();
			throw refused;
		}
		client.enterLocalPassiveMode();
		return client.getReplyStrings();
	}

	public void login(String username, String password) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!client.login(username, password))
			throw refused();
	}

	/** Sets the type for the next transfers. */
	public void setType(int type) {
		this.type = type;
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	/** Names in the current folder (NLST). */
	public String[] listNames() throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException,
			FTPDataTransferException, FTPAbortedException, FTPListParseException {
		String[] names = client.listNames();
		if (names == null)
			throw refused();
		return names;
	}

	public void createDirectory(String directoryName) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!client.makeDirectory(directoryName))
			throw refused();
	}

	public void changeDirectory(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!client.changeWorkingDirectory(path))
			throw refused();
	}

	public void rename(String oldPath, String newPath) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!client.rename(oldPath, newPath))
			throw refused();
	}

	public void deleteFile(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!client.deleteFile(path))
			throw refused();
	}

	public void deleteDirectory(String path) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (!client.removeDirectory(path))
			throw refused();
	}

	/** Stores the file under its own name in the current folder. */
	public void upload(File file, FTPDataTransferListener listener) throws IllegalStateException, FileNotFoundException,
			IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
		InputStream in = new FileInputStream(file);
		OutputStream out = null;
		try {
			setFileType();
			out = client.storeFileStream(file.getName());
			if (out == null)
				throw refused();
		} finally {
			if (out == null)
				in.close();
		}
		transfer(in, out, listener);
	}

	/**
	 * Fetches remoteFileName from the current folder into localFile. localFile is only opened once the
	 * server has started to send, so a refused download (550) leaves it as it is.
	 */
	public void download(String remoteFileName, File localFile, FTPDataTransferListener listener) throws IllegalStateException,
			FileNotFoundException, IOException, FTPIllegalReplyException, FTPException, FTPDataTransferException, FTPAbortedException {
		setFileType();
		InputStream in = client.retrieveFileStream(remoteFileName);
		if (in == null)
			throw refused();
		OutputStream out = null;
		try {
			out = new FileOutputStream(localFile);
		} finally {
			if (out == null) {
				in.close();
				client.completePendingCommand();
			}
		}
		transfer(in, out, listener);
	}

	/** Ends the connection, with QUIT first if sendQuitCommand. */
	public void disconnect(boolean sendQuitCommand) throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (sendQuitCommand && client.isConnected())
			client.logout();
		client.disconnect();
	}

	private void setFileType() throws IOException, FTPException {
		if (!client.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE))
			throw refused();
	}

	/** Copies in to out, closes both, then reads the server's reply to the transfer. */
	private void transfer(InputStream in, OutputStream out, FTPDataTransferListener listener) throws IOException,
			FTPException, FTPDataTransferException {
		if (listener != null)
			listener.started();
		try {
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					if (listener != null)
						listener.transferred(length);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			if (listener != null)
				listener.failed();
			throw new FTPDataTransferException("I/O error in data transfer", e);
		}
		if (!client.completePendingCommand()) {
			if (listener != null)
				listener.failed();
			throw refused();
		}
		if (listener != null)
			listener.completed();
	}

	private FTPException refused() {
		return new FTPException(client.getReplyCode(), client.getReplyString().trim());
	}
}
