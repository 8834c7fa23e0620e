// Stand-in for the phone's own parts that the push service reads: the SMS, call-log and contacts
// providers (one in-memory SQLite database, registered with Robolectric's content resolver), the
// call state (through Robolectric's TelephonyManager shadow), and the system's side of app
// notifications (it binds the app's notification listener and tells it of each one). Written from
// the queries the app makes (MyPushMsgService, ContactUtils).
package standin;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Process;
import android.provider.CallLog;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Authorities: "sms" (sms, sms/inbox = type 1), "call_log" (calls), "com.android.contacts"
 * (data/phones/filter/&lt;number&gt; gives display_name). Inserts notify their URI, as the phone's
 * providers do. Robolectric resets the content resolver per test, so install() runs per test.
 */
public class Phone {
	public static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	/** The providers, one database for all three. */
	public static class Provider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms (_id integer primary key, address text, person integer, body text, date integer, type integer, read integer)");
			db.execSQL("create table calls (_id integer primary key, number text, type integer, new integer, date integer)");
			db.execSQL("create table contacts (_id integer primary key, display_name text, number text)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			String where = selection;
			if ("com.android.contacts".equals(uri.getAuthority())) {
				where = "number = ?";
				args = new String[] { uri.getLastPathSegment() };
			} else if ("inbox".equals(uri.getLastPathSegment())) {
				where = "type = 1" + (selection == null ? "" : " and (" + selection + ")");
			}
			return db.query(table(uri), projection, where, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if ("inbox".equals(uri.getLastPathSegment())) {
				values.put("type", 1);
			}
			long id = db.insert(table(uri), null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			int n = db.update(table(uri), values, selection, args);
			getContext().getContentResolver().notifyChange(uri, null);
			return n;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(uri), selection, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		private static String table(Uri uri) {
			String a = uri.getAuthority();
			return "sms".equals(a) ? "sms" : "call_log".equals(a) ? "calls" : "contacts";
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private NotificationListenerService listener;

	/** Registers the providers with the app's content resolver. */
	public static Phone install() {
		Provider p = Robolectric.setupContentProvider(Provider.class, "sms");
		ShadowContentResolver.registerProviderInternal("call_log", p);
		ShadowContentResolver.registerProviderInternal("com.android.contacts", p);
		return new Phone();
	}

	public void addContact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("number", number);
		app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), v);
	}

	/** An SMS arrives, unread, now. */
	public void receiveSms(String from, String body) {
		ContentValues v = new ContentValues();
		v.put("address", from);
		v.put("body", body);
		v.put("date", System.currentTimeMillis());
		v.put("read", 0);
		app.getContentResolver().insert(SMS_INBOX, v);
	}

	/** A call from this number rings. */
	public void ring(String number) {
		telephony().setCallState(TelephonyManager.CALL_STATE_RINGING, number);
	}

	/** The ringing call stops unanswered: the phone goes idle and logs a new missed call. */
	public void missCall(String number) {
		telephony().setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		v.put(CallLog.Calls.NEW, 1);
		v.put(CallLog.Calls.DATE, System.currentTimeMillis());
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** An app posts a notification. */
	public void postNotification(String pkg) {
		listener().onNotificationPosted(notification(pkg));
	}

	/** An app's notification is removed. */
	public void removeNotification(String pkg) {
		listener().onNotificationRemoved(notification(pkg));
	}

	private StatusBarNotification notification(String pkg) {
		Notification n = new Notification();
		return new StatusBarNotification(pkg, pkg, 1, null, 10001, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
	}

	// The app's listener, found by its intent filter as the system finds it, bound on first use.
	private NotificationListenerService listener() {
		if (listener == null) {
			String name = app.getPackageManager()
					.queryIntentServices(new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0)
					.get(0).serviceInfo.name;
			try {
				Class<? extends Service> c = Class.forName(name).asSubclass(Service.class);
				listener = (NotificationListenerService) Robolectric.buildService(c).create().get();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		return listener;
	}

	private ShadowTelephonyManager telephony() {
		return Shadow.extract(app.getSystemService(Context.TELEPHONY_SERVICE));
	}
}
