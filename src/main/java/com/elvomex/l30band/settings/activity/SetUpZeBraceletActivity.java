/*
 * Shows a setup page whose next and forward buttons push SetUpZeFitActivity and
 * SetUpZeWatchActivity. It reads a stack slot index "type" from its arguments, or the current tab
 * when it has none, stores its FragmentManager in that slot, and passes the same index on to each
 * page it opens. Its view is inflated once and reused across recreations.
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

public class SetUpZeBraceletActivity extends BaseFragment {
	private View view;
	private TextView title_text;
	private RelativeLayout bg_rl;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Button set_up_btn, next_page_btn, unpair_btn, forward_page_btn;
	/**
	 * Stack slot index, set in onAttach, which runs before onCreate uses it to pick the slot.
	 */
	private int type;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// "type" picks the fragment stack slot and is passed on to the next pages; pushed without
		// arguments, the slot is the tab it is pushed on.
		Bundle bundle = getArguments();
		type = bundle == null ? MainActivity.mTabHost.getCurrentTab() : bundle.getInt("type");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Registers the manager in the slot chosen in onAttach, so this page joins whichever tab's
		// stack pushed it.
		MainActivity.fragmentStackArray.get(type).setFragmentManager(fm);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the inflated view, detaching it from its old parent so it can be attached again;
		// the background listener only makes taps on empty space stop at this layout.
		if (view == null) {
			view = inflater.inflate(R.layout.setting_setup1, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText("Set up");
			bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(
					new mOnClickListener());
			next_page_btn = (Button) view.findViewById(R.id.next_page_btn);
			next_page_btn.setOnClickListener(new mOnClickListener());
			forward_page_btn = (Button) view
					.findViewById(R.id.forward_page_btn);
			forward_page_btn.setOnClickListener(new mOnClickListener());
		} else {
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);

			}
		}
		return view;
	}

	private class mOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// Each click builds a bundle with the slot index, so the next page registers in the
			// same stack as this one; the back button ignores it.
			Bundle b = new Bundle();
			b.putInt("type", type);
			switch (view.getId()) {
			case R.id.rl_back:
				MainActivity.popBackStack();
				break;

			case R.id.next_page_btn:

				MainActivity.toNextFragment(new SetUpZeFitActivity(),
						R.id.content_framelayout, b);
				break;

			case R.id.forward_page_btn:

				MainActivity.toNextFragment(new SetUpZeWatchActivity(),
						R.id.content_framelayout, b);
				break;
			default:
				break;
			}
		}
	}
}
