/*
 * Lets the user switch the weight unit between kilograms (0) and pounds (1). The current unit is
 * read from the application's user object when the view is first built. Tapping a row converts
 * that user's weight to the new unit, stores the new unit on the same object, and updates which
 * check button is visible.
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

/**
 * 体重单位
 */
public class WeightUnitsActivity extends BaseFragment {

	private TextView title_text;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private View view;
	private LinearLayout bg_ll;
	private Button kg_btn, pounds_btn;
	private RelativeLayout format_kg, pounds_layout;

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
		// The view is inflated once and reused; on later calls it is detached from its old parent
		// so it can be attached again.
		if (view == null) {
			view = inflater.inflate(R.layout.weight_units, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText("Weight Units");
			bg_ll = (LinearLayout) view.findViewById(R.id.bg_ll);
			bg_ll.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(
					new mOnClickListener());
			 
			pounds_btn = (Button) view.findViewById(R.id.pounds_btn);
			pounds_btn.setOnClickListener(new mOnClickListener());
			kg_btn = (Button) view.findViewById(R.id.kg_btn);
			kg_btn.setOnClickListener(new mOnClickListener());
			format_kg = (RelativeLayout) view.findViewById(R.id.format_kg);
			format_kg.setOnClickListener(new mOnClickListener());
			pounds_layout = (RelativeLayout) view
					.findViewById(R.id.pounds_layout);
			pounds_layout.setOnClickListener(new mOnClickListener());
			
			// The unit is stored as a string and must parse as an int, or this throws. Values
			// other than 0 and 1 leave both buttons in their layout state.
			setWightType(Integer.parseInt(L30BandApplication.getInstance().user.getWeight_unit()));
		} else {
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null) {
				vg.removeView(view);
			}
		}

		return view;
	}

	 
	private class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The choice is the user's weight unit; the user's weight is kept in that unit, so it is
			// converted with it.
			User user = L30BandApplication.getInstance().user;
			switch (v.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			case R.id.pounds_layout:
				// Converting only when the stored unit differs keeps repeated taps from converting
				// the weight twice. The result is rebuilt from the whole and fraction parts of the
				// returned array; for example, {154, 3} gives "154.3".
				if (user.getWeight_unit().equals("0")) {
					int w[] = MathUtils.kgTolbs(user.getWeight());
					user.setWeight(w[0] + "." + w[1]);
					user.setWeight_unit("1");
				}
				setWightType(1);
				break;
			case R.id.format_kg:
				if (user.getWeight_unit().equals("1")) {
					int w[] = MathUtils.lbsToKg(user.getWeight());
					user.setWeight(w[0] + "." + w[1]);
					user.setWeight_unit("0");
				}
				setWightType(0);
				break;
			}
		}

	}

	/**
	 * 设置体重显示方式
	 * 
	 * @param unit
	 *            0为公斤，1为磅
	 */
	private void setWightType(int unit) {
		// For 0 or 1 exactly one of the two buttons is visible; other values change neither.
		switch (unit) {
		case 0:
			kg_btn.setVisibility(View.VISIBLE);
			pounds_btn.setVisibility(View.GONE);
			break;
		case 1:
			pounds_btn.setVisibility(View.VISIBLE);
			kg_btn.setVisibility(View.GONE);
			break;
		}
	}

}
