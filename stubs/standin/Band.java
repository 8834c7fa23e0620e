// Stand-in for the fitness band (bonded as "ZeBracelet2", and as "L31" for the older pairing flow):
// it serves the RFCOMM socket the app opens, behind Robolectric's Bluetooth shadows, and keeps the
// band's state. Written from what the app sends (WriteData) and what its receivers read.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Frames both ways are 6e 01 &lt;payload&gt; 8f. The app sends &lt;command&gt; &lt;arguments&gt;; the band
 * answers with &lt;reply type&gt; &lt;data&gt;, one frame per write, each written only after the app has read
 * the one before (the app broadcasts each read as it comes). Reply types: 01 ack (command, status 0),
 * 02 band type, 03 firmware version as text, 04 device id (ASCII), 05 battery, 09 firmware version,
 * 18 switches, 19 date/time/distance formats, 30 a step record, 31 a sleep record. A frame it can't tell apart
 * (an empty payload, an unknown command) gets a plain ack.
 * Commands answered with data (then, for 30 and 31, an ack once all records are sent): 02 01 and
 * 03 00 type, 03 01 id, 03 02 / 03 03 firmware, 05 battery, 30 d step records of day d (1 = today),
 * 31 sleep records, 18 switches, 53 formats. Commands that change the state, then acked: 08 / 09 / 0a alarms,
 * 0b clear all alarms,
 * 11 factory reset, 12 user, 15 time, 32 t delete records (1 steps, 2 sleep), 51 switches,
 * 52 formats, 56 call, 57 / b1 / 5a / 5b / 5c unread counts, 59 goals, 5d / 5e / 5f / 61 texts.
 *
 * With silent set, the band stays linked but answers and acts on none of the app's frames.
 *
 * Robolectric resets the Bluetooth shadows per test, so install() runs per test and per start; the
 * public fields are the band's state, for tests to preset and read.
 */
public class Band {
	public static final String NAME = "ZeBracelet2";
	public static final String OLD_NAME = "L31";
	public static final String ADDRESS = "00:1A:7D:DA:71:13";
	public static final String OLD_ADDRESS = "00:1A:7D:DA:71:14";
	private static final Charset UTF_16BE = Charset.forName("UTF-16BE");
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** An alarm/reminder: type code, time, day bits (bit N-1 = day box N), note. */
	public static class Alarm {
		public int type, hour, minute, cycle;
		public String note;
	}

	/**
	 * A stored record from its start time: steps = {steps, metres, cal}; sleep = {status, minutes,
	 * status, minutes, ...} (status 0 deep, 1 light, 2 awake).
	 */
	public static class Record {
		public final long time;
		public final int[] values;

		public Record(long time, int... values) {
			this.time = time;
			this.values = values;
		}
	}

	private static Band current;
	/** A real band takes a moment to act on a command; screens rely on it to be ready for the answer. */
	private static final int ANSWER_MS = 100;
	/** How long a connect takes. */
	private static final int LINK_MS = 500;

	public volatile String deviceId = "ZB2A001234";
	public volatile int type = 11;
	public volatile int firmwareMajor = 1, firmwareMinor = 8;
	/** Percent; 0xAA means full. */
	public volatile int battery = 85;
	public final List<Alarm> alarms = new CopyOnWriteArrayList<Alarm>();
	/** Brightness, anti-lost, ring mode, SMS, missed call, email, schedule, social. */
	public volatile int[] switches;
	/** Date format, time format (1 = 24 h), distance unit, as the app sends them. */
	public volatile int[] formats;
	/** Steps, metres, active time, cal, sleep minutes. */
	public volatile int[] goals;
	/** Sex, birth year, month, day, height cm, weight kg x 100. */
	public volatile int[] user;
	/** The time the app last set, "yyyy-MM-dd HH:mm:ss". */
	public volatile String time;
	/** Unread calls, SMS, email, schedule, social. */
	public volatile int[] unread;
	/** The last incoming call {name, number}, missed-call name, SMS {name, text, date as yyyyMMdd'T'HHmmss}. */
	public volatile String[] call;
	public volatile String missedCall;
	public volatile String[] sms;
	/** When the band last got a frame (System.currentTimeMillis()), 0 before the first. */
	public volatile long lastFrameAt;
	/** While set, the band stays linked and reads frames but answers none, as a band that hangs. */
	public volatile boolean silent;
	public final List<Record> steps = new CopyOnWriteArrayList<Record>();
	public final List<Record> sleeps = new CopyOnWriteArrayList<Record>();

	private volatile boolean running = true;
	private Thread thread;
	private BluetoothSocket socket;
	private BluetoothSocket linked;
	private final byte[][] texts = new byte[3][];

	/** Makes the bonded devices, enables the adapter and starts serving (stopping an earlier band). */
	public static synchronized Band install() {
		if (current != null) {
			current.stop();
			// a band switched off and on again has dropped its link: the app's next connect gets a fresh one
			ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ShadowBluetoothAdapter shadow = Shadow.extract(adapter);
		shadow.setEnabled(true);
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		bonded.add(device(adapter, ADDRESS, NAME));
		bonded.add(device(adapter, OLD_ADDRESS, OLD_NAME));
		shadow.setBondedDevices(bonded);
		final Band band = new Band();
		band.thread = new Thread(new Runnable() {
			public void run() {
				band.serve();
			}
		}, "Band");
		band.thread.setDaemon(true);
		band.thread.start();
		current = band;
		return band;
	}

	private static BluetoothDevice device(BluetoothAdapter adapter, String address, String name) {
		BluetoothDevice d = adapter.getRemoteDevice(address);
		ShadowBluetoothDevice s = Shadow.extract(d);
		s.setName(name);
		s.setBondState(BluetoothDevice.BOND_BONDED);
		return d;
	}

	private Band() {
		factoryState();
	}

	private void factoryState() {
		alarms.clear();
		steps.clear();
		sleeps.clear();
		switches = new int[] { 3, 0, 1, 1, 1, 1, 1, 1 };
		formats = new int[] { 0, 1, 0 };
		goals = new int[] { 7000, 5000, 60, 350, 480 };
		user = new int[6];
		unread = new int[5];
		time = null;
		call = null;
		missedCall = null;
		sms = new String[3];
	}

	public void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	// The shadows hand every device one socket; once the app has closed it, the band drops it so
	// that the app's next connect gets a fresh one.
	private void serve() {
		byte[] buf = new byte[4096];
		int len = 0;
		while (running) {
			try {
				BluetoothSocket s = pendingLink();
				if (s != socket) {
					socket = s;
					len = 0;
				}
				if (s != linked && s.isConnected()) {
					Thread.sleep(LINK_MS);
					linked = s;
					((ShadowBluetoothSocket) Shadow.extract(s)).unblockConnect();
				}
				if (!s.isConnected()) {
					if (s != null && "CLOSED".equals(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(s), "state")))) {
						ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
					}
					Thread.sleep(5);
					continue;
				}
				InputStream in = ((ShadowBluetoothSocket) Shadow.extract(s)).getOutputStreamSink();
				if (len == buf.length) {
					len = 0;
				}
				int n = Math.min(in.available(), buf.length - len);
				if (n <= 0) {
					Thread.sleep(5);
					continue;
				}
				len += in.read(buf, len, n);
				len = frames(buf, len);
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				len = 0;
			}
		}
	}

	// A link takes a moment to come up, as with a real band (screens that connect while they open
	// rely on it): the band puts up the socket that the app's next connect gets, with the connect
	// held until serve() lets it through after LINK_MS.
	private static BluetoothSocket pendingLink() {
		synchronized (ShadowBluetoothDevice.class) {
			BluetoothSocket s = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
			if (s == null) {
				s = Shadow.newInstanceOf(BluetoothSocket.class);
				((ShadowBluetoothSocket) Shadow.extract(s)).blockConnect();
				ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", s);
			}
			return s;
		}
	}

	// Handles each whole frame in buf; a frame ends at an 8f that ends the data read or is followed
	// by the next 6e 01. Returns the length of what is left over.
	private int frames(byte[] buf, int len) throws IOException, InterruptedException {
		int start = 0;
		while (start < len && (buf[start] & 0xff) != 0x6e) {
			start++;
		}
		for (int i = start + 2; i < len; i++) {
			boolean end = (buf[i] & 0xff) == 0x8f
					&& (i == len - 1 || i + 2 < len && (buf[i + 1] & 0xff) == 0x6e && buf[i + 2] == 1);
			if (end) {
				byte[] p = new byte[i - start - 2];
				System.arraycopy(buf, start + 2, p, 0, p.length);
				handle(p);
				start = i + 1;
				i = start + 1;
			}
		}
		System.arraycopy(buf, start, buf, 0, len - start);
		return len - start;
	}

	private void handle(byte[] p) throws IOException, InterruptedException {
		lastFrameAt = System.currentTimeMillis();
		if (silent) {
			return;
		}
		Thread.sleep(ANSWER_MS);
		if (p.length == 0) {
			ack(0);
			return;
		}
		int cmd = p[0] & 0xff;
		try {
			switch (cmd) {
			case 0x02:
				send(0x02, type, 0);
				return;
			case 0x03:
				if (p[1] == 0) {
					send(0x02, type, 0);
				} else if (p[1] == 1) {
					send(0x04, deviceId.getBytes(UTF_8));
				} else if (p[1] == 2) {
					send(0x03, (firmwareMajor + "." + firmwareMinor).getBytes(UTF_8));
				} else if (p[1] == 3) {
					send(0x09, firmwareMajor, firmwareMinor, 0, 0);
				} else {
					ack(cmd);
				}
				return;
			case 0x05:
				send(0x05, battery, 0);
				return;
			case 0x08:
				removeAlarm(p[2], p[3]);
				alarms.add(alarm(p, 1));
				break;
			case 0x09:
				removeAlarm(p[1], p[2]);
				break;
			case 0x0a:
				removeAlarm(p[2], p[3]);
				removeAlarm(p[5], p[6]);
				alarms.add(alarm(p, 4));
				break;
			case 0x0b:
				alarms.clear();
				break;
			case 0x11:
				factoryState();
				break;
			case 0x12:
				user = new int[] { p[1], le(p, 2, 2), p[4], p[5], p[6] & 0xff, le(p, 7, 2) };
				break;
			case 0x15:
				time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", le(p, 1, 2), p[3], p[4], p[5], p[6], p[7]);
				break;
			case 0x30:
				sendSteps(p[1]);
				break;
			case 0x31:
				for (Record r : sleeps) {
					ByteArrayOutputStream b = timeBytes(r.time);
					b.write(r.values.length / 2);
					for (int i = 0; i + 1 < r.values.length; i += 2) {
						b.write(r.values[i]);
						b.write(r.values[i + 1]);
						b.write(r.values[i + 1] >> 8);
					}
					send(0x31, b.toByteArray());
				}
				break;
			case 0x32:
				if (p[1] == 1) {
					steps.clear();
				} else if (p[1] == 2) {
					sleeps.clear();
				}
				break;
			case 0x51: {
				int[] s = switches.clone();
				for (int i = 1; i < p.length && i <= s.length; i++) {
					s[i - 1] = p[i] & 0xff;
				}
				switches = s;
				break;
			}
			case 0x52:
				formats = new int[] { p[1], p[2], p[3] };
				break;
			case 0x53:
				send(0x19, formats[0], formats[1], formats[2]);
				return;
			case 0x18:
				send(0x18, switches);
				return;
			case 0x56:
				call(p);
				break;
			case 0x57:
				setUnread(0, p[1]);
				break;
			case 0xb1:
				setUnread(1, p[1]);
				break;
			case 0x5a:
			case 0x5b:
			case 0x5c:
				setUnread(cmd - 0x58, p[1]);
				break;
			case 0x59:
				goals = new int[] { le(p, 1, 3), le(p, 4, 3), le(p, 7, 2), le(p, 9, 3), le(p, 12, 2) };
				break;
			case 0x5d:
			case 0x5e:
			case 0x5f:
				text(cmd, p);
				break;
			case 0x61:
				sms[2] = new String(p, 1, 15, UTF_8);
				break;
			default:
				break;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// a payload shorter than the command's: acked like any other frame
		}
		ack(cmd);
	}

	private void sendSteps(int day) throws IOException, InterruptedException {
		Calendar want = Calendar.getInstance();
		want.add(Calendar.DAY_OF_YEAR, 1 - day);
		Calendar c = Calendar.getInstance();
		for (Record r : steps) {
			c.setTimeInMillis(r.time);
			if (c.get(Calendar.YEAR) == want.get(Calendar.YEAR)
					&& c.get(Calendar.DAY_OF_YEAR) == want.get(Calendar.DAY_OF_YEAR)) {
				ByteArrayOutputStream b = timeBytes(r.time);
				for (int v : r.values) {
					b.write(v);
					b.write(v >> 8);
					b.write(v >> 16);
				}
				send(0x30, b.toByteArray());
			}
		}
	}

	// year (2 bytes, low first), month, day, hour, minute
	private static ByteArrayOutputStream timeBytes(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int y = c.get(Calendar.YEAR);
		b.write(y);
		b.write(y >> 8);
		b.write(c.get(Calendar.MONTH) + 1);
		b.write(c.get(Calendar.DAY_OF_MONTH));
		b.write(c.get(Calendar.HOUR_OF_DAY));
		b.write(c.get(Calendar.MINUTE));
		return b;
	}

	private Alarm alarm(byte[] p, int at) {
		Alarm a = new Alarm();
		a.type = p[at] & 0xff;
		a.hour = p[at + 1];
		a.minute = p[at + 2];
		a.cycle = p[at + 3] & 0xff;
		int n = 0;
		while (n < 16 && at + 4 + n + 1 < p.length && (p[at + 4 + n] != 0 || p[at + 5 + n] != 0)) {
			n += 2;
		}
		a.note = new String(p, at + 4, n, UTF_16BE);
		return a;
	}

	private void removeAlarm(int hour, int minute) {
		for (Alarm a : alarms) {
			if (a.hour == hour && a.minute == minute) {
				alarms.remove(a);
			}
		}
	}

	private void setUnread(int i, int n) {
		int[] u = unread.clone();
		u[i] = n & 0xff;
		unread = u;
	}

	// 56 chars name (UTF-16, ff-padded) [number (ASCII, ff-padded)]: 16 name bytes and 15 number
	// bytes, or 60 name bytes and no number.
	private void call(byte[] p) {
		int nameBytes = p.length > 40 ? 60 : 16;
		int chars = Math.min(p[1] & 0xff, nameBytes / 2);
		String name = new String(p, 2, chars * 2, UTF_16BE);
		String number = "";
		for (int i = 2 + nameBytes; i < p.length && p[i] != (byte) 0xff; i++) {
			number += (char) p[i];
		}
		call = new String[] { name, number };
	}

	// 5d/5e/5f byte length, packets, index, 57 bytes: missed-call name, SMS name, SMS text.
	private void text(int cmd, byte[] p) {
		int k = cmd - 0x5d;
		int total = p[1] & 0xff, packets = p[2], index = p[3];
		if (index == 1) {
			texts[k] = new byte[total];
		}
		if (texts[k] == null || texts[k].length != total) {
			return;
		}
		int from = (index - 1) * 57;
		System.arraycopy(p, 4, texts[k], from, Math.min(57, total - from));
		if (index == packets) {
			String s = new String(texts[k], UTF_8);
			if (k == 0) {
				missedCall = s;
			} else {
				sms[k - 1] = s;
			}
		}
	}

	private static int le(byte[] p, int at, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = v << 8 | p[at + i] & 0xff;
		}
		return v;
	}

	private void ack(int cmd) throws IOException, InterruptedException {
		send(0x01, cmd, 0);
	}

	private void send(int replyType, int... data) throws IOException, InterruptedException {
		byte[] b = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			b[i] = (byte) data[i];
		}
		send(replyType, b);
	}

	// Waits (up to 2 s) until the app has read the last frame, so that each read is one frame.
	private void send(int replyType, byte[] data) throws IOException, InterruptedException {
		BluetoothSocket s = socket;
		InputStream appIn = s.getInputStream();
		for (int i = 0; i < 400 && appIn.available() > 0 && running; i++) {
			Thread.sleep(5);
		}
		byte[] f = new byte[data.length + 4];
		f[0] = 0x6e;
		f[1] = 0x01;
		f[2] = (byte) replyType;
		System.arraycopy(data, 0, f, 3, data.length);
		f[f.length - 1] = (byte) 0x8f;
		OutputStream out = ((ShadowBluetoothSocket) Shadow.extract(s)).getInputStreamFeeder();
		out.write(f);
		out.flush();
	}
}
