package com.elvomex.phonestatus.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * Tells MyPushMsgService which app posted or removed a notification (package name in extra
 * "event"). Runs once the user has given the app notification access.
 */
public class MyNotificationListenerService extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		send("com.appscomm.new_notification", sbn);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		send("com.appscomm.del_notification", sbn);
	}

	private void send(String action, StatusBarNotification sbn) {
		Log.d("new-test3", action + " " + sbn.getPackageName());
		Intent intent = new Intent(action);
		intent.putExtra("event", sbn.getPackageName());
		sendBroadcast(intent);
	}
}
