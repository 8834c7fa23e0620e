package com.elvomex.phoneContact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

/** Counts read from the phone's SMS, MMS and call-log providers (0 where one can't be read). */
public class ContactUtils {

	/** Unread SMS plus unread MMS in the inbox. */
	public static int UpdateUnreadMmsSms(Context context) {
		String[] unread = new String[] { "0" };
		return count(context, Uri.parse("content://sms/inbox"), "read = ?", unread)
				+ count(context, Uri.parse("content://mms/inbox"), "read = ?", unread);
	}

	/** Missed calls not yet seen. */
	public static int UpdateUnAnsweredCalls(Context context) {
		return count(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? and " + CallLog.Calls.NEW + " = ?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" });
	}

	private static int count(Context context, Uri uri, String where, String[] args) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(uri, new String[] { "_id" }, where, args, null);
			return c == null ? 0 : c.getCount();
		} catch (RuntimeException e) {
			// no such provider, or no permission to read it
			e.printStackTrace();
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
