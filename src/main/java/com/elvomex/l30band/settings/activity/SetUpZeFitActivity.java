/*
 * Shows a setup page titled "Set up" with a back control and a forward button, and hands
 * navigation to MainActivity's static helpers. On creation it registers its fragment manager in
 * slot 3 of MainActivity.fragmentStackArray. It inflates its layout only once and reuses that view
 * on later onCreateView calls.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l31band.R;

public class SetUpZeFitActivity extends BaseFragment{
    private View view;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private TextView title_text;
    private RelativeLayout bg_rl;
    private Button forward_page_btn;
    private Button set_up_btn;
    private Button unpair_btn;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slot 3 is a fixed literal here, so this page shares the stack entry that
        // SettingsActivity also registers into.
        fm = getFragmentManager();
        MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in a field, so a rebuilt fragment view reuses it instead of
        // inflating again, and the widgets and listeners set below stay in place.
        if (view == null) {
            view = inflater.inflate(R.layout.setting_setup2, null);

            title_text = (TextView) view.findViewById(R.id.title_text);
            title_text.setText("Set up");
            bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
            // bg_rl gets the listener only so that it takes taps; its id matches no case in the
            // switch, so a tap on it does nothing.
            bg_rl.setOnClickListener(new mOnClickListener());
            view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());

            forward_page_btn = (Button) view.findViewById(R.id.forward_page_btn);
            forward_page_btn.setOnClickListener(new mOnClickListener());
        } else {
            // A reused view can still be attached to its previous container, and Android refuses
            // to add a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_back:
                    MainActivity.popBackStack();
                    break;
                case R.id.forward_page_btn:
                    // The next page is opened with no arguments bundle, unlike the same step in
                    // SetUpZeWatchActivity, which forwards its type.
                    MainActivity.toNextFragment(new SetUpZeBraceletActivity(), R.id.content_framelayout, null);
                    break;
                default:
                    break;
            }

        }

    }
}
