/*
 * Schedules a repeating broadcast to itself and reloads the feed through Launcher's static state
 * each time one arrives.
 */
package com.facebook.home.aliaswow.updateservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.facebook.home.aliaswow.Launcher;

/**
 * Reloads the feed each time the repeating alarm that Launcher sets goes off.
 */
public class PollReceiver extends BroadcastReceiver
{
	/**
	 * Fifteen minutes both before the first broadcast and between later broadcasts.
	 */
	private static final long PERIOD = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The feed is shown on the Launcher's pager, so there is nothing to reload without one.
		if (Launcher.mainpager != null)
			Launcher.loadFeed();
	}

	public static void SetAlarm(Context context)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the first
		// broadcast comes one period after this call.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + PERIOD, PERIOD, alarm(context));
	}

	public static void CancelAlarm(Context context)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarm(context));
	}

	private static PendingIntent alarm(Context context)
	{
		// The same request code and intent on every call give an equal PendingIntent, so a new
		// SetAlarm replaces the previous alarm and CancelAlarm finds it.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, PollReceiver.class), PendingIntent.FLAG_IMMUTABLE);
	}
}
