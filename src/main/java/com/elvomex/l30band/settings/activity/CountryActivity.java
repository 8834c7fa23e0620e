/*
 * Lists countries from a string array and saves the chosen list position in the app's shared
 * preferences under "country". When the page opens, any saved position is passed to
 * SetAdapter.setIndex. A tap saves the new position, passes it to the adapter, refreshes the list
 * and shows a confirmation toast. The view is cached and reused across onCreateView calls.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.settings.activity.adapter.SetAdapter;
import com.elvomex.l31band.R;

public class CountryActivity extends BaseFragment {

	private String[] countries;
	private ListView country_list;
	private FragmentTransaction ft;
	private FragmentManager fm;
	private SetAdapter adapter;
	private TextView title_text;
	private LinearLayout bg_ll;
	private View view;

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
			view = inflater.inflate(R.layout.country, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResourcesString(R.string.Country));
			bg_ll=(LinearLayout) view.findViewById(R.id.bg_ll);
			bg_ll.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			init();
		} else {
			// The cached view may still belong to its previous parent, and a view can have only
			// one parent, so it is removed first.
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
				viewgroup.removeView(view);
			}
		}
		return view;
	}

	private void init() {
		country_list = (ListView) view.findViewById(R.id.country_list);
		countries = getResources().getStringArray(R.array.countries);
		adapter = new SetAdapter(getActivity(), countries);
		country_list.setAdapter(adapter);
		
		int country=L30BandApplication.getInstance().sp.getInt("country", -1);
		System.out.println("country========="+country);
		country_list.setOnItemClickListener(new mOnItemClickListener());
		// -1 means no choice has been saved yet, and in that case setIndex is not called.
		if (country!=-1) {
			adapter.setIndex(country);
		}
		adapter.notifyDataSetChanged();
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
	private class mOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// What is stored is a list position rather than a name, so reordering or inserting
			// into R.array.countries changes which country a saved value refers to. commit writes
			// synchronously before the adapter and toast update.
			L30BandApplication.getInstance().sp.edit().putInt("country", postion).commit();
			adapter.setIndex(postion);
			adapter.notifyDataSetChanged();
			Log.e("", "选择的国家==========="+countries[postion]);
			ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
		}
	}
}
