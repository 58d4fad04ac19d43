package com.dalvitro.homematic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvitro.homematic.dialogs.OnUpdate;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the manifest's launcher activity in Robolectric, with the app's real classes.
 * Kept out of the normal test run; started with
 * {@code mvn -q test -Dtest=StartApp [-Dccu=127.0.0.1:8181] [-Dupdate=true] [-Dseconds=3] [-Dshot=target/screen.png]}.
 * ccu: adds and activates a CCU at that address (as the CCU settings do); update: runs the full
 * update (OnUpdate) first. The screens the app starts are followed; at the end the resumed screen's
 * title and visible texts (and those of an open dialog) are printed and a PNG of it is written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "de-rDE-w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Backup's FTP host: this machine unless given
		if (System.getProperty("home24.ftp.host") == null) System.setProperty("home24.ftp.host", "127.0.0.1");
		String ccu = System.getProperty("ccu", "");
		if (ccu.length() > 0) {
			CcuSettingsUtil util = new CcuSettingsUtil(ctx);
			CcuModel model = util.createNewCcu();
			model.setName("CCU " + ccu);
			model.setIp(ccu);
			util.saveNewCcu(model);
			util.activateCcu(model);
		}
		if (Boolean.parseBoolean(System.getProperty("update", "false"))) {
			Activity update = Robolectric.buildActivity(OnUpdate.class, new Intent(ctx, OnUpdate.class).putExtra("EXTRA_UPDATE", false)).setup().get();
			for (int i = 0; i < 600 && !update.isFinishing(); i++) run(100);
			System.out.println("update finished: " + update.isFinishing());
		}
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Activity screen = start(launch);
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "3"));
		while (System.currentTimeMillis() < end) {
			run(100);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(ctx.getPackageName())) {
				System.out.println("started: " + next.getComponent().getShortClassName());
				screen = start(next);
			}
		}
		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		texts(root, "  ");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && owner(dialog.getContext()) == screen) {
			View d = dialog.getWindow().getDecorView();
			System.out.println("dialog: \"" + shadowOf(dialog).getTitle() + "\"");
			texts(d, "  ");
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		String shot = System.getProperty("shot", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + shot);
	}

	/** Builds and resumes the activity of the intent. */
	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Lets the main looper run for about this many milliseconds of real and of its own time. */
	private static void run(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Context owner(Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
		return c;
	}

	private static void texts(View v, String indent) {
		if (!v.isShown()) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "[" + t.getHint() + "]" : "";
			if (text.length() > 0) System.out.println(indent + text.replace("\n", " | "));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent);
	}
}
