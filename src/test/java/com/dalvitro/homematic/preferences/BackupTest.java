/*
 * Runs the Backup preference screen under Robolectric and checks the files it writes and the
 * toasts it shows, against a FakeFtpServer or the device's external storage. setUp points
 * Environment's data directory at a temporary tree whose package folder links to Robolectric's app
 * data, and picks a random loopback host that it publishes as a system property; tearDown restores
 * both. Tests press the buttons of the "setBackup" list row, and result() waits for the worker's
 * second toast, whose text is the outcome. The FTP tests call startFtpServer before the worker
 * must connect; one test taps first with no server running.
 */
package com.dalvitro.homematic.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvitro.homematic.Fixture;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.button.model.HomeButtonList;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystemEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Backup through its screen: save, fetch and delete the database and the settings over FTP and on the
 * device, then the rules: the folder name, the settings read back from the XML, no server and refused transfers.
 * Backup connects to port 21 of its host: each test's FTP server (FakeFtpServer) listens on port 21 of a
 * loopback address of its own, which the setting home24.ftp.host names.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/** The shared account that Backup names */
	private static final String FTP_USER = "backupuser@ftp.example";
	/**
	 * The fake server's only account is built from FTP_USER and this password, and Backup must log
	 * in with that pair.
	 */
	private static final String FTP_PASS = "FTP_PASSWORD_PLACEHOLDER";

	/**
	 * Holds the redirected data tree and is removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private SharedPreferences prefs;
	/**
	 * The app's database file, compared byte for byte with the uploaded or copied one.
	 */
	private File dataBase;
	/**
	 * The default SharedPreferences XML, which Backup saves and restores as preferences.xml.
	 */
	private File settings;
	/**
	 * Saved so tearDown can restore it, since the static field outlives the test.
	 */
	private File oldDataDirectory;
	/**
	 * Stays null unless startFtpServer runs, and tearDown stops it only then.
	 */
	private FakeFtpServer ftpServer;
	/**
	 * The random 127.0.x.y address that the server binds and Backup connects to.
	 */
	private String host;

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Backup finds the app's files under Environment.getDataDirectory() + "/data/<package>/": there is
		// Robolectric's folder of the app.
		File data = tmp.newFolder("android-data", "data");
		// The symbolic link makes the redirected path and context.getDataDir() name the same
		// files, so Backup reads exactly what the test writes.
		Files.createSymbolicLink(new File(data, "com.dalvitro.homematic").toPath(), context.getDataDir().toPath());
		oldDataDirectory = Environment.getDataDirectory();
		// DIR_ANDROID_DATA is what Environment.getDataDirectory() returns; setting it to
		// "android-data" makes the added "/data/<package>" resolve through the link.
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data.getParentFile());
		dataBase = context.getDatabasePath(DataBaseHelperSDK11.DATABASE_NAME);
		// commit() on the default preferences writes this file.
		settings = new File(context.getDataDir(), "shared_prefs/com.dalvitro.homematic_preferences.xml");

		Random random = new Random();
		// Each octet lies in 1..254, so the address avoids 0 and 255 and each test binds port 21
		// on an address of its own.
		host = "127.0." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254));
		System.setProperty("home24.ftp.host", host);
	}

	@After
	public void tearDown() {
		// ftpServer is null in tests that never start a server.
		if (ftpServer != null)
			ftpServer.stop();
		// The property and the static field belong to the whole process, so both are reset before
		// the next test.
		System.clearProperty("home24.ftp.host");
		ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", oldDataDirectory);
	}

	@Test
	public void ftpBackupSavesFetchesAndDeletesTheUsersFolder() throws Exception {
		startFtpServer();
		settingAndHomeButton();
		prefs.edit().putString("backupUser", "Anna").putString("backupName", "Wohnung").commit();
		Backup screen = open();
		// Without Pro the screen toasts onlyInPro and disables Start.
		assertEquals(context.getString(R.string.onlyInPro), ShadowToast.getTextOfLatestToast());
		assertFalse(button(screen, R.id.button1).isEnabled());

		// After unlocking, a new screen is opened and Start is enabled on it.
		Fixture.unlockPro(context);
		screen = open();
		assertTrue(button(screen, R.id.button1).isEnabled());
		// The server folder joins the user, backupPass and backupName with underscores; backupPass
		// is read only after the screen has opened, because the screen replaces an invalid one.
		String folder = "/Anna_" + prefs.getString("backupPass", "") + "_Wohnung/";
		// An FTP start first shows the notice dialog, so startWithNotice confirms it before
		// waiting.
		assertEquals(context.getString(R.string.prefBackupCreated), startWithNotice(screen));
		// Both uploaded files must equal the local ones byte for byte.
		assertArrayEquals(Files.readAllBytes(settings.toPath()), ftpFile(folder + "preferences.xml"));
		assertArrayEquals(Files.readAllBytes(dataBase.toPath()), ftpFile(folder + "HomematicHome24"));

		changeFetchAndCheck(screen);

		// Delete removes the whole user folder from the server.
		assertEquals(context.getString(R.string.prefBackupDelete), tap(screen, R.id.button3));
		assertFalse(ftpServer.getFileSystem().exists(folder));
	}

	@Test
	public void localBackupSavesFetchesAndDeletesTheUsersFolder() throws Exception {
		Fixture.unlockPro(context);
		// The local path reads and writes external storage, so the permission is granted first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		settingAndHomeButton();
		// Setting backupFtp to false switches to the device folder; with no backupName set, the
		// folder name ends in "_Backup1".
		prefs.edit().putBoolean("backupFtp", false).putString("backupUser", "Anna").commit();
		Backup screen = open();
		File folder = new File(Environment.getExternalStorageDirectory(),
				"Home24_Backup/Anna_" + prefs.getString("backupPass", "") + "_Backup1");

		assertEquals(context.getString(R.string.prefBackupCreated), tap(screen, R.id.button1));	// no notice
		assertArrayEquals(Files.readAllBytes(settings.toPath()), Files.readAllBytes(new File(folder, "preferences.xml").toPath()));
		assertArrayEquals(Files.readAllBytes(dataBase.toPath()), Files.readAllBytes(new File(folder, "HomematicHome24").toPath()));

		changeFetchAndCheck(screen);

		assertEquals(context.getString(R.string.prefBackupDelete), tap(screen, R.id.button3));
		// Delete removes the local folder along with its files.
		assertFalse(folder.exists());
	}

	@Test
	public void folderNeedsAUserAndAValidPassword() throws Exception {
		Fixture.unlockPro(context);
		// "kurz" has fewer than eight characters, so it fails the check and is replaced when the
		// screen opens.
		prefs.edit().putString("backupPass", "kurz").commit();
		Backup screen = open();
		String pass = prefs.getString("backupPass", "");
		assertTrue(pass, pass.matches("[A-Za-z0-9]{8}"));	// a password that fails the check is replaced

		// "NoName" and a blank user both count as unset, and each of the three buttons only shows
		// the change-user toast.
		for (String user : new String[] { "NoName", " " }) {
			prefs.edit().putString("backupUser", user).commit();
			screen = open();
			for (int id : new int[] { R.id.button1, R.id.button2, R.id.button3 }) {
				button(screen, id).performClick();
				assertEquals(context.getString(R.string.prefChangeBackupUser), ShadowToast.getTextOfLatestToast());
			}
		}
		// No dialog appeared, so an invalid user never reaches the FTP notice.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void fetchedSettingsAreReadBackFromTheXml() throws Exception {
		Fixture.unlockPro(context);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The installed version 7 and a ccuName that is absent from the backup are set first, so
		// the test can show that the fetch keeps both.
		prefs.edit().putBoolean("backupFtp", false).putString("backupUser", "Anna").putInt("APP_VERSIONS_CODE", 7)
				.putString("ccuName", "bleibt").commit();
		Backup screen = open();
		File folder = new File(Environment.getExternalStorageDirectory(),
				"Home24_Backup/Anna_" + prefs.getString("backupPass", "") + "_Backup1");
		folder.mkdirs();
		// The file is written by hand to cover escaped characters, a boolean "ja" and an int "x"
		// that do not parse.
		Files.write(new File(folder, "preferences.xml").toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
				+ "<map>\n"
				+ "    <string name=\"ccuIp\">127.0.0.1:8181</string>\n"
				+ "    <string name=\"ccuPass\">a&amp;b &lt;c&gt;</string>\n"
				+ "    <boolean name=\"lockHomeButton\" value=\"true\" />\n"
				+ "    <boolean name=\"xmlRpc\" value=\"ja\" />\n"
				+ "    <int name=\"ccuId\" value=\"3\" />\n"
				+ "    <int name=\"aktualTime\" value=\"x\" />\n"
				+ "    <int name=\"APP_VERSIONS_CODE\" value=\"1\" />\n"
				+ "</map>\n").getBytes(StandardCharsets.UTF_8));

		assertEquals(context.getString(R.string.prefBackupFetch), tap(screen, R.id.button2));
		assertEquals("127.0.0.1:8181", prefs.getString("ccuIp", null));
		assertEquals("a&b <c>", prefs.getString("ccuPass", null));
		assertTrue(prefs.getBoolean("lockHomeButton", false));
		// "ja" is not "true" and reads back as false.
		assertFalse(prefs.getBoolean("xmlRpc", true));
		assertEquals(3, prefs.getInt("ccuId", 0));
		assertEquals(1, prefs.getInt("aktualTime", 0));	// not a number
		assertEquals(7, prefs.getInt("APP_VERSIONS_CODE", 0));	// the version stays the installed one
		assertEquals("bleibt", prefs.getString("ccuName", null));	// not in the backup
	}

	@Test
	public void noServerAndRefusedTransfersLeaveTheFiles() throws Exception {
		Fixture.unlockPro(context);
		settingAndHomeButton();
		prefs.edit().putString("backupUser", "Anna").commit();
		Backup screen = open();
		byte[] dataBaseBytes = Files.readAllBytes(dataBase.toPath());
		byte[] settingsBytes = Files.readAllBytes(settings.toPath());

		// No server runs yet, so Start ends in no_connection.
		assertEquals(context.getString(R.string.no_connection), startWithNotice(screen));

		startFtpServer();
		// The user's folder exists but is empty, so both fetch and delete report prefNoBackup and
		// leave the local files untouched.
		ftpServer.getFileSystem().add(new DirectoryEntry("/Anna_" + prefs.getString("backupPass", "") + "_Backup1"));	// empty
		assertEquals(context.getString(R.string.prefNoBackup), tap(screen, R.id.button2));
		assertEquals(context.getString(R.string.prefNoBackup), tap(screen, R.id.button3));
		assertArrayEquals(dataBaseBytes, Files.readAllBytes(dataBase.toPath()));
		assertArrayEquals(settingsBytes, Files.readAllBytes(settings.toPath()));

		// the server refuses the database but takes the settings: the backup is not done
		ftpServer.getFileSystem().add(new DirectoryEntry("/Anna_" + prefs.getString("backupPass", "") + "_Backup1/HomematicHome24"));
		// A directory now occupies the database file's path in the user folder, and Start reports
		// no_connection again.
		assertEquals(context.getString(R.string.no_connection), startWithNotice(screen));
	}

	/** After a backup: changes the setting and the home button, fetches, and finds both as they were. */
	private void changeFetchAndCheck(Backup screen) throws Exception {
		// Both changes come after the backup, so a correct fetch must undo them.
		prefs.edit().putString("ccuName", "Büro").commit();
		// The list is loaded from the database before the first button's id is taken.
		DataBaseHelperSDK11.addHomeButtonToButtonList(context);
		DataBaseHelperSDK11.updateHomeButton(context, HomeButtonList.getList().get(0).getId(), "Radio", "device", "1120");

		assertEquals(context.getString(R.string.prefBackupFetch), tap(screen, R.id.button2));
		// After the fetch, ccuName is back to its saved value "Haus".
		assertEquals("Haus", prefs.getString("ccuName", null));
		// The list is reloaded from the restored database; one button named "Licht" shows the
		// rename was undone and no button was added.
		DataBaseHelperSDK11.addHomeButtonToButtonList(context);
		assertEquals(1, HomeButtonList.getList().size());
		assertEquals("Licht", HomeButtonList.getList().get(0).getName());
	}

	/** A setting and a home button to save. */
	private void settingAndHomeButton() {
		prefs.edit().putString("ccuName", "Haus").commit();
		DataBaseHelperSDK11.insertHomeButton(context, "Licht", "device", "1120");
	}

	private static Backup open() {
		// setup() runs the activity through create, start and resume.
		return Robolectric.buildActivity(Backup.class).setup().get();
	}

	/** A button of the screen's row "setBackup" as the list shows it: Start, Fetch or Delete. */
	private static Button button(Backup screen, int id) {
		// The row is found by comparing each adapter item with the "setBackup" preference by
		// identity, and getView builds its view anew.
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == screen.findPreference("setBackup"))
				return (Button) adapter.getView(i, null, list).findViewById(id);
		}
		throw new AssertionError("no backup row");
	}

	/** Taps a button of the row and returns what Backup's worker shows when it is done. */
	private static String tap(Backup screen, int id) throws Exception {
		// The count is taken before the click, so result() counts only the toasts from this tap.
		int before = ShadowToast.shownToastCount();
		button(screen, id).performClick();
		return result(before);
	}

	/** Taps Start and OK on the ADV notice, and returns what Backup's worker shows when it is done. */
	private static String startWithNotice(Backup screen) throws Exception {
		button(screen, R.id.button1).performClick();
		// The count is taken after Start and before OK, so only toasts after the confirmation are
		// counted.
		int before = ShadowToast.shownToastCount();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonExit).performClick();
		return result(before);
	}

	/** Waits for the toast that Backup's worker posts when it is done (the second after before). */
	private static String result(int before) throws Exception {
		// Each action shows two toasts and the second is the result; waitFor polls until it has
		// appeared.
		Fixture.waitFor(() -> ShadowToast.shownToastCount() >= before + 2);
		// A third toast would fail here, not pass unnoticed.
		assertEquals(before + 2, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	private void startFtpServer() throws Exception {
		// The initializer block replaces the socket factory, so the control socket binds only to
		// the test's host with a backlog of 50.
		ftpServer = new FakeFtpServer() {
			{
				serverSocketFactory = port -> new ServerSocket(port, 50, InetAddress.getByName(host));
			}
		};
		// Port 21 is where Backup connects.
		ftpServer.setServerControlPort(21);
		// Backup's paths as real servers take them: "/folder/" (MKD) and "/folder//name" (DELE)
		UnixFakeFileSystem fileSystem = new UnixFakeFileSystem() {
			@Override
			public void add(FileSystemEntry entry) {
				String path = entry.getPath();
				// A directory path with a trailing slash is stored normalized, so "/folder/" and
				// "/folder" name one entry; the length check leaves the root "/" alone.
				super.add(path.length() > 1 && path.endsWith("/") ? entry.cloneWithNewPath(normalize(path)) : entry);
			}

			@Override
			protected String normalize(String path) {
				// Double slashes collapse before normal normalization, so "/folder//name" finds
				// "/folder/name".
				return super.normalize(path.replace("//", "/"));
			}
		};
		// The root has to exist before the account's home directory "/" can be used.
		fileSystem.add(new DirectoryEntry("/"));
		ftpServer.setFileSystem(fileSystem);
		ftpServer.addUserAccount(new UserAccount(FTP_USER, FTP_PASS, "/"));
		ftpServer.start();
		// Waits up to 600 × 50 ms, that is 30 seconds, for the server to bind.
		for (int i = 0; i < 600 && !ftpServer.isStarted(); i++)
			Thread.sleep(50);
		assertTrue("FTP server on " + host + ":21 (port 21 needs root)", ftpServer.isStarted());
	}

	private byte[] ftpFile(String path) throws IOException {
		// Reads the stored bytes of an entry; the path must name a file, not a directory.
		try (InputStream in = ((FileEntry) ftpServer.getFileSystem().getEntry(path)).createInputStream()) {
			return in.readAllBytes();
		}
	}
}
