/*
 * Shows the settings page listing language names from a string-array resource and pops back to the
 * previous page from its back control. The fragment keeps its inflated view across recreations and
 * stores its FragmentManager in slot 3 of MainActivity's fragment stack array.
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

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.settings.activity.adapter.SetAdapter;
import com.elvomex.l31band.R;

public class LanguageActivity extends BaseFragment {
	private View view;
	private TextView title_text;
	private LinearLayout bg_ll;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private ListView language_list;
	private String[] language;
	private SetAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Stores this fragment's manager in stack slot 3 of MainActivity; the slot index is fixed
		// here, unlike pages that read it from their arguments.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused; on later calls it is first detached from its old
		// parent, because a view that already has a parent cannot be added to a new container.
		if (view == null) {
			view = inflater.inflate(R.layout.language, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText("Language");
			bg_ll = (LinearLayout) view.findViewById(R.id.bg_ll);
			// The background's listener does nothing on tap, but having one makes the layout
			// clickable, so taps on empty space stop here.
			bg_ll.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(
					new mOnClickListener());
			 init();
		} else {
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null) {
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
	
	private void init(){
		language_list = (ListView) view.findViewById(R.id.language_list);
		// Adapter positions match indexes into this array, which the item listener relies on when
		// logging the chosen name.
		language = getResources().getStringArray(R.array.language);
		adapter = new SetAdapter(getActivity(),language);
		language_list.setAdapter(adapter);
		language_list.setOnItemClickListener(new mOnItemClickListener());
		
	}
	
	private class mOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A selection only moves the adapter's index and redraws the list; the chosen name is
			// logged, not stored.
			adapter.setIndex(position);
			adapter.notifyDataSetChanged();
			Log.e("", "选择语言========"+language[position]);
		}
		
	}
}
