package it.sauronsoftware.ftp4j;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * The FTP steps of the backup in the order Backup takes them: save into the user's folder, fetch,
 * a missing file (550), delete.
 */
public class FTPTransportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FakeFtpServer ftpServer;

	@Before
	public void startServer() {
		ftpServer = new FakeFtpServer();
		ftpServer.setServerControlPort(0);
		ftpServer.addUserAccount(new UserAccount("backup", "secret", "/"));
		UnixFakeFileSystem fileSystem = new UnixFakeFileSystem();
		fileSystem.add(new DirectoryEntry("/"));
		ftpServer.setFileSystem(fileSystem);
		ftpServer.start();
	}

	@After
	public void stopServer() {
		ftpServer.stop();
	}

	@Test
	public void saveFetchAndDeleteInTheUsersFolder() throws Exception {
		String folder = "/NoName_Pass1234_Backup1/";
		byte[] content = { 'S', 'Q', 'L', 0, '\r', '\n', (byte) 0xff, '\n' };	// binary, unchanged
		File prefs = tmp.newFile("com.dalvitro.homematic_preferences.xml");
		Files.write(prefs.toPath(), content);
		StringBuilder events = new StringBuilder();
		FTPClient client = new FTPClient();

		connect(client);
		assertFalse(Arrays.asList(client.listNames()).contains("NoName_Pass1234_Backup1"));
		client.createDirectory(folder);
		client.changeDirectory(folder);
		client.upload(prefs, listener(events));
		client.rename("com.dalvitro.homematic_preferences.xml", "preferences.xml");
		client.disconnect(true);
		assertEquals("started transferred completed ", events.toString());

		connect(client);
		client.changeDirectory(folder);
		File restored = tmp.newFile("restored");
		client.download("preferences.xml", restored, listener(events));
		assertArrayEquals(content, Files.readAllBytes(restored.toPath()));
		try {
			client.download("HomematicHome24", restored, listener(events));
			fail();
		} catch (FTPException e) {
			assertEquals(550, e.getCode());
		}
		assertArrayEquals(content, Files.readAllBytes(restored.toPath()));	// a refused fetch keeps the file
		client.disconnect(true);

		connect(client);
		client.deleteFile(folder + "preferences.xml");	// Backup sends folder + "/" + name; FakeFtpServer takes no "//"
		client.deleteDirectory(folder);
		assertFalse(ftpServer.getFileSystem().exists(folder));
		client.disconnect(true);
		assertFalse(client.isConnected());
	}

	private void connect(FTPClient client) throws Exception {
		client.connect("127.0.0.1", ftpServer.getServerControlPort());
		client.login("backup", "secret");
		client.setType(FTPClient.TYPE_BINARY);
		assertTrue(client.isConnected());
	}

	private static FTPDataTransferListener listener(final StringBuilder events) {
		return new FTPDataTransferListener() {
			public void started() { events.append("started "); }
			public void transferred(int length) { events.append("transferred "); }
			public void completed() { events.append("completed "); }
			public void aborted() { events.append("aborted "); }
			public void failed() { events.append("failed "); }
		};
	}
}
