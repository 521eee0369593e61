/*
 * Runs each time the alarm broadcast or an initial start launches it. It reloads the saved
 * settings and posts a study reminder when the current hour and minute equal the configured
 * reminder time and reminders are on. It then releases the wake lock that StartTrainingReceiver
 * took. A start whose intent carries isInitial=true also schedules the first alarm, which begins
 * the ten-minute check chain.
 */
package andrei.brusentcov.languagetutor;

import andrei.brusentcov.common.TimeHelper;
import andrei.brusentcov.common.android.AndroidStorageProvider;
import andrei.brusentcov.common.android.ResourcesHelper;
import andrei.brusentcov.languagetutor.logic.Global;
import andrei.brusentcov.languagetutor.logic.data.Settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

public class StartNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The notification is built and posted before the wake lock is released, so the CPU stays
		// awake until the check is done.
		showNotification();
		if (StartTrainingReceiver.wl != null && StartTrainingReceiver.wl.isHeld())
			StartTrainingReceiver.wl.release();

		// Only a start with isInitial true arms the alarm here. Receiver-driven starts pass false
		// because the receiver has already rearmed it, and a null intent skips this entirely.
		if (intent != null)
			if (intent.getBooleanExtra("isInitial", false))
				StartTrainingReceiver.SetAlarm(this);

		return super.onStartCommand(intent, flags, startId);
	}

	Settings GameSettings;
	AndroidStorageProvider StorageProvider;

	private void showNotification() {
		StorageProvider = new AndroidStorageProvider(this,
				Global.preferencesName);
		GameSettings = Settings.Load(StorageProvider);
		GameSettings.SetWakeUp(this);

		Calendar cal = TimeHelper.GetCalendar();
		// The match is exact to the minute: with Hour 7 and Minute 30, a reminder is posted only
		// when the service runs between 7:30:00 and 7:30:59.
		if (cal.get(Calendar.MINUTE) == GameSettings.Minute
				&& cal.get(Calendar.HOUR_OF_DAY) == GameSettings.Hour)
			if (GameSettings.IsReminderActive) {

				Intent intent = new Intent(this, LessonsListActivity.class);
				PendingIntent pIntent = PendingIntent.getActivity(this, 0,
						intent, 0);

				Bitmap largeIcon = ResourcesHelper.GetBitmapResource(this,
						R.drawable.uk);

				String timeHasCome = ResourcesHelper.GetStringResource(this,
						R.string.time_to_learn_words);

				// Minutes under 10 get a leading zero, so Hour 9 and Minute 5 give the text "9:05.
				// " followed by the reminder string.
				Notification noti = new NotificationCompat.Builder(this)
						.setContentTitle(timeHasCome)
						.setContentText(
								GameSettings.Hour
										+ ":"
										+ (GameSettings.Minute < 10 ? "0" : "")
										+ GameSettings.Minute + ". "
										+ timeHasCome)
						.setSmallIcon(R.drawable.clock)
						.setLargeIcon(largeIcon).setContentIntent(pIntent)
						.build();

				Uri alarmSound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				noti.sound = alarmSound;

				// Hide the notification after its selected
				noti.flags |= Notification.FLAG_AUTO_CANCEL;

				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Cancelling id 0 first replaces any earlier reminder instead of stacking a second
				// one.
				notificationManager.cancel(0);
				notificationManager.notify(0, noti);
			}
	}

}
