package com.dalvitro.homematic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Statusmeldung der App in der Statusleiste: Update läuft, Update fertig oder fehlgeschlagen,
 * XML-RPC Ereignis und die Meldung der Hintergrund-Dienste. Ein Tipp auf die Meldung öffnet die
 * übergebene Activity.
 */
public class StatusMeldung
{
	/** Eine Meldung für die ganze App, auch für die Dienste (startForeground) */
	public static final int MELDUNG_ID = 412575566;

	private Context context;
	private String appName;
	private String packageName;
	private Class<?> activity;
	private NotificationManager notificationManager;
	private Notification myNotification;
	private String lastUpdateTime = "";

	public StatusMeldung(Context context, String appName, String packageName, Class<?> activity)
	{
		this.context = context;
		this.appName = appName;
		this.packageName = packageName;
		this.activity = activity;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(
			        new NotificationChannel(packageName, appName, NotificationManager.IMPORTANCE_LOW));
		}
	}

	/**
	 * Ein Update läuft.
	 */
	public void createUpdateOnUpdate()
	{
		createMeldung(context.getString(R.string.runningUpdate), true);
	}

	/**
	 * Das Update ist fertig: die Zeit wird als letzte Update-Zeit gemerkt und angezeigt.
	 * 
	 * @param zeigen die Meldung in der Statusleiste zeigen
	 * @param manuell vom Benutzer gestartet: die Meldung wird neu gemeldet, beim Update im Hintergrund still ersetzt
	 */
	public void createUpdateFinally(boolean zeigen, boolean manuell)
	{
		lastUpdateTime = now();
		if (zeigen)
			createMeldung(context.getString(R.string.lastUpdate) + " " + lastUpdateTime, !manuell);
	}

	/**
	 * Das Update ist fehlgeschlagen (CCU nicht erreichbar).
	 */
	public void createUpdateError()
	{
		createMeldung(context.getString(R.string.lastUpdateError) + " " + now(), false);
	}

	/**
	 * Ein Ereignis über XML-RPC ist angekommen.
	 */
	public void createRPCInit()
	{
		createMeldung("XML-RPC " + context.getString(R.string.lastUpdate) + " " + now(), true);
	}

	/**
	 * Baut die Meldung eines Hintergrund-Dienstes; der Dienst zeigt sie mit startForeground(getMyNotification()).
	 */
	public void createForegroundServiceNotifi(String title, String text)
	{
		myNotification = build(title, text, true);
	}

	public Notification getMyNotification()
	{
		return myNotification;
	}

	/**
	 * @return Zeit des letzten Updates (HH:mm:ss), "" wenn noch keines fertig ist
	 */
	public String getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	/**
	 * Entfernt die Meldung aus der Statusleiste.
	 */
	public void clearMeldung()
	{
		notificationManager.cancel(MELDUNG_ID);
	}

	private void createMeldung(String text, boolean still)
	{
		myNotification = build(appName, text, still);
		notificationManager.notify(MELDUNG_ID, myNotification);
	}

	@SuppressWarnings("deprecation")
	private Notification build(String title, String text, boolean still)
	{
		Intent intent = new Intent(context, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			builder = new Notification.Builder(context, packageName);
		else
			builder = new Notification.Builder(context);
		return builder.setSmallIcon(R.drawable.icon)
		        .setContentTitle(title)
		        .setContentText(text)
		        .setContentIntent(pendingIntent)
		        .setOnlyAlertOnce(still)
		        .setWhen(System.currentTimeMillis())
		        .build();
	}

	private static String now()
	{
		return new SimpleDateFormat("HH:mm:ss", Locale.GERMANY).format(new Date());
	}
}
