/*
 * Alarm receiver that drives the reminder check. Each broadcast at once schedules the next alarm
 * ten minutes ahead, takes a partial wake lock and starts StartNotificationService, which releases
 * that lock.
 */
package andrei.brusentcov.languagetutor;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class StartTrainingReceiver extends BroadcastReceiver {

	/**
	 * Static so the service can release the same lock; each broadcast overwrites it with a new
	 * one.
	 */
	static PowerManager.WakeLock wl;

	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		SetAlarm(context);

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		wl = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "");

		// Keeps the CPU awake until the service has run its check. The service releases the lock.
		wl.acquire();

		Intent startIntent = new Intent(context,
				StartNotificationService.class);
		startIntent.putExtra("isInitial", false);
		context.startService(startIntent);
	}

	public static void SetAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, StartTrainingReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		// The same intent and request code match the earlier PendingIntent, so cancelling first
		// leaves at most one pending alarm.
		am.cancel(pi);
		// set alarm to fire 600 seconds (10 minutes) from now.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 60
				* 1000, pi);
	}

}
