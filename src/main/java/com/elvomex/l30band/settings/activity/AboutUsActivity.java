/*
 * Shows an about-us page whose title depends on the device language, with a back control that pops
 * the app's fragment stack. The inflated view is kept in a field and returned again on later
 * onCreateView calls.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l31band.R;

import java.util.Locale;

public class AboutUsActivity extends BaseFragment {
	
	private TextView title_text;
	private FragmentTransaction ft;
	private FragmentManager fm;
	private LinearLayout bg_ll;
	private TextView text_about_us;
	private View view;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Every settings page here uses entry 3 of MainActivity.fragmentStackArray, so they share
		// one slot.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.setting_about_us, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			Log.e("", "language======="+language);
			// Any language code ending in "fr" selects ABOUTUS2, and every other code selects
			// ABOUTUS.
			if (language.endsWith("fr")) {
				title_text.setText(getResources().getString(R.string.ABOUTUS2));
			}else{
				title_text.setText(getResources().getString(R.string.ABOUTUS));
			}
			
			bg_ll = (LinearLayout) view.findViewById(R.id.bg_ll);
			// The listener's default branch ignores bg_ll, but having a listener makes the
			// background take taps itself.
			bg_ll.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		}else{
			// A view can have only one parent, so the cached view is detached from its old one
			// before being returned.
			ViewGroup viewgroup=(ViewGroup) view.getParent();
			if(viewgroup!=null){
				viewgroup.removeView(view);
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

			default:
				break;
			}
		}
	}
}
