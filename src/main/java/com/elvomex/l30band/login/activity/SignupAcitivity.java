/*
 * Runs a sign-up screen that gathers username, email, password, gender, height, weight and
 * birthday, checks them in a fixed order, then sends them as a form body to register. Height,
 * weight and birthday are picked in wheel dialogs whose save handlers write the string fields
 * HEGIGHT, WEIGHT and BIRTHDAY and the unit flags. Saving one measurement in the other unit system
 * converts the stored other measurement, so both stay in one system. register copies everything
 * into the application's shared user object and starts the exchange. POST_TYPE, set with each
 * request, tells onParseDataRun and onAfterUIRun which parser and which success branch to use, and
 * a successful reply stores the returned ids or token before opening SetupActivity.
 */
package com.elvomex.l30band.login.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseActivity;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.utils.AESEncrypty;
import com.elvomex.l30band.utils.DialogAttrSettingUtil;
import com.elvomex.l30band.utils.GeneralUtils;
import com.elvomex.l30band.utils.MathUtils;
import com.elvomex.l30band.utils.Md5PwdEncoder;
import com.elvomex.l31band.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;

/**
 * Sign-up activity; every picked value lives in the fields below until register copies it into the
 * shared user object.
 */
public class SignupAcitivity extends BaseActivity {

	private Button sign_up_btn, Birthday, Weight, Height;
	private TextView agreeService;
	/**
	 * Unit flags: "1" means imperial (ft in, lbs) and "0" means metric (cm, kg); they stay null
	 * until the matching dialog is saved, and the dialogs only read them once HEGIGHT or WEIGHT is
	 * non-null.
	 */
	private String weight_unit, height_unit;
	private CheckBox check_on_btn, Male, Female;
	/**
	 * SEX is "0" for male and "1" for female. HEGIGHT holds inches or centimetres depending on
	 * height_unit, WEIGHT holds "whole.tenth" in the unit of weight_unit, and BIRTHDAY holds
	 * year-month-day without zero padding.
	 */
	private String SEX = "",HEGIGHT ,WEIGHT ,BIRTHDAY;
	/**
	 * Month and year wheel indices kept across dialog opens; they start at 0, meaning January and
	 * 1900, so the day range matches a dialog's wheels only after those wheels report a change.
	 */
	private int monthIndex = 0, yearIndex = 0;
	private EditText Username, Email, Password;
	private boolean isAgreed = true;
	/**
	 * Height labels for the imperial wheel, filled by initData; the array index is the wheel
	 * position.
	 */
	private String[] small = new String[60];
	private mOnChaneClickListener onChaneClickListener;
	/**
	 * POST_TYPE records which request is in flight so the shared callbacks can branch on it.
	 */
	private int POST_TYPE, POST_REGISTER = 1, POST_TOKEN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		initData();
		init();
	}

	/**
	 * Fills small with 12 labels per foot starting at 3 feet, so the 60 slots cover 3'0" to 7'11";
	 * for example index 14 is foot 3+1 and inch 2, giving 4'2". Once index reaches 60, the
	 * remaining outer passes write nothing.
	 */
	private void initData() {
		int index = 0;
		for (int i = 0; i < small.length; i++) {
			String ruler = (i + 3) + "'";
			for (int j = 0; j < 12; j++) {
				if (index < small.length) {
					small[index] = ruler + j + "\"";
				}
				index++;
			}
		}
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		sign_up_btn = (Button) findViewById(R.id.sign_up_btn);
		sign_up_btn.setOnClickListener(new mOnClickListener());
		findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
		Birthday = (Button) findViewById(R.id.Birthday);
		Birthday.setOnClickListener(new mOnClickListener());
		Weight = (Button) findViewById(R.id.Weight);
		Weight.setOnClickListener(new mOnClickListener());
		Height = (Button) findViewById(R.id.Height);
		Height.setOnClickListener(new mOnClickListener());
		agreeService = (TextView) findViewById(R.id.agreeService);
		agreeService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
		agreeService.getPaint().setAntiAlias(true);
		agreeService.setOnClickListener(new mOnClickListener());
		Username = (EditText) findViewById(R.id.Username);
		Email = (EditText) findViewById(R.id.Email);
		Password = (EditText) findViewById(R.id.Password);
		check_on_btn = (CheckBox) findViewById(R.id.check_on_btn);
		// The agreement box starts checked to match isAgreed's initial true; the listener below
		// keeps the two in step afterwards.
		check_on_btn.setChecked(true);
		Male = (CheckBox) findViewById(R.id.Male);
		Female = (CheckBox) findViewById(R.id.Female);
		register_bean = new ExchangeBean();
		onChaneClickListener = new mOnChaneClickListener();
		check_on_btn.setOnCheckedChangeListener(onChaneClickListener);
		Male.setOnCheckedChangeListener(onChaneClickListener);
		Female.setOnCheckedChangeListener(onChaneClickListener);

	}

	/**
	 * Handles every button on the form: it opens a picker dialog for height, weight or birthday,
	 * opens the policy page, goes back, or validates and submits.
	 */
	private class mOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.Height:
				final AlertDialog dialog2 = new AlertDialog.Builder(SignupAcitivity.this).create();
				dialog2.show();
				final Window window2 = dialog2.getWindow();
				window2.setContentView(R.layout.height_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window2);
				final WheelView hight = (WheelView) window2.findViewById(R.id.hight);
				final WheelView hight_utils = (WheelView) window2.findViewById(R.id.hight_utils);

				Button save_height_btn = (Button) window2.findViewById(R.id.save_height_btn);
				Button cancle_height_btn = (Button) window2.findViewById(R.id.cancle_height_btn);

				// Metric wheel positions map to 90 + index cm, so position 80 is the default of
				// 170 cm.
				NumericWheelAdapter hightAdapter = new NumericWheelAdapter(SignupAcitivity.this, 90, 240);// (最小值厘米)
				hight.setViewAdapter(hightAdapter);// 设置数据适配器
				hight.setCurrentItem(80);
				
				// The unit wheel's index 0 is "ft in" and index 1 is "cm"; the save and change
				// handlers test this index rather than the label.
				ArrayWheelAdapter<String> wheelAdapter2 = new ArrayWheelAdapter<String>(SignupAcitivity.this, new String[] { "ft in", "cm" });
				hight_utils.setViewAdapter(wheelAdapter2);
				hight_utils.setCurrentItem(1);

				// A saved height is restored from the button label. The imperial label is stripped
				// of " ft in" and matched against small, and the metric label is parsed back to cm
				// and offset by 90; for example "175 cm" gives position 85.
				if(HEGIGHT!=null){
					if(height_unit.equals("1")){
						hight_utils.setCurrentItem(0);
						String ft=Height.getText().toString().replace("ft in", "").trim();
						ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(SignupAcitivity.this, small);
						hight.setViewAdapter(adapter);
						for(int i=0;i<small.length;i++){
							if(ft.equals(small[i])){
								hight.setCurrentItem(i);
								break;
							}
						}
					}else{
						int height=Integer.parseInt(Height.getText().toString().replace("cm", "").trim())-90;
						hight.setCurrentItem(height);
						hight_utils.setCurrentItem(1);
					}
				}

				hight_utils.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {

						// Switching to ft in converts the current cm to feet and inches and
						// selects the small entry with the same text; if none matches,
						// setCurrentItem is not called. Switching back parses the selected small
						// label to cm and restores the 90-based numeric wheel.
						if (newValue == 0) {
							int h = hight.getCurrentItem() + 90;
							int[] ft = MathUtils.cmToFt(h);
							ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(SignupAcitivity.this, small);
							hight.setViewAdapter(adapter);
							String in = ft[0] + "'" + ft[1] + "\"";
							for (int i = 0; i < small.length; i++) {
								if (in.equals(small[i])) {
									hight.setCurrentItem(i);
									break;
								}
							}
						} else {
							int cm=MathUtils.ftToCm(small[hight.getCurrentItem()]);
							NumericWheelAdapter hightAdapter1 = new NumericWheelAdapter(SignupAcitivity.this, 90, 240);// (最小值厘米)
							hight.setViewAdapter(hightAdapter1);// 设置数据适配器
							hight.setCurrentItem(cm-90);
						}

					}

				});

				save_height_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Imperial saves store total inches in HEGIGHT but the feet-and-inches
						// label on the button, which the reopen path above matches again. A saved
						// weight in the other system is converted, so both values share one unit
						// system.
						if (hight_utils.getCurrentItem() == 0) {
							HEGIGHT=""+MathUtils.ftToIn(small[hight.getCurrentItem()]);
							height_unit="1";
							Height.setText(small[hight.getCurrentItem()] + " ft in");
							if(WEIGHT!=null && weight_unit.equals("0")){
								weight_unit="1";
								int[] w=MathUtils.kgTolbs(WEIGHT);
								WEIGHT=w[0]+"."+w[1];
								Weight.setText(WEIGHT + " lbs");
							}
						} else {
							// Metric saves store whole centimetres (position + 90) and convert a
							// saved lbs weight to kg.
							HEGIGHT=""+(hight.getCurrentItem() + 90);
							height_unit="0";
							Height.setText(HEGIGHT + " cm");
							if(WEIGHT!=null && weight_unit.equals("1")){
								weight_unit="0";
								int[] w=MathUtils.lbsToKg(WEIGHT);
								WEIGHT=w[0]+"."+w[1];
								Weight.setText(WEIGHT + " kg");
							}
						}
						dialog2.dismiss();
					}
				});

				cancle_height_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog2.dismiss();
					}
				});
				// The label turns black as soon as the dialog opens, even if the dialog is later
				// cancelled.
				Height.setTextColor(Color.BLACK);
				break;

			case R.id.Weight:
				final AlertDialog dialog3 = new AlertDialog.Builder(SignupAcitivity.this).create();
				dialog3.show();
				final Window window3 = dialog3.getWindow();
				window3.setContentView(R.layout.weight_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window3);
				final WheelView weight = (WheelView) window3.findViewById(R.id.weight);
				final WheelView weight2_wheel = (WheelView) window3.findViewById(R.id.weight2_wheel);
				// A second wheel holds the tenths digit 0 to 9, so weight is always kept as
				// "whole.tenth".
				weight2_wheel.setViewAdapter(new NumericWheelAdapter(SignupAcitivity.this, 0, 9));
				final WheelView weight_utils = (WheelView) window3.findViewById(R.id.weight_utils);
				// Metric weight positions are 30 + index kg, so position 20 is the default of 50
				// kg; the lbs adapter used elsewhere runs 70 to 999, so lbs positions are value -
				// 70.
				NumericWheelAdapter weightAdapter = new NumericWheelAdapter(SignupAcitivity.this, 30, 400);// (最小值kg)
				weight.setViewAdapter(weightAdapter);// 设置数据适配器
				weight.setCurrentItem(20);
				Button save_weight_btn = (Button) window3.findViewById(R.id.save_weight_btn);
				Button cancle_weight_btn = (Button) window3.findViewById(R.id.cancle_weight_btn);

				ArrayWheelAdapter<String> wheelAdapter3 = new ArrayWheelAdapter<String>(SignupAcitivity.this, new String[] { "lbs", "kg" });
				weight_utils.setViewAdapter(wheelAdapter3);
				weight_utils.setCurrentItem(1);
				// WEIGHT is split at its last dot into whole and tenth parts, so it must contain a
				// dot; both save handlers and both height-save conversions build it that way. For
				// example "154.3" in lbs puts the main wheel at 84 and the tenths wheel at 3.
				if(WEIGHT!=null){
					if(weight_unit.equals("1")){
						String w=WEIGHT.replace("lbs", "").trim();
						String k=w.substring(0, w.lastIndexOf("."));
						String g=w.substring(w.lastIndexOf(".")+1);
						weight.setViewAdapter(new NumericWheelAdapter(SignupAcitivity.this, 70, 999));
						weight.setCurrentItem(Integer.parseInt(k)-70);
						weight2_wheel.setCurrentItem(Integer.parseInt(g));
						weight_utils.setCurrentItem(0);
					}else{
						String w=WEIGHT.replace("kg", "").trim();
						String k=w.substring(0, w.lastIndexOf("."));
						String g=w.substring(w.lastIndexOf(".")+1);
						weight.setCurrentItem(Integer.parseInt(k)-30);
						weight2_wheel.setCurrentItem(Integer.parseInt(g));
						weight_utils.setCurrentItem(1);
					}
				}
				weight_utils.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// Converting on unit change rebuilds the main wheel with the other unit's
						// range and offset: kg positions are read with +30, and the result is
						// written as lbs - 70, and the reverse for lbs to kg.
						if (weight_utils.getCurrentItem() == 0) {
							int k = weight.getCurrentItem() + 30;
							int g = weight2_wheel.getCurrentItem();
							String kg = k + "." + g;
							int[] LBS = MathUtils.kgTolbs(kg);
							weight.setViewAdapter(new NumericWheelAdapter(SignupAcitivity.this, 70, 999));
							weight.setCurrentItem(LBS[0] - 70);
							weight2_wheel.setCurrentItem(LBS[1]);
						} else {
							int l = weight.getCurrentItem() + 70;
							int b = weight2_wheel.getCurrentItem();
							String lbs = l + "." + b;
							int[] KG = MathUtils.lbsToKg(lbs);
							weight.setViewAdapter(new NumericWheelAdapter(SignupAcitivity.this, 30, 400));
							weight.setCurrentItem(KG[0] - 30);
							weight2_wheel.setCurrentItem(KG[1]);
						}

					}
				});

				save_weight_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (weight_utils.getCurrentItem() == 0) {
							// Saving in lbs also turns a saved cm height into inches for HEGIGHT,
							// with a feet-and-inches label; saving in kg turns saved inches back
							// into centimetres.
							WEIGHT=(weight.getCurrentItem() + 70 + "." + weight2_wheel.getCurrentItem());
							weight_unit="1";
							Weight.setText(WEIGHT + " lbs");
							if (HEGIGHT != null && height_unit.equals("0")) {
								height_unit="1";
								int[] ft = MathUtils.cmToFt(Integer.parseInt(HEGIGHT));
								String f = ft[0] + "'" + ft[1] + "\"";
								Height.setText(f + " ft in");
								HEGIGHT=""+MathUtils.cmToIn(Integer.parseInt(HEGIGHT));
							}
						} else {
							WEIGHT=(weight.getCurrentItem() + 30 + "." + weight2_wheel.getCurrentItem());
							weight_unit="0";
							Weight.setText(WEIGHT + " kg");
							if (HEGIGHT != null && height_unit.equals("1")) {
								height_unit="0";
								HEGIGHT=""+MathUtils.inToCm(Integer.parseInt(HEGIGHT));
								Height.setText(HEGIGHT + " cm");
							}
						}
						dialog3.dismiss();
					}
				});

				cancle_weight_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog3.dismiss();
					}
				});

				Weight.setTextColor(Color.BLACK);
				break;
			case R.id.Birthday:
				final AlertDialog dialog = new AlertDialog.Builder(SignupAcitivity.this).create();
				dialog.show();
				final Window window = dialog.getWindow();
				window.setContentView(R.layout.birthday_dialog_layout);
				DialogAttrSettingUtil.setDialogShowStyle(window);
				final WheelView birthday_day = (WheelView) window.findViewById(R.id.birthday_day);
				final WheelView birthday_mouth = (WheelView) window.findViewById(R.id.birthday_mouth);
				final WheelView birthday_year = (WheelView) window.findViewById(R.id.birthday_year);
				Button save_birthday_btn = (Button) window.findViewById(R.id.save_birthday_btn);
				Button cancle_birthday_btn = (Button) window.findViewById(R.id.cancle_birthday_btn);
				// Month changes rebuild the day wheel with that month's length in the year held in
				// yearIndex, and pull the day back when it is out of range. For example, day 31
				// (index 30) moved to a 30-day month becomes index 29.
				birthday_mouth.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						monthIndex = newValue;
						Calendar ca = Calendar.getInstance();
						ca.set(Calendar.DAY_OF_MONTH, 1);
						ca.set(Calendar.YEAR, yearIndex + 1900);
						ca.set(Calendar.MONTH, monthIndex);
						birthday_day.setViewAdapter(new NumericWheelAdapter(SignupAcitivity.this, 1, ca.getActualMaximum(Calendar.DAY_OF_MONTH)));
						Log.e("", "value1+1900==" + (yearIndex + 1900) + "    value===" + monthIndex + "   ca.getMaximum(Calendar.DAY_OF_MONTH)==" + ca.getMaximum(Calendar.DAY_OF_MONTH));
						Log.e("", "birthday_day.getCurrentItem()==" + birthday_day.getCurrentItem());
						if (birthday_day.getCurrentItem() >= ca.getActualMaximum(Calendar.DAY_OF_MONTH)) {
							birthday_day.setCurrentItem(ca.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
						}

					}
				});
				// Year changes repeat the month logic because February's length depends on the
				// year; a leap year gives 29 days, otherwise 28.
				birthday_year.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						yearIndex = newValue;
						Calendar ca = Calendar.getInstance();
						ca.set(Calendar.DAY_OF_MONTH, 1);
						ca.set(Calendar.YEAR, yearIndex + 1900);
						ca.set(Calendar.MONTH, monthIndex);
						// Only getActualMaximum is used below; getMaximum here gives the
						// calendar-wide maximum and its result is not kept.
						ca.getMaximum(Calendar.DAY_OF_MONTH);
						birthday_day.setViewAdapter(new NumericWheelAdapter(SignupAcitivity.this, 1, ca.getActualMaximum(Calendar.DAY_OF_MONTH)));
						birthday_day.setCurrentItem(Math.min(birthday_day.getCurrentItem(), ca.getActualMaximum(Calendar.DAY_OF_MONTH) - 1));

					}
				});

				// This default day is replaced by the branch below, which always sets a day.
				birthday_day.setCurrentItem(14);

				final String mouth[] = SignupAcitivity.this.getResources().getStringArray(R.array.month);
				ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(SignupAcitivity.this, mouth);
				birthday_mouth.setViewAdapter(wheelAdapter);
				Calendar c = Calendar.getInstance();
				int year = c.get(Calendar.YEAR);
				// The year wheel runs from 1900 to the current year, so a position is year - 1900.
				NumericWheelAdapter yearAdapter = new NumericWheelAdapter(SignupAcitivity.this, 1900, year);
				birthday_year.setViewAdapter(yearAdapter);
				// With no saved birthday the wheels start on today. Otherwise the stored
				// year-month-day string is split on '-' and turned back into positions by
				// subtracting 1900, 1 and 1.
				if(BIRTHDAY==null){
				   birthday_year.setCurrentItem(year-1900);
				   int month = c.get(Calendar.MONTH);
				   birthday_mouth.setCurrentItem(month);
				   birthday_day.setCurrentItem(c.get(Calendar.DATE)-1);
				}else{
					String date[]=BIRTHDAY.split("-");
					int y=Integer.parseInt(date[0]);
					int m=Integer.parseInt(date[1]);
					int d=Integer.parseInt(date[2]);
					
					Log.e("","y====="+y+"  m======="+m+"  d========="+d);
					birthday_year.setCurrentItem(y-1900);
					birthday_mouth.setCurrentItem(m-1);
					birthday_day.setCurrentItem(d-1);
				}
				  
				save_birthday_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button shows day, month name and year, while BIRTHDAY keeps the
						// numeric year-month-day form that the reopen path parses and the request
						// sends.
						Birthday.setText((birthday_day.getCurrentItem() + 1) + " " + mouth[birthday_mouth.getCurrentItem()] + " " + (birthday_year.getCurrentItem() + 1900));
						BIRTHDAY= birthday_year.getCurrentItem() + 1900 + "-" + (birthday_mouth.getCurrentItem() + 1) + "-"
								+ (birthday_day.getCurrentItem() + 1);
						dialog.dismiss();
					}
				});

				cancle_birthday_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Birthday.setTextColor(Color.BLACK);
				break;
			case R.id.agreeService:
				// Opens the terms page in PolicyActivity, passing its address as the "url" extra.
				startActivity(new Intent(SignupAcitivity.this, PolicyActivity.class).putExtra("url",  "http://www.band.example/credits-legal-mentions/"));
				break;
			case R.id.sign_up_btn:
				// 注册

				if (Username.getText().toString().equals("")) {
					showText(getResources().getString(R.string.InputUsername));
				} else if (Username.getText().toString().length() < 2) {
					showText(getResourcesString(R.string.Username2to12));
				} else if (Email.getText().toString().equals("")) {
					showText(getResources().getString(R.string.InputMailbox));
				} else if (!GeneralUtils.isEmail(Email.getText().toString())) {
					showText(getResources().getString(R.string.WrongMailFormat));
				} else if (Password.getText().toString().equals("")) {
					showText(getResources().getString(R.string.InputPassword));
				} else if (Password.getText().toString().length() < 6 || Password.getText().toString().length() > 16) {
					showText(getResources().getString(R.string.Password6to16));
				} else if (GeneralUtils.isNull(SEX)) {
					showText(getResources().getString(R.string.ChooseGender));
				} else if (GeneralUtils.isNull(HEGIGHT)) {
					showText(getResources().getString(R.string.InputHeight));
				}
				else if (GeneralUtils.isNull(WEIGHT)) {
					showText(getResources().getString(R.string.InputWeight));
				}
				else if (GeneralUtils.isNull(BIRTHDAY)) {
					showText(getResources().getString(R.string.InputBirthDay));
				}
				else {
					if (isAgreed) {
						register();
					} else if (!isAgreed) {
						showText(getResources().getString(R.string.ReadProtocol));
					}
				}
				break;
			}

		}
	}

	/**
	 * Copies the form into the application's shared user object and sends the registration as a
	 * form body, marking POST_TYPE so the reply is parsed as registration.
	 */
	private void register() {
		showLoadDialog();
	
		L30BandApplication.getInstance().user.setName(Username.getText().toString());
		L30BandApplication.getInstance().user.setEmail(Email.getText().toString());
		L30BandApplication.getInstance().user.setHeight(HEGIGHT);
		L30BandApplication.getInstance().user.setWeight(WEIGHT);
		L30BandApplication.getInstance().user.setHeight_unit(height_unit);
		L30BandApplication.getInstance().user.setWeight_unit(weight_unit);
		L30BandApplication.getInstance().user.setPassWord(Password.getText().toString());
		L30BandApplication.getInstance().user.setGendar(SEX);
		L30BandApplication.getInstance().user.setBirthday(BIRTHDAY);
		Calendar c = Calendar.getInstance();
		// The last sync time is stamped now in yyyyMMdd HH:mm form.
		DateFormat d = new SimpleDateFormat("yyyyMMdd HH:mm");
		L30BandApplication.getInstance().user.setLast_syn_time(d.format(c.getTime()));
		register_bean = new ExchangeBean();
		exchangeBase.setRequestType("3");
		String url = "https://api.band.example/sport/api/reg_for_france?";
		// Name and email are URI-encoded because they are free text; the password is sent through
		// Md5PwdEncoder, and the remaining fields are sent as stored, with their unit flags.
		String postContent = "userName=" + Uri.encode(L30BandApplication.getInstance().user.getName()) + "&email=" + Uri.encode(L30BandApplication.getInstance().user.getEmail()) + "&password="
				+ Md5PwdEncoder.encodePassword(L30BandApplication.getInstance().user.getPassWord()) + "&gender=" + L30BandApplication.getInstance().user.getGendar() + "&birthDay="
				+ L30BandApplication.getInstance().user.getBirthday() + "&height=" + L30BandApplication.getInstance().user.getHeight() + "&heightUnit="
				+ L30BandApplication.getInstance().user.getHeight_unit() + "&weight=" + L30BandApplication.getInstance().user.getWeight() + "&weightUnit="
				+ L30BandApplication.getInstance().user.getWeight_unit() + "&countryCode=0&encryptMode=1";
		register_bean.setUrl(url);
		register_bean.setPostContent(postContent);
		POST_TYPE=POST_REGISTER;
		exchangeBase.start(this, register_bean);
	}

	private ExchangeBean register_bean;

	/**
	 * Parses a non-null reply with the parser for the request in POST_TYPE; a JSON error is
	 * printed and leaves nothing parsed.
	 */
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("--------------------" + result.getCallBackContent());
		try {
			if (result.getCallBackContent() != null) {
				if (POST_TYPE == POST_REGISTER) {
					MoreJsonPase.getRegisterData(result);
				} else if (POST_TYPE == POST_TOKEN) {
					MoreJsonPase.access_token(result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes the loading dialog and, for a non-null reply, reads the parsed map; "result" equal to
	 * "0" means success. A successful registration stores id and userId and opens SetupActivity,
	 * and any other result shows the mail-in-use message.
	 */
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);
		loadingProgressDialog.dismiss();
		if (result.getCallBackContent() == null) {
			ToastUtils.showTextToast(getApplicationContext(), getResources().getString(R.string.ServerBusy));
		} else {
			if (POST_TYPE == POST_REGISTER) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
				if (map.get("result").equals("0")) {
					L30BandApplication.getInstance().user.setId(map.get("id"));
					L30BandApplication.getInstance().user.setUserId(map.get("userId"));
					
					Log.e("","id==="+map.get("id"));
					 Log.e("","userid==="+map.get("userId"));
					startActivity(new Intent(SignupAcitivity.this, SetupActivity.class));
				} else {
					ToastUtils.showTextToast(SignupAcitivity.this, getResources().getString(R.string.MailUed));
				}
			}else if (POST_TYPE == POST_TOKEN) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) result.getParseBeanClass();
				// A successful token reply shows the server message, stores the token from "data"
				// and opens SetupActivity.
				if (map.get("result").equals("0")) {
					ToastUtils.showTextToast(SignupAcitivity.this, map.get("message"));
					L30BandApplication.getInstance().user.setAccess_token(map.get("data"));
					startActivity(new Intent(SignupAcitivity.this, SetupActivity.class));
				} else {
					ToastUtils.showTextToast(SignupAcitivity.this, getResources().getString(R.string.MailUed));
				}
			}
		
		}
	}

	/**
	 * Requests an access token: the key is the MD5 of userId plus the app id, it AES-encrypts the
	 * stored password into applyCode, and the user id and applyCode go into both the URL and the
	 * body.
	 */
	private void getAccess_token() {
		ExchangeBean loginBean = new ExchangeBean();
		String md5 = MathUtils.encode(L30BandApplication.getInstance().user.getUserId() + "YOUR_APP_ID", "MD5");
		AESEncrypty aes = new AESEncrypty(md5);
		String applyCode = aes.encrypt(L30BandApplication.getInstance().user.getPassWord());
		String postContent = L30BandApplication.getInstance().user.getUserId() + "?appId=YOUR_APP_ID&applyCode=" + applyCode;
		String url = "https://api.band.example/appscomm/api/token/" + postContent;
		loginBean.setUrl(url);
		loginBean.setPostContent("personId=" + L30BandApplication.getInstance().user.getUserId() + "&appId=YOUR_APP_ID&applyCode=" + applyCode);
		exchangeBase.setRequestType("2");
		  exchangeBase.start(this, loginBean);
		POST_TYPE=POST_TOKEN;
	}

	private void showText(String msg) {
		ToastUtils.showTextToast(this, msg);
	}

	/**
	 * Makes the Male and Female boxes behave as a radio pair: checking one disables it so it
	 * cannot be unticked, unchecks and re-enables the other, and sets SEX. Uncheck events are
	 * ignored for these two boxes.
	 */
	private class mOnChaneClickListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.Male:
				if (isChecked) {

					Female.setEnabled(true);
					Male.setEnabled(false);
					Female.setChecked(false);
					Male.setBackgroundResource(R.drawable.nav_backdrop);
					Female.setBackgroundColor(android.graphics.Color.WHITE);
					SEX="0";
					Male.setTextColor(android.graphics.Color.BLACK);
					Female.setTextColor(0xff9d9d9d);
				}
				break;

			case R.id.Female:
				if (isChecked) {

					Female.setEnabled(false);
					Male.setEnabled(true);
					Male.setChecked(false);
					Female.setBackgroundResource(R.drawable.nav_backdrop);
					Male.setBackgroundColor(android.graphics.Color.WHITE);
					SEX="1";
					Female.setTextColor(android.graphics.Color.BLACK);
					Male.setTextColor(0xff9d9d9d);
				}
				break;
			// Mirrors the agreement box into isAgreed, which the submit handler tests after all
			// field checks pass.
			case R.id.check_on_btn:

				if (isChecked) {
					isAgreed = true;
				} else {
					isAgreed = false;
				}
				break;
			}

		}

	}

}
