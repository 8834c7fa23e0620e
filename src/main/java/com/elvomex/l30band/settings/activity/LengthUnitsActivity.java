/*
 * Shows the length-units settings page with a kilometre row and a miles row, marking the current
 * choice by showing one of two buttons. The current choice is read from the application's user,
 * whose height unit is stored as the string "0" or "1". Tapping a row switches that unit and
 * converts the stored height to match, so unit and value stay consistent. Views are inflated once
 * and reused, and the FragmentManager is stored in MainActivity's stack slot 3.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.model.User;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l31band.R;

public class LengthUnitsActivity extends BaseFragment {
	private View view;
	private TextView title_text;
	private LinearLayout bg_ll;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Button km_btn,miles_btn;
	private RelativeLayout format_km,miles_layout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.length_units, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText("Length Units");
			bg_ll = (LinearLayout) view.findViewById(R.id.bg_ll);
			bg_ll.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(
					new mOnClickListener());
			miles_btn = (Button)view.findViewById(R.id.miles_btn);
			// Taps on the two indicator buttons and the background land in the default branch and
			// do nothing; only the two rows change the unit.
			miles_btn.setOnClickListener(new mOnClickListener());
			km_btn = (Button)view.findViewById(R.id.km_btn);
			km_btn.setOnClickListener(new mOnClickListener());
			
			format_km = (RelativeLayout)view.findViewById(R.id.format_km);
			format_km.setOnClickListener(new mOnClickListener());
			
			miles_layout = (RelativeLayout)view.findViewById(R.id.miles_layout);
			miles_layout.setOnClickListener(new mOnClickListener());
			 
			// Integer.parseInt throws if the stored unit is not numeric; a value other than 0 or 1
			// leaves both buttons as the layout inflated them.
			setLengthType(Integer.parseInt(L30BandApplication.getInstance().user.getHeight_unit()));
		} else {
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);

			}
		}
		return view;
	} 
	/**
	 * Shows the indicator for the given unit and hides the other: 0 shows km_btn, 1 shows
	 * miles_btn, and any other value changes nothing.
	 */
	private void setLengthType(int type){
		switch (type) {
		case 0:
			km_btn.setVisibility(View.VISIBLE);
			miles_btn.setVisibility(View.GONE);
			break;
		case 1:
			miles_btn.setVisibility(View.VISIBLE);
			km_btn.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The user is read from the application on each click, so conversions act on the
			// current shared user object.
			User user = L30BandApplication.getInstance().user;
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			// Tapping a row sets the user's height unit; the user's height is kept in that unit (cm
			// or inches), so it is converted with it.
			case R.id.format_km:
				// The guard makes a repeated tap on the already selected row change no data, so
				// the height is never converted twice; the height string must hold a whole number
				// for parseInt.
				if (user.getHeight_unit().equals("1")) {
					user.setHeight(MathUtils.inToCm(Integer.parseInt(user.getHeight())) + "");
					user.setHeight_unit("0");
				}
				setLengthType(0);
				break;
			case R.id.miles_layout:
				if (user.getHeight_unit().equals("0")) {
					user.setHeight(MathUtils.cmToIn(Integer.parseInt(user.getHeight())) + "");
					user.setHeight_unit("1");
				}
				setLengthType(1);
				break;
			default:
				break;
			}
		}

	} 
}
