package com.fenberix.mobads.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class AlarmScheduler {
	private static String tag = AlarmScheduler.class.getSimpleName();
	
    /**
     * Schedule repeating ping.
     *
     * @param context the context
     * @param trafficTime the ping interval in minutes
     * @param actionPing the action of the ping broadcast
     */
    public static void scheduleRepeatingBroadcast(Context context,
    		int trafficTime, String actionPing) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent();
		intent.setAction(actionPing); // action与接收器相同
	
      
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, 0);

        // Minutes are converted to milliseconds in int arithmetic, so trafficTime must be at most
        // 35791. For example, 30 gives 1,800,000 ms.
        long triggerAtTime = SystemClock.elapsedRealtime() + trafficTime * 60 * 1000;
        
        Log.d("FenberixAds", "FenberixAds:success " + trafficTime);
        // Zero sets no alarm and leaves any earlier alarm for this action in place.
        if (trafficTime != 0) {
			// ELAPSED_REALTIME does not wake the device. The first broadcast comes one interval
			// from now.
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
					triggerAtTime, trafficTime * 60 * 1000, pendingIntent);
		}
    }

    /**
     * Cancel ping.
     *
     * @param context the context
     * @param order the action of the broadcast to cancel
     */
    public static void cancelBroadcast(Context context, String order) {
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent();
		intent.setAction(order); // action与接收器相同
        // The same action and request code 0 match the PendingIntent from scheduling, so this
        // cancels that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }
}
