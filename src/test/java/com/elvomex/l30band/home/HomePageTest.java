/*
 * Drives the home tab end to end. Each test seeds the server account with hourly step records and
 * nights of sleep, or the Band with records still to sync, then logs in through open() and reads
 * the tab's text views and progress bars. The bars open chart screens, which are fragments pushed
 * onto tab 0's stack in MainActivity.fragmentStackArray; shown(), chart() and waitShown() read
 * that stack. setUp runs before every test: it installs the band and ties the account to it with
 * goals of 8000 steps, 6 km, 60 min, 400 kcal and 8 h. Expected dates come from day(), weekday()
 * and weekLabel() on the current clock, so the assertions hold on whatever day the tests run.
 */
package com.elvomex.l30band.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvomex.l30band.AppHost;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.TestSupport;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.home.activity.RecordActivity;
import com.elvomex.l30band.home.activity.RecordMonthActivity;
import com.elvomex.l30band.home.activity.RecordNumSleepActivity;
import com.elvomex.l30band.home.activity.RecordSleepActivity;
import com.elvomex.l30band.home.activity.RecordSleepMonthActivity;
import com.elvomex.l30band.home.activity.RecordSleepWeekActivity;
import com.elvomex.l30band.home.activity.RecordWeekActivity;
import com.elvomex.l30band.home.activity.WebViewActivity;
import com.elvomex.l30band.home.activity.view.StatisticalView;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.model.Databean;
import com.elvomex.l30band.settings.activity.SetUpZeWatchActivity;
import com.elvomex.l31band.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.BackendServer;
import standin.Band;

/** The home tab (tab 0): the day's figures, other days, and the sync with the band. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	/**
	 * open() logs in with these fixed credentials, which setUp also gives the account.
	 */
	static final String EMAIL = "ann@mail.example", PASSWORD = "secret1";
	Band band;
	AppHost host;
	/**
	 * The server-side account that tests fill before open() and inspect after a sync.
	 */
	BackendServer.Account account;

	@Before
	public void setUp() {
		band = TestSupport.start();
		account = BackendServer.addAccount(EMAIL, PASSWORD);
		// Tying the account's watch to the band's device id lets the log-in find this band as the
		// user's watch.
		account.watchId = band.deviceId;
		// Order is steps, distance, minutes, calories, sleep; the bars' maxima come from these:
		// 8000 steps, 6 km as 6000, 400 kcal, and 8 h as 480 minutes.
		account.target = TestSupport.targets("8000", "6", "60", "400", "8");
	}

	/** From the app's start as TestSupport.logIn goes, to the account prepared here; waits for the home tab's figures. */
	static AppHost open(BackendServer.Account account) {
		// Marks the intro pages as seen, so the launch goes straight to WelcomehomeActivity.
		L30BandApplication.sp.edit().putString("FIRST_INTO", "1").commit();
		AppHost host = new AppHost(null).launch();
		host.waitFor(WelcomehomeActivity.class);
		host.tap("login_btn").type("email_edit", EMAIL).type("password", PASSWORD).tap("login_btn");
		host.waitFor(MainActivity.class);
		// the tab reads the band's firmware version once its figures are in
		host.waitFor(30000, () -> "1.8".equals(L30BandApplication.sp.getString("bind.version", "")));
		return host;
	}

	/**
	 * Counts days back by DAY_OF_MONTH, so crossing a month or year boundary rolls over; for
	 * example, day(1, 22, 30) is yesterday at 22:30:00.000.
	 */
	static Calendar day(int daysAgo, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * One hourly record with distance in metres and calories in units of 1/1000 kcal, as the first
	 * test shows: 45600 + 30000 = 75600 is shown as "75 " kcal.
	 */
	static void steps(BackendServer.Account a, Calendar day, int hour, int steps, int metres, int cal) {
		BackendServer.StepRecord s = new BackendServer.StepRecord();
		s.day = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
		s.hour = hour;
		s.steps = steps;
		s.dist = metres;
		s.cal = cal;
		a.steps.add(s);
	}

	/** A night from its start: status, minutes, status, minutes, ... */
	static void sleep(BackendServer.Account a, Calendar start, int... segments) {
		BackendServer.SleepRecord s = new BackendServer.SleepRecord();
		long t = start.getTimeInMillis();
		// Adds the default zone's offset so the stored start is the local clock time counted as if
		// it were UTC.
		s.start = t + TimeZone.getDefault().getOffset(t);
		// Reads the varargs in pairs; a trailing odd value is dropped by the i + 1 bound.
		for (int i = 0; i + 1 < segments.length; i += 2) {
			s.status.add(String.valueOf(segments[i]));
			s.minutes.add(segments[i + 1]);
		}
		a.sleeps.add(s);
	}

	String text(String id) {
		return ((TextView) host.find(id)).getText().toString();
	}

	void waitText(final String id, final String text) {
		host.waitFor(30000, () -> text.equals(text(id)));
	}

	/**
	 * Compares "progress/max" as one string with the id as the message, so a failure shows both
	 * numbers and which bar it was.
	 */
	void assertBar(String id, int progress, int max) {
		ProgressBar bar = (ProgressBar) host.find(id);
		assertEquals(id, progress + "/" + max, bar.getProgress() + "/" + bar.getMax());
	}

	@Test
	public void openingShowsTheDaysFiguresAgainstTheGoalsWithTheBatteryAndLastSync() {
		// Today's two hours give 2000 steps, 1500 m and 75600 units of calories; yesterday's
		// record must not count. The night starting yesterday at 22:30 runs 360 min, and minus its
		// status-2 segments (30 + 15) it gives the 315 min shown as 5h15min.
		steps(account, day(0, 0, 0), 9, 1234, 950, 45600);
		steps(account, day(0, 0, 0), 15, 766, 550, 30000);
		steps(account, day(1, 0, 0), 10, 3000, 2000, 100000);
		sleep(account, day(1, 22, 30), 2, 30, 1, 120, 0, 90, 2, 15, 1, 105);
		// what the last sync left
		L30BandApplication.sp.edit().putInt("battery", 60).putString("lastSynTime", "12/01/2026 20:15").commit();
		// Battery and last sync time come from the preferences written just above, not from the
		// band.
		host = open(account);

		waitText("step_text", "2000");
		assertEquals("Today", text("date"));
		assertEquals("1.5km", text("num_distance"));
		assertEquals("75 ", text("num_kcal"));
		assertEquals("5h15min", text("num_sleep"));
		assertEquals("Goal 8000 steps", text("steps_goal"));
		assertEquals("Goal 6km", text("distance_goal"));
		assertEquals("Goal 400kcal", text("calories_goal"));
		assertEquals("Goal 8 hours", text("sleep_goal"));
		assertBar("steps_bar", 2000, 8000);
		// The distance bar works in metres against 6 km = 6000, and the sleep bar in minutes
		// against 8 h = 480.
		assertBar("distance_bar", 1500, 6000);
		assertBar("calories_bar", 75, 400);
		assertBar("sleep_bar", 315, 480);
		assertEquals("Battery 60 %", text("battery"));
		assertEquals("Last synced 12/01/2026 20:15", text("last_synced"));
	}

	@Test
	public void dayBeforeAndAfterMoveTheShownDayAndSteppingPastTheFetchedDaysFetchesMore() {
		// Records today, 1 day back and 9 days back, plus a night starting 2 days back at 23:00
		// that counts as yesterday's sleep.
		steps(account, day(0, 0, 0), 9, 2000, 1500, 80000);
		steps(account, day(1, 0, 0), 10, 3000, 2000, 100000);
		steps(account, day(9, 0, 0), 8, 4500, 3200, 150000);
		sleep(account, day(2, 23, 0), 1, 200, 0, 100);
		host = open(account);
		waitText("step_text", "2000");

		// Today is the newest day, so stepping forward gives a toast and the figures stay.
		host.tap("The_Day_After");
		assertEquals("No more data", ShadowToast.getTextOfLatestToast());
		assertEquals("2000", text("step_text"));

		host.tap("The_Day_Before");
		waitText("step_text", "3000");
		assertEquals("5h0min", text("num_sleep"));
		// The date label for a past day is its weekday name in capitals, in the US locale.
		assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(day(1, 0, 0).getTime()).toUpperCase(), text("date"));
		// Eight more taps go from 1 day back to 9 days back.
		for (int i = 2; i <= 9; i++) {
			host.tap("The_Day_Before");
		}
		// 9 days back lies outside the 8 days fetched on opening
		waitText("step_text", "4500");
		assertEquals("3.2km", text("num_distance"));
		assertEquals("0h0min", text("num_sleep"));
		host.tap("The_Day_After");
		// Stepping forward to 8 days back finds no steps and shows "0" rather than keeping the
		// previous day's figure.
		waitText("step_text", "0");
	}

	@Test
	public void syncUploadsTheBandsRecordsOnceAndShowsThemWithTheBatteryAndSyncTime() {
		// Step records on the band are (start, steps, metres, calories); the sleep record is a
		// start followed by status and minutes pairs, as sleep() takes them.
		band.battery = 55;
		band.steps.add(new Band.Record(day(0, 8, 0).getTimeInMillis(), 1000, 800, 40000));
		band.steps.add(new Band.Record(day(0, 14, 0).getTimeInMillis(), 2000, 1500, 90000));
		band.steps.add(new Band.Record(day(1, 10, 0).getTimeInMillis(), 500, 400, 20000));
		// A 23:00 start plus 10 + 120 + 90 + 150 + 20 = 390 min gives a wake time of 5:30 and,
		// without the status-2 minutes, a sleep of 360 min = 6h0min.
		band.sleeps.add(new Band.Record(day(1, 23, 0).getTimeInMillis(), 2, 10, 1, 120, 0, 90, 1, 150, 2, 20));
		host = open(account);
		// open() alone reads nothing from the band, so the day stays at zero until rl_reload
		// syncs.
		assertEquals("0", text("step_text"));

		host.tap("rl_reload");
		host.waitFor(30000, () -> MainActivity.isPopShow);
		// 1000 + 2000 steps, 800 + 1500 = 2300 m and 130000 calorie units from today's two band
		// records.
		waitText("step_text", "3000");
		assertEquals(3, account.steps.size());
		assertEquals(1, account.sleeps.size());
		assertEquals("2.3km", text("num_distance"));
		assertEquals("130 ", text("num_kcal"));
		assertEquals("6h0min", text("num_sleep"));
		assertEquals("Battery 55%", text("battery"));
		assertTrue(text("last_synced"), text("last_synced").startsWith("Last synced "
				+ new SimpleDateFormat("MM/dd/yyyy").format(day(0, 0, 0).getTime())));
		// handed over: gone from the band and from the database
		assertTrue(band.steps.isEmpty() && band.sleeps.isEmpty());
		// Synced records pass through SQLService's step and sleep tables and must be removed once
		// uploaded.
		String user = L30BandApplication.getInstance().user.getUserId();
		assertTrue(SQLService.queryStep(user).isEmpty() && SQLService.querySleep(user).isEmpty());

		// and in the charts
		host.tap("steps_bar");
		waitShown(RecordActivity.class);
		assertEquals("3000", shownText(R.id.stepNum_text));
		// Bar 14 is the 14:00 hour, whose band record held 2000 steps.
		assertEquals("2000", dragTo(14));
		host.tap("rl_back").tap("sleep_bar");
		host.waitFor(30000, () -> shown() instanceof RecordSleepActivity && !shown().isDialogShow() && chart() != null);
		assertEquals("23h0", shownText(R.id.bed_time_text));
		assertEquals("5h30", shownText(R.id.wake_text_time_text));
		assertEquals("6h0min", shownText(R.id.sleep_time_text));
		// Yesterday's 500 steps came from the band through the same sync.
		host.tap("rl_back").tap("The_Day_Before");
		waitText("step_text", "500");
	}

	@Test
	public void rowsAnEarlierSyncCouldNotUploadGoUpWithTheNewOnesInChunksOf500EachOnce() {
		band.steps.add(new Band.Record(day(0, 8, 0).getTimeInMillis(), 1000, 800, 40000));
		host = open(account);
		// left in the database by an earlier sync whose upload failed
		String user = L30BandApplication.getInstance().user.getUserId();
		// Rows go hour by hour from 2 days back: i / 24 picks the day and i % 24 the hour, so i =
		// 25 is day(3, 1, 0).
		for (int i = 0; i < 520; i++) {
			Calendar c = day(2 + i / 24, i % 24, 0);
			Databean d = new Databean();
			d.setUser_id(user);
			d.setTime(new SimpleDateFormat("yyyyMMddHHmm").format(c.getTime()));
			d.setData("{\"day\":\"" + new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + "\",\"hour\":\"" + i % 24
					+ "\",\"steps\":\"10\",\"dist\":\"8\",\"cal\":\"400\"}");
			SQLService.addStep(d);
		}

		host.tap("rl_reload");
		waitText("step_text", "1000");
		// The 520 queued rows plus the band's one new record: 521 in all, more than one chunk of
		// 500.
		assertEquals(521, account.steps.size());
		assertTrue(SQLService.queryStep(user).isEmpty());
	}

	@Test
	public void syncNeedsNetworkAndWatchAsksForAFirmwareUpgradeFirstAndBackEndsIt() {
		// The band reports 1.8 (the version open() waits for), so a sync first offers the newer
		// firmware.
		BackendServer.firmwareVersion = "2.0";
		// Gives the band records over two full days, so an unfinished sync leaves them on the
		// band.
		for (int h = 0; h < 24; h++) {
			band.steps.add(new Band.Record(day(1, h, 0).getTimeInMillis(), 100, 80, 4000));
			band.steps.add(new Band.Record(day(2, h, 0).getTimeInMillis(), 100, 80, 4000));
		}
		host = open(account);

		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the sync stops at the toast; the saved NetworkInfo is put back
		// afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		host.tap("rl_reload");
		assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// the band's 1.8 is older than the server's 2.0
		host.tap("rl_reload").tap("Download now");
		host.waitFor(WebViewActivity.class);
		host.back().waitFor(MainActivity.class);
		// Cancel declines the upgrade and the sync continues until MainActivity.isPopShow is set.
		host.tap("rl_reload").tap("Cancel");
		host.waitFor(30000, () -> MainActivity.isPopShow);
		host.back();
		assertFalse(MainActivity.isPopShow);
		// Backing out cleared isPopShow, and after 2 s the band still holds its records, so the
		// sync was stopped before taking them.
		host.settle(2000);
		assertFalse(band.steps.isEmpty());

		// unpaired in the settings tab: sync opens the watch set-up
		host.tap("tab4_btn").tap("setup_layout").tap("unpair_btn");
		// Unpairing clears the account's watch on the server and opens another screen, which back
		// closes.
		host.waitFor(20000, () -> account.watchId.isEmpty() && !(host.top() instanceof MainActivity));
		host.back().waitFor(MainActivity.class);
		host.tap("tab1_btn").tap("rl_reload");
		// Without a paired watch, the sync pushes the watch set-up screen onto tab 0's stack
		// instead.
		assertTrue(MainActivity.fragmentStackArray.get(0).currentfragment() instanceof SetUpZeWatchActivity);
	}

	/**
	 * The chart screens are pushed onto the home tab's stack, index 0, so its current fragment is
	 * the screen on show.
	 */
	BaseFragment shown() {
		return MainActivity.fragmentStackArray.get(0).currentfragment();
	}

	String shownText(int id) {
		return ((TextView) shown().getView().findViewById(id)).getText().toString();
	}

	/**
	 * The chart view is the first child of viewRl, null until the screen has built it; the waits
	 * use this as a sign of a loaded chart.
	 */
	View chart() {
		return ((ViewGroup) shown().getView().findViewById(R.id.viewRl)).getChildAt(0);
	}

	void waitShown(final Class<?> screen) {
		host.waitFor(30000, () -> screen.isInstance(shown()) && !shown().isDialogShow() && chart() != null);
		assertNoShare();
	}

	/** The chart screens hide their share control, its label with it, and keep Back, Previous and Next. */
	void assertNoShare() {
		View v = shown().getView();
		assertFalse(v.findViewById(R.id.title_syn).isShown());
		assertTrue(v.findViewById(R.id.rl_back).isShown() && v.findViewById(R.id.Before_btn).isShown()
				&& v.findViewById(R.id.After_btn).isShown());
	}

	/** Drags sideways onto bar i of the shown chart; returns the text the chart then shows. */
	String dragTo(int i) {
		StatisticalView sv = (StatisticalView) chart();
		// x is the centre of bar i: with a start of 20, a bar width of 10 and a space of 5, bar 14
		// lies at 20 + 14 * 15 + 5 = 235.
		float x = sv.getStartSite() + i * (sv.getRect_width() + sv.getSpace()) + sv.getRect_width() / 2f;
		float y = sv.getHeight() / 2f;
		// Starts 100 px to the side, to the right when x is under 100 and otherwise to the left,
		// so the drag is sideways and ends on the bar.
		host.drag(sv, x < 100 ? x + 100 : x - 100, y, x, y);
		// The chart keeps the value under the drag in a private field named "text", read here by
		// reflection.
		return ReflectionHelpers.getField(sv, "text");
	}

	void swipeUp(View v) {
		// Drags 160 px up from 10 px above the view's bottom; this switches the chart screens from
		// day to week to month.
		host.drag(v, v.getWidth() / 2f, v.getHeight() - 10, v.getWidth() / 2f, v.getHeight() - 170);
	}

	static int weekday(Calendar c) {
		// Monday becomes 0 and Sunday 6: for Sunday, (1 - 2 + 7) % 7 = 6.
		return (c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
	}

	/** The week charts' label of the week n weeks ago: "dd MMM-dd MMM", Monday to Sunday. */
	static String weekLabel(int n) {
		Calendar c = day(7 * n, 0, 0);
		// Moves back to that week's Monday; adding 6 then reaches its Sunday, and MMM follows the
		// default locale.
		c.add(Calendar.DAY_OF_MONTH, -weekday(c));
		String first = new SimpleDateFormat("dd MMM").format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, 6);
		return first + "-" + new SimpleDateFormat("dd MMM").format(c.getTime());
	}

	/** Presses the shown button n times, each time once the screen's download is in. */
	void press(String id, int n, BaseFragment screen) {
		for (int i = 0; i < n; i++) {
			host.find(id).performClick();
			// Waits for each download's dialog to close, so the next press does not land while the
			// screen is still loading.
			host.waitFor(30000, () -> !screen.isDialogShow());
		}
	}

	@Test
	public void stepChartsShowTheDayWeekAndMonthStepThroughThemAndShowTheValueUnderTheDrag() {
		Calendar today = day(0, 0, 0), yesterday = day(1, 0, 0), lastWeek = day(7, 0, 0);
		Calendar lastMonth = day(0, 0, 0);
		lastMonth.add(Calendar.MONTH, -1);
		lastMonth.set(Calendar.DAY_OF_MONTH, 5);
		// Today gives 1200 + 800 = 2000 steps, 1600 m and 80000 calorie units; yesterday and the
		// day 7 back sit in other weeks when today is a Monday.
		steps(account, today, 9, 1200, 900, 50000);
		steps(account, today, 17, 800, 700, 30000);
		steps(account, yesterday, 12, 3000, 2500, 120000);
		steps(account, lastWeek, 10, 4000, 3000, 150000);
		steps(account, lastMonth, 11, 6000, 4000, 200000);
		host = open(account);
		waitText("step_text", "2000");

		host.tap("steps_bar");
		waitShown(RecordActivity.class);
		assertEquals("2000", shownText(R.id.stepNum_text));
		// 2000 of the 8000-step goal is 25.0 %.
		assertEquals("25.0 %", shownText(R.id.goal_text));
		assertEquals("1200", dragTo(9));
		host.tap("Before_btn");
		assertEquals("3000", shownText(R.id.stepNum_text));
		assertEquals("3000", dragTo(12));
		host.tap("After_btn");
		assertEquals("2000", shownText(R.id.stepNum_text));
		host.tap("After_btn");
		assertEquals("No more data", ShadowToast.getTextOfLatestToast());

		swipeUp(chart());
		waitShown(RecordWeekActivity.class);
		assertEquals("Week", shownText(R.id.day));
		assertEquals("8000", shownText(R.id.week_data_text));
		// On a Monday yesterday falls in the week before, so the week holds 2000 of 8000 (25%); on
		// other days it holds 5000, 62.5%, shown as 62%.
		assertEquals(weekday(today) == 0 ? "25%" : "62%", shownText(R.id.goal_text));
		assertEquals("2000", dragTo(weekday(today)));
		assertEquals(weekday(today) == 0 ? "0" : "3000", dragTo(weekday(yesterday)));
		host.tap("Before_btn");
		// Seven days back is the same weekday in the week before.
		assertEquals("4000", dragTo(weekday(lastWeek)));
		host.tap("After_btn").tap("After_btn");
		assertEquals("No more data", ShadowToast.getTextOfLatestToast());
		assertEquals("2000", dragTo(weekday(today)));

		swipeUp(chart());
		waitShown(RecordMonthActivity.class);
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(today.getTime()), shownText(R.id.mouth));
		assertEquals("2000", dragTo(today.get(Calendar.DAY_OF_MONTH) - 1));
		host.tap("Before_btn");
		// Index 4 is the 5th of last month, the day of its 6000-step record.
		assertEquals("6000", dragTo(4));
		host.tap("After_btn").tap("After_btn");
		assertEquals("No more data", ShadowToast.getTextOfLatestToast());

		// Three backs return from the month, week and day charts to the home tab.
		host.tap("rl_back").tap("rl_back").tap("rl_back").tap("distance_bar");
		waitShown(RecordActivity.class);
		// 1600 m is shown as 1.6, and 1.6 of 6 km gives 26.67 %.
		assertEquals("1.6", shownText(R.id.stepNum_text));
		assertEquals("26.67 %", shownText(R.id.goal_text));
		assertEquals("0.9", dragTo(9));
		host.tap("rl_back").tap("calories_bar");
		waitShown(RecordActivity.class);
		assertEquals("80", shownText(R.id.stepNum_text));
		assertEquals("50", dragTo(9));
	}

	@Test
	public void sleepChartsShowTheNightItsFiguresTheWeekAndMonthAndStepThroughThem() {
		Calendar today = day(0, 0, 0), yesterday = day(1, 0, 0);
		sleep(account, day(1, 22, 30), 2, 30, 1, 120, 0, 90, 2, 15, 1, 105);
		sleep(account, day(2, 23, 0), 1, 200, 0, 100);
		host = open(account);
		waitText("num_sleep", "5h15min");

		host.tap("sleep_bar");
		host.waitFor(30000, () -> shown() instanceof RecordSleepActivity && !shown().isDialogShow() && chart() != null);
		assertNoShare();
		assertEquals("22h30", shownText(R.id.bed_time_text));
		assertEquals("4h30", shownText(R.id.wake_text_time_text));
		assertEquals("5h15min", shownText(R.id.sleep_time_text));
		// 315 of the 480-minute goal is 65.625%, shown as 65.63%.
		assertEquals("65.63%Goal", shownText(R.id.sleep_goal_text));
		host.tap("Before_btn");
		assertEquals("23h0", shownText(R.id.bed_time_text));
		assertEquals("5h0min", shownText(R.id.sleep_time_text));
		host.tap("After_btn").tap("After_btn");
		assertEquals("No more data", ShadowToast.getTextOfLatestToast());
		assertEquals("5h15min", shownText(R.id.sleep_time_text));

		swipeUp(chart());
		host.waitFor(30000, () -> shown() instanceof RecordNumSleepActivity && !shown().isDialogShow());
		// For the night starting yesterday at 22:30: its status-1 minutes 120 + 105, its status-0
		// minutes 90, the leading status-2 segment of 30 as falling asleep, status-2 minutes 30 +
		// 15 awake with one waking, and 360 min in total.
		assertEquals("3 h 45 min", shownText(R.id.num_sleep_text));
		assertEquals("1 h 30 min", shownText(R.id.num_deepsleep_text));
		assertEquals("0 h 30 min", shownText(R.id.num_fell_asleep_text));
		assertEquals("0 h 45 min", shownText(R.id.num_awake_for_text));
		assertEquals("1 times", shownText(R.id.num_awake_text));
		assertEquals("6 h 0 min", shownText(R.id.num_total_sleep_text));
		host.tap("Before_btn");
		// The earlier night has 200 status-1 minutes and 300 in total.
		assertEquals("3 h 20 min", shownText(R.id.num_sleep_text));
		assertEquals("5 h 0 min", shownText(R.id.num_total_sleep_text));
		host.tap("After_btn");
		assertEquals("6 h 0 min", shownText(R.id.num_total_sleep_text));

		// The figures screen has no chart, so the swipe goes on one of its text views.
		swipeUp(shown().getView().findViewById(R.id.num_total_sleep_text));
		waitShown(RecordSleepWeekActivity.class);
		assertEquals("5 h 15", dragTo(weekday(today)));
		// On a Monday yesterday's 5-hour night falls in the week before, which is why it appears
		// there after Before_btn.
		assertEquals(weekday(today) == 0 ? "0 h " : "5 h ", dragTo(weekday(yesterday)));
		host.tap("Before_btn");
		assertEquals(weekday(today) == 0 ? "5 h " : "0 h ", dragTo(weekday(yesterday)));
		host.tap("After_btn").tap("After_btn");
		assertEquals("No more data", ShadowToast.getTextOfLatestToast());

		swipeUp(chart());
		waitShown(RecordSleepMonthActivity.class);
		assertEquals("5 h 15 ", dragTo(today.get(Calendar.DAY_OF_MONTH) - 1));
		host.tap("Before_btn");
		// Index 0 is the 1st of last month, which has no night.
		assertEquals("0 h ", dragTo(0));
		host.tap("After_btn").tap("After_btn");
		assertEquals("No more data", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chartsSteppedBackIntoLastYearKeepItsDates() {
		Calendar today = day(0, 0, 0);
		// DAY_OF_YEAR / 7 + 2 weeks always reaches back past 1 January; on day 10 it is 3 weeks.
		int weeks = today.get(Calendar.DAY_OF_YEAR) / 7 + 2;
		host = open(account);

		host.tap("steps_bar");
		waitShown(RecordActivity.class);
		swipeUp(chart());
		waitShown(RecordWeekActivity.class);
		press("Before_btn", weeks, shown());
		assertEquals(weekLabel(weeks), shownText(R.id.mouth));
		host.tap("rl_back").tap("rl_back");

		host.tap("sleep_bar");
		host.waitFor(30000, () -> shown() instanceof RecordSleepActivity && !shown().isDialogShow() && chart() != null);
		swipeUp(chart());
		host.waitFor(30000, () -> shown() instanceof RecordNumSleepActivity && !shown().isDialogShow());
		swipeUp(shown().getView().findViewById(R.id.num_total_sleep_text));
		waitShown(RecordSleepWeekActivity.class);
		press("Before_btn", weeks, shown());
		assertEquals(weekLabel(weeks), shownText(R.id.mouth));
		swipeUp(chart());
		waitShown(RecordSleepMonthActivity.class);
		// Twelve months back is this month a year ago, whose first list entry must be its 1st in
		// last year.
		press("Before_btn", 12, shown());
		Calendar first = day(0, 0, 0);
		first.add(Calendar.YEAR, -1);
		first.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(new SimpleDateFormat("EE,MMM,dd").format(first.getTime()),
				((List<?>) ReflectionHelpers.getField(chart(), "monthList")).get(0));
		host.tap("rl_back").tap("rl_back").tap("rl_back").tap("rl_back");

		// back day by day to the 30th of December
		press("The_Day_Before", today.get(Calendar.DAY_OF_YEAR) + 1,
				(BaseFragment) ((MainActivity) host.top()).getSupportFragmentManager().findFragmentByTag("Activity"));
		assertEquals("Dec 30th, " + (today.get(Calendar.YEAR) - 1), text("mouth"));
	}

	@Test
	public void chartsWhoseDownloadIsRefusedCloseTheirDialogAndStillStep() {
		host = open(account);
		host.tap("steps_bar");
		waitShown(RecordActivity.class);
		swipeUp(chart());
		waitShown(RecordWeekActivity.class);
		// from here the server no longer knows the account and refuses every download
		BackendServer.accounts.remove(account);
		swipeUp(chart());
		host.waitFor(30000, () -> shown() instanceof RecordMonthActivity && !shown().isDialogShow());
		host.tap("Before_btn");
		Calendar month = day(0, 0, 0);
		month.add(Calendar.MONTH, -1);
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(month.getTime()), shownText(R.id.mouth));
		// Two backs reach the day chart, and the swipe reloads the week chart while downloads are
		// still refused.
		host.tap("rl_back").tap("rl_back");
		swipeUp(chart());
		host.waitFor(30000, () -> shown() instanceof RecordWeekActivity && !shown().isDialogShow());
		host.tap("Before_btn");
		assertEquals(weekLabel(1), shownText(R.id.mouth));
		host.tap("rl_back").tap("rl_back");

		host.tap("sleep_bar");
		// A refused night shows the Failed toast and must not leave its dialog open.
		host.waitFor(30000, () -> shown() instanceof RecordSleepActivity
				&& host.app.getString(R.string.Failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown().isDialogShow());
		host.tap("rl_back");
		// The account is restored just long enough to reach the figures screen, then removed
		// before the week chart loads.
		BackendServer.accounts.add(account);
		host.tap("sleep_bar");
		host.waitFor(30000, () -> shown() instanceof RecordSleepActivity && !shown().isDialogShow() && chart() != null);
		swipeUp(chart());
		host.waitFor(30000, () -> shown() instanceof RecordNumSleepActivity && !shown().isDialogShow());
		BackendServer.accounts.remove(account);
		swipeUp(shown().getView().findViewById(R.id.num_total_sleep_text));
		host.waitFor(30000, () -> shown() instanceof RecordSleepWeekActivity && !shown().isDialogShow());
		host.tap("Before_btn");
		assertEquals(weekLabel(1), shownText(R.id.mouth));
	}
}
