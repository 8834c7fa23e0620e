package com.elvomex.l30band.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvomex.l30band.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import standin.Band;

/** The app's link to the band: connect by bonded name, write commands, broadcast the replies. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothUtilsTest {

	@Test
	public void connectsToTheBondedBandAndBroadcastsItsReplies() {
		Band band = TestSupport.start();
		Context app = RuntimeEnvironment.getApplication();
		final List<byte[]> replies = new ArrayList<byte[]>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				replies.add(intent.getByteArrayExtra("data"));
			}
		}, new IntentFilter(BluetoothUtils.BLUETOOTH_DATA));

		BluetoothUtils b = BluetoothUtils.getInstance(app);
		b.getBlueDevice(b.getDeviceAddress("ZeBracelet2"));
		b.startConnect();
		TestSupport.waitFor(5000, () -> BluetoothUtils.isConnect);

		// The type query: one frame per read, L31 is type 11 at data[3].
		WriteData.wirteType();
		TestSupport.waitFor(5000, () -> replies.size() == 1);
		assertArrayEquals(new byte[] { 0x6e, 0x01, 0x02, 11, 0, (byte) 0x8f }, replies.get(0));

		// Factory reset is command 17, acked as ResetZeWatchActivity waits for it.
		band.alarms.add(new Band.Alarm());
		WriteData.writeRestore();
		TestSupport.waitFor(5000, () -> replies.size() == 2);
		assertEquals(17, replies.get(1)[3]);
		assertEquals(0, replies.get(1)[4]);
		assertTrue(band.alarms.isEmpty());

		// An SMS's date reaches the band as 8 date characters, 'T', 6 time characters.
		WriteData.writeSms_date(new GregorianCalendar(2017, Calendar.MARCH, 4, 5, 6, 7).getTimeInMillis());
		TestSupport.waitFor(5000, () -> replies.size() == 3);
		assertEquals(0x61, replies.get(2)[3]);
		assertEquals("20170304T050607", band.sms[2]);
	}
}
