/*
 * Builds the main settings menu. Each row opens a sub-page through MainActivity.toNextFragment
 * into the content frame, and a log-out button ends the session. On creation it registers its
 * child fragment manager in slot 3 of MainActivity.fragmentStackArray, the same slot the setup
 * page uses when opened with type 3. On each resume, the setup row's title switches between set-up
 * and unpair text according to whether a device id is stored. Unlike the setup pages, it inflates
 * the layout again on every onCreateView.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.model.DeviceMsg;
import com.elvomex.l30band.model.User;
import com.elvomex.l31band.R;

public class SettingsActivity extends BaseFragment {
    private View view;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private RelativeLayout bg_rl;
    private RelativeLayout myprofile_layout;
    private RelativeLayout notifications_layout;
    private RelativeLayout advanced_layout;
    private RelativeLayout setup_layout;
    private RelativeLayout reset_layout;
    private RelativeLayout help_layout;
    private RelativeLayout about_layout;
    private Button log_out_btn;
    private LinearLayout list_layout;
    private Button myprofile_btn;
    private Button notifications_btn;
    private Button advanced_btn;
    private Button setup_btn;
    private Button reset_btn;
    private Button help_btn;
    private Button about_btn;
    private TextView title_setup;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getChildFragmentManager();
        // Stores the child manager, not the parent one. The setup pages opened from here overwrite
        // slot 3 with their own manager when they are created.
        MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Because a fresh view is built each time, the listeners below are attached again, and
        // title_setup has to be looked up again, which onResume does.
        view = inflater.inflate(R.layout.setting, null);
        log_out_btn = (Button) view.findViewById(R.id.log_out_btn);
        log_out_btn.setOnClickListener(new mOnClickListener());
        list_layout = (LinearLayout) view.findViewById(R.id.list_layout);
        // list_layout and bg_rl get the listener only so that they take taps; their ids match no
        // case, so those taps do nothing.
        list_layout.setOnClickListener(new mOnClickListener());
        bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
        bg_rl.setOnClickListener(new mOnClickListener());
        myprofile_layout = (RelativeLayout) view.findViewById(R.id.myprofile_layout);
        myprofile_layout.setOnClickListener(new mOnClickListener());
        notifications_layout = (RelativeLayout) view.findViewById(R.id.notifications_layout);
        notifications_layout.setOnClickListener(new mOnClickListener());
        advanced_layout = (RelativeLayout) view.findViewById(R.id.advanced_layout);
        advanced_layout.setOnClickListener(new mOnClickListener());
        setup_layout = (RelativeLayout) view.findViewById(R.id.setup_layout);
        setup_layout.setOnClickListener(new mOnClickListener());
        reset_layout = (RelativeLayout) view.findViewById(R.id.reset_layout);
        reset_layout.setOnClickListener(new mOnClickListener());
        help_layout = (RelativeLayout) view.findViewById(R.id.help_layout);
        help_layout.setOnClickListener(new mOnClickListener());
        about_layout = (RelativeLayout) view.findViewById(R.id.about_layout);
        about_layout.setOnClickListener(new mOnClickListener());

        return view;
    }

    @Override
    public void onResume() {
        System.out.println("****************** +");
        // Runs before super.onResume and reads the view built in onCreateView, so onCreateView
        // must have run first.
        title_setup = (TextView) view.findViewById(R.id.title_setup);
        // Uses the same unpaired test as the setup page. A null id, the text "null", or an empty
        // id selects the set-up title; any other id selects the unpair title.
        if (L30BandApplication.getInstance().deviceMsg.getDeviceId() == null || L30BandApplication.getInstance().deviceMsg.getDeviceId().equals("null") ||
                "".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())) {
            title_setup.setText(R.string.SETUPZeWatch);
        } else {
            title_setup.setText(R.string.UNPAIRZeWatch);
        }
        super.onResume();
    }

    private class mOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle b;
            switch (v.getId()) {
                case R.id.myprofile_layout:
                    MainActivity.toNextFragment(new SettingsMyProfileActivity(), R.id.content_framelayout, null);
                    break;
                case R.id.notifications_layout:
                    MainActivity.toNextFragment(new NotificationsActivity(), R.id.content_framelayout, null);
                    break;
                case R.id.advanced_layout:
                    MainActivity.toNextFragment(new AdvancedSettingsActivity(), R.id.content_framelayout, null);
                    break;
                case R.id.setup_layout:
                    b = new Bundle();
                    // Type 3 makes SetUpZeWatchActivity register in slot 3, the same slot this
                    // menu uses.
                    b.putInt("type", 3);
                    MainActivity.toNextFragment(new SetUpZeWatchActivity(), R.id.content_framelayout, b);
                    break;
                case R.id.reset_layout:
                    MainActivity.toNextFragment(new ResetZeWatchActivity(), R.id.content_framelayout, null);
                    break;
                case R.id.help_layout:
                    MainActivity.toNextFragment(new HelpActivity(), R.id.content_framelayout, null);
                    break;
                case R.id.about_layout:
                    MainActivity.toNextFragment(new AboutUsActivity(), R.id.content_framelayout, null);
                    break;
                case R.id.log_out_btn:
                    // Log-out sets the "two.remind" preference to true and starts the welcome
                    // screen. It then replaces the application's shared user and device objects
                    // with new instances, so later screens do not see the previous account's
                    // values, and finally finishes the host activity.
                    L30BandApplication.getInstance().sp.edit().putBoolean("two.remind", true).commit();
                    startActivity(new Intent(getActivity(), WelcomehomeActivity.class));
                    L30BandApplication.getInstance().user = new User();
                    L30BandApplication.getInstance().deviceMsg = new DeviceMsg();
                    getActivity().finish();
                    break;
                default:
                    break;
            }

        }

    }


}
