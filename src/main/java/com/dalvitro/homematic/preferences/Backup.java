/*
 * Backs up, restores and deletes the app's database file and its default shared-preferences XML,
 * either on an FTP server or under a folder on external storage, chosen by the "backupFtp"
 * preference. Each worker re-reads preferences through fetchPref, which builds the per-backup
 * folder name from the user, password and backup name. The button handlers check user and
 * password, run a synchronized worker on a new thread, and post the shared toastText back to the
 * UI thread through myHandler. Each FTP operation connects, logs in and switches to binary mode,
 * then disconnects in a finally block. A restore copies the downloaded XML over the local
 * preferences file and then writes its string, boolean and int entries into the live
 * SharedPreferences.
 */
package com.dalvitro.homematic.preferences;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dalvitro.helper.MyActionBar;
import com.dalvitro.helper.MyStrictMode;
import com.dalvitro.helper.PasswordGenerator;
import com.dalvitro.helper.PermissionHelper23;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.dialogs.BackupAdv;
import com.dalvitro.homematic.util.Home24Log;
import com.dalvitro.homematic.util.ProVersionUtil;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;
import it.sauronsoftware.ftp4j.FTPListParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.nio.channels.FileChannel;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Backup extends PreferenceActivity {

	/**
	 * Created on the UI thread in onCreate, so runnables posted here from worker threads run on
	 * the UI thread and may show toasts.
	 */
	protected Handler myHandler;
	PasswordGenerator pg;

	SharedPreferences sharedPreferences;

	/**
	 * The host can be overridden with the "home24.ftp.host" system property; otherwise the
	 * fallback is used.
	 */
	private final String FTP_HOST = System.getProperty("home24.ftp.host", "203.0.113.10");
	private final String FTP_USER = "backupuser@ftp.example";
	private final String FTP_PASS = "FTP_PASSWORD_PLACEHOLDER";

	/**
	 * LOCAL_PREF_FILE is the on-device default preferences file; SHARED_PREF_FILE is the name the
	 * settings copy carries inside a backup folder, so uploads rename to it and downloads map it
	 * back.
	 */
	private final String LOCAL_PREF_FILE = "com.dalvitro.homematic_preferences.xml";
	private final String SHARED_PREF_FILE = "preferences.xml";

	private String ftpBackupUser = "";
	private final String FTP_BACKUP_DEFAULT_USER = "NoName";
	private String ftpBackupPass = "";
	private final String FTP_BACKUP_DEFAULT_PASS = "";
	private String ftpBackupName = "";
	private final String FTP_BACKUP_DEFAULT_NAME = "Backup1";
	/**
	 * Built from the still-empty fields at construction, so it reads "/__/" until fetchPref
	 * rebuilds it from the stored values.
	 */
	private String ftpBackupFolder = "/" + ftpBackupUser + "_" + ftpBackupPass + "_" + ftpBackupName + "/";

	/**
	 * Shared by the three FTP methods; they recreate it if null, and the synchronized workers keep
	 * one transfer per activity instance at a time.
	 */
	private FTPClient client = null;
	/**
	 * Result message written by the last upload, download or delete step and read by the runnable
	 * posted after the worker returns.
	 */
	private String toastText = "";
	/**
	 * True selects the FTP target, false the external-storage folder; fetchPref defaults it to
	 * true.
	 */
	private boolean backupFtp = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT >= 9) {
			MyStrictMode.setStricteMode();
		}

		super.onCreate(savedInstanceState);
		// buildView looks up the keys "setBackup", "backupUser", "backupPass" and "backupName", so
		// this resource must define them.
		addPreferencesFromResource(R.xml.backup);
		MyActionBar.setActionBar(this, true);

		myHandler = new Handler();
		client = new FTPClient();
		pg = new PasswordGenerator();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so summaries show the latest stored values, including after the
		// restart the change listeners trigger.
		buildView();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return Backup.class.getName().equals(fragmentName);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actions, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home (up) item closes the screen; every item, handled or not, returns true.
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private void buildView() {
		fetchPref();

		Preference setBackup = findPreference("setBackup");
		// The "setBackup" entry is enabled only when ProVersionUtil reports the app unlocked;
		// otherwise a toast appears on every resume.
		if (ProVersionUtil.isAppUnlocked(getApplicationContext())) {
			// App ist gekauft.
			setBackup.setEnabled(true);
		} else {
			// App ist nicht gekauft.
			setBackup.setEnabled(false);
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.onlyInPro), Toast.LENGTH_LONG).show();
		}

		final Preference backupUser = findPreference("backupUser");
		backupUser.setSummary(ftpBackupUser);
		// Returning true lets the new value be stored before the activity restarts, so the next
		// buildView reads it through fetchPref and refreshes the summaries.
		backupUser.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				finish();
				startActivity(getIntent());
				return true;
			}
		});

		// When the stored password fails pg.checkPass, including the empty default when none is
		// stored, the value from pg.getPass is saved under "backupPass" and committed, so the
		// summary and later button checks use it.
		if (!pg.checkPass(ftpBackupPass)) {
			ftpBackupPass = pg.getPass();

			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			Editor myEditor = sharedPreferences.edit();
			myEditor.putString("backupPass", ftpBackupPass);
			myEditor.commit();
			myEditor.clear();
		}
		final Preference backupPass = findPreference("backupPass");
		backupPass.setSummary(ftpBackupPass);
		backupPass.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The restarted activity reads the stored value again through fetchPref, so this
				// assignment only covers the time before the restart.
				ftpBackupPass = (String) newValue;
				finish();
				startActivity(getIntent());
				return true;
			}
		});

		final Preference backupName = findPreference("backupName");
		backupName.setSummary(ftpBackupName);
		backupName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				finish();
				startActivity(getIntent());
				return true;
			}
		});

	}

	/**
	 * Example: user "u1", password "p2" and name "Backup1" give ftpBackupFolder "/u1_p2_Backup1/";
	 * with nothing stored it is "/NoName__Backup1/".
	 */
	private void fetchPref() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		ftpBackupUser = sharedPreferences.getString("backupUser", FTP_BACKUP_DEFAULT_USER);
		ftpBackupPass = sharedPreferences.getString("backupPass", FTP_BACKUP_DEFAULT_PASS);
		ftpBackupName = sharedPreferences.getString("backupName", FTP_BACKUP_DEFAULT_NAME);
		ftpBackupFolder = "/" + ftpBackupUser + "_" + ftpBackupPass + "_" + ftpBackupName + "/";
		backupFtp = sharedPreferences.getBoolean("backupFtp", true);
	}

	/**
	 * The user must differ from "NoName" and not be blank, and the password must be non-empty and
	 * pass pg.checkPass. Both use the values from the last fetchPref call. Storage mode starts at
	 * once; FTP mode first shows the BackupAdv dialog, which gets this activity.
	 */
	public void onStartButton(View v) {
		// ist der User eingetragen
		if (!ftpBackupUser.equals(FTP_BACKUP_DEFAULT_USER) && !(ftpBackupUser.trim().equals(""))) {
			// ist ein Passwort eingetragen
			if (!ftpBackupPass.equals(FTP_BACKUP_DEFAULT_PASS) && pg.checkPass(ftpBackupPass)) {

				if (!backupFtp) {
					runBackup();
				} else {
					BackupAdv adv = new BackupAdv(this, this);
					adv.showDialog();
				}

			} else {
				onToast(getResources().getString(R.string.prefChangeBackupPass));
			}
		} else {
			onToast(getResources().getString(R.string.prefChangeBackupUser));
		}
	}

	/**
	 * Shows the start toast on the calling thread, so call it from the UI thread. startBackup then
	 * runs on a new thread and its toastText is posted back when it returns.
	 */
	public void runBackup() {
		onToast(getResources().getString(R.string.prefStartBackup));

		new Thread(new Runnable() {
			public void run() {
				startBackup();

				myHandler.post(new Runnable() {
					public void run() {
						onToast(toastText);
					}
				});
			}
		}).start();
	}

	private void onToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Same user and password checks as onStartButton, but the download starts without a dialog.
	 */
	public void onFetchButton(View v) {
		// ist der User eingetragen
		if (!ftpBackupUser.equals(FTP_BACKUP_DEFAULT_USER) && !(ftpBackupUser.trim().equals(""))) {
			// ist ein Passwort eingetragen
			if (!ftpBackupPass.equals(FTP_BACKUP_DEFAULT_PASS) && pg.checkPass(ftpBackupPass)) {
				onToast(getResources().getString(R.string.prefFetchBackup));

				new Thread(new Runnable() {
					public void run() {
						fetchBackup();

						myHandler.post(new Runnable() {
							public void run() {
								onToast(toastText);
							}
						});
					}
				}).start();

			} else {
				onToast(getResources().getString(R.string.prefChangeBackupPass));
			}
		} else {
			onToast(getResources().getString(R.string.prefChangeBackupUser));
		}
	}

	/**
	 * Same checks as onFetchButton; deleteBackup runs on a new thread and its result is shown as a
	 * toast.
	 */
	public void onDeleteButton(View v) {
		// ist der User eingetragen
		if (!ftpBackupUser.equals(FTP_BACKUP_DEFAULT_USER) && !(ftpBackupUser.trim().equals(""))) {
			// ist ein Passwort eingetragen
			if (!ftpBackupPass.equals(FTP_BACKUP_DEFAULT_PASS) && pg.checkPass(ftpBackupPass)) {
				onToast(getResources().getString(R.string.prefDeleteBackup));

				new Thread(new Runnable() {
					public void run() {
						deleteBackup();

						myHandler.post(new Runnable() {
							public void run() {
								onToast(toastText);
							}
						});
					}
				}).start();

			} else {
				onToast(getResources().getString(R.string.prefChangeBackupPass));
			}
		} else {
			onToast(getResources().getString(R.string.prefChangeBackupUser));
		}
	}

	/**
	 * On API 23 and above, a missing read-external-storage grant triggers a request and returns
	 * false, so the current storage action is skipped and must be started again after granting.
	 */
	private boolean checkPermission() {
		boolean permissionGranted = true;

		if (Build.VERSION.SDK_INT >= 23) {
			PermissionHelper23 permissionHelper = new PermissionHelper23(this);

			if (!permissionHelper.checkReadExternalStorage()) {
				permissionHelper.setReadExternalStorage(this);
				permissionGranted = false;
			}
		}

		return permissionGranted;
	}

	/**
	 * Uploads the database, then the settings. toastText first holds the settings result; the
	 * database message replaces it unless the database upload succeeded. So a failed database
	 * upload followed by a good settings upload still reports the database error.
	 */
	public synchronized void startBackup() {
		fetchPref();

		boolean startBackup = false;

		if (!backupFtp) {
			startBackup = checkPermission();
		} else {
			startBackup = true;
		}

		if (startBackup) {
			// The relative paths are resolved under Environment.getDataDirectory(), which places
			// them inside the app's private data folder.
			File dataDirectory = Environment.getDataDirectory();
			String currentDBPath = "/data/com.dalvitro.homematic/databases/HomematicHome24";
			File currentDB = new File(dataDirectory, currentDBPath);
			uploadFile(currentDB, false);
			String dataBaseToastText = toastText;

			String currentSettingsPath = "/data/com.dalvitro.homematic/shared_prefs/" + LOCAL_PREF_FILE;
			File currentSettings = new File(dataDirectory, currentSettingsPath);
			uploadFile(currentSettings, true);
			if (!dataBaseToastText.equals(getResources().getString(R.string.prefBackupCreated))) {
				toastText = dataBaseToastText;
			}
		}
	}

	/**
	 * Downloads overwrite the local database and preferences XML, then setDownloadPrefs writes the
	 * restored values into the live SharedPreferences. toastText reflects the settings download,
	 * the last transfer.
	 */
	public synchronized void fetchBackup() {
		fetchPref();

		boolean startBackup = false;

		if (!backupFtp) {
			startBackup = checkPermission();
		} else {
			startBackup = true;
		}

		if (startBackup) {
			File dataDirectory = Environment.getDataDirectory();
			String currentDBPath = "/data/com.dalvitro.homematic/databases/HomematicHome24";
			File currentDB = new File(dataDirectory, currentDBPath);
			downloadFile("HomematicHome24", currentDB);

			String currentSettingsPath = "/data/com.dalvitro.homematic/shared_prefs/" + LOCAL_PREF_FILE;
			File currentSettings = new File(dataDirectory, currentSettingsPath);
			downloadFile(SHARED_PREF_FILE, currentSettings);

			setDownloadPrefs(currentSettings);
		}
	}

	/**
	 * Removes both backup files and the backup folder from whichever target backupFtp selects.
	 */
	public synchronized void deleteBackup() {
		fetchPref();

		boolean startBackup = false;

		if (!backupFtp) {
			startBackup = checkPermission();
		} else {
			startBackup = true;
		}

		if (startBackup) {
			deleteFile();
		}
	}

	private void uploadFile(File fileName, boolean preferences) {
		if (!backupFtp) {
			uploadFileToStorage(fileName, preferences);
		} else {
			uploadFileToFtp(fileName, preferences);
		}
	}

	/**
	 * Kopiert eine Datei von source nach destination
	 * 
	 * @param source
	 * @param destination
	 * @throws IOException
	 */
	public void copy(File source, File destination) throws IOException {
		// Init
		FileInputStream instream = null;
		FileOutputStream outstream = null;
		FileChannel instreamChannel = null;
		FileChannel outstreamChannel = null;

		// Öffne beide Streams
		instream = new FileInputStream(source);
		// The source is opened before the try, so a missing source throws before anything is open.
		// The finally closes the input, and the output only if it was opened.
		try {
			outstream = new FileOutputStream(destination);

			// Bekomme Kanäle
			instreamChannel = instream.getChannel();
			// A single transferTo from offset 0 covers the source's whole size; FileOutputStream
			// has already truncated any earlier destination.
			outstreamChannel = outstream.getChannel();

			// Beginne den Kopiervorgang
			instreamChannel.transferTo(0, instreamChannel.size(), outstreamChannel);
		} finally {
			// Schließe Streams wieder, auch nach einem Fehler
			instream.close();
			if (outstream != null) {
				outstream.close();
			}
		}
	}

	/**
	 * mkdir creates one level only, so "Home24_Backup" is made before the per-backup subfolder.
	 * The settings file is stored as SHARED_PREF_FILE and the database keeps its own name, e.g.
	 * ".../Home24_Backup/u1_p2_Backup1/preferences.xml". Any exception, including a failed copy,
	 * sets toastText to "Error!".
	 */
	private void uploadFileToStorage(File fileName, boolean preferences) {
		String backupFolder = Environment.getExternalStorageDirectory().toString();
		Home24Log.setInfo(backupFolder);

		try {
			File myDir = new File(backupFolder + "/Home24_Backup/");
			if (!myDir.exists()) {
				myDir.mkdir();
			}

			myDir = new File(backupFolder + "/Home24_Backup/" + ftpBackupFolder);
			if (!myDir.exists()) {
				myDir.mkdir();
			}

			File backupFile = null;

			if (preferences) {
				backupFile = new File(backupFolder + "/Home24_Backup" + ftpBackupFolder + SHARED_PREF_FILE);
			} else {
				backupFile = new File(backupFolder + "/Home24_Backup" + ftpBackupFolder + fileName.getName());
			}
			copy(fileName, backupFile);

			Home24Log.setInfo(fileName.getName());
			Home24Log.setInfo(fileName.getAbsolutePath());
			Home24Log.setInfo(backupFile.getAbsolutePath());

			toastText = getResources().getString(R.string.prefBackupCreated);
		} catch (Exception e) {
			e.printStackTrace();
			toastText = "Error!";
		}
	}

	/**
	 * Connects on port 21 with the fixed account and makes the backup folder if checkDirectory
	 * does not list it. It then changes into the folder and uploads the file under its local name.
	 * Every exception leads to the no_connection message. disconnect(true) runs in finally, and
	 * its own failures are only printed.
	 */
	private void uploadFileToFtp(File fileName, boolean preferences) {
		if (client == null) {
			client = new FTPClient();
		}

		try {
			client.connect(FTP_HOST, 21);
			client.login(FTP_USER, FTP_PASS);
			client.setType(FTPClient.TYPE_BINARY);

			if (client.isConnected()) {
				if (!checkDirectory(ftpBackupFolder)) {
					client.createDirectory(ftpBackupFolder);
				}
				client.changeDirectory(ftpBackupFolder);
				client.upload(fileName, new MyTransferListener());

				if (preferences) { // Preferences heißen noch immer wie unser Package
					// These literal names equal LOCAL_PREF_FILE and SHARED_PREF_FILE, so an
					// existing "preferences.xml" in the folder is replaced by the fresh upload,
					// subject to the server's rename rules.
					client.rename("com.dalvitro.homematic_preferences.xml", "preferences.xml");
				}

				toastText = getResources().getString(R.string.prefBackupCreated);
			}
		} catch (ConnectException e) {
			Log.e("Home24 Backup", e.getMessage(), e);
			toastText = getResources().getString(R.string.no_connection);
		} catch (Exception e) {
			Log.e("Home24 Backup", e.getMessage(), e);
			toastText = getResources().getString(R.string.no_connection);
		} finally {
			try {
				client.disconnect(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void downloadFile(String fileName, File destination) {
		if (!backupFtp) {
			downloadFileFromStorage(fileName, destination);
		} else {
			downloadFileFromFtp(fileName, destination);
		}
	}

	/**
	 * Any failure, such as a missing backup file, is reported as prefNoBackup rather than as an
	 * error.
	 */
	private void downloadFileFromStorage(String fileName, File destination) {
		String backupFolder = Environment.getExternalStorageDirectory().toString();
		Home24Log.setInfo(backupFolder);

		try {
			File backupFile = new File(backupFolder + "/Home24_Backup" + ftpBackupFolder + fileName);
			copy(backupFile, destination);

			Home24Log.setInfo(backupFile.getName());
			Home24Log.setInfo(backupFile.getAbsolutePath());
			Home24Log.setInfo(destination.getAbsolutePath());

			toastText = getResources().getString(R.string.prefBackupFetch);
		} catch (Exception e) {
			e.printStackTrace();
			toastText = getResources().getString(R.string.prefNoBackup);
		}
	}

	/**
	 * Does not create the folder. FTP reply code 550 (file or directory unavailable), e.g. no
	 * backup yet, maps to prefNoBackup, and every other failure maps to no_connection.
	 */
	private void downloadFileFromFtp(String fileName, File destination) {
		if (client == null) {
			client = new FTPClient();
		}

		try {
			client.connect(FTP_HOST, 21);
			client.login(FTP_USER, FTP_PASS);
			client.setType(FTPClient.TYPE_BINARY);

			if (client.isConnected()) {
				client.changeDirectory(ftpBackupFolder);
				client.download(fileName, destination, new MyTransferListener());
				toastText = getResources().getString(R.string.prefBackupFetch);
			}
		} catch (FTPException fe) {
			Log.i("Home24 Backup", fe.getMessage(), fe);

			if (fe.getCode() == 550) {
				toastText = getResources().getString(R.string.prefNoBackup);
			} else {
				toastText = getResources().getString(R.string.no_connection);
			}
		} catch (ConnectException e) {
			Log.e("Home24 Backup", e.getMessage(), e);
			toastText = getResources().getString(R.string.no_connection);
		} catch (Exception e) {
			Log.e("Home24 Backup", e.getMessage(), e);
			toastText = getResources().getString(R.string.no_connection);
		} finally {
			try {
				client.disconnect(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Untersucht nach einem Verzeichnis
	 * 
	 * @param dirPath
	 *            - (z.B: /xyz/)
	 * @return - Verzeichnis vorhanden?
	 * @throws IOException
	 */
	boolean checkDirectory(String dirPath) throws IOException {
		// Every slash is stripped before comparing, so "/u1_p2_Backup1/" is matched as
		// "u1_p2_Backup1" against the names listed in the current directory right after login.
		// Listing errors leave the result false, which makes the caller try createDirectory;
		// IOException propagates.
		boolean check = false;
		// Damit der Vergleich in die andere Richtung klappt (zuverlässig)
		String dirPathFix = dirPath.replace("/", "");

		try {
			String files[] = client.listNames();

			for (int i = 0; i < files.length; i++) {
				System.out.println(files[i]);
				if (files[i].equals(dirPathFix)) {
					check = true;
					break;
				}
			}
		} catch (FTPListParseException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
		} catch (FTPException e) {
			e.printStackTrace();
		} catch (FTPDataTransferException e) {
			e.printStackTrace();
		} catch (FTPAbortedException e) {
			e.printStackTrace();
		}

		return check;
	}

	/**
	 * Reads the Android shared-preferences XML layout: "string" entries take their text, "boolean"
	 * entries are true only for the exact value "true", and "int" entries are parsed. Other
	 * element types are ignored. The single commit comes last, so a parse failure changes nothing.
	 */
	private void setDownloadPrefs(File fileName) {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = sharedPreferences.edit();

			InputStream is = new FileInputStream(fileName);
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// Entity-Referenzen der heruntergeladenen Datei nicht auflösen
			docFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(is);
			is.close();
			Element root = doc.getDocumentElement();

			for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) child;
					String name = element.getNodeName();
					String key = element.getAttribute("name");
					String value;

					if (name.equals("string")) {
						value = myGetTextContent(child);
						editor.putString(key, value);
					} else if (name.equals("boolean")) {
						value = element.getAttribute("value");

						if (value.equals("true")) {
							editor.putBoolean(key, true);
						} else {
							editor.putBoolean(key, false);
						}
					} else if (name.equals("int")) {
						// APP_VERSIONS_CODE is skipped, so the stored value of that key is not
						// taken from the backup.
						if (!key.equals("APP_VERSIONS_CODE")) {
							value = element.getAttribute("value");
							try {
								editor.putInt(key, Integer.parseInt(value));
							} catch (NumberFormatException e) {
								// A value that is not a valid int, e.g. "abc", is stored as 1
								// instead of aborting the restore.
								editor.putInt(key, 1);
							}

						}
					}
				}
			}

			editor.commit();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Liefert den zusammengesetzten Text aller direkten Textknoten
	 */
	public static String myGetTextContent(Node node) {
		StringBuffer sb = new StringBuffer();
		NodeList nl = node.getChildNodes();
		// Only direct TEXT_NODE children count; CDATA sections and nested elements are skipped,
		// and an element with no text yields "".
		for (int i = 0; i < nl.getLength(); ++i) {
			Node currentNode = nl.item(i);
			if (currentNode.getNodeType() == Node.TEXT_NODE) {
				sb.append(currentNode.getNodeValue());
			}
		}
		return sb.toString();
	}

	private void deleteFile() {
		if (!backupFtp) {
			deleteFileInStorage();
		} else {
			deleteFileInFtp();
		}
	}

	/**
	 * The files are deleted before the folder because File.delete removes only empty directories.
	 * delete reports failure by returning false, so missing files still produce the
	 * prefBackupDelete message.
	 */
	private void deleteFileInStorage() {
		try {
			String backupFolder = Environment.getExternalStorageDirectory().toString();

			File fileDelete = new File(backupFolder + "/Home24_Backup" + ftpBackupFolder + "HomematicHome24");
			fileDelete.delete();

			fileDelete = new File(backupFolder + "/Home24_Backup" + ftpBackupFolder + SHARED_PREF_FILE);
			fileDelete.delete();

			fileDelete = new File(backupFolder + "/Home24_Backup" + ftpBackupFolder);
			fileDelete.delete();

			toastText = getResources().getString(R.string.prefBackupDelete);
		} catch (Exception e) {
			toastText = getResources().getString(R.string.prefNoBackup);
			e.printStackTrace();
		}
	}

	/**
	 * Removes the settings file, then the database, then the folder. The first FTPException stops
	 * the sequence: a 550 reply maps to prefNoBackup, and any other failure maps to no_connection.
	 */
	private void deleteFileInFtp() {
		if (client == null) {
			client = new FTPClient();
		}

		try {
			client.connect(FTP_HOST, 21);
			client.login(FTP_USER, FTP_PASS);
			client.setType(FTPClient.TYPE_BINARY);

			if (client.isConnected()) {
				client.deleteFile(ftpBackupFolder + "/" + SHARED_PREF_FILE);
				client.deleteFile(ftpBackupFolder + "/" + "HomematicHome24");
				client.deleteDirectory(ftpBackupFolder);

				toastText = getResources().getString(R.string.prefBackupDelete);
			}
		} catch (FTPException fe) {
			Log.i("Home24 Backup", fe.getMessage(), fe);

			if (fe.getCode() == 550) {
				toastText = getResources().getString(R.string.prefNoBackup);
			} else {
				toastText = getResources().getString(R.string.no_connection);
			}
		} catch (Exception e) {
			Log.i("Home24 Backup", e.getMessage(), e);
			toastText = getResources().getString(R.string.no_connection);
		} finally {
			try {
				client.disconnect(true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Only logs transfer events; it does not change toastText or the outcome of a transfer.
	 */
	public class MyTransferListener implements FTPDataTransferListener {

		public void started() {
			// Transfer started
			Log.i("Home24 Backup", "started");
		}

		/**
		 * length is the number of bytes moved since the previous call, not a running total.
		 */
		public void transferred(int length) {
			// Yet other length bytes has been transferred since
			// the last time this method was called
			Log.i("Home24 Backup", "transferred " + length);

		}

		public void completed() {
			// Transfer completed
			Log.i("Home24 Backup", "completed");
		}

		public void aborted() {
			// Transfer aborted
			Log.i("Home24 Backup", "aborted");
		}

		public void failed() {
			// Transfer failed
			Log.i("Home24 Backup", "failed");
		}

	}
}
