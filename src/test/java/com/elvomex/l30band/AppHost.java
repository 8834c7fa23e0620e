package com.elvomex.l30band;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host side of the app's start, in Robolectric: it launches the activity that the manifest
 * names as launcher, starts every activity and service the app starts and closes the activities
 * it finishes, answers the system's Bluetooth-enable request as a user who allows it (and, when
 * asked, a permission request), and acts as the user does: tap, type, back. The main looper's
 * clock follows real time while the app's threads run. With a screens folder it writes a PNG of
 * each screen it shows. Used by AppStart and by the tests.
 */
public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	/** Intents for other apps (share, mail, settings), which the host does not run. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/** Every screen the host has opened, in order. */
	public final List<Class<?>> opened = new ArrayList<Class<?>>();
	/** The app's services that the host has started, by class. */
	public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<Class<?>, ServiceController<? extends Service>>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final File screens;
	private int shots;
	private int serviceStarts;

	public AppHost(File screens) {
		this.screens = screens;
		if (screens != null) {
			screens.mkdirs();
		}
	}

	/** Starts the activity that the manifest names as launcher, as the device's home screen does. */
	public AppHost launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(intent);
		settle(300);
		return this;
	}

	/** Starts the app's activity that this explicit intent names, as the system does for one sent from outside the app. */
	public AppHost start(Intent intent) {
		open(intent);
		return after();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app for ms milliseconds of real time. */
	public AppHost settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			pump();
		} while (System.currentTimeMillis() < end);
		return this;
	}

	/** Runs the app until the condition holds; fails after timeoutMs. */
	public AppHost waitFor(long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMs + " ms on " + top());
			}
			pump();
		}
		return this;
	}

	/** Runs the app until an activity of the given class is on top. */
	public <T extends Activity> T waitFor(final Class<T> screen) {
		waitFor(30000, new BooleanSupplier() {
			public boolean getAsBoolean() {
				return screen.isInstance(top());
			}
		});
		return screen.cast(top());
	}

	/** Taps the shown view with this id name, or else the shown text; a list row by its item. */
	public AppHost tap(String idOrText) {
		View v = find(idOrText);
		ViewParent p = v.getParent();
		if (!v.hasOnClickListeners() && !v.isClickable()) {
			while (p instanceof View && !(p instanceof AdapterView)) {
				v = (View) p;
				p = v.getParent();
			}
		}
		if (p instanceof AdapterView && !v.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) p;
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
		return after();
	}

	/** Types into the shown text field with this id name, replacing its text. */
	public AppHost type(String id, String text) {
		((TextView) find(id)).setText(text);
		return after();
	}

	/** Presses the back key on the top window that takes keys. */
	public AppHost back() {
		View root = null;
		for (View r : windows()) {
			if ((((WindowManager.LayoutParams) r.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				root = r;
			}
		}
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return after();
	}

	/** Drags a finger over the view from (x0, y0) to (x1, y1) (the view's own coordinates) in ten moves. */
	public AppHost drag(View v, float x0, float y0, float x1, float y1) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		View root = v.getRootView();
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = Math.min(i, 10) / 10f;
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x0 + (x1 - x0) * f,
					at[1] + y0 + (y1 - y0) * f, 0);
			root.dispatchTouchEvent(e);
			e.recycle();
			pump();
		}
		return after();
	}

	/** The shown view with this id name, or else with this text, on the topmost window that has one. */
	public View find(String idOrText) {
		int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = find(roots.get(i), id, idOrText, null);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no view shown with id or text \"" + idOrText + "\" on " + top());
	}

	/**
	 * Answers the app's last permission request as the system does for a user who allows (or
	 * refuses) them all: sets the grants and delivers the result to the top activity.
	 */
	public AppHost answerPermissions(boolean allow) {
		Intent request = null;
		for (Intent i : outside) {
			if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
				request = i;
			}
		}
		outside.remove(request);
		String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		int[] results = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		if (allow) {
			shadowOf(app).grantPermissions(names);
		} else {
			shadowOf(app).denyPermissions(names);
		}
		Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		shadowOf(top()).receiveResult(request, Activity.RESULT_OK, result);
		return after();
	}

	/** Writes a PNG of the screen as it is shown, named after the top activity. */
	public File shoot() {
		int w = app.getResources().getDisplayMetrics().widthPixels;
		int h = app.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (View root : windows()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			Rect frame = new Rect();
			Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, root.getWidth(), root.getHeight(),
					new Rect(0, 0, w, h), lp.x, lp.y, frame);
			canvas.save();
			canvas.translate(frame.left, frame.top);
			root.draw(canvas);
			canvas.restore();
		}
		File file = new File(screens, String.format("%02d-%s.png", ++shots, top().getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return file;
	}

	private AppHost after() {
		return settle(300);
	}

	private View find(View v, int id, String text, View found) {
		if (!v.isShown()) {
			return found;
		}
		if ((id != 0 && v.getId() == id) || (id == 0 && v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
			found = v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found = find(((ViewGroup) v).getChildAt(i), id, text, found);
			}
		}
		return found;
	}

	/** The shown windows, bottom first: the top activity's and those above it (dialogs, popups). */
	private List<View> windows() {
		List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
		View decor = top().getWindow().getDecorView();
		List<View> shown = new ArrayList<View>();
		for (int i = Math.max(0, all.indexOf(decor)); i < all.size(); i++) {
			if (all.get(i).isShown()) {
				shown.add(all.get(i));
			}
		}
		return shown;
	}

	/** One step of the device: due UI work, then the activities the app started or finished. */
	private void pump() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction())) {
				BluetoothAdapter.getDefaultAdapter().enable();
				ShadowActivity caller = shadowOf(top());
				caller.receiveResult(next, Activity.RESULT_OK, null);
			} else if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				open(next);
			} else {
				outside.add(next);
			}
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			startService(next);
		}
		boolean topGone = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				if (i == stack.size() - 1) {
					stack.get(i).pause().stop();
					topGone = true;
				}
				stack.remove(i).destroy();
			}
		}
		if (topGone && !stack.isEmpty()) {
			stack.get(stack.size() - 1).restart().resume().visible();
			shown();
		}
	}

	private void open(Intent intent) {
		ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (previous != null) {
			previous.pause();
		}
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			opened.add(screen);
			stack.add(Robolectric.buildActivity(screen, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		if (previous != null) {
			previous.stop();
		}
		shown();
	}

	// Creates the service on its first start; each start is delivered to onStartCommand.
	private void startService(Intent intent) {
		try {
			Class<?> c = Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> s = services.get(c);
			if (s == null) {
				s = Robolectric.buildService(c.asSubclass(Service.class), intent).create();
				services.put(c, s);
			}
			s.withIntent(intent).startCommand(0, ++serviceStarts);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void shown() {
		if (screens != null) {
			shadowOf(Looper.getMainLooper()).idle();
			shoot();
		}
	}
}
