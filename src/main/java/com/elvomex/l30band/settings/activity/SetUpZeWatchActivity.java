/*
 * Drives the pair and unpair page for the watch. It shows either an unpair or a pair button,
 * depending on whether a device id is stored, and runs unpairing as a chain of two server
 * requests. The integer "type" argument picks the MainActivity.fragmentStackArray slot that gets
 * this fragment's manager, and it is passed on to the next page. POST_TYPE records which request
 * is pending, so onParseDataRun and onAfterUIRun parse and react to the right reply. An unbind
 * reply with result "0" starts the reminder-deletion request, and only that request's success
 * clears the local device id.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.SQLService.SQLService;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.login.activity.SearchingSuccessfulActivity;
import com.elvomex.l30band.settings.activity.ConnectDevice.EnablebluetoothActivity2;
import com.elvomex.l30band.settings.activity.ConnectDevice.SetUpZeActivity1;
import com.elvomex.l31band.R;

import java.util.HashMap;

public class SetUpZeWatchActivity extends BaseFragment {
    private View view;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private TextView title_text;
    private RelativeLayout bg_rl;
    private Button set_up_btn;
    private Button next_page_btn;
    private Button unpair_btn;
    private Button set_pair_btn;
    /**
     * Stack slot index taken from the arguments. It is 0 when there are no arguments or no "type"
     * key, since Bundle.getInt returns 0 for a missing key.
     */
    private int type;
    /**
     * Holds UNBINT or DELETE_REMIND for the request last started. It is 0 before any request,
     * which matches neither branch in the callbacks.
     */
    private int POST_TYPE;
    private int UNBINT = 1;
    private int DELETE_REMIND = 2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("type===============================" + type);
        fm = getFragmentManager();
        // Relies on onAttach having read type first. SettingsActivity passes 3, so opening this
        // page from there replaces the manager stored in slot 3.
        MainActivity.fragmentStackArray.get(type).setFragmentManager(fm);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.setting_setup, null);
            title_text = (TextView) view.findViewById(R.id.title_text);
            title_text.setText(getResources().getString(R.string.ZeWatch));
            bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
            bg_rl.setOnClickListener(new mOnClickListener());
            view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());

            next_page_btn = (Button) view.findViewById(R.id.next_page_btn);
            next_page_btn.setOnClickListener(new mOnClickListener());

            unpair_btn = (Button) view.findViewById(R.id.unpair_btn);
            unpair_btn.setOnClickListener(new mOnClickListener());
            set_pair_btn = (Button) view.findViewById(R.id.set_pair_btn);
            set_pair_btn.setOnClickListener(new mOnClickListener());

            // A device counts as unpaired when its id is null, the literal text "null", or empty.
            // For example, an id of "null" hides unpair and shows the pair button.
            if (L30BandApplication.getInstance().deviceMsg.getDeviceId() == null || L30BandApplication.getInstance().deviceMsg.getDeviceId().equals("null") ||
                    "".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
                unpair_btn.setVisibility(View.GONE);
                set_pair_btn.setVisibility(View.VISIBLE);
            } else {
                unpair_btn.setVisibility(View.VISIBLE);
                set_pair_btn.setVisibility(View.GONE);
            }
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //用户绑定成功后，返回上一fragment
        if (SearchingSuccessfulActivity.BIND_STATUS != null && SearchingSuccessfulActivity.BIND_STATUS.equals(SearchingSuccessfulActivity.BIND_OK)) {
            MainActivity.popBackStack();
            SearchingSuccessfulActivity.BIND_STATUS = null;
        } else {
            // The buttons are refreshed here because pairing state may change while another screen
            // is showing. onCreateView skips this check when it reuses the cached view.
            if (L30BandApplication.getInstance().deviceMsg.getDeviceId() == null || L30BandApplication.getInstance().deviceMsg.getDeviceId().equals("null") ||
                    L30BandApplication.getInstance().deviceMsg.getDeviceId().equals("")) {
                unpair_btn.setVisibility(View.GONE);
                set_pair_btn.setVisibility(View.VISIBLE);
            } else {
                unpair_btn.setVisibility(View.VISIBLE);
                set_pair_btn.setVisibility(View.GONE);
            }
        }
    }

    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle b;
            switch (v.getId()) {
                case R.id.rl_back:
                    MainActivity.popBackStack();
                    break;
                case R.id.set_up_btn:
                    BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getActivity());
                    // Connects only when an address is stored for "L31"; otherwise the tap does
                    // nothing.
                    if (bluetoothUtils.getDeviceAddress("L31") != null) {
                        //进行连接操作
                        bluetoothUtils.getBlueDevice(bluetoothUtils.getDeviceAddress("L31"));
                        bluetoothUtils.startConnect();
                    }
                    break;
                case R.id.unpair_btn:
                    unBind();
                    break;
                case R.id.set_pair_btn:
                    startActivity(new Intent(getActivity(), EnablebluetoothActivity2.class));
                    break;
                case R.id.next_page_btn:
                    b = new Bundle();
                    b.putInt("type", type);
                    // Forwards this page's type in the next page's arguments.
                    MainActivity.toNextFragment(new SetUpZeBraceletActivity(), R.id.content_framelayout, b);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 设备解绑操作
     */
    private void unBind() {
        ExchangeBean loginBean = new ExchangeBean();
        String url = "https://api.example/sport/api/device_unbind?";
        String postContent = "userId=" + L30BandApplication.getInstance().user.getUserId() + "&watchId=" + L30BandApplication.getInstance().deviceMsg.getDeviceId();
        loginBean.setUrl(url);
        loginBean.setPostContent(postContent);
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, loginBean);
        // Marks the pending request as an unbind, so its reply is parsed with MoreJsonPase.unBind.
        // The progress dialog shown next stays up until onAfterUIRun dismisses it.
        POST_TYPE = UNBINT;
        showDialog();
    }

    /**
     * 取消绑定成功后，删除所有提醒
     */
    private void deleteRemindInfo() {
        // Called only from onAfterUIRun after a successful unbind, while the stored device id is
        // still set, so the request names the watch that was just unbound.
        showDialog();
        ExchangeBean bean = new ExchangeBean();
        String url = "https://api.example/sport/api/delete_remind_info?";
        String postContent = "userId=" + L30BandApplication.getInstance().user.getId() + "&watchId=" + L30BandApplication.getInstance().deviceMsg.getDeviceId() + "&id=[{\"id\":\"-1\"}]";
        bean.setUrl(url);
        bean.setPostContent(postContent);
        exchangeBase.setRequestType("3");
        exchangeBase.start(this, bean);
        POST_TYPE = DELETE_REMIND;
    }

    @Override
    public void onParseDataRun(ExchangeBean result) {
        super.onParseDataRun(result);
        System.out.println("接收到是数据:" + result.getCallBackContent());
        // A null reply is left unparsed, and onAfterUIRun then shows a server-busy toast.
        if (result.getCallBackContent() != null) {
            if (POST_TYPE == UNBINT) {
                MoreJsonPase.unBind(result);
            } else if (POST_TYPE == DELETE_REMIND) {
                MoreJsonPase.parsingJson(result);
            }
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        super.onAfterUIRun(result);
        if (result.getCallBackContent() == null) {
            ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.ServerBusy));
            dismissDialog();
        } else {
            if (POST_TYPE == UNBINT) {
                // The parsed result is read as a HashMap whose "result" entry is "0" on success.
                // Any other value just closes the dialog and shows no message.
                if (((HashMap) result.getParseBeanClass()).get("result").equals("0")) {
                    L30BandApplication.getInstance().sp.edit().putString("isshow", "0").commit();
                    // Local cleanup runs before the reminder request: the "isshow" preference is
                    // set to "0" and the Bluetooth client is shut down. The dialog is left open
                    // for the next request.
                    BluetoothUtils.getInstance(getActivity()).shutdownClient();
                    deleteRemindInfo();
                } else {
                    dismissDialog();
                }
            } else if (POST_TYPE == DELETE_REMIND) {
                dismissDialog();
                if (((HashMap) result.getParseBeanClass()).get("result").equals("0")) {
                    // Only after both requests succeed is the device id emptied, which makes the
                    // next button check show the pair button. The user's local reminders are
                    // removed before moving to SetUpZeActivity1.
                    L30BandApplication.getInstance().deviceMsg.setDeviceId("");
                    SQLService.deleteAllReminder(L30BandApplication.getInstance().user.getUserId());//取消绑定删除提醒
                    startActivity(new Intent(getActivity(), SetUpZeActivity1.class));
                }
            }
        }
    }
}
