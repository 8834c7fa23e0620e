package com.elvomex.l30band.SQLService;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.model.Databean;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.model.UserSet;

import java.util.ArrayList;

/**
 * The local database, L31BAND.db, which L30BandApplication copies from the assets. Every row
 * belongs to one user (user_id). Schema of the bundled file:
 *
 * CREATE TABLE reminder (user_id TEXT, id TEXT, type TEXT, time TEXT, week TEXT, note TEXT, state TEXT, PRIMARY KEY (user_id, id));
 * CREATE TABLE step (user_id TEXT, time TEXT, data TEXT, PRIMARY KEY (user_id, time));
 * CREATE TABLE sleep (user_id TEXT, time TEXT, data TEXT, PRIMARY KEY (user_id, time));
 * CREATE TABLE user_set (user_id TEXT PRIMARY KEY, brightness INTEGER DEFAULT 0, ring_mode INTEGER DEFAULT 0, anti_lost INTEGER DEFAULT 0, sms INTEGER DEFAULT 0, missed_call INTEGER DEFAULT 0, time_format INTEGER DEFAULT 0, date_format INTEGER DEFAULT 0);
 *
 * step and sleep hold the band's records (data = the record as JSON text) until they are
 * uploaded; a record stored again under the same time replaces the old one.
 */
public class SQLService {

	private static SQLiteDatabase open() {
		return SQLiteDatabase.openDatabase(L30BandApplication.getInstance().getDatabasePath("L31BAND.db").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	// Reminders, keyed by the server's id.
	public static synchronized ArrayList<Reminder> queryReminder(String userId) {
		ArrayList<Reminder> list = new ArrayList<Reminder>();
		SQLiteDatabase db = open();
		Cursor c = db.rawQuery("SELECT id, type, time, week, note, state FROM reminder WHERE user_id = ?",
				new String[] { userId });
		while (c.moveToNext()) {
			Reminder r = new Reminder();
			r.setId(c.getString(0));
			r.setType(c.getString(1));
			r.setTime(c.getString(2));
			r.setWeek(c.getString(3));
			r.setNote(c.getString(4));
			r.setState(c.getString(5));
			list.add(r);
		}
		c.close();
		db.close();
		return list;
	}

	public static synchronized void addReminder(Reminder r, String userId) {
		ContentValues v = reminderValues(r);
		v.put("user_id", userId);
		v.put("id", r.getId());
		SQLiteDatabase db = open();
		db.insertWithOnConflict("reminder", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	public static synchronized void editReminder(Reminder r, String userId) {
		SQLiteDatabase db = open();
		db.update("reminder", reminderValues(r), "user_id = ? AND id = ?", new String[] { userId, r.getId() });
		db.close();
	}

	public static synchronized void deleteReminder(Reminder r, String userId) {
		SQLiteDatabase db = open();
		db.delete("reminder", "user_id = ? AND id = ?", new String[] { userId, r.getId() });
		db.close();
	}

	public static synchronized void deleteAllReminder(String userId) {
		SQLiteDatabase db = open();
		db.delete("reminder", "user_id = ?", new String[] { userId });
		db.close();
	}

	private static ContentValues reminderValues(Reminder r) {
		ContentValues v = new ContentValues();
		v.put("type", r.getType());
		v.put("time", r.getTime());
		v.put("week", r.getWeek());
		v.put("note", r.getNote());
		v.put("state", r.getState());
		return v;
	}

	// Step and sleep records waiting for upload.
	public static void addStep(Databean d) {
		addRecord("step", d);
	}

	public static void addSleep(Databean d) {
		addRecord("sleep", d);
	}

	public static ArrayList<Databean> queryStep(String userId) {
		return queryRecords("step", userId);
	}

	public static ArrayList<Databean> querySleep(String userId) {
		return queryRecords("sleep", userId);
	}

	public static void deleteStep(String userId, String time) {
		deleteRecord("step", userId, time);
	}

	public static void deleteSleep(String userId, String time) {
		deleteRecord("sleep", userId, time);
	}

	private static synchronized void addRecord(String table, Databean d) {
		ContentValues v = new ContentValues();
		v.put("user_id", d.getUser_id());
		v.put("time", d.getTime());
		v.put("data", d.getData());
		SQLiteDatabase db = open();
		db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	private static synchronized ArrayList<Databean> queryRecords(String table, String userId) {
		ArrayList<Databean> list = new ArrayList<Databean>();
		SQLiteDatabase db = open();
		Cursor c = db.rawQuery("SELECT user_id, time, data FROM " + table + " WHERE user_id = ?",
				new String[] { userId });
		while (c.moveToNext()) {
			Databean d = new Databean();
			d.setUser_id(c.getString(0));
			d.setTime(c.getString(1));
			d.setData(c.getString(2));
			list.add(d);
		}
		c.close();
		db.close();
		return list;
	}

	private static synchronized void deleteRecord(String table, String userId, String time) {
		SQLiteDatabase db = open();
		db.delete(table, "user_id = ? AND time = ?", new String[] { userId, time });
		db.close();
	}

	// The user's band settings; null when none are stored yet.
	public static synchronized UserSet queryUserSet(String userId) {
		UserSet u = null;
		SQLiteDatabase db = open();
		Cursor c = db.rawQuery("SELECT brightness, ring_mode, anti_lost, sms, missed_call, time_format, date_format"
				+ " FROM user_set WHERE user_id = ?", new String[] { userId });
		if (c.moveToFirst()) {
			u = new UserSet();
			u.setBrightness(c.getInt(0));
			u.setRing_mode(c.getInt(1));
			u.setAnti_lost(c.getInt(2));
			u.setSms(c.getInt(3));
			u.setMissed_call(c.getInt(4));
			u.setTime_format(c.getInt(5));
			u.setDate_format(c.getInt(6));
		}
		c.close();
		db.close();
		return u;
	}

	public static void editUserSet(String userId, int antiLost, int sms, int missedCall, int brightness, int ringMode) {
		ContentValues v = new ContentValues();
		v.put("anti_lost", antiLost);
		v.put("sms", sms);
		v.put("missed_call", missedCall);
		v.put("brightness", brightness);
		v.put("ring_mode", ringMode);
		saveUserSet(userId, v);
	}

	public static void editTimeFormat(String userId, int timeFormat, int dateFormat) {
		ContentValues v = new ContentValues();
		v.put("time_format", timeFormat);
		v.put("date_format", dateFormat);
		saveUserSet(userId, v);
	}

	// Updates the user's row, or adds it (other columns 0) when there is none.
	private static synchronized void saveUserSet(String userId, ContentValues v) {
		SQLiteDatabase db = open();
		if (db.update("user_set", v, "user_id = ?", new String[] { userId }) == 0) {
			v.put("user_id", userId);
			db.insert("user_set", null, v);
		}
		db.close();
	}
}
