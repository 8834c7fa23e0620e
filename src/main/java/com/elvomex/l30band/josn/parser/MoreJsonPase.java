package com.elvomex.l30band.josn.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.elvomex.l30band.model.MovementDetails;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.model.SleepStatus;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.model.TotalSleep;
import com.windwolf.common.exchange.ExchangeBean;

/**
 * Parses the server's replies. Every reply is a JSON object with "result" ("0" = success) and
 * "message"; single values sit beside them, lists and objects under "data". Each parser stores
 * a HashMap<String,String> of the reply's plain values, or Object[]{that map, the data}, with
 * setParseBeanClass. A reply that can't be parsed leaves result "-1" (and an empty list or a
 * null object), so the callers take their failure path; the parsers declaring JSONException
 * store that before parsing.
 */
public class MoreJsonPase {

	/** Generic {result, message, ...} reply (forgot password, password, profile, reminder status). */
	public static void forgetPasswdData(ExchangeBean bean) {
		bean.setParseBeanClass(parseMap(bean));
	}

	public static void parsingJson(ExchangeBean bean) {
		bean.setParseBeanClass(parseMap(bean));
	}

	public static void editReminder(ExchangeBean bean) {
		bean.setParseBeanClass(parseMap(bean));
	}

	public static void deviceBind(ExchangeBean bean) {
		bean.setParseBeanClass(parseMap(bean));
	}

	public static void unBind(ExchangeBean bean) {
		bean.setParseBeanClass(parseMap(bean));
	}

	public static void upLoadData(ExchangeBean bean) {
		bean.setParseBeanClass(parseMap(bean));
	}

	/** Adds "id", the new reminder's id. */
	public static void addRemindInfoData(ExchangeBean bean) {
		bean.setParseBeanClass(parseMap(bean));
	}

	/** The account: id, userId, mail, nickName, gender, birthDate, height, weight, lengthUnit, weightUnit, registerTime, watchId. */
	public static void loginData(ExchangeBean bean) throws JSONException {
		bean.setParseBeanClass(failMap("unreadable reply"));
		bean.setParseBeanClass(toMap(new JSONObject(content(bean))));
	}

	/** Adds id and userId of the new account. */
	public static void getRegisterData(ExchangeBean bean) throws JSONException {
		bean.setParseBeanClass(failMap("unreadable reply"));
		bean.setParseBeanClass(toMap(new JSONObject(content(bean))));
	}

	/** Adds "access_token"; also under "data", where the sign-up screen reads it. */
	public static void access_token(ExchangeBean bean) throws JSONException {
		bean.setParseBeanClass(failMap("unreadable reply"));
		HashMap<String, String> map = toMap(new JSONObject(content(bean)));
		map.put("data", map.get("access_token"));
		bean.setParseBeanClass(map);
	}

	/** Adds "version", the server's firmware version. */
	public static void queryFirmware(ExchangeBean bean) throws JSONException {
		bean.setParseBeanClass(failMap("unreadable reply"));
		bean.setParseBeanClass(toMap(new JSONObject(content(bean))));
	}

	/** Object[]{map, Target}; the Target is null when the account has none. */
	public static void queryTarget(ExchangeBean bean) throws JSONException {
		bean.setParseBeanClass(new Object[] { failMap("unreadable reply"), null });
		JSONObject o = new JSONObject(content(bean));
		JSONObject d = o.optJSONObject("data");
		Target t = null;
		if (d != null) {
			t = new Target();
			t.setStep_target(d.getString("step_target"));
			t.setDistance_target(d.getString("distance_target"));
			t.setActive_minutes_target(d.getString("active_minutes_target"));
			t.setCalories_target(d.getString("calories_target"));
			t.setSleep_target(d.getString("sleep_target"));
		}
		bean.setParseBeanClass(new Object[] { toMap(o), t });
	}

	/** Object[]{map, ArrayList<Reminder>}; the week comes back as "0" plus the seven day flags. */
	public static void getReminder(ExchangeBean bean) {
		ArrayList<Reminder> list = new ArrayList<Reminder>();
		try {
			JSONObject o = new JSONObject(content(bean));
			JSONArray a = o.optJSONArray("data");
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject r = a.getJSONObject(i);
				Reminder reminder = new Reminder();
				reminder.setId(r.getString("id"));
				reminder.setType(r.getString("type"));
				reminder.setTime(r.getString("time"));
				String repeat = r.getString("repeat");
				reminder.setWeek(repeat.length() == 7 ? "0" + repeat : repeat);
				reminder.setNote(r.optString("detail"));
				reminder.setState(r.getString("status"));
				list.add(reminder);
			}
			bean.setParseBeanClass(new Object[] { toMap(o), list });
		} catch (JSONException e) {
			e.printStackTrace();
			bean.setParseBeanClass(new Object[] { failMap(e.getMessage()), new ArrayList<Reminder>() });
		}
	}

	/** Object[]{map, ArrayList<MovementDetails>}: daily rows, or hourly rows (with hour) for queryType 2. */
	public static void upDownData(ExchangeBean bean) {
		ArrayList<MovementDetails> list = new ArrayList<MovementDetails>();
		try {
			JSONObject o = new JSONObject(content(bean));
			JSONArray a = o.optJSONArray("data");
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject r = a.getJSONObject(i);
				MovementDetails m = new MovementDetails();
				m.setDay(r.getString("day"));
				m.setHour(r.isNull("hour") ? null : r.getString("hour"));
				m.setSteps(r.getString("steps"));
				m.setDist(r.getString("dist"));
				m.setCal(r.getString("cal"));
				list.add(m);
			}
			bean.setParseBeanClass(new Object[] { toMap(o), list });
		} catch (JSONException e) {
			e.printStackTrace();
			bean.setParseBeanClass(new Object[] { failMap(e.getMessage()), new ArrayList<MovementDetails>() });
		}
	}

	/** Object[]{map, ArrayList<TotalSleep>}, one per day. */
	public static void upDownSleepData(ExchangeBean bean) {
		bean.setParseBeanClass(parseSleep(bean));
	}

	/** Object[]{map, ArrayList<TotalSleep>}, one per sleep record, with start, end and segments. */
	public static void sleepRecord(ExchangeBean bean) {
		bean.setParseBeanClass(parseSleep(bean));
	}

	private static Object[] parseSleep(ExchangeBean bean) {
		ArrayList<TotalSleep> list = new ArrayList<TotalSleep>();
		try {
			JSONObject o = new JSONObject(content(bean));
			JSONArray a = o.optJSONArray("data");
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject r = a.getJSONObject(i);
				TotalSleep t = new TotalSleep();
				t.setDays(r.getString("days"));
				t.setLightDuration(r.getString("lightDuration"));
				t.setDeepDuration(r.getString("deepDuration"));
				t.setSleepDuration(r.getString("sleepDuration"));
				t.setAwakeDuration(r.getString("awakeDuration"));
				t.setAwakeCount(r.getString("awakeCount"));
				if (r.has("startTime")) {
					t.setStartTime(r.getString("startTime"));
					t.setEndTime(r.getString("endTime"));
				}
				JSONArray d = r.optJSONArray("details");
				for (int j = 0; d != null && j < d.length(); j++) {
					JSONObject s = d.getJSONObject(j);
					t.getDetails().add(new SleepStatus.Segment(s.getString("status"), s.getInt("length")));
				}
				list.add(t);
			}
			return new Object[] { toMap(o), list };
		} catch (JSONException e) {
			e.printStackTrace();
			return new Object[] { failMap(e.getMessage()), new ArrayList<TotalSleep>() };
		}
	}

	private static HashMap<String, String> parseMap(ExchangeBean bean) {
		try {
			return toMap(new JSONObject(content(bean)));
		} catch (JSONException e) {
			e.printStackTrace();
			return failMap(e.getMessage());
		}
	}

	private static String content(ExchangeBean bean) throws JSONException {
		if (bean.getCallBackContent() == null) {
			throw new JSONException("no reply");
		}
		return bean.getCallBackContent();
	}

	/** The reply's plain values as strings (null as ""); a reply without "result" counts as failed. */
	private static HashMap<String, String> toMap(JSONObject o) {
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = o.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object v = o.opt(key);
			if (v == JSONObject.NULL) {
				map.put(key, "");
			} else if (!(v instanceof JSONObject) && !(v instanceof JSONArray)) {
				map.put(key, String.valueOf(v));
			}
		}
		if (!map.containsKey("result")) {
			map.put("result", "-1");
		}
		return map;
	}

	private static HashMap<String, String> failMap(String message) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("result", "-1");
		map.put("message", message);
		return map;
	}
}
