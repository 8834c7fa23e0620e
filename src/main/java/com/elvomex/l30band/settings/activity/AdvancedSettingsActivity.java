/*
 * Runs the band's advanced settings screen: a five-step brightness bar, a ring-mode checkbox, and
 * rows that open the time, date, country, language, length and weight fragments. On first view it
 * loads the stored UserSet, then either starts the DeviceStatus polling thread (when already
 * connected) or enables Bluetooth and connects. The thread sends a device-ID query and, once the
 * receiver confirms the ID matches the bound device, a switch-status query whose reply refreshes
 * the fields, the UI and the database. A brightness or ring change goes through setAdv, which may
 * first ask for a firmware upgrade, and then SetThread writes all switches in one packet; the
 * receiver's success reply stops it and saves the values. SENG_TYPE, the setting fields, mThread
 * and setThread are shared by the UI thread, the receiver and the two worker threads, and the
 * receiver only exists between onResume and onPause.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.home.activity.WebViewActivity;
import com.elvomex.l30band.model.UserSet;
import com.elvomex.l30band.utils.Logger;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

public class AdvancedSettingsActivity extends  BaseFragment {
    private final String TAG = AdvancedSettingsActivity.class.getSimpleName();
    private View view;
    private TextView title_text;
    private ImageView plan_img;
    private ImageView plan1_img;
    private ImageView plan2_img;
    private ImageView plan3_img;
    private ImageView plan4_img;
    /**
     * Brightness level, 1 to 5 when set through setBrightness or a clamped status reply; the value
     * read from the database is taken as stored.
     */
    private int brightness;
    /**
     * lost, sms and phone come from the database or the band's status reply and are saved back on
     * every status or success reply, while the write itself sends NotificationsActivity's copies.
     */
    private int lost;
    /**
     * Ring mode as the band reports it: 1 checks ring_btn and 0 clears it; the ring listener
     * compares the checkbox to this value to decide whether to send.
     */
    private int Remind_mode;
    private int sms;
    private int phone;
    private int email;
    private int schedule;
    private int social;
    private CheckBox ring_btn;
    //UI
    private RelativeLayout myprofile_layout;
    private RelativeLayout time_layout;
    private RelativeLayout date_layout;
    private RelativeLayout weigth_layout;
    private RelativeLayout country_layout;
    private RelativeLayout length_layout;
    private RelativeLayout Language_layout;
    private RelativeLayout ringmode_layout;//铃声模式
    private RelativeLayout bg_rl;
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Current settings writer; every send replaces it, after flagging the old one's isStop.
     */
    private SetThread setThread;

    private int GET_DEVICE_ID=1;
    private int GET_SWITCH_STATUS=2;
    /**
     * Chooses which query DeviceStatus sends on each pass: GET_DEVICE_ID, GET_SWITCH_STATUS, or -1
     * for none once the exchange is over.
     */
    private int SENG_TYPE;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener reads its arguments as request code, result code and Intent; a RESULT_OK
        // there retries searchBluetooth after the enable-Bluetooth request.
        this.setFragmentListener(new mOnfragmentListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm=getFragmentManager();
        MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.msg("view==null?"+(view==null) +"");
        // The view is inflated once and kept in the field. A later call detaches that same view,
        // with its listeners and state, from its old parent and returns it, because a view can
        // have only one parent and adding it again would throw IllegalStateException.
        if (view==null){
            view = inflater.inflate(R.layout.advanced_setting, null);
            title_text= (TextView) view.findViewById(R.id.title_text);
            title_text.setText(getResources().getString(R.string.ADVANCEDSETTINGS));
            bg_rl= (RelativeLayout) view.findViewById(R.id.bg_rl);
            bg_rl.setOnClickListener(new mOnClickListener());
            time_layout= (RelativeLayout) view.findViewById(R.id.time_layout);
            time_layout.setOnClickListener(new mOnClickListener());
            date_layout= (RelativeLayout) view.findViewById(R.id.date_layout);
            date_layout.setOnClickListener(new mOnClickListener());
            country_layout= (RelativeLayout) view.findViewById(R.id.country_layout);
            country_layout.setOnClickListener(new mOnClickListener());
            Language_layout= (RelativeLayout) view.findViewById(R.id.Language_layout);
            Language_layout.setOnClickListener(new mOnClickListener());
            length_layout= (RelativeLayout) view.findViewById(R.id.length_layout);
            length_layout.setOnClickListener(new mOnClickListener());
            weigth_layout= (RelativeLayout) view.findViewById(R.id.weigth_layout);
            weigth_layout.setOnClickListener(new mOnClickListener());
            view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
            plan_img= (ImageView) view.findViewById(R.id.plan_img);
            plan1_img= (ImageView) view.findViewById(R.id.plan1_img);
            plan2_img= (ImageView) view.findViewById(R.id.plan2_img);
            plan3_img= (ImageView) view.findViewById(R.id.plan3_img);
            plan4_img= (ImageView) view.findViewById(R.id.plan4_img);
            ring_btn= (CheckBox) view.findViewById(R.id.ring_btn);
            //初始化
            UserSet u = SQLService.queryUserSet(L30BandApplication.getInstance().user.getUserId());
            if (u != null) {
                brightness = u.getBrightness();
                Remind_mode = u.getRing_mode();
                lost = u.getAnti_lost();
                sms = u.getSms();
                phone = u.getMissed_call();
                setBrightness(brightness);
                 if (Remind_mode==1){
                     ring_btn.setChecked(true);
                 }
            }
            plan_img.setOnClickListener(new mOnClickListener());
            plan1_img.setOnClickListener(new mOnClickListener());
            plan2_img.setOnClickListener(new mOnClickListener());
            plan3_img.setOnClickListener(new mOnClickListener());
            plan4_img.setOnClickListener(new mOnClickListener());
            // The leftmost segment is blue at every level, so it is set here even when no stored
            // level was applied.
            plan_img.setBackgroundResource(R.drawable.plan_blue_left);

            //检查蓝牙状态是否连接
            if (BluetoothUtils.isConnect){
                SENG_TYPE=GET_DEVICE_ID;
                showDialog();
                mThreadStrat();
            }else {
               searchBluetooth();
            }

            ring_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A state that is already Remind_mode (the band's own, shown from its status
                    // reply) is not sent back.
                    if (isChecked == (Remind_mode == 1))
                        return;

                    if(BluetoothUtils.isConnect) {
                        if (isChecked) {
                            Remind_mode = 1;
                        } else {
                            Remind_mode = 0;
                        }
                        setAdv();
                    }else {
                        // Without a connection the tap is undone. That setChecked call re-enters
                        // this listener, which returns at the guard as long as the box matched
                        // Remind_mode before the tap, so nothing is sent.
                        ring_btn.setChecked(isChecked?false:true);
                        searchBluetooth();
                    }
                }
            });

        }else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    /**
     * Sends the current brightness and ring mode to the band, unless the bound firmware needs an
     * upgrade. In that case the user chooses between the download page (nothing sent) and Cancel
     * (sent anyway). Example: bind.version "1.2" with server "1.3" prompts; "1.3" with no server
     * version sends at once, since 1.3 < 0 is false.
     */
    private void setAdv(){
        final String bind_version = L30BandApplication.getInstance().sp.getString("bind.version", "");

        final String server_version = L30BandApplication.getInstance().sp.getString("server.firmware.version", "");
        // A server version not stored yet (empty, as after a sign-up) counts as 0. Otherwise both
        // stored versions must parse as numbers, or parseDouble throws, the catch swallows it, and
        // nothing is sent to the band.
        try {
            double sver = server_version.isEmpty() ? 0 : Double.parseDouble(server_version);
            double bver = Double.parseDouble(bind_version);
            boolean alwaysUpgrade = false;
            // Bound versions 0.5, 0.6 and 0.9 prompt for an upgrade whatever the server version
            // is. The test is exact on the parsed double, so "0.50" matches but "0.55" does not.
            if (bver == 0.5 || bver == 0.6 || bver == 0.9) {
                alwaysUpgrade = true;
            }
            if (bver < sver || alwaysUpgrade) {
                Log.e("AdvancedSettingsActivity","***********************版本小于"+sver);
                // The progress dialog is closed before this prompt appears; the prompt cannot be
                // dismissed without choosing a button.
                dismissDialog();
                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();

                alertDialog.setMessage(getResourcesString(R.string.Firmware_upgrade_required));
                alertDialog.setCancelable(false);
                alertDialog.setButton(getResourcesString(R.string.Download_now),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent(getActivity(),WebViewActivity.class);
                        startActivity(intent);
                    }
                });

                alertDialog.setButton2(getResourcesString(android.R.string.cancel),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The old writer is flagged to stop before its replacement starts, so a
                        // late finish of the old one is not mistaken for the current send.
                        if(setThread!=null){
                            setThread.isStop=true;
                        }
                        setThread=new SetThread();
                        setThread.start();
                    }
                });
                alertDialog.show();
            } else {
                if(setThread!=null){
                    setThread.isStop=true;
                }
                setThread=new SetThread();
                setThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Worker that makes one settings write per run. It sends brightness and Remind_mode from this
     * fragment, but lost, sms, phone, email, schedule and social from NotificationsActivity's
     * static fields, then sleeps 3 s and flags itself stopped. isStop is also set by the receiver
     * and by setAdv; a thread already flagged when run begins returns without writing.
     */
    private class SetThread extends Thread{
        int time;
        public boolean isStop = false;

        @Override
        public void run() {
            super.run();
            if (isStop)
                return;
            if (isStop)
                return;
            if (time==5){
                BluetoothUtils.getInstance(getActivity()).shutdownClient();
                getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
            }else {
                // The log shows this fragment's own copies, which can differ from the
                // NotificationsActivity values written on the next line.
                Log.d(TAG, brightness + "," + lost + "," + Remind_mode + "," + sms + "," + phone + "," + email + "," + schedule + "," + social);
                WriteData.writeEditeOpenClose(brightness, NotificationsActivity.lost, Remind_mode, NotificationsActivity.sms, NotificationsActivity.phone, NotificationsActivity.email, NotificationsActivity.schedule, NotificationsActivity.social);
                time++;
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isStop = true;
            }
        }
    }

        /**
         * Paints the five segments as a fill from the left: level n makes the first n segments
         * blue and the rest grey, with left and right end pieces at the ends, and stores n in the
         * field. Example: 3 gives blue, blue, blue, grey, grey. A value outside 1 to 5 changes
         * neither the images nor the field.
         */
        private void setBrightness(int brightness){
        switch (brightness){
            case 1:
                plan_img.setBackgroundResource(R.drawable.plan_blue_left);
                plan1_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan2_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan3_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan4_img.setBackgroundResource(R.drawable.plan_gray_right);
                this.brightness=1;
                break;
            case 2:
                plan_img.setBackgroundResource(R.drawable.plan_blue_left);
                plan1_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan2_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan3_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan4_img.setBackgroundResource(R.drawable.plan_gray_right);
                this.brightness=2;
                break;

            case 3:
                plan_img.setBackgroundResource(R.drawable.plan_blue_left);
                plan1_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan2_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan3_img.setBackgroundResource(R.drawable.plan_gray_middle);
                plan4_img.setBackgroundResource(R.drawable.plan_gray_right);
                this.brightness=3;
                break;

            case 4:
                plan_img.setBackgroundResource(R.drawable.plan_blue_left);
                plan1_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan2_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan3_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan4_img.setBackgroundResource(R.drawable.plan_gray_right);
                this.brightness=4;
                break;

            case 5:
                plan_img.setBackgroundResource(R.drawable.plan_blue_left);
                plan1_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan2_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan3_img.setBackgroundResource(R.drawable.plan_blue_middle);
                plan4_img.setBackgroundResource(R.drawable.plan_blue_right);
                this.brightness=5;
                break;
        }
    }

    /**
     * Shared click handler. Each segment sets its level (plan_img 1 through plan4_img 5) and sends
     * it when connected, or else starts a connection without changing the level; the other rows
     * navigate or go back.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back:
                    MainActivity.popBackStack();
                    break;
                case R.id.plan_img:
                    if(BluetoothUtils.isConnect) {
                        setBrightness(1);
                        // setBrightness runs first, so the new level is already in the field that
                        // SetThread reads.
                        setAdv();
                    }else
                        searchBluetooth();
                    break;
                case R.id.plan1_img:
                    if(BluetoothUtils.isConnect) {
                        setBrightness(2);
                        setAdv();

                    }else {
                        searchBluetooth();
                    }
                    break;
                case R.id.plan2_img:
                    if(BluetoothUtils.isConnect) {
                        setBrightness(3);
                        setAdv();

                    }else {
                        searchBluetooth();
                    }
                    break;
                case R.id.plan3_img:
                    if(BluetoothUtils.isConnect) {
                        setBrightness(4);
                        setAdv();
                    }else {
                        searchBluetooth();
                    }
                    break;
                case R.id.plan4_img:
                    if(BluetoothUtils.isConnect) {
                        setBrightness(5);
                        setAdv();
                    }else {
                        searchBluetooth();
                    }
                    break;
                case R.id.country_layout:
                    MainActivity.toNextFragment(new CountryActivity(),R.id.content_framelayout,null);
                    break;
                case R.id.Language_layout:
                    MainActivity.toNextFragment(new LanguageActivity(),R.id.content_framelayout,null);
                    break;
                case R.id.length_layout:
                    MainActivity.toNextFragment(new LengthUnitsActivity(),R.id.content_framelayout,null);
                    break;
                case R.id.weigth_layout:
                    MainActivity.toNextFragment(new WeightUnitsActivity(),R.id.content_framelayout,null);
                    break;
                case R.id.time_layout:
                    // The receiver is unregistered before leaving for the time or date fragment;
                    // onPause then unregisters again, and its catch absorbs the
                    // IllegalArgumentException from unregistering twice.
                    getActivity().unregisterReceiver(blueBR);
                    MainActivity.toNextFragment(new TimeFormatActivity(),R.id.content_framelayout,null);
                    break;
                case R.id.date_layout:
                    getActivity().unregisterReceiver(blueBR);
                    MainActivity.toNextFragment(new DateFormatActivity(),R.id.content_framelayout,null);
                    break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver is registered on each resume, paired with the unregister in onPause, so
        // replies are handled only while this screen is in front.
        registerReceiver();
    }
      private BlueBroadcastReceiver blueBR;

    private void  registerReceiver(){
        blueBR=new BlueBroadcastReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
        filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
        filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
        filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
        filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
        filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
        filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
        getActivity().registerReceiver(blueBR, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            getActivity().unregisterReceiver(blueBR);
        }catch (Exception e){}
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Flags the polling thread to leave its loop at its next pass; the view itself stays in
        // the field for reuse by onCreateView.
        if (mThread != null)
            mThread.istimeOut=true;
    }


    /**
     * Drives the query exchange and applies replies. For a data packet, byte 2 selects the
     * device-ID reply (0x4) or the switch-status reply (0x18); any other packet is checked at
     * bytes 3 and 4 as a reply to a settings write.
     */
    private class BlueBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT)) {
                // A new connection restarts the device-ID query only while
                // MyPushMsgService.sendOrderIndex is below -1; otherwise this screen leaves the
                // connection alone.
                if (MyPushMsgService.sendOrderIndex < -1) {
                    String address = intent.getExtras().getString("address");
                    Log.e("", "连接成功===" + address);
                    SENG_TYPE=GET_DEVICE_ID;
                    mThreadStrat();
                }
            } else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA)) {
                byte[] data = intent.getExtras().getByteArray("data");
                if (data[2] == (byte) 0x4) {
                    //设备ID消息
                    String deviceId = "";
                    // The ID is read from byte 3 up to but not including the last byte, one char
                    // per byte. Example: a 10-byte packet yields the 6 chars at bytes 3 to 8.
                    for (int i = 3; i < data.length - 1; i++) {
                        deviceId += (char) data[i];
                    }
                    Log.e("设备类型", "产品ID:" + deviceId);
                    if (deviceId.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
                        //是已绑定的设备,继续获取开关状态
                        SENG_TYPE=GET_SWITCH_STATUS;
                        // Restarting replaces the thread, so the status query starts with a fresh
                        // failure count of 0.
                        mThreadStrat();
                    } else {
                        // A different band is disconnected, and polling ends with SENG_TYPE -1, so
                        // no further query is sent.
                        BluetoothUtils.getInstance(getActivity().getApplicationContext()).shutdownClient();
                        dismissDialog();
                        //设备不是已绑定的设备,断开连接
                        SENG_TYPE =-1;
                        mThread.istimeOut=true;
                    }
                }else if (data[2] == (byte) 0x18) {
                         SENG_TYPE =-1;
                        mThread.istimeOut=true;
                        // Bytes 3 to 7 give brightness, lost, ring mode, sms and phone. Brightness
                        // is a signed byte, and anything outside 1 to 5 becomes 3, for example 0,
                        // 6 or 0xFF (read as -1).
                        brightness = data[3];
                        if (brightness<=0||brightness>=6){
                            brightness = 3;
                        }
                    lost = data[4];
                    Remind_mode = data[5];
                    sms = data[6];
                    phone = data[7];
                    dismissDialog();
                    setBrightness(brightness);
                    Logger.msg("Remind_mode:"+Remind_mode+"  data[5]:"+data[5]);
                    // A ring mode other than 0 or 1 leaves the checkbox as it was. If setChecked
                    // does change the state, the ring listener sees it equal Remind_mode and sends
                    // nothing.
                    if (Remind_mode==0){
                        ring_btn.setChecked(false);
                    }else if (Remind_mode==1){
                        ring_btn.setChecked(true);
                    }
                    // Saved after the fields and the UI are updated, so the database holds what
                    // the screen shows.
                    SQLService.editUserSet(L30BandApplication.getInstance().user.getUserId(), lost, sms,
                            phone, brightness,Remind_mode);
                    ToastUtils.showTextToast(getActivity(),getResourcesString(R.string.Successfully));
                }else if (data[3] == (byte) 0x51 && data[4] == (byte) 0x00) {
                    if(setThread!=null){
                        setThread.isStop=true;
                    }
                    ToastUtils.showTextToast(getActivity(),getResourcesString(R.string.Successfully));
                    SQLService.editUserSet(L30BandApplication.getInstance().user.getUserId(), lost, sms,
                            phone, brightness, Remind_mode);

                } else if ((data[3] == (byte) 0x57 && data[4] == (byte) 0x00)
                        || (data[3] == (byte) 0xb1 && data[4] == (byte) 0x00)
                        || (data[3] == (byte) 0x56 && data[4] == (byte) 0x00)
                ) {
                } else {
                    // Reached by any packet that matches none of the cases above. Replies with
                    // 0x57, 0xb1 or 0x56 at byte 3 and 0x00 at byte 4 fall into the empty branch
                    // instead and leave the writer running.
                    if(setThread!=null){
                        setThread.isStop=true;
                    }
                }
            }
            // ===== 断开连接
            else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT)) {
                // Also reached through the broadcast that DeviceStatus sends after four unanswered
                // queries, which closes the progress dialog.
                dismissDialog();
                Log.e("", "断开连接===");
            }
            // ===== 持久性 未知错
            else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW)) {
            }
            // ===== 开始连接
            else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT)) {
                String address=intent.getExtras().getString("address");
            }
            // ===== 发送错误数据
            else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW)) {
            }
            else if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK)) {
            }
            // ==== 断开连接
            else if (intent.getAction().equals("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED")) {
                Log.e("", "------------------蓝牙断开---------------------------------------");
                dismissDialog();
            }
            // ==== 连接成功
            else if (intent.getAction().equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                Log.e("", "11111111111111111111111111111111111");
            }
            // ==== 蓝牙开关状态的广播
            else if (intent.getAction().equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                Log.e("", "2222222222222222222222222222222222222");
            }
            //====设备主动断开连接================
            else if (intent.getAction().equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                Log.e("", "333333333333333333333333333333333333");
            }

        }
    }

    private DeviceStatus mThread;
    /**
     * The previous poller is flagged so it leaves its loop after its current sleep, and a new
     * thread starts with failure 0, reading SENG_TYPE on every pass.
     */
    private void mThreadStrat(){
        Log.e("", "===========================");
        if (mThread != null)
            mThread.istimeOut=true;
        mThread = new DeviceStatus();
        mThread.start();
    }

    private void searchBluetooth(){
        // With Bluetooth off, the system enable request goes out with request code 1 and no
        // dialog, and mOnfragmentListener retries this method on RESULT_OK. With Bluetooth on, the
        // dialog is shown and connectDevice runs.
        if (!BluetoothUtils.getBluetoothAdapter().isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        } else {
            showDialog();
            connectDevice();
        }
    }

    private class mOnfragmentListener implements OnfragmentListener{

        @Override
        public void mListener(Object... object) {
            if (object.length>0){
                // A non-empty array must hold at least three elements in this order, or the
                // indexing and casts throw.
                int requestCode=(Integer)object[0]-65536;
                int resultCode=(Integer)object[1];
                Intent intent=(Intent)object[2];
                // RESULT_OK means Bluetooth was enabled, so the search is retried. 100
                // re-registers the receiver.
                if (resultCode==Activity.RESULT_OK){
                    searchBluetooth();
                }else if (resultCode==100){
                    registerReceiver();
                }
            }
        }
    }

    /**
     * 连接设备
     */
    private void connectDevice() {
        //如果蓝牙连接标志为true,表示连接正常;直接发送命令获取设备id和设备状态
        if (BluetoothUtils.isConnect){
            SENG_TYPE=GET_DEVICE_ID;
            mThreadStrat();
        }else{
            //设备没有连接上;
            final BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getActivity());
            // The bound address is looked up under two spellings of one name: the mixed-case one
            // is tried first, and the upper-case one is used when it is missing.
            if (bluetoothUtils.getDeviceAddress("ZeBracelet2") == null) {
                bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZEBRACELET2"));
            } else {
                bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("ZeBracelet2"));
            }
            // With neither spelling found there is nothing to connect to, so the dialog is closed
            // and no connection starts. Otherwise startConnect runs, and the BLUETOOTH_CONNECT
            // broadcast may start polling.
            if (bluetoothUtils.getDeviceAddress("ZeBracelet2") == null
                    && bluetoothUtils.getDeviceAddress("ZEBRACELET2") == null) {
                dismissDialog();
                return;
            } else {
                bluetoothUtils.startConnect();
            }
        }
    }

    private class DeviceStatus extends Thread {
        boolean istimeOut=false;
        int failure = 0;
        @Override
        public void run() {
            super.run();
            // The query chosen by SENG_TYPE is sent every 1.5 s until istimeOut is set (by a reply,
            // a new thread or leaving the screen). After four unanswered passes while
            // connected, a disconnect is broadcast, which closes the dialog, and the thread ends.
            while (!istimeOut) {
                if ( BluetoothUtils.isConnect) {
                    // failure counts sends, not replies, and only grows while connected; a
                    // disconnected pass just sleeps. Example: the check sees 4 on the fifth
                    // connected pass, after four queries and four 1.5 s sleeps, about 6 s in.
                    if (failure == 4) {
                        getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
                        return;
                    }
                    if (SENG_TYPE==GET_DEVICE_ID){
                        WriteData.writeDeviceMsg(1);
                    }else if (SENG_TYPE==GET_SWITCH_STATUS){
                        WriteData.writeGetDeviceSwitch();

                    }
                    failure++;
                }
                try {
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    }
