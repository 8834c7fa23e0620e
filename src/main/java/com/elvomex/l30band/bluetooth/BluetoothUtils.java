/*
 * Keeps one RFCOMM link to a bonded Bluetooth device and reports what happens to it through
 * broadcast intents. A caller first resolves a device with getBlueDevice, which sets the shared
 * device field, and then calls startConnect. That spawns a connect thread which opens the socket
 * and, on success, starts a read thread that broadcasts each chunk it receives. sendMessageHandle
 * and writeData wrap outgoing bytes between a two-byte header and a one-byte trailer and write
 * them on the caller's thread. The socket, adapter and isConnect flag are static, and all threads
 * share them without locking.
 */
package com.elvomex.l30band.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvomex.l30band.utils.MathUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class BluetoothUtils {
	private static final String TAG = "BluetoothUtils";
	/**
	 * Action strings for the broadcasts below; all but the disconnect and read-error actions carry
	 * the device MAC in the "address" extra.
	 */
	public static String BLUETOOTH_CONNECT = "com.elvomex.L31Band.bluetooth.connect";
	
	public static String BLUETOOTH_STARTCONNECT = "com.elvomex.L31Band.bluetooth.startconnect";
	public static String BLUETOOTH_DISCONECT = "com.elvomex.L31Band.bluetooth.disconnect";
	public static String BLUETOOTH_DATA = "com.elvomex.L31Band.bluetooth.getdata";
	public static String BLUETOOTH_ERROW = "com.elvomex.L31Band.bluetooth.errow";

	public static String BLUETOOTH_WRITE_OK="com.elvomex.L31Band.bluetooth.write.ok";
	public static String BLUETOOTH_WRITE_ERROW="com.elvomex.L31Band.bluetooth.write.errow";

	/**
	 * Static so the inner threads share it; the connect thread only builds a new socket while this
	 * is null.
	 */
	private static BluetoothSocket socket = null;
	public static BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set true only after socket.connect() returns; cleared by a failed connect, any read or write
	 * failure, and shutdownClient when a socket existed.
	 */
	public static boolean isConnect = false;

	private clientThread clientConnectThread = null;
	/**
	 * Set only by getBlueDevice on a match, so it must run before startConnect, or the connect
	 * thread's exception path broadcasts a disconnect.
	 */
	private BluetoothDevice device = null;
	private readThread mreadThread = null;

	private Context mContext;
	public static BluetoothUtils bluetoothUtils;

	private String macAddr = "";
	private boolean isOpen = false;

	/**
	 * Milliseconds of the last accepted startConnect, used to drop calls arriving within five
	 * seconds.
	 */
	private long lastStartConnect=0L;
	
	public BluetoothUtils(Context context){
		mContext=context;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * Creates the instance on the first call only, so the Context from that call is kept; the
	 * adapter is refreshed on every call.
	 */
	public static BluetoothUtils getInstance(Context context) {
		if (bluetoothUtils == null) {
			bluetoothUtils = new BluetoothUtils(context);
		}
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return bluetoothUtils;
	}

	public static BluetoothAdapter getBluetoothAdapter() {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Log.d(TAG, "getBluetoothAdapter ==null,new adapter" + mBluetoothAdapter);
		}else{
			Log.d(TAG, "BluetoothAdapter " + mBluetoothAdapter);
		}
		return mBluetoothAdapter;
	}

	public void startConnect() {
		// Example: a call at 12000 ms after one accepted at 9000 ms gives 3000, which is under
		// 5000, so it returns without reconnecting.
		long elapsed=Math.abs(System.currentTimeMillis()- lastStartConnect);
		if(elapsed<5000){
			return;
		}
		lastStartConnect=System.currentTimeMillis();
		
		// The old socket is closed and nulled first because the connect thread only opens a new
		// one when socket is null; the read thread is stopped with its flag plus an interrupt.
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
			socket = null;
			try {
				if (mreadThread != null) {
					mreadThread.needExit = true;
					mreadThread.interrupt();
					mreadThread = null;
				}
			} catch (Exception e) {
				Log.d(TAG, "teminate thread error...");
			}
		}
		try {
			// Both 100 ms sleeps block the calling thread, so each accepted call takes at least
			// about 200 ms.
			Thread.sleep(100);
		} catch (Exception e) {
		}
		clientConnectThread = new clientThread();
		clientConnectThread.start();
		isOpen = true;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Teardown runs on a new thread so closing the socket does not block the caller; it stops the
	 * connect thread, then the read thread, then closes the socket.
	 */
	public void shutdownClient() {
		new Thread() {
			public void run() {
				try {
					if (clientConnectThread != null) {
						clientConnectThread.needExit = true;
						clientConnectThread.interrupt();
						clientConnectThread = null;
					}

					if (mreadThread != null) {
						mreadThread.needExit = true;
						mreadThread.interrupt();
						mreadThread = null;
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						isConnect = false;
						socket = null;
					}
				} catch (Exception e) {
				}
			};
		}.start();
	}

	public void sendMessageHandle(String msg) {
		if (socket == null) {
			isConnect = false;
			return;
		}
		try {
			OutputStream os = socket.getOutputStream();
			// Expects comma-separated hex such as "0a,ff", which gives the five-byte frame 6e 01
			// 0a ff 8f; a non-hex field throws NumberFormatException, which the IOException
			// handler does not catch.
			String[] fields= msg.split(",");
			byte[] frame =new byte[3+fields.length];
			frame[0] = 0x6e;
			frame[1] = 0x01;
			frame[frame.length-1] = (byte)0x8f;
			
			for(int  i=0;i< fields.length;i++){
				// Each field is a hex byte, 00 to ff.
				frame[2+i]=(byte) Integer.parseInt(fields[i], 16);
			}
			System.out.println("发出的数据==" + MathUtils.bytesToHexString(frame));
			// Success or failure is reported by broadcast, not by a return value.
			os.write(frame);
			Intent intent = new Intent(BluetoothUtils.BLUETOOTH_WRITE_OK);
			intent.putExtra("address", device.getAddress());
			mContext.sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
			Intent intent = new Intent(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
			if (device == null) {
				Log.d(TAG, "send msg handle   device is null..");
			}
			intent.putExtra("address", device.getAddress());
			intent.putExtra("errow", "-2");
			isConnect = false;
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Same framing as sendMessageHandle but with raw bytes; an empty array still sends the
	 * three-byte frame 6e 01 8f.
	 */
	public void writeData(byte[] cs) {
		if (socket == null) {
			isConnect = false;
			Log.d(TAG, "send data error socket ==null");
			return;
		}
		try {
			Log.d("bluetoothdata", "send data socket not null");
			OutputStream os = socket.getOutputStream();
			byte[] frame = new byte[3+cs.length];
			frame[0] = (byte) 0x6e;
			frame[1] = (byte) 0x01;
			frame[frame.length-1]=(byte) 0x8f;
			for(int  i=0;i<cs.length;i++){
				frame[2+i]=cs[i];
			}
			System.out.println("发出的数据==" + MathUtils.bytesToHexString(frame));
			os.write(frame);
			Log.d(TAG, "发出的数据2==" + MathUtils.bytesToHexString(frame));
			Log.d(TAG, "device addr+ socket" + device.getAddress() + socket);
			Intent intent = new Intent(BluetoothUtils.BLUETOOTH_WRITE_OK);
			intent.putExtra("address", device.getAddress());
			mContext.sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "send data error ");
			isConnect = false;
			Intent intent = new Intent(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
			if (device == null) {
				Log.d(TAG, "write data   device is null..");
			}
			intent.putExtra("address", device.getAddress());
			intent.putExtra("errow", "-2");
			mContext.sendBroadcast(intent);
		}

	}

	/**
	 * Searches only bonded devices; on a match it stores the device for the connect thread,
	 * otherwise it returns null and leaves device unchanged. A null address never matches.
	 */
	public BluetoothDevice getBlueDevice(String Address) {
		if (Address != null && Address.length() > 10) {
			macAddr = Address;
		}
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
		if (devices.size() > 0) {
			for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
				BluetoothDevice bluetoothDevice = (BluetoothDevice) iterator.next();
				if (bluetoothDevice.getAddress().equals(Address)) {
					device = mBluetoothAdapter.getRemoteDevice(Address);
					return bluetoothDevice;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the MAC of the first bonded device whose name equals deviceName exactly, or null.
	 */
	public String getDeviceAddress(String deviceName) {
		Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
		if (devices.size() > 0) {
			for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
				BluetoothDevice bluetoothDevice = (BluetoothDevice) iterator.next();
				if (bluetoothDevice.getName() != null && bluetoothDevice.getName().equals(deviceName)) {
					return bluetoothDevice.getAddress();
				}
			}
		}
		return null;
	}

	/**
	 * bluetooth connect thread.
	 */
	private class clientThread extends Thread {
		public boolean needExit = false;

		public void run() {
			try {
				// A non-null socket means a link exists or is being built, so this attempt only
				// clears isConnect and exits.
				if (socket == null) {
					Log.d(TAG, " connect ....       bluetooth.socket==null");
					socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					if (mBluetoothAdapter == null) {
						mBluetoothAdapter = getBluetoothAdapter();
					}
					// Discovery is cancelled first because an active scan slows an RFCOMM connect.
					mBluetoothAdapter.cancelDiscovery();

					Intent intent = new Intent(BluetoothUtils.BLUETOOTH_STARTCONNECT);
					intent.putExtra("address", device.getAddress());
					mContext.sendBroadcast(intent);
					if (socket == null) {
						Log.d(TAG, "connect socket is null");
					}
					// Blocks until the link is up or throws; the read thread starts before the
					// CONNECT broadcast, so data broadcasts can arrive before it.
					socket.connect();
					isConnect = true;
					mreadThread = new readThread();
					mreadThread.start();

					Intent connectintent = new Intent(BluetoothUtils.BLUETOOTH_CONNECT);
					connectintent.putExtra("address", device.getAddress());
					mContext.sendBroadcast(connectintent);
				} else {
					isConnect = false;
					Log.d(TAG, " connect ....       bluetooth.socket is not null");
				}
			} catch (Exception e) {
				// Any failure closes and nulls the socket so a later startConnect can retry, then
				// broadcasts a disconnect with no address.
				Log.e("connect", "", e);
				Log.d(TAG, "connect error" + e.toString());
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				socket = null;
				isConnect = false;
				Intent disconnectIntent = new Intent(BluetoothUtils.BLUETOOTH_DISCONECT);
				mContext.sendBroadcast(disconnectIntent);
			}
		}
	};

	/**
	 * Loops until needExit is set or an I/O error occurs; closing the socket from another thread
	 * makes the blocking read throw, which ends the loop through the error branch.
	 */
	private class readThread extends Thread {
		protected boolean needExit;

		@Override
		public void run() {
			Log.i(TAG, "----------------开始接收数据-------------------");
			InputStream mmInStream;
			try {
				mmInStream = socket.getInputStream();
			} catch (IOException e) {
				isConnect = false;
				Log.d(TAG, " readthread ....      get inStreamsocket is  null");
				e.printStackTrace();
				return;
			}
			byte[] buffer = new byte[1024];
			try {
				while (!needExit) {
					// read blocks until data arrives, so needExit is only checked after a read
					// returns; at end of stream it returns -1, which the size check skips.
					int size = mmInStream.read(buffer);
					if (size > 0) {
						// Copies only the bytes read, so each broadcast holds one chunk, which may
						// be part of a frame or several frames.
						byte[] bufData = new byte[size];
						for (int j = 0; j < size; j++) {
							bufData[j] = buffer[j];
						}
						Log.d(TAG, "接收的数据==" + MathUtils.bytesToHexString(bufData));
						Intent intent = new Intent(BluetoothUtils.BLUETOOTH_DATA);
						// Limited to this app's package, unlike the other broadcasts.
						intent.setPackage(mContext.getPackageName());
						intent.putExtra("data", bufData);
						intent.putExtra("address", device.getAddress());
						mContext.sendBroadcast(intent);
						Log.e("", "--------------接收到数据-------------------");
					}
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return;
			} catch (IOException e) {
				try {
					// Reports the read failure with "errow" set to "-1"; the socket is left for
					// the next startConnect or shutdownClient to close.
					Intent errorIntent = new Intent(BluetoothUtils.BLUETOOTH_ERROW);
					isConnect = false;
					errorIntent.putExtra("errow", "-1");
					mContext.sendBroadcast(errorIntent);
					mmInStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
