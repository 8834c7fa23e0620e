/*
 * Drives a profile-editing screen, built as a fragment, for name, birthday, gender, height and
 * weight. Each value is edited in a wheel-picker dialog and held in pending string fields with
 * unit flags. Save serialises those fields to JSON and posts them through the inherited exchange
 * request. A result of "0" copies them into the application's user object and leaves the screen. A
 * separate Bluetooth path uses a broadcast receiver and a retrying writer thread. That thread asks
 * the band for its device info and, once the ID matches, writes the profile converted to
 * centimetres and hundredths of a kilogram. Height and weight units are kept in step: saving one
 * in imperial or metric converts the other to the same system.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.NetWorkUtils;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.bluetooth.BluetoothUtils;
import com.elvomex.l30band.bluetooth.WriteData;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.model.LoginBean;
import com.elvomex.l30band.utils.DialogAttrSettingUtil;
import com.elvomex.l30band.utils.GeneralUtils;
import com.elvomex.l30band.utils.JacksonUtils;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l31band.R;
import com.elvomex.phonestatus.service.MyPushMsgService;

import java.util.Calendar;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * showDialog, dismissDialog, getResourcesString and exchangeBase are inherited from BaseFragment;
 * the exchange results come back through onParseDataRun and onAfterUIRun at the bottom of the
 * class.
 */
public class SettingsMyProfileActivity extends BaseFragment
{
	/**
	 * The fragment manager is passed to MainActivity's fragment stack in onCreate, so later
	 * navigation from this screen goes through that stack entry.
	 */
	private FragmentManager fm;
	private FragmentTransaction ft;
	private View view;
	private TextView title_text, email_text, gender_text, height_text, weight_text;
	private EditText username_text;
	/**
	 * Pending edits, written back to the application user only after a successful upload. BIRTHDAY
	 * is "year-month-day", SEX is "0" for male or "1" for female, HEIGHT is centimetres or total
	 * inches depending on height_unit, and WEIGHT is "whole.digit", such as "70.5".
	 */
	private String BIRTHDAY, SEX, HEIGHT, WEIGHT;
	/**
	 * "1" means imperial (ft in, lbs) and "0" means metric (cm, kg), matching the checks in
	 * userData and the save handlers.
	 */
	private String height_unit, weight_unit;
	private RelativeLayout username_layout, email_layout, birthday_layout, gender_layout, height_layout, Weight_layout;
	private RelativeLayout change_password_layout;
	private Button save_btn;
	private JacksonUtils jacksonUtils;
	private LoginBean loginBean;
	private TextView birthday_text;
	/**
	 * Feet-and-inches labels for the height wheel, filled in onCreateView from 3'0" through 7'11"
	 * (60 entries). Index i stands for (3 + i / 12) feet and (i % 12) inches.
	 */
	private String small[] = new String[60];
	private RelativeLayout bg_rl;
	// selected month and year offset (from 1900) of the birthday wheels
	private int monthIndex = 0;
	private int yearIndex = 0;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers this fragment's manager in slot 3 of MainActivity's stack array. It must run
		// before any navigation that relies on that slot.
		fm = SettingsMyProfileActivity.this.getFragmentManager();
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept across onCreateView calls, so the wheel table, listeners and
		// initial values are set up only once per fragment instance.
		if (view == null)
		{
			view = inflater.inflate(R.layout.setting_myprofile, null);

			// s is the flat write position in small. The outer loop runs past the point where the
			// array is full, and the guard below just skips those extra iterations.
			int s = 0;
			for (int i = 0; i < small.length; i++)
			{
				// 3 + i is evaluated as integer addition before string concatenation. For example,
				// i = 2 gives "5'", and j = 4 then gives "5'4\"" at small[28].
				String ruler = 3 + i + "'";
				for (int j = 0; j < 12; j++)
				{

					// The array is full after five outer iterations (5 × 12 = 60). Without this
					// bound the write would go past the end.
					if (s < small.length)
						small[s] = ruler + j + "\"";
					s++;

				}
			}
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			save_btn = (Button) view.findViewById(R.id.save_btn);
			bg_rl = (RelativeLayout) view.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());
			change_password_layout = (RelativeLayout) view.findViewById(R.id.change_password_layout);
			username_text = (EditText) view.findViewById(R.id.username_text);
			email_text = (TextView) view.findViewById(R.id.email_text);
			birthday_text = (TextView) view.findViewById(R.id.birthday_text);
			gender_text = (TextView) view.findViewById(R.id.gender_text);
			height_text = (TextView) view.findViewById(R.id.height_text);
			weight_text = (TextView) view.findViewById(R.id.weight_text);
			change_password_layout.setOnClickListener(new mOnClickListener());
			save_btn.setOnClickListener(new mOnClickListener());
			username_text.setOnClickListener(new mOnClickListener());
			email_text.setOnClickListener(new mOnClickListener());
			birthday_text.setOnClickListener(new mOnClickListener());
			gender_text.setOnClickListener(new mOnClickListener());
			height_text.setOnClickListener(new mOnClickListener());
			weight_text.setOnClickListener(new mOnClickListener());

			// The name field uses the highlight colour while focused and black otherwise, like the
			// other rows when their dialogs open.
			username_text.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{

				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
					{
						username_text.setTextColor(0xfff1613f);
					}
					else
					{
						username_text.setTextColor(0xff000000);
					}
				}
			});

			// 个人属性
			loginBean = new LoginBean();
			// Used only in setUserInfo, to turn loginBean into the JSON sent to the server.
			jacksonUtils = JacksonUtils.shareJacksonUtils();
			
			// Seeds the pending fields from the application user. The dialogs change only these
			// copies, so leaving without saving leaves the user object untouched.
			HEIGHT = L30BandApplication.getInstance().user.getHeight();
			height_unit = L30BandApplication.getInstance().user.getHeight_unit();
			WEIGHT = L30BandApplication.getInstance().user.getWeight();
			weight_unit = L30BandApplication.getInstance().user.getWeight_unit();
			SEX = L30BandApplication.getInstance().user.getGendar();

			username_layout = (RelativeLayout) view.findViewById(R.id.Username_layout);
			username_layout.setOnClickListener(new mOnClickListener());

			userData();
		}
		else
		{
			// On reuse the cached view may still be attached to the previous container. A view can
			// have only one parent, so it is detached before being returned.
			ViewGroup viewgroup = (ViewGroup) view.getParent();
			if (viewgroup != null)
			{
				viewgroup.removeView(view);
			}
		}

		return view;
	}

	/**
	 * Fills the rows from the application user. It does not touch the pending fields except
	 * BIRTHDAY and SEX.
	 */
	private void userData()
	{

		username_text.setText(L30BandApplication.getInstance().user.getName());
		email_text.setText(L30BandApplication.getInstance().user.getEmail());
		if (!GeneralUtils.isNull(L30BandApplication.getInstance().user.getBirthday()))
		{
			// The stored birthday is expected as "yyyy-MM-dd" optionally followed by a space and
			// more text. For "1990-05-17 00:00:00" the row shows "17 <fifth month name> 1990" and
			// BIRTHDAY becomes "1990-05-17".
			String bir[] = L30BandApplication.getInstance().user.getBirthday().split(" ");

			String date[] = bir[0].split("-");
			String birthday = date[2] + " " + getResources().getStringArray(R.array.month)[Integer.parseInt(date[1]) - 1] + " " + date[0];
			BIRTHDAY = bir[0];
			birthday_text.setText(birthday);
		}
		// Any gender value other than "0" is shown as female.
		if (L30BandApplication.getInstance().user.getGendar().equals("0"))
		{
			gender_text.setText(getResources().getString(R.string.Male));
		}
		else
		{
			gender_text.setText(getResources().getString(R.string.Female));
		}
		// In imperial mode the stored height is a whole number of inches, converted to feet and
		// inches for display. The height dialog later parses this text back, so its format
		// matters.
		if (L30BandApplication.getInstance().user.getHeight_unit().equals("1"))
		{
			height_text.setText(MathUtils.inToFt(Integer.parseInt(L30BandApplication.getInstance().user.getHeight())) + " ft in");
		}
		else
		{
			height_text.setText(L30BandApplication.getInstance().user.getHeight() + " cm");
		}
		if (L30BandApplication.getInstance().user.getWeight_unit().equals("1"))
		{
			weight_text.setText(L30BandApplication.getInstance().user.getWeight() + " lbs");
		}
		else
		{
			weight_text.setText(L30BandApplication.getInstance().user.getWeight() + " kg");
		}
		SEX = L30BandApplication.getInstance().user.getGendar();

	}

	private class mOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Saving first clears every row's highlight and right alignment, so no row still looks
			// selected.
			case R.id.save_btn:
				username_text.setTextColor(0xff000000);
				birthday_text.setTextColor(0xff000000);
				gender_text.setTextColor(0xff000000);
				height_text.setTextColor(0xff000000);
				weight_text.setTextColor(0xff000000);

				birthday_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				gender_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// An empty name stops the save with a prompt. No request is made, and the pending
				// fields stay as they are.
				if (username_text.getText().toString().equals(""))
				{
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.InputUsername));
					break;
				}
				// Without a network connection nothing is uploaded and the user sees the
				// server-busy message.
				if (NetWorkUtils.isNetworkConnected(getActivity()))
				{
					setUserInfo();
				}
				else
				{
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.ServerBusy));
				}
				break;

			case R.id.rl_back:
				MainActivity.popBackStack();
				break;
			// Tapping the name row or the field itself makes the field editable and highlighted
			// and resets the other rows to black.
			case R.id.Username_layout:
				Log.e("", "22222222222222222222222222");
				username_text.setTextColor(0xfff1613f);
				username_text.setEnabled(true);
				username_text.setFocusable(true);
				birthday_text.setTextColor(0xff000000);
				gender_text.setTextColor(0xff000000);
				height_text.setTextColor(0xff000000);
				weight_text.setTextColor(0xff000000);
				break;
			case R.id.username_text:
				Log.e("", "111111111111111111111111");
				username_text.setTextColor(0xfff1613f);
				username_text.setEnabled(true);
				username_text.setFocusable(true);
				birthday_text.setTextColor(0xff000000);
				gender_text.setTextColor(0xff000000);
				height_text.setTextColor(0xff000000);
				weight_text.setTextColor(0xff000000);
				break;
			case R.id.change_password_layout:
				MainActivity.toNextFragment(new ChangePasswordActivity(), R.id.content_framelayout, null);

				break;

			// Highlights and right-aligns the birthday row, then opens a three-wheel date picker:
			// day, month name, and year from 1900.
			case R.id.birthday_text:
				birthday_text.setTextColor(0xfff1613f);
				username_text.setTextColor(0xff000000);
				gender_text.setTextColor(0xff000000);
				height_text.setTextColor(0xff000000);
				weight_text.setTextColor(0xff000000);
				birthday_text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				gender_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// show() comes before setContentView because AlertDialog installs its own layout
				// when first shown, which would replace content set earlier.
				final AlertDialog dialog = (new AlertDialog.Builder(getActivity())).create();
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(R.layout.birthday_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window);
				final WheelView birthday_day = (WheelView) window.findViewById(R.id.birthday_day);
				final WheelView birthday_mouth = (WheelView) window.findViewById(R.id.birthday_mouth);
				final WheelView birthday_year = (WheelView) window.findViewById(R.id.birthday_year);
				Button save_birthday_btn = (Button) window.findViewById(R.id.save_birthday_btn);
				Button cancle_birthday_btn = (Button) window.findViewById(R.id.cancle_birthday_btn);

				// The month and year listeners both rebuild the day wheel so it offers exactly the
				// days of the selected month. They share the monthIndex and yearIndex fields.
				birthday_mouth.addChangingListener(new OnWheelChangedListener()
				{

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue)
					{

						monthIndex = newValue;
						Calendar ca = Calendar.getInstance();
						// The day is set to 1 before year and month, so a current date like the
						// 31st cannot roll the calendar into the next month. For example, year
						// index 100 and month 1 give February 2000 with 29 days.
						ca.set(Calendar.DAY_OF_MONTH, 1);
						ca.set(Calendar.YEAR, yearIndex + 1900);
						ca.set(Calendar.MONTH, monthIndex);
						birthday_day.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, ca.getActualMaximum(Calendar.DAY_OF_MONTH)));

						Log.e("", "value1+1900==" + (yearIndex + 1900) + "    value===" + monthIndex + "   ca.getMaximum(Calendar.DAY_OF_MONTH)==" + ca.getMaximum(Calendar.DAY_OF_MONTH));
						Log.e("", "birthday_day.getCurrentItem()==" + birthday_day.getCurrentItem());
						// Clamps the day when the new month is shorter. Day item 30 (the 31st), on
						// switching to a 30-day month, becomes item 29.
						if (birthday_day.getCurrentItem() >= ca.getActualMaximum(Calendar.DAY_OF_MONTH))
						{
							birthday_day.setCurrentItem(ca.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
						}

					}
				});

				birthday_year.addChangingListener(new OnWheelChangedListener()
				{

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue)
					{
						yearIndex = newValue;
						Calendar ca = Calendar.getInstance();
						ca.set(Calendar.DAY_OF_MONTH, 1);
						ca.set(Calendar.YEAR, yearIndex + 1900);
						ca.set(Calendar.MONTH, monthIndex);
						ca.getMaximum(Calendar.DAY_OF_MONTH);
						birthday_day.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, ca.getActualMaximum(Calendar.DAY_OF_MONTH)));

					}
				});

				birthday_day.setCurrentItem(14);
				final String mouth[] = getResources().getStringArray(R.array.month);
				ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(getActivity(), mouth);
				birthday_mouth.setViewAdapter(wheelAdapter);
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				// Year item n stands for 1900 + n, so the latest selectable year is the current
				// one.
				birthday_year.setViewAdapter(new NumericWheelAdapter(getActivity(), 1900, year));

				// With no birthday yet, the picker starts at today's date. Otherwise BIRTHDAY is
				// parsed; both "1990-05-17" and "1990-5-17" parse the same.
				if (BIRTHDAY == null)
				{
					birthday_year.setCurrentItem(year - 1900);
					int month = c.get(Calendar.MONTH);
					birthday_mouth.setCurrentItem(month);
					birthday_day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);

				}
				else
				{
					String str[] = BIRTHDAY.split("-");
					int y = Integer.parseInt(str[0]);
					int m = Integer.parseInt(str[1]);
					int d = Integer.parseInt(str[2]);
					birthday_year.setCurrentItem(y - 1900);
					birthday_mouth.setCurrentItem(m - 1);
					birthday_day.setCurrentItem(d - 1);
				}
				// Confirming stores the picked values without zero padding. Items 16, 4 and 90
				// show "17 <fifth month name> 1990" and set BIRTHDAY to "1990-5-17".
				save_birthday_btn.setOnClickListener(new android.view.View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						birthday_text.setText(birthday_day.getCurrentItem() + 1 + " " + mouth[birthday_mouth.getCurrentItem()] + " " + (birthday_year.getCurrentItem() + 1900));
						BIRTHDAY = (birthday_year.getCurrentItem() + 1900) + "-" + (birthday_mouth.getCurrentItem() + 1) + "-" + (birthday_day.getCurrentItem() + 1);
						dialog.dismiss();
					}
				});
				// Cancelling only closes the dialog, so the row and BIRTHDAY keep their previous
				// values.
				cancle_birthday_btn.setOnClickListener(new android.view.View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});

				break;
			case R.id.gender_text:
				gender_text.setTextColor(0xfff1613f);

				username_text.setTextColor(0xff000000);
				birthday_text.setTextColor(0xff000000);
				height_text.setTextColor(0xff000000);
				weight_text.setTextColor(0xff000000);
				birthday_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				gender_text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				final AlertDialog dialog1 = (new AlertDialog.Builder(getActivity())).create();
				dialog1.show();
				Window window1 = dialog1.getWindow();
				window1.setContentView(R.layout.gender_dialog_layout);
				final WheelView gender = (WheelView) window1.findViewById(R.id.gender);

				Button save_gender_btn = (Button) window1.findViewById(R.id.save_gender_btn);
				Button cancle_gender_btn = (Button) window1.findViewById(R.id.cancle_gender_btn);

				final String g[] = new String[] { getResources().getString(R.string.Male), getResources().getString(R.string.Female) };
				ArrayWheelAdapter<String> wheelAdapter1 = new ArrayWheelAdapter<String>(getActivity(), g);
				gender.setViewAdapter(wheelAdapter1);
				// Wheel items 0 and 1 line up with SEX values "0" and "1". SEX must hold one of
				// these digits for parseInt and the wheel position to work.
				gender.setCurrentItem(Integer.parseInt(SEX));
				save_gender_btn.setOnClickListener(new android.view.View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						gender_text.setText(g[gender.getCurrentItem()]);
						SEX = gender.getCurrentItem() + "";
						loginBean.setGender(gender.getCurrentItem() + "");
						dialog1.dismiss();
					}
				});

				cancle_gender_btn.setOnClickListener(new android.view.View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog1.dismiss();
					}
				});

				break;
			// Opens a two-wheel height picker: a value wheel and a unit wheel (0 = ft in, 1 = cm).
			case R.id.height_text:
				height_text.setTextColor(0xfff1613f);

				username_text.setTextColor(0xff000000);
				birthday_text.setTextColor(0xff000000);
				gender_text.setTextColor(0xff000000);
				weight_text.setTextColor(0xff000000);
				birthday_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				gender_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				final AlertDialog dialog2 = (new AlertDialog.Builder(getActivity())).create();
				dialog2.show();
				Window window2 = dialog2.getWindow();
				window2.setContentView(R.layout.height_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window2);
				final WheelView hight = (WheelView) window2.findViewById(R.id.hight);
				final WheelView hight_utils = (WheelView) window2.findViewById(R.id.hight_utils);
				Button save_height_btn = (Button) window2.findViewById(R.id.save_height_btn);
				Button cancle_height_btn = (Button) window2.findViewById(R.id.cancle_height_btn);

				// By default the value wheel shows 90–240 cm, with item 80 meaning 170 cm.
				hight.setViewAdapter(new NumericWheelAdapter(getActivity(), 90, 240));
				hight.setCurrentItem(80);

				String u[] = new String[] { "ft in", "cm" };
				ArrayWheelAdapter<String> wheelAdapter2 = new ArrayWheelAdapter<String>(getActivity(), u);
				hight_utils.setViewAdapter(wheelAdapter2);
				hight_utils.setCurrentItem(1);

				if (HEIGHT != null)
				{
					if (height_unit.equals("1"))
					{
						hight_utils.setCurrentItem(0);
						// In imperial mode the current position comes from the displayed text, not
						// HEIGHT. "5'7\" ft in" is stripped to "5'7\"" and matched to small[31].
						String h = height_text.getText().toString().replace("ft in", "").trim();

						ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), small);
						hight.setViewAdapter(adapter);
						for (int i = 0; i < small.length; i++)
						{
							if (h.equals(small[i]))
							{
								hight.setCurrentItem(i);
								break;
							}

						}

					}
					else
					{
						// In metric mode, text "170 cm" gives item 170 − 90 = 80.
						int height = Integer.parseInt(height_text.getText().toString().replace("cm", "").trim()) - 90;
						hight.setCurrentItem(height);
						hight_utils.setCurrentItem(1);
					}
				}

				// Switching units swaps the value wheel's adapter and converts the current
				// position, so the picked height carries over between the systems.
				OnWheelChangedListener listener = new OnWheelChangedListener()
				{

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue)
					{

						// To ft in: the cm value is converted to [feet, inches] and matched in
						// small. If the result falls outside 3'0"–7'11", no entry matches and the
						// position is not moved.
						if (newValue == 0)
						{
							int h = hight.getCurrentItem() + 90;
							int ft[] = MathUtils.cmToFt(h);
							ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), small);
							hight.setViewAdapter(adapter);
							String in = ft[0] + "'" + ft[1] + "\"";
							for (int i = 0; i < small.length; i++)
							{

								if (in.equals(small[i]))
								{
									hight.setCurrentItem(i);
									break;
								}

							}

						}
						else
						{
							// To cm: the wheel's current item still indexes small here. That label
							// is converted to centimetres, and the numeric adapter is restored
							// with item cm − 90.
							int cm = MathUtils.ftToCm(small[hight.getCurrentItem()]);
							hight.setViewAdapter(new NumericWheelAdapter(getActivity(), 90, 240));
							hight.setCurrentItem(cm - 90);
						}
					}
				};

				hight_utils.addChangingListener(listener);

				save_height_btn.setOnClickListener(new android.view.View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (hight_utils.getCurrentItem() == 0)
						{
							// In imperial mode HEIGHT stores total inches from the selected label.
							// The weight, if known and in kg, is also converted to lbs, so both
							// stay in one system.
							HEIGHT = MathUtils.ftToIn(small[hight.getCurrentItem()]) + "";
							height_unit = "1";
							height_text.setText(small[hight.getCurrentItem()] + " ft in");

							if (WEIGHT != null)
							{
								if (weight_unit.equals("0"))
								{
									weight_unit = "1";
									int w[] = MathUtils.kgTolbs(WEIGHT);
									WEIGHT = w[0] + "." + w[1];
									weight_text.setText(WEIGHT + " lbs");
								}
							}
						}
						else
						{
							// In metric mode HEIGHT is item + 90 in centimetres, and a weight in
							// lbs is converted to kg.
							HEIGHT = (hight.getCurrentItem() + 90) + "";
							height_unit = "0";
							height_text.setText(HEIGHT + " cm");
							if (WEIGHT != null)
							{
								if (weight_unit.equals("1"))
								{
									weight_unit = "0";
									int w[] = MathUtils.lbsToKg(WEIGHT);
									WEIGHT = w[0] + "." + w[1];
									weight_text.setText(WEIGHT + " kg");
								}
							}
						}
						dialog2.dismiss();
					}
				});

				cancle_height_btn.setOnClickListener(new android.view.View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog2.dismiss();
					}
				});
				break;
			// Opens the weight picker: a whole-number wheel, a one-digit decimal wheel (0–9), and
			// a unit wheel (0 = lbs, 1 = kg).
			case R.id.weight_text:
				weight_text.setTextColor(0xfff1613f);

				username_text.setTextColor(0xff000000);
				birthday_text.setTextColor(0xff000000);
				gender_text.setTextColor(0xff000000);
				height_text.setTextColor(0xff000000);
				birthday_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				gender_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				height_text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				weight_text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

				final AlertDialog dialog3 = (new AlertDialog.Builder(getActivity())).create();
				dialog3.show();
				Window window3 = dialog3.getWindow();
				window3.setContentView(R.layout.weight_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window3);
				final WheelView weight = (WheelView) window3.findViewById(R.id.weight);
				final WheelView weight2_wheel = (WheelView) window3.findViewById(R.id.weight2_wheel);
				weight2_wheel.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 9));
				final WheelView weight_utils = (WheelView) window3.findViewById(R.id.weight_utils);
				// The kg range is 30–400, with default item 20 meaning 50 kg. The lbs range set
				// further down is 70–999.
				weight.setViewAdapter(new NumericWheelAdapter(getActivity(), 30, 400));
				weight.setCurrentItem(20);
				Button save_weight_btn = (Button) window3.findViewById(R.id.save_weight_btn);
				Button cancle_weight_btn = (Button) window3.findViewById(R.id.cancle_weight_btn);

				String t[] = new String[] { "lbs", "kg" };
				ArrayWheelAdapter<String> wheelAdapter3 = new ArrayWheelAdapter<String>(getActivity(), t);
				weight_utils.setViewAdapter(wheelAdapter3);
				weight_utils.setCurrentItem(1);

				if (WEIGHT != null)
				{
					if (weight_unit.equals("1"))
					{
						// WEIGHT must contain a '.' to be split into whole and decimal parts.
						// "154.3" in lbs gives item 154 − 70 = 84 with decimal 3, and "70.5" in kg
						// gives item 40 with decimal 5.
						String w = WEIGHT.replace("lbs", "").trim();
						String k = w.substring(0, w.lastIndexOf("."));
						String gg = w.substring(w.lastIndexOf(".")+1);
						weight.setViewAdapter(new NumericWheelAdapter(getActivity(), 70, 999));
						weight.setCurrentItem(Integer.parseInt(k) - 70);
						weight2_wheel.setCurrentItem(Integer.parseInt(gg));
						weight_utils.setCurrentItem(0);

					}
					else
					{
						String w = WEIGHT.replace("kg", "").trim();
						String k = w.substring(0, w.lastIndexOf("."));
						String gg = w.substring(w.lastIndexOf(".")+1);
						weight.setCurrentItem(Integer.parseInt(k) - 30);
						weight2_wheel.setCurrentItem(Integer.parseInt(gg));
						weight_utils.setCurrentItem(1);

					}
				}

				weight_utils.addChangingListener(new OnWheelChangedListener()
				{
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue)
					{
						// The unit wheel's new position decides the direction. Moving to lbs reads
						// the old value as kg (offset 30), and moving to kg reads it as lbs
						// (offset 70), before the adapter and offset are swapped.
						if (weight_utils.getCurrentItem() == 0)
						{
							int k = weight.getCurrentItem() + 30;
							int g = weight2_wheel.getCurrentItem();
							String kg = k + "." + g;
							int LBS[] = MathUtils.kgTolbs(kg);
							weight.setViewAdapter(new NumericWheelAdapter(getActivity(), 70, 999));
							weight.setCurrentItem(LBS[0] - 70);
							weight2_wheel.setCurrentItem(LBS[1]);
						}
						else
						{
							int l = weight.getCurrentItem() + 70;
							int b = weight2_wheel.getCurrentItem();
							String lbs = l + "." + b;
							int KG[] = MathUtils.lbsToKg(lbs);
							weight.setViewAdapter(new NumericWheelAdapter(getActivity(), 30, 400));
							weight.setCurrentItem(KG[0] - 30);
							weight2_wheel.setCurrentItem(KG[1]);
						}
					}
				});

				// Saving weight builds WEIGHT from the two wheels using the offset of the chosen
				// unit, then converts a known height into the same unit system.
				save_weight_btn.setOnClickListener(new android.view.View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (weight_utils.getCurrentItem() == 0)
						{
							WEIGHT = (weight.getCurrentItem() + 70) + "." + weight2_wheel.getCurrentItem();
							weight_unit = "1";
							weight_text.setText(WEIGHT + " lbs");
							if (HEIGHT != null)
							{
								if (height_unit.equals("0"))
								{
									height_unit = "1";
									// The display string is built from HEIGHT while it still holds
									// centimetres. HEIGHT is overwritten with inches only
									// afterwards, so these two steps must stay in this order.
									int ft[] = MathUtils.cmToFt(Integer.parseInt(HEIGHT));
									String f = ft[0] + "'" + ft[1] + "\"";
									height_text.setText(f + " ft in");
									HEIGHT = MathUtils.cmToIn(Integer.parseInt(HEIGHT)) + "";
								}
							}
						}
						else
						{
							WEIGHT = (weight.getCurrentItem() + 30) + "." + weight2_wheel.getCurrentItem();
							weight_unit = "0";
							weight_text.setText(WEIGHT + " kg");
							if (HEIGHT != null)
							{
								if ( height_unit.equals("1"))
								{
									height_unit = "0";
									// Inches go back to whole centimetres for both HEIGHT and the
									// row text.
									HEIGHT = MathUtils.inToCm(Integer.parseInt(HEIGHT)) + "";
									height_text.setText(HEIGHT + " cm");
								}
							}
						}
						dialog3.dismiss();
					}
				});
				cancle_weight_btn.setOnClickListener(new android.view.View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						dialog3.dismiss();
					}
				});

				break;
			}
		}

	};

	/**
	 * The single active resend thread. Starting a new one first flags the old one to stop.
	 */
	private SendProfileThread mThread;

	/**
	 * Builds the band's profile write. BIRTHDAY must be set, since it is split into year, month
	 * and day. Height is sent in centimetres, and weight in hundredths of a kilogram.
	 */
	private void sendProfile()
	{

		String str[] = BIRTHDAY.split("-");
		String height, weight;
		if (height_unit.equals("1"))
		{
			height = MathUtils.inToCm(Integer.parseInt(HEIGHT)) + "";
		}
		else
		{
			height = HEIGHT;
		}
		if (weight_unit.equals("1"))
		{
			weight = (Double.parseDouble(MathUtils.lbsToKg(WEIGHT)[0] + "." + MathUtils.lbsToKg(WEIGHT)[1]) * 100) + "";
		}
		else
		{
			// A metric weight of "70.5" becomes 70.5 × 100, cast to the integer 7050. An imperial
			// weight is first converted to a kg value and then scaled the same way.
			weight = (int) (Double.parseDouble(WEIGHT) * 100) + "";
		}

		Log.e("", "year=" + str[0] + " month=" + str[1] + " day=" + str[2] + " height=" + height + " weight=" + weight);
		// The gender sent to the band comes from the application user object, not from the edited
		// SEX.
		WriteData.writeSetInformation(L30BandApplication.getInstance().user.getGendar(), str[0], str[1], str[2], height, weight);
	}

	/**
	 * Type 1 repeats the device-info request and type 2 repeats the profile write, until a reply
	 * or the retry limit stops the thread.
	 */
	private void sendData(int type)
	{
		if (mThread != null)
		{
			mThread.isStop = true;
		}
		mThread = new SendProfileThread();
		mThread.type = type;
		mThread.start();
	}

	/**
	 * Sends once every 2 seconds. isStop is checked at the top of each loop, so a stop request
	 * takes effect after the current sleep at most.
	 */
	private class SendProfileThread extends Thread
	{

		public boolean isStop = false;
		public int type;
		int time = 0;

		@Override
		public void run()
		{

			super.run();
			while (!isStop)
			{
				if (isStop)
				{
					break;
				}
				// time counts attempts. After five sends (about 10 seconds) with no stop, it
				// broadcasts the disconnect action, which the receiver handles by closing the
				// dialog and shutting down the Bluetooth client.
				if (time != 5)
				{
					if (type == 1)
					{
						WriteData.writeDeviceMsg(1);
					}
					else if (type == 2)
					{
						sendProfile();
					}
					time++;
					try
					{
						sleep(2000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					getActivity().sendBroadcast(new Intent(BluetoothUtils.BLUETOOTH_DISCONECT));
					break;
				}
			}
		}

	}

	/**
	 * Shows the progress dialog, which onAfterUIRun dismisses. It then copies the pending fields
	 * into loginBean and posts them as a single form field.
	 */
	private void setUserInfo()
	{
		showDialog();
		loginBean.setUserId(L30BandApplication.getInstance().user.getUserId());
		loginBean.setUserName(username_text.getText().toString());
		loginBean.setBirthDay(BIRTHDAY);
		loginBean.setGender(SEX);
		loginBean.setHeight(HEIGHT);
		loginBean.setHeightUnit(height_unit);
		loginBean.setWeight(WEIGHT);
		loginBean.setWeightUnit(weight_unit);
		// Fields this screen does not edit are sent as empty strings, email included.
		loginBean.setNickName("");
		loginBean.setTelphone("");
		loginBean.setEmail("");
		loginBean.setImgUrl("");
		loginBean.setQQ("");
		loginBean.setWeibo("");
		loginBean.setCity("");
		loginBean.setCountryCode("");

		final ExchangeBean setBean = new ExchangeBean();
		String url = "https://api.band-service.example/sport/api/set_user_info?";
		// The JSON is URL-encoded because it travels as the value of the userInfo form parameter.
		String postContent = "userInfo=" + Uri.encode(jacksonUtils.parseObj2Json(loginBean));
		setBean.setUrl(url);
		setBean.setPostContent(postContent);
		// The exchange is started with this fragment as the callback target, so its response comes
		// back through onParseDataRun and onAfterUIRun.
		exchangeBase.setRequestType("3");
		exchangeBase.start(SettingsMyProfileActivity.this, setBean);

	}
	
	

	/**
	 * If Bluetooth is off, it asks the system to enable it (request code 1) and stops there.
	 * Otherwise it shows the dialog, looks up the device address by name, and connects only when
	 * an address was found.
	 */
	private void searchBluetooth()
	{
		if (!BluetoothUtils.getBluetoothAdapter().isEnabled())
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		}
		else
		{
			showDialog();
			BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance(getActivity());
			String address = null;
			address = bluetoothUtils.getDeviceAddress("ZeBracelet2");
			if (address == null)
				address = bluetoothUtils.getDeviceAddress("ZeBracelet2");

			bluetoothUtils.getBlueDevice(address);
			if (address != null)
			{
				bluetoothUtils.startConnect();
			}
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Stops any resend thread when the screen is paused, so it does not keep writing to the band
	 * in the background.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (mThread != null)
		{
			mThread.isStop = true;
		}
	}

	private BlueBroadcastReceiver broadcast;

	/**
	 * Listens for all seven Bluetooth actions on the host activity. Only connect, data and
	 * disconnect lead to any work in the receiver.
	 */
	private void initBroadcastReceiver()
	{
		Log.w("", "------------注册广播-----------");
		broadcast = new BlueBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothUtils.BLUETOOTH_CONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_DATA);
		filter.addAction(BluetoothUtils.BLUETOOTH_DISCONECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_STARTCONNECT);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_ERROW);
		filter.addAction(BluetoothUtils.BLUETOOTH_WRITE_OK);
		getActivity().registerReceiver(broadcast, filter);
	}

	private class BlueBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Broadcasts are handled only while MyPushMsgService.sendOrderIndex is below −1.
			// Otherwise they are ignored here.
			if (MyPushMsgService.sendOrderIndex >= -1)
			{
				return;
			}

			// 如果连接
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_CONNECT))
			{
				// Once connected, the resend thread starts in type 1 mode to request device info.
				intent.getExtras().getString("address");
				sendData(1);

			}
			else
			// 收到消息
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DATA))
			{

				byte[] data = intent.getExtras().getByteArray("data");
				Log.e("", "-------------------------------修改个人信息----------------------------");
				// Any data reply stops the current resend loop before the packet is examined.
				if (mThread != null)
				{
					mThread.isStop = true;
				}
				// Reply bytes are used as given; their meaning is not decoded here.
				if (data[2] == 4)
				{
					// 设备信息
					String id = "";
					// The ID is read as single-byte characters from index 3 up to, but not
					// including, the last byte.
					for (int i = 3; i < data.length - 1; i++)
					{

						id = id + (char) data[i];

					}
					Log.e("设备类型", "产品ID:" + id);
					// A matching device ID switches the thread to the profile write. A different
					// ID just closes the dialog.
					if (id.equals(L30BandApplication.getInstance().deviceMsg.getDeviceId()))
					{
						sendData(2);
					}
					else
					{
						dismissDialog();
					}
					return;
				}
				// Only this reply code leads on to the server upload in setUserInfo.
				if (data[3] == 0x12 && data[4] == 0x00)
				{
					// 设置参数
					setUserInfo();
					return;
				}
				// These three reply codes return early, leaving the dialog open.
				if (data[3] == 0x57 && data[4] == 0x00)
				{
					return;
				}
				if (data[3] == (byte) 0xb1 && data[4] == 0x00)
				{
					return;
				}
				if (data[3] == 0x56 && data[4] == 0x00)
				{
					return;
				}
				// Any other reply closes the progress dialog.
				dismissDialog();
			}
			else
			// 停止
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_DISCONECT))
			{
				// A disconnect, whether broadcast by the device or by the resend thread after its
				// retries, closes the dialog and shuts down the Bluetooth client.
				dismissDialog();
				BluetoothUtils.getInstance(getActivity()).shutdownClient();
			}
			else
			// 出错
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_ERROW))
			{

			}
			else
			// 开始连接
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_STARTCONNECT))
			{

			}
			else
			// 写入错误
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_ERROW))
			{

			}
			else
			// 写入成功
			if (intent.getAction().equals(BluetoothUtils.BLUETOOTH_WRITE_OK))
			{

			}

		}

	}

	/**
	 * A non-null response is handed to MoreJsonPase.forgetPasswdData. onAfterUIRun then reads
	 * result.getParseBeanClass() as a string map.
	 */
	@Override
	public void onParseDataRun(ExchangeBean result)
	{
		super.onParseDataRun(result);
		System.out.println("=========" + result.getCallBackContent());
		if (result.getCallBackContent() != null)
		{
			MoreJsonPase.forgetPasswdData(result);

		}
	}

	/**
	 * Closes the dialog opened in setUserInfo, then reports the outcome. A null response is shown
	 * as server busy.
	 */
	@Override
	public void onAfterUIRun(ExchangeBean result)
	{
		super.onAfterUIRun(result);
		dismissDialog();
		if (result.getCallBackContent() == null)
		{
			ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.ServerBusy));
		}
		else
		{
			HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
			// "0" in the result field means success. Only then are the pending edits copied into
			// the application user before the screen is popped.
			if (map.get("result").equals("0"))
			{
				L30BandApplication.getInstance().user.setName(username_text.getText().toString());
				L30BandApplication.getInstance().user.setHeight(HEIGHT);
				L30BandApplication.getInstance().user.setHeight_unit(height_unit);
				L30BandApplication.getInstance().user.setWeight(WEIGHT);
				L30BandApplication.getInstance().user.setWeight_unit(weight_unit);
				L30BandApplication.getInstance().user.setGendar(SEX);
				L30BandApplication.getInstance().user.setBirthday(BIRTHDAY);
				
				ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
				MainActivity.popBackStack();
			}
			else
			{
				// On failure the server's own message is shown, and the edits stay pending on the
				// screen.
				ToastUtils.showTextToast(getActivity(), map.get("message"));
			}
		}
	}
}
