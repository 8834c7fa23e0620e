/*
 * Main tabbed screen. Four custom foot buttons drive a FragmentTabHost whose own tab widget is
 * hidden, and each tab is rooted at a BaseFragment class tagged with its title. Each tab also has
 * a FragmentStack in the static fragmentStackArray. Static helpers push fragments onto the current
 * tab's stack, pop them, and find the listener of the top fragment, so fragments can navigate
 * without holding the activity. Switching tabs clears the stack of the tab left behind. Back pops
 * that stack first; once it is empty, a second press within 2000 ms exits. Activity results are
 * forwarded to the top fragment's listener.
 */
package com.elvomex.l30band.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.BaseFragment.OnfragmentListener;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.goals.activity.GoalsActivity;
import com.elvomex.l30band.home.activity.HomePageActivity;
import com.elvomex.l30band.login.activity.WelcomehomeActivity;
import com.elvomex.l30band.reminders.activity.RemindersActivity;
import com.elvomex.l30band.settings.activity.SettingsActivity;
import com.elvomex.l30band.view.utils.FragmentStack;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity {
	private static TextView tab1Btn, tab2Btn, tab3Btn, tab4Btn;

	/**
	 * Static so the static helpers below can reach it; it and the other static views point at the
	 * views of the most recently created MainActivity.
	 */
	public static FragmentTabHost mTabHost;
	private DisplayMetrics dm;
	private Configuration config;
	private int lastItem;
	/**
	 * One FragmentStack per tab, indexed by tab position, holding fragments pushed over that tab's
	 * root; BaseFragment may create the list first.
	 */
	public static ArrayList<FragmentStack> fragmentStackArray;
	private static ArrayList<TextView> tabBtnList;
	private static LinearLayout foot_content_ll;
	public static TextView tab1_text, tab2_text, tab3_text, tab4_text,
			tab5_text;
	private int[] tabImgArray = { R.drawable.ic_launcher,
			R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher };
	/**
	 * Titles double as tab tags, which onBackListener uses to find a tab's root fragment, and
	 * their count sets how many stacks exist.
	 */
	public static String[] tabTextArray = { "Activity", "Goals", "Reminders", "Settings" };
	private Class[] fragmentArray = { HomePageActivity.class, GoalsActivity.class,
			RemindersActivity.class, SettingsActivity.class };
	public static boolean isbreak;
	/**
	 * item is the tab shown since the last switch (-1 before the first); each switch clears the
	 * stack of the tab it leaves, lastItem.
	 */
	private int item = -1, outApp = 0;
	/**
	 * onResume finishes this activity while this is true and then clears it.
	 */
	public static boolean isExit;
	/**
	 * While true, back goes to the top fragment's listener instead of popping or exiting.
	 */
	public static boolean isPopShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Dropping the saved support-fragment state before super.onCreate keeps the fragment
		// manager from restoring old fragments into the tabs rebuilt below.
		if (savedInstanceState != null) {
			savedInstanceState.remove("android:support:fragments");
		}
		// With no user logged in, redirects to the welcome screen and builds nothing.
		if (L30BandApplication.getInstance().user.getUserId() == null) {
			startActivity(new Intent(MainActivity.this,WelcomehomeActivity.class));
			finish();
			super.onCreate(savedInstanceState);
			return;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.e("", "--------------------------------------------------");
		requestPermissions();
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		foot_content_ll = (LinearLayout) findViewById(R.id.foot_content_ll);
		tabBtnList = new ArrayList<TextView>();
		tabBtnList.add((TextView) findViewById(R.id.tab1_btn));
		tabBtnList.add((TextView) findViewById(R.id.tab2_btn));
		tabBtnList.add((TextView) findViewById(R.id.tab3_btn));
		tabBtnList.add((TextView) findViewById(R.id.tab4_btn));
		
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The stock widget is hidden; the foot buttons switch tabs through setFootBtnSelect.
		mTabHost.getTabWidget().setVisibility(View.GONE);
		// A new list replaces any list BaseFragment built, so each tab starts with an empty stack.
		fragmentStackArray = new ArrayList<FragmentStack>();
		try {
			for (int i = 0; i < tabTextArray.length; i++) {
				fragmentStackArray.add(new FragmentStack());
				// Each class is instantiated once only to test its type; only BaseFragment
				// subclasses become tabs, tagged with the matching title.
				if (fragmentArray[i].newInstance() instanceof BaseFragment) {
					mTabHost.addTab(mTabHost.newTabSpec(tabTextArray[i])
							.setIndicator(new View(this)), fragmentArray[i],
							null);
				}
			}
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		tabBtnList.get(0).setSelected(true);
		for (int i = 0; i < tabBtnList.size(); i++) {
			tabBtnList.get(i).setOnClickListener(new mOnClickListener());
		}

	}

	private class mOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A click on the tab already shown returns at once, so no stack is cleared.
			int position = mTabHost.getCurrentTab();
			switch (v.getId()) {
				case R.id.tab1_btn:
					if (position == 0)
						return;
					position = 0;
					break;
				case R.id.tab2_btn:
					if (position == 1)
						return;
					position = 1;
					break;
				case R.id.tab3_btn:
					if (position == 2)
						return;
					position = 2;
					break;
				case R.id.tab4_btn:
					if (position == 3)
						return;
					position = 3;
					break;
			}
			// lastItem must be read before setFootBtnSelect changes the current tab. Example: on
			// tab 0 with two pushed fragments, tapping tab2_btn sets position 1, switches to tab
			// 1, then empties stack 0.
			lastItem = mTabHost.getCurrentTab();
			item = position;
			setFootBtnSelect(position);
			removeAllTabFragment(lastItem);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isExit){
			this.finish();
			isExit = false;
		}
	}
	private void requestPermissions() {
		// 6.0动态的申请权限.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int REQUEST_THIS_PERMISSION = 1;
			ActivityCompat.requestPermissions(this, new String[]{
							Manifest.permission.READ_SMS,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.READ_CALL_LOG,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA,
							Manifest.permission.READ_CONTACTS,
							Manifest.permission.WRITE_CONTACTS,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION
					}, REQUEST_THIS_PERMISSION
			);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.e("TAG", "requestcode=" + requestCode);
		for (int i = 0; i < permissions.length; i++) {
			Log.e("TAG", "" + i + ":" + permissions[i] + "=" + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "允许" : "拒绝"));
		}
		// Only the first two results, READ_SMS and READ_PHONE_STATE in request order, decide
		// whether the push service starts.
		if (grantResults != null && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			Log.e("TAG", "---------------有短信和电话权限!开始启动推送服务...------------------");
			Intent intent = new Intent(this, MyPushMsgService.class);
			startService(intent);
		}else{
			Log.e("TAG", "没有权限!");
		}

	}

	/**
	 * Removes the given tab's pushed fragments one at a time from the top. size is read once, and
	 * each pass commits its own removal transaction, allowing state loss, before dropping that
	 * fragment from the stack.
	 */
	public void removeAllTabFragment(int position) {
		if (lastItem != -1) {
			int size = fragmentStackArray.get(position).getFragmentSize();
			for (int i = 0; i < size; i++) {
				BaseFragment bf = fragmentStackArray.get(position).currentfragment();
				FragmentTransaction ft = fragmentStackArray.get(position)
						.getFragmentManager().beginTransaction();
				ft.remove(bf);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
				fragmentStackArray.get(position).removeFragment(bf);
				Log.e("", "position=============="+position);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			OnfragmentListener mListener = onBackListener(this);
			// Order of back handling: with the popup flag set the listener gets the event;
			// otherwise a non-empty stack is popped, and only an empty stack counts toward exit.
			if (!isPopShow) {
				if (fragmentStackArray.get(mTabHost.getCurrentTab()).getFragmentSize() > 0) {
					popBackStack();
				} else {
					outApp++;
					// The first press shows a toast and starts a thread that resets the count
					// after 2000 ms; a second press inside that window finishes the activity.
					if (outApp == 1) {
						ToastUtils.showTextToast(this,getResources().getString(R.string.press_again_exit),2000);
						new Thread() {
							public void run() {
								try {
									sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								outApp = 0;
							}
						}.start();
					} else if (outApp == 2) {
						finish();
					}
				}
			} else {
				if (mListener != null) {
					mListener.mListener(1, 1, new Intent());
				}
			}
			// Back returns false here without calling super, so the default back handling does not
			// run.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Results go to the listener of the visible fragment, which is the top of the current stack or
	 * else the tab root, before the default handling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("IS COME ON=====>>" + mTabHost.getCurrentTab());
		OnfragmentListener mListener = onBackListener(this);
		if (mListener != null) {
			mListener.mListener(requestCode, resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Pushes bf onto the current tab's stack and sets bundle as its arguments when bundle is
	 * non-null. It then adds bf into viewId with slide animations and a back-stack entry, using
	 * the fragment manager stored in that tab's stack. Exceptions are printed and swallowed.
	 */
	public static void toNextFragment(BaseFragment bf, int viewId,	Bundle bundle) {
		try {
			int position = mTabHost.getCurrentTab();
			System.out.println("position========================="	+ position);
			FragmentTransaction ft = fragmentStackArray.get(position)
					.getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
					R.anim.push_right_in, R.anim.push_right_out);
			fragmentStackArray.get(position).pushfragment(bf);
			if (bundle != null) {
				fragmentStackArray.get(position).currentfragment().setArguments(bundle);
			}
			ft.add(viewId, fragmentStackArray.get(position).currentfragment());
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pops the current tab's top fragment through its FragmentStack; does nothing when that stack
	 * is empty.
	 */
	public static void popBackStack() {
		int position = mTabHost.getCurrentTab();
		System.out.println("关闭的TAB:" + position);
		if (fragmentStackArray.get(position).getFragmentSize() > 0) {
			fragmentStackArray.get(position).popfragment(
					fragmentStackArray.get(position).currentfragment());
		}
	}

	/**
	 * Returns the listener of the top pushed fragment. With an empty stack it returns the listener
	 * of the tab root found by its title tag instead, and null when no listener is set or the root
	 * is not found.
	 */
	public static OnfragmentListener onBackListener(FragmentActivity fa) {
		OnfragmentListener mListener = null;
		if (fragmentStackArray.get(mTabHost.getCurrentTab()).getFragmentSize() == 0) {
			BaseFragment bf = (BaseFragment) fa.getSupportFragmentManager()
					.findFragmentByTag(
							tabTextArray[mTabHost.getCurrentTab()]);
			if (bf != null) {
				mListener = bf.getFragmentListener();
			}

		} else {
			mListener = fragmentStackArray.get(mTabHost.getCurrentTab())
					.currentfragment().getFragmentListener();
		}
		return mListener;
	}

	/**
	 * Selects one foot button and switches the tab host to it; a position outside 0 to 3 deselects
	 * every button and leaves the tab unchanged.
	 */
	public void setFootBtnSelect(int position) {
		for (int i = 0; i < tabBtnList.size(); i++) {
			if (i == position) {
				tabBtnList.get(i).setSelected(true);
				mTabHost.setCurrentTab(i);
			} else {
				tabBtnList.get(i).setSelected(false);
			}
		}
	}

	/**
	 * Uses the static foot layout set in the latest onCreate, so a MainActivity must have been
	 * created first.
	 */
	public static void setMainFootisVisibility(boolean isVisibility) {
		if (!isVisibility) {
			foot_content_ll.setVisibility(View.GONE);
		} else {
			foot_content_ll.setVisibility(View.VISIBLE);
		}
	}
}
