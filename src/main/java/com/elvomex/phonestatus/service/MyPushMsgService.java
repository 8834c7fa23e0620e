/*
 * Runs as a background Android service that watches incoming and missed calls, new SMS and
 * notification broadcasts, and forwards them to a Bluetooth device through WriteData one step at a
 * time. Each event stores its payload in shared fields (curUnAnsCall, curMsg, CallingName, per-app
 * counters). It records a kind in sendOrderType and a step in sendOrderIndex, then either starts a
 * SendDataThread at once or asks BluetoothUtils to connect. SendDataThread writes the frame for
 * the current step; BlueBroadcastReceiver reads the device's replies and the connect broadcast,
 * picks the next step and starts another thread, so a message goes out as a chain such as name,
 * content, date, unread count. A timer drops sendOrderIndex back to NO_RESPOND once no step has
 * been set for over 3 s, and replies are then ignored until a new event starts a chain.
 */
package com.elvomex.phonestatus.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.phoneContact.ContactUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lives from onCreate to onDestroy; the call listener, content observers and broadcast receiver
 * registered in onCreate are the entry points, and all of them feed the same step state.
 */
public class MyPushMsgService extends Service {


    private final static String TAG = "MyPushMsgService";

    /**
     * Idle value of sendOrderIndex; the reply, connect and notification handlers check
     * sendOrderIndex >= -1, so -3 makes them ignore the device.
     */
    private final static int NO_RESPOND = -3;


    /**
     * Last missed-call count; raised only by step 2 in SendDataThread and lowered by
     * ContactsContentObserver when the call log shows fewer.
     */
    public static int misCallnum = 0;  //未接电话次数
    /**
     * Unread SMS count seen last; SmsMmsContentObserver compares the fresh count with it to tell a
     * new message from a read one, and step 8 sends it.
     */
    public static int unReadsmsNum = 0; //未读短信数

    /**
     * Second version byte from the device's 8-byte version reply; above 22, step 0 uses
     * writePhoneCall2, otherwise writePhoneCall.
     */
    private static int subversion = 0; //设备子版本号

    /**
     * Current step of the send chain: -1 writeDeviceMsg(3), 0 incoming call, 1 missed-call name, 2
     * missed-call count, 5/6/7 SMS name/content/date, 8 unread SMS count, 9/10/11
     * email/schedule/social counts. Set through setSendIndex so the reset timer sees a fresh
     * timestamp; read by SendDataThread when it runs.
     */
    public static int sendOrderIndex = NO_RESPOND;//命令发送索引


    private TelephonyManager tm;
    private MyCallListener customPhoneListener;
    /**
     * Caller name and number for step 0; written in the ringing branch just before the send
     * starts, and static so the sending thread reads the latest pair.
     */
    private static String CallingName;
    private static String callingNO;

    /**
     * Both observers are built when the service object is constructed, so their Handlers bind to
     * the constructing thread's looper and onChange runs there.
     */
    private final ContentObserver mSmsMmsObserver = new SmsMmsContentObserver();//new 短信
    private final ContentObserver mContactsObserver = new ContactsContentObserver();//未接来电

    //短信息内容
    private Msginfo curMsg = new Msginfo();
    //未接来电内容
    private UnAnsCall curUnAnsCall = new UnAnsCall();

    //发送个蓝牙类型： 0来电  ， 1 未接来电 ， 2 短信息, 3条状提示
    private int sendOrderType = 0;

    /**
     * Single receiver for device data, connect events and notification broadcasts; created once by
     * initBroadcastReceiver and cleared in unregisterReceiver.
     */
    private BlueBroadcastReceiver bleBroadcastReceiver;

    SMSBroadcastReceiver smsReceiver;

    /**
     * Switches read from preferences by getPhoneStatus; calls and SMS are on when nonzero, while
     * steps 9, 10 and 11 send only when the matching switch equals exactly 1.
     */
    private int isEnablesms = 0;
    private int isEnableCall = 0;
    private int isEnableemail = 0;
    private int isEnableschedule = 0;
    private int isEnablesocial = 0;

    //缓存提醒计数 start
    private static int gmailCount = 0, outlookcount = 0, qqmailCount = 0; //email
    /**
     * Totals sent by steps 9, 10 and 11; recomputed from the per-app counters only by
     * refreshMsgCount, so a reset by a removal broadcast shows up in them at the next new
     * notification.
     */
    private static int mailMsgCount = 0;

    private static int androidCalCount = 0, gCalCount = 0; //日程 google, 归属于日程
    private static int calMsgCount = 0;

    /**
     * Per-app counters, each raised by a new-notification broadcast from a matching package and
     * zeroed by a removal broadcast; static, so they outlast a single service instance within the
     * process.
     */
    private static int qqLiteCount = 0, qqCount = 0, facebCount = 0, twitterCount = 0, lineCount = 0, whatAppCount = 0, weixiCount = 0, skype1Count = 0,
            skype2Count = 0, instCount = 0;  //social
    private static int socMsgCount = 0;


    //应用上报tag
    //email
    private static final String TAG_EMAIL_GOOGLE = "com.google.android.gm";
    /**
     * Matched case-sensitively, unlike the other tags: it contains an uppercase Z, so a lowercased
     * package name could never contain it.
     */
    private static final String TAG_EMAIL_OUTLOOK = "com.outlook.Z7";
    private static final String TAG_EMAIL_QQMAIL = "com.tencent.androidqqmail";

    //schedule
    private static final String TAG_SCHEDULE_ANDROID_CALENDAR = "com.android.calendar";
    private static final String TAG_SCHEDULE_HTC_CALENDAR = "com.htc.calendar";
    private static final String TAG_SCHEDULE_GOOGLE_CALENDAR = "com.google.android.calendar";

    //social
    private static final String TAG_SOCIAL_qqlite = "com.tencent.qqlite";
    /**
     * Tags are matched with contains on the lowercased event string, so any package name that
     * includes a tag counts for it, and the first matching branch wins.
     */
    private static final String TAG_SOCIAL_qq = "com.tencent.mobileqq";
    private static final String TAG_SOCIAL_facebook = "com.facebook.katana";
    private static final String TAG_SOCIAL_facebook_messenger = "com.facebook.orca";
    private static final String TAG_SOCIAL_twitter = "com.twitter.android";
    private static final String TAG_SOCIAL_whatsapp = "com.whatsapp";
    private static final String TAG_SOCIAL_weixi = "com.tencent.mm";
    private static final String TAG_SOCIAL_line = "jp.naver.line.android";
    private static final String TAG_SOCIAL_skype1 = "com.skype.android.verizon";
    private static final String TAG_SOCIAL_skype2 = "com.skype.polaris";
    private static final String TAG_SOCIAL_skype2_rover = "com.skype.rover";
    private static final String TAG_SOCIAL_instragram = "com.instagram.android";

    //缓存计数 end


    private static boolean showDebugToast = false;


    /**
     * Binding is not offered; returning null leaves starting the service as the only way to run
     * it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Sums the per-app counters into the three totals, e.g. 2 from the first mail tag and 1 from
     * the second give mailMsgCount 3; only the new-notification path calls it, right before a
     * send.
     */
    private void refreshMsgCount() {

        mailMsgCount = gmailCount + outlookcount + qqmailCount;
        calMsgCount = androidCalCount + gCalCount;
        socMsgCount = qqLiteCount + qqCount + facebCount + twitterCount + lineCount + whatAppCount + weixiCount + skype1Count + skype2Count + instCount;

    }


    /**
     * Payload for the missed-call chain: the name is sent in one or two packets, nameIndex telling
     * step 1 which one to write next, and callNo is sent instead when the name is empty.
     */
    class UnAnsCall {
        public String name = "";//来电号码名称
        public String callNo = "";//来电号码
        public int namePacketCount = 1;//联系人名称分包
        public int nameIndex = 1;//联系人名称分包索引
    }


    /**
     * Payload for the SMS chain, filled by getSmsFromPhone; name and content are each split into
     * at most two packets, and the index fields track which packet steps 5 and 6 write.
     */
    class Msginfo {
        public String name; //联系人姓名
        public String phoneNo; //联系人电话号码
        public String content;//短信内容
        public long recvTimeMs;//接收时间
        public int nameindex = 1;//联系人姓名分包
        public int namePacketCount = 1;//联系人名称分包
        public int contentindex = 1;//短信内容分包索引
        public int contentPacketCount = 1;//短信内容分包
    }


    /*来电状态监听
	 *
	 */
    class MyCallListener extends PhoneStateListener {
        private static final String TAG = "CallListener";
        private Context context;
        /**
         * State from the previous callback; a missed call is detected as a RINGING callback
         * followed directly by IDLE, so ringing, then OFFHOOK, then IDLE sends nothing.
         */
        private int lastetState = TelephonyManager.CALL_STATE_IDLE;
        /**
         * Number seen when the phone started ringing, kept for the later IDLE callback that
         * reports the missed call.
         */
        private String lastCallNo;

        public MyCallListener(Context context) {
            this.context = context;
        }

        /**
         * Handles both an incoming call while ringing and a missed call on return to idle; the
         * switches are reloaded first so a change in settings takes effect at the next call.
         */
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "<<==CallListener call state changed : " + incomingNumber);

            getPhoneStatus();


            Log.d(TAG, "<<==state:" + state + "  " + lastCallNo);
            // Runs before lastetState is updated, so lastetState still holds the previous state
            // here.
            if (isEnableCall != 0 && lastetState == TelephonyManager.CALL_STATE_RINGING && state == TelephonyManager.CALL_STATE_IDLE) {
                String name = "";
                try {
                    // A lookup failure leaves the name empty; step 1 then falls back to the
                    // number.
                    name = getContactNameByNumber(context, lastCallNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (showDebugToast) {
                    Toast.makeText(context, "：未接号码:"
                            + lastCallNo + "   " + name, Toast.LENGTH_SHORT).show();
                }
                curUnAnsCall.name = name;
                // A name of more than 57 bytes in the default charset goes in two packets; either
                // way the next packet to send is the first.
                if(curUnAnsCall.name!=null&&curUnAnsCall.name.getBytes().length > 57){
                    curUnAnsCall.namePacketCount = 2;
                    curUnAnsCall.nameIndex = 1;
                }else {
                    curUnAnsCall.namePacketCount = 1;
                    curUnAnsCall.nameIndex = 1;
                }
                curUnAnsCall.callNo = lastCallNo;
                // Kind 1 tells the connect and version handlers to resume the missed-call chain if
                // the device was not connected yet.
                sendOrderType = 1;

                // Step 1 is set even when a connection must be made first, so the 3 s reset window
                // starts now.
                setSendIndex(1);
                // When connected the name goes out at once; otherwise connectBluetooth starts a
                // connect, and the BLUETOOTH_CONNECT broadcast later picks up the chain from
                // sendOrderType.
                if (BluetoothUtils.isConnect) {
                    new SendDataThread().start();
                } else {
                    connectBluetooth();
                }


            }
            lastetState = state;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:

                    Log.d(TAG, "<<==IDLE");


                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d(TAG, "<<==OFFHOOK");

                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Saved before the lookup so the missed-call branch can report this number if
                    // the call is not answered.
                    lastCallNo = incomingNumber;
                    String name = "";
                    try {
                        name = getContactNameByNumber(context, incomingNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (showDebugToast) {
                        Toast.makeText(context, "：来电号码:"
                                + incomingNumber + "   " + name, Toast.LENGTH_SHORT).show();
                    }

                    Log.d("new-test2", "incomming call :" + incomingNumber + "  -  " + name);

                    // Only callers found in the contacts are forwarded while ringing; an unknown
                    // number starts no send here, though it can still be reported as missed.
                    if (name != null && name.length() > 0) {
                        sendOrderType = 0;

                        // A live call's chain starts at step -1; the device's version reply then
                        // leads to step 0, which picks the call frame by subversion.
                        setSendIndex(-1);
                        CallingName = name;
                        callingNO = incomingNumber;
                        if (BluetoothUtils.isConnect) {
                            new SendDataThread().start();
                        } else {
                            connectBluetooth();
                        }

                    }


                    Log.d(TAG, "<<==RINGING");
                    break;

            }
        }

    }

    private boolean needrespond = false;
    private long recentSetTime = 0;

    /**
     * Every step change goes through here so the reset timer measures from the most recent step; a
     * direct write to sendOrderIndex would be judged against an older time and could be cleared
     * early.
     */
    private void setSendIndex(int index) {

        recentSetTime = System.currentTimeMillis();
        sendOrderIndex = index;
    }


    /**
     * Reset timer, created in onCreate and cancelled in onDestroy.
     */
    private Timer timer1;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("", "-------------come service------------------");
        // Loads the switches before any listener or observer can fire.
        getPhoneStatus();
        registerObserver();
        initBroadcastReceiver();
        // Seeds the unread SMS baseline so the first observer callback compares against the real
        // count instead of 0.
        unReadsmsNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
        Log.e("", "未读短信===" + unReadsmsNum);
        tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        customPhoneListener = new MyCallListener(this);
        // From here on, call state changes reach MyCallListener.
        tm.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);


        initReceiver();

        // 超过3秒未更新命令索引则复位
        timer1 = new Timer();
        // Ticks every second after a 1 s delay and clears the step once it is more than 3000 ms
        // old; a step set 3.2 s before a tick is cleared by that tick, so an unanswered chain
        // returns to NO_RESPOND within about 4 s.
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {

                if (System.currentTimeMillis() - recentSetTime > 3000) {
                    sendOrderIndex = NO_RESPOND;
                }
            }
        }, 1000, 1000);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the reset timer first; the broadcast receiver is unregistered last.
        timer1.cancel();
        unregisterObserver();
        unReceiver();
        unregisterReceiver();


    }


    /**
     * 取消注册消息监听
     */
    private void unregisterObserver() {

        getContentResolver().unregisterContentObserver(
                mSmsMmsObserver);

        getContentResolver().unregisterContentObserver(
                mContactsObserver);
    }


    /**
     * 添加消息监听
     */
    private void registerObserver() {
        // Call log changes, including those to descendant URIs because notifyForDescendants is
        // true, reach ContactsContentObserver.
        getContentResolver().registerContentObserver(
                CallLog.Calls.CONTENT_URI, true,
                mContactsObserver);


        // mms短信方式
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms"), true,
                mSmsMmsObserver);


    }

    /**
     * Reacts to SMS provider changes by comparing the unread count with the stored one and, when
     * it rose, starting the SMS chain.
     */
    private class SmsMmsContentObserver extends ContentObserver {

        public SmsMmsContentObserver() {
            super(new Handler());


        }

        @Override
        public void onChange(boolean selfChange) {
            // Reloads the switches so turning SMS off stops forwarding from the next change.
            getPhoneStatus();

            if (isEnablesms != 0) {
                int mNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());

                // Acts only when the unread count changed: e.g. 2 to 3 fetches the newest message,
                // while 3 to 1 only records the new count.
                if (mNum != unReadsmsNum) {


                    // Only a rise fetches a message; getSmsFromPhone returns null when no unread
                    // inbox message is newer than 30 s, and then nothing is sent.
                    Msginfo msg = mNum > unReadsmsNum ? getSmsFromPhone() : null;
                    if (mNum > 0 && msg != null) {
                        curMsg = msg;
                        if (showDebugToast) {
                            Toast.makeText(getApplicationContext(), "  新短信数：" + mNum+ ","+curMsg.content

                                    , Toast.LENGTH_LONG).show();
                        }

                        sendOrderType = 2;

                        // The SMS chain starts at step 5 with the contact name.
                        setSendIndex(5);
                        if (BluetoothUtils.isConnect) {
                            new SendDataThread().start();
                        } else {
                            connectBluetooth();
                        }

                    } else if (mNum < unReadsmsNum) {
                        if (showDebugToast) {
                            Toast.makeText(getApplicationContext(), "未读短信数：" + mNum, Toast.LENGTH_SHORT).show();
                        }

                    }
                    Log.e(TAG, "-----------未读短信-----" + mNum + "," + unReadsmsNum);
                    // Stored after every change, up or down, so the next comparison uses this
                    // count.
                    unReadsmsNum = mNum;
                    super.onChange(selfChange);
                }
            }
        }
    }

    /**
     * Watches the call log registered in registerObserver and only lowers the stored missed-call
     * count.
     */
    private class ContactsContentObserver extends ContentObserver {

        public ContactsContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {

            Log.i("", "ContactsContentObserver , onChange");

            getPhoneStatus();

            int mNum = ContactUtils.UpdateUnAnsweredCalls(getApplicationContext());
            Log.e("", "-----------未接电话------------" + misCallnum);


            // Only a drop is recorded here; a rise is left to step 2, which reads the count again
            // before sending it.
            if (mNum < misCallnum) {
                misCallnum = mNum;
                if (showDebugToast) {
                    Toast.makeText(getApplicationContext(), "未接电话数 change" + misCallnum, Toast.LENGTH_LONG).show();
                }

            }
            super.onChange(selfChange);

        }
    }


    // 连接蓝牙
    private void connectBluetooth() {
        // With no adapter returned nothing is attempted, and the pending step simply expires
        // through the reset timer.
        if (BluetoothUtils.getBluetoothAdapter() == null) {
            return;
        }
        Log.d("new-test2", "connect bluetooth");

        // A disabled adapter is left as is; the step set by the caller then expires after 3 s.
        if (BluetoothUtils.getBluetoothAdapter().isEnabled()) {

            BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(MyPushMsgService.this);

            // Prefers the address stored under the mixed-case device key and falls back to the
            // uppercase one; startConnect is called only when at least one of them is known.
            if (bluetoothUtils.getDeviceAddress("ZeBracelet2") == null) {
                bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZEBRACELET2"));
            } else {
                bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZeBracelet2"));
            }

            if (bluetoothUtils.getDeviceAddress("ZeBracelet2") != null ||

                    bluetoothUtils.getDeviceAddress("ZEBRACELET2") != null) {
                bluetoothUtils.startConnect();
            }
        }

    }

    /**
     * 获取短息、未接电话记录使能状态
     */
    private void getPhoneStatus() {
        // Each switch defaults to 1 when its preference is missing, and any exception while
        // reading them turns every switch on.
        try {
            isEnablesms = L30BandApplication.getInstance().sp.getInt("sms", 1);
            isEnableCall = L30BandApplication.getInstance().sp.getInt("missed_call", 1);
            isEnableemail = L30BandApplication.getInstance().sp.getInt("notice_email", 1);
            isEnableschedule = L30BandApplication.getInstance().sp.getInt("notice_schedule", 1);
            isEnablesocial = L30BandApplication.getInstance().sp.getInt("notice_social", 1);
            Log.d(TAG, "isenablesms,miscall:" + isEnablesms + "," + isEnableCall);
        } catch (Exception e) {
            isEnablesms = 1;
            isEnableCall = 1;
            isEnableemail = 1;
            isEnableschedule = 1;
            isEnablesocial = 1;
        }
    }

    private void initReceiver() {
    }


    private void unReceiver() {
    }


    /**
     * Only logs the broadcast it receives.
     */
    public class SMSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("new-test2", "new Msg incoming");
        }
    }


    /**
     * Looks for the newest unread inbox message received in the last 30 s and turns it into a
     * Msginfo with packet counts; returns null when the cursor is null, no row matches or any step
     * throws.
     */
    public Msginfo getSmsFromPhone() {
        Msginfo msg = null;
        try {


            msg = new Msginfo();
            ContentResolver cr = getContentResolver();
            String[] projection = new String[]{"address", "person", "body", "date"};
            // type 1 and read 0 select received unread rows, and the date bound means only a
            // message from about the last 30000 ms qualifies.
            String where = " type = 1 and read = 0 and  date >  " + (System.currentTimeMillis() - 30000);   //0 未读
            Cursor cur = cr.query(SMS_INBOX, projection, where, null, "date desc");

            if (null == cur) {
                return  null;
            }


            // Rows are sorted newest first, so only the first row is used.
            if (cur.moveToNext()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String number = cur.getString(cur.getColumnIndex("address"));//手机号

                // The lookup result replaces this default even when it is null, and a null name
                // makes step 5 send the number.
                String name = "1";
                try {
                    name = getContactNameByNumber(getApplicationContext(), number);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String body = cur.getString(cur.getColumnIndex("body"));              //短信内容
                sdf.format(new Date(cur.getLong(cur.getColumnIndex("date"))));
                msg.name = name;
                msg.phoneNo = number;
                msg.content = body;
                msg.recvTimeMs = cur.getLong(cur.getColumnIndex("date"));


                msg.contentindex = 1;
                msg.nameindex = 1;
                // Same 57-byte rule as for missed calls: e.g. a body of 80 bytes gets
                // contentPacketCount 2, one of 40 bytes gets 1, and a null body counts as one
                // packet.
                if (name == null) {

                    msg.namePacketCount = 1;

                } else if (name.getBytes().length > 57) {
                    msg.namePacketCount = 2;
                } else {
                    msg.namePacketCount = 1;
                }

                if (body == null) {
                    msg.contentPacketCount = 1;
                } else if (body.getBytes().length > 57) {
                    msg.contentPacketCount = 2;
                } else {
                    msg.contentPacketCount = 1;
                }

            } else {
                msg = null;
            }
            cur.close();
        } catch (Exception e) {
            msg = null;
        }
        return msg;
    }

    /**
     * Turns bytes into uppercase hex, two digits each, for the log: {0x0A, (byte)0xFF} gives
     * "0AFF"; & 0xFF stops a negative byte from widening to eight hex digits, and null gives an
     * empty string.
     */
    public static String bytes2HexString(byte[] b) {
        String ret = "";
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                ret += hex.toUpperCase();
            }
        }
        return ret;
    }

    /**
     * Inbox URI used by getSmsFromPhone; as an instance field it is set when the service object is
     * constructed, before any query can run.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/inbox");


    /**
     * Writes the frame for whatever sendOrderIndex holds when run() starts, not when the thread
     * was created; each step gets a fresh thread, and the trailing 3 s sleep holds only this
     * thread.
     */
    private class SendDataThread extends Thread {
        int timeout = 0;

        public void run() {
            super.run();
            // write byte data
            Log.d("new-test2", "run send data  send index :" + sendOrderIndex);

            // Step -1 is where a chain begins after a connect or for a live call; the device
            // answers with the version frame handled in BlueBroadcastReceiver.
            if (sendOrderIndex == -1) {
                WriteData.writeDeviceMsg(3);
            } else if (sendOrderIndex == 0) {

                // subversion comes from the last version reply, e.g. 23 picks writePhoneCall2 and
                // 22 picks writePhoneCall.
                if (subversion > 22) {
                    WriteData.writePhoneCall2(CallingName, callingNO);

                } else {
                    WriteData.writePhoneCall(CallingName, callingNO);

                }
            } else if (sendOrderIndex == 1) {
                try {
                    // Waits 1 s before the missed-call name is written.
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Writes the name packet selected by nameIndex; with no name the number goes as
                // packet 1, and with neither nothing is written.
                if (curUnAnsCall.name != null && curUnAnsCall.name.length() > 0) {
                    WriteData.writeUnReadCallName(curUnAnsCall.name, curUnAnsCall.nameIndex);
                } else if (curUnAnsCall.callNo != null && curUnAnsCall.callNo.length() > 0) {
                    WriteData.writeUnReadCallName(curUnAnsCall.callNo, 1);
                }


            } else if (sendOrderIndex == 2) {
                //未接电话数
                misCallnum = ContactUtils.UpdateUnAnsweredCalls(getApplicationContext());
                // The count is read again here, so the device gets the call log's current figure
                // rather than the stored one.
                WriteData.writeUnReadPhone(misCallnum);
            } else if (sendOrderIndex == 5) {

                // A null or empty name sends the number as packet 1; a name uses nameindex to pick
                // its packet.
                if (curMsg.name == null) {
                    WriteData.writeSms_contactName(curMsg.phoneNo, 1);
                } else if (curMsg.name != null && curMsg.name.length() > 0) {
                    WriteData.writeSms_contactName(curMsg.name, curMsg.nameindex);
                } else {

                    WriteData.writeSms_contactName(curMsg.phoneNo, 1);
                }

            } else if (sendOrderIndex == 6) {

                // contentindex is 1 on the first pass and 2 after the device acknowledged the
                // first of two content packets.
                WriteData.writeSms_content(curMsg.content, curMsg.contentindex);

            } else if (sendOrderIndex == 7) {
                WriteData.writeSms_date(curMsg.recvTimeMs);

            } else if (sendOrderIndex == 8) {
                WriteData.writeUnReadMsm(unReadsmsNum);
            } else if (sendOrderIndex == 9) {

                // Email, schedule and social counts go out only when their switch equals 1;
                // otherwise the thread only logs and sleeps.
                if (isEnableemail == 1) {

                    WriteData.writeUnReadEmail(mailMsgCount);
                }
            } else if (sendOrderIndex == 10) {

                if (isEnableschedule == 1) {
                    WriteData.writeUnReadSchedule(calMsgCount);
                }
            } else if (sendOrderIndex == 11) {
                if (isEnablesocial == 1) {
                    WriteData.writeUnReadSocial(socMsgCount);
                }
            }


            Log.d("new-test2", "write data finish");

            try {
                sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        }


    }


    /**
     * Drives the chains: a 6-byte acknowledgement picks the next missed-call or SMS step, an
     * 8-byte version reply picks the first real step for calls, the connect broadcast restarts the
     * chain recorded in sendOrderType, and notification broadcasts update the per-app counters.
     */
    private class BlueBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("new-test2", "recving intecnt :" + intent.getAction());

            if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
                Log.d("new-test2", "recving bluetoothData :" + bytes2HexString(intent.getByteArrayExtra("data")));

                // Replies are acted on only while a chain is live; after the timer set NO_RESPOND
                // they are logged and dropped.
                if (sendOrderIndex >= -1) {

                    byte[] data = intent.getByteArrayExtra("data");
                    Log.d("new-test2", "parse bluetoothData : sendOrderIndex is :" + sendOrderIndex);
                    // Frames with another length or second byte fall through to the version check
                    // below.
                    if (data != null && data.length == 6 && data[1] == 0x01) {

                        // If the name has two packets and the first was just acknowledged, step 1
                        // runs again with packet 2; after the last packet the chain moves to step
                        // 2, the missed-call count.
                        if (data[3] == 0x5D && data[4] == 0x00) {

                            //未接来电名称应答，名字可能分包

                            if (curUnAnsCall .namePacketCount == 2 && curUnAnsCall .nameIndex == 1 ) {

                                setSendIndex(1);
                                curUnAnsCall .nameIndex = 2;
                            } else {


                                //名称发完，发送未接电话数

                                setSendIndex(2);
                            }
                            // One new thread per acknowledged step keeps the chain moving; without
                            // a reply nothing more is sent.
                            new SendDataThread().start();
                        } else if (data[3] == 0x5E && data[4] == 0x00) {

                            //短信联系人名称应答，名字可能分包


                            if (curMsg.namePacketCount == 2 && curMsg.nameindex == 1 ) {

                                // Second name packet for the SMS if one is pending; otherwise the
                                // chain moves on to the content at step 6.
                                setSendIndex(5);
                                curMsg.nameindex = 2;
                            } else {
                                setSendIndex(6);
                            }
                            new SendDataThread().start();

                        } else if (data[3] == 0x5F && data[4] == 0x00) {

                            //短信内容应答，内容可能分包


                            if (curMsg.contentPacketCount == 2 && curMsg.contentindex == 1 ) {

                                // Same two-packet pattern for the content: packet 2 if pending,
                                // else step 7 with the receive time.
                                setSendIndex(6);
                                curMsg.contentindex = 2;
                            } else {
                                setSendIndex(7);
                            }
                            new SendDataThread().start();
                        } else if (data[3] == 0x61 && data[4] == 0x00) {
                            //短信日期应答，发送未读短信数

                            setSendIndex(8);


                            // No reply case here leads on from step 8, so the SMS chain ends with
                            // the unread count.
                            new SendDataThread().start();
                        }
                    } else if (data != null && data.length == 8 && data[1] == 0x01 && data[2] == 0x09) {

                        // Both version bytes are read unsigned (0 to 255); only the second is
                        // kept, e.g. data[4] = 0x17 sets subversion 23.
                        int cc2540 = data[3] & 0xFF;
                        int cc2540_ = data[4] & 0xFF;


                        String s = cc2540 + "." + cc2540_;
                        subversion = cc2540_;
                        Log.d(TAG, "设备子版本:" + subversion);


                        // Kinds 0 and 1 continue with the incoming-call or missed-call step; SMS
                        // and notification chains do not wait for the version reply.
                        switch (sendOrderType) {
                            case 0:

                                setSendIndex(0);
                                new SendDataThread().start();

                                break;
                            case 1:

                                setSendIndex(1);
                                new SendDataThread().start();

                                break;
                            default:
                                break;
                        }


                    }


                }

            } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
                Log.d("new-test2", "connect ok... orderIndex is :" + sendOrderIndex);
                // On connect, calls restart at step -1 and wait for the version reply, an SMS
                // starts directly at step 5, and kind 3 resends the step already set by the
                // notification handler.
                if (sendOrderIndex >= -1) {
                    Log.d("new-test2", "parse bluetoothData : sendOrderIndex is :" + sendOrderIndex);
                    switch (sendOrderType) {
                        case 0:

                            setSendIndex(-1);
                            new SendDataThread().start();
                            break;
                        case 1:
                            setSendIndex(-1);
                            new SendDataThread().start();

                            break;

                        case 2:
                            //未读短信


                            setSendIndex(5);
                            new SendDataThread().start();
                            break;

                        case 3:
                            new SendDataThread().start();
                            break;
                    }

                }
            } else if (intent.getAction().equals("com.appscomm.new_notification")) {
                // The event extra carries the posting package name; a broadcast without it is
                // ignored.
                String pkgName = intent.getStringExtra("event");


                if (pkgName != null) {
                    getPhoneStatus();

                    Log.d("new-test3", "get event :" + pkgName);

                    // The first matching tag decides which counter rises and which step is set: 9
                    // for email, 10 for schedule, 11 for social.
                    if (pkgName.toLowerCase().contains(TAG_EMAIL_GOOGLE)) {
                        gmailCount++;
                        setSendIndex(9);
                    } else if (pkgName.contains(TAG_EMAIL_OUTLOOK)) {
                        outlookcount++;
                        setSendIndex(9);
                    } else if (pkgName.toLowerCase().contains(TAG_EMAIL_QQMAIL)) {
                        qqmailCount++;
                        setSendIndex(9);

                    } else if (pkgName.toLowerCase().contains(TAG_SCHEDULE_ANDROID_CALENDAR) || pkgName.toLowerCase().contains(TAG_SCHEDULE_HTC_CALENDAR)) {
                        androidCalCount++;
                        setSendIndex(10);


                    } else if (pkgName.toLowerCase().contains(TAG_SCHEDULE_GOOGLE_CALENDAR)) {
                        gCalCount++;
                        setSendIndex(10);

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_qqlite)) {
                        qqLiteCount++;
                        setSendIndex(11);

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_qq)) {
                        qqCount++;
                        setSendIndex(11);

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_facebook) || pkgName.toLowerCase().contains(TAG_SOCIAL_facebook_messenger)) {
                        facebCount++;
                        setSendIndex(11);

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_twitter)) {
                        twitterCount++;
                        setSendIndex(11);

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_whatsapp)) {
                        whatAppCount++;
                        setSendIndex(11);

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_weixi)) {
                        weixiCount++;
                        setSendIndex(11);

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_line)) {
                        lineCount++;
                        setSendIndex(11);

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_skype1)) {
                        skype1Count++;
                        setSendIndex(11);


                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_skype2) || pkgName.toLowerCase().contains(TAG_SOCIAL_skype2_rover)) {
                        skype2Count++;
                        setSendIndex(11);


                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_instragram)) {
                        instCount++;
                        setSendIndex(11);

                    }

                    // When no tag matched, the index is not touched here, so a send follows only
                    // if an earlier step set it within the last 3 s.
                    if (sendOrderIndex >= -1) {
                        sendOrderType = 3;
                        // Totals are refreshed just before sending, so steps 9 to 11 carry the new
                        // counts.
                        refreshMsgCount();

                        Log.d("new-test3", "add noti:  :" + pkgName + ":sendindex :" + sendOrderIndex);


                        if (BluetoothUtils.isConnect) {
                            Log.d("new-test3", "send.data");
                            new SendDataThread().start();
                        } else {
                            Log.d("new-test3", "connect..");
                            connectBluetooth();
                        }
                    }

                }
            } else if (intent.getAction().equals("com.appscomm.del_notification")) {

                // Removal zeroes the matching per-app counter only; totals are not recomputed and
                // nothing is sent until the next new notification.
                String pkgName = intent.getStringExtra("event");


                if (pkgName != null) {

                    if (pkgName.toLowerCase().contains(TAG_EMAIL_GOOGLE)) {
                        gmailCount = 0;
                    } else if (pkgName.contains(TAG_EMAIL_OUTLOOK)) {
                        outlookcount = 0;
                    } else if (pkgName.toLowerCase().contains(TAG_EMAIL_QQMAIL)) {
                        qqmailCount = 0;

                    } else if (pkgName.toLowerCase().contains(TAG_SCHEDULE_ANDROID_CALENDAR) || pkgName.toLowerCase().contains(TAG_SCHEDULE_HTC_CALENDAR)) {
                        androidCalCount = 0;


                    } else if (pkgName.toLowerCase().contains(TAG_SCHEDULE_GOOGLE_CALENDAR)) {
                        gCalCount = 0;

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_qqlite)) {
                        qqLiteCount = 0;

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_qq)) {
                        qqCount = 0;

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_facebook) || pkgName.toLowerCase().contains(TAG_SOCIAL_facebook_messenger)) {
                        facebCount = 0;

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_twitter)) {
                        twitterCount = 0;

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_whatsapp)) {
                        whatAppCount = 0;

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_weixi)) {
                        weixiCount = 0;

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_line)) {
                        lineCount = 0;

                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_skype1)) {
                        skype1Count = 0;


                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_skype2) || pkgName.toLowerCase().contains(TAG_SOCIAL_skype2_rover)) {
                        skype2Count = 0;


                    } else if (pkgName.toLowerCase().contains(TAG_SOCIAL_instragram)) {
                        instCount = 0;

                    }
                    if (sendOrderIndex >= -1) {

                        Log.d("new-test3", "add noti:  :" + pkgName + ":sendindex :" + sendOrderIndex);

                        Log.d("new-test3", "remove noti: " + pkgName);
                    }
                }
            }
        }
    }


    /**
     * Registers once; the null check stops a second registration while the receiver is set.
     */
    private void initBroadcastReceiver() {
        if (bleBroadcastReceiver == null) {
            bleBroadcastReceiver = new BlueBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothUtils.BLUETOOTH_DATA);
            intentFilter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
            intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            intentFilter.addAction("com.appscomm.new_notification");
            intentFilter.addAction("com.appscomm.del_notification");
            registerReceiver(bleBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Clearing the field after unregistering lets initBroadcastReceiver register again later and
     * keeps this method from unregistering twice.
     */
    private void unregisterReceiver() {
        if (bleBroadcastReceiver != null) {
            unregisterReceiver(bleBroadcastReceiver);
            bleBroadcastReceiver = null;
        }
    }


    /**
     * 通过号码，拿到联系人名字
     */
    private String getContactNameByNumber(Context context, String phoneNumber) throws Exception {
        // Looks the number up through the contacts phone filter URI and returns the first row's
        // display name; no match, a null cursor or any Exception inside returns null.
        try {
            String name = null;
            Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phoneNumber);
            ContentResolver cr = context.getContentResolver();
            Cursor pCur = cr.query(uri, new String[]{"display_name"}, null, null, null);
            // The cursor is closed on both the match and no-match paths before returning.
            if (pCur != null && pCur.moveToFirst()) {
                name = pCur.getString(0);
                pCur.close();
                Log.i(TAG, name);
                if (name != null) {
                    return name;
                } else
                    return null;
            } else {
                if (pCur != null) {
                    pCur.close();
                }
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }
}
