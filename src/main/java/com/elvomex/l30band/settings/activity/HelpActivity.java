/*
 * Fragment help screen that shows the band's id, the app's version name and the bound firmware
 * version. It also links to FAQ and terms pages and has a button that opens a mail draft to
 * support. The view is built once and reused. All clicks go to one listener, which picks the FAQ
 * page and support address from the current locale's language and opens pages in PolicyActivity
 * through a "url" extra.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.login.activity.PolicyActivity;
import com.elvomex.l31band.R;

import java.util.Locale;

public class HelpActivity extends BaseFragment{
	private View view;
	private TextView title_text;
	private RelativeLayout bg_rl;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private TextView tv_hwver;
	private TextView title_version;
	private TextView title_faq;
	private TextView title_terms_of_service;
	private TextView dn_num_text;
	private Button contact_btn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		// Registers this fragment manager with the fourth entry of MainActivity's fragment stack
		// array, as the other settings screens do.
		MainActivity.fragmentStackArray.get(3).setFragmentManager(fm);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated once and kept. On later calls the old view is detached from its previous parent
		// before it is returned, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.setting_help, null);
			title_text =(TextView)view.findViewById(R.id.title_text);
			title_text.setText(getResources().getString(R.string.HELLP));
			bg_rl = (RelativeLayout)view.findViewById(R.id.bg_rl);
			bg_rl.setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			dn_num_text = (TextView)view.findViewById(R.id.dn_num_text);
			dn_num_text.setText(L30BandApplication.getInstance().deviceMsg.getDeviceId());
			title_version = (TextView)view.findViewById(R.id.title_version);
			title_version.setText(getResources().getString(R.string.ZeWatchVersion)+" "+getVersion());
			tv_hwver =(TextView)view.findViewById(R.id.tv_help_hwver);
			String bindVersion = L30BandApplication.sp.getString("bind.version", "");
			// The firmware version is shown only with a usable device id; null, the text "null"
			// and an empty id all leave the field blank.
			if(L30BandApplication.getInstance().deviceMsg.getDeviceId() != null && !L30BandApplication.getInstance().deviceMsg.getDeviceId().equals("null")
					&& !"".equals(L30BandApplication.getInstance().deviceMsg.getDeviceId())){
				tv_hwver.setText(bindVersion);
			}else{
				tv_hwver.setText("");
			}
			
			title_faq = (TextView)view.findViewById(R.id.title_faq);
			title_faq.setOnClickListener(new mOnClickListener());
			title_terms_of_service = (TextView)view.findViewById(R.id.title_terms_of_service);
			title_terms_of_service.setOnClickListener(new mOnClickListener());
			contact_btn = (Button)view.findViewById(R.id.contact_btn);
			contact_btn.setOnClickListener(new mOnClickListener());
		}else{
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
	
	/**
	 * Reads versionName of this app's own package. If the lookup throws it returns null, and the
	 * title then shows the text null after the label.
	 */
	public String getVersion() {
        String version = null;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getActivity().getPackageManager();
            // getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
             version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
	
	private class mOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Only the language code is used, so the region part of the locale never changes which
			// page or address is picked.
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			switch(v.getId()){
			case R.id.rl_back:
				ft = fm.beginTransaction();
				MainActivity.popBackStack();
				break;
            case R.id.title_faq:
                String faqUrl = null;
                Log.e("","language======="+language);
                    // Matched with endsWith: "fr" and "pl" get their own FAQ pages, and every
                    // other language falls back to the English one.
                    if(language.endsWith("fr")){
                        faqUrl = "https://support.bandmaker.example/hc/fr";
                    }else if(language.endsWith("pl")){
                        faqUrl = "https://support.bandmaker.example/hc/pl";
                    }else{
                        faqUrl = "http://support.bandmaker.example/hc/en-us";
                    }
                // The page opens inside PolicyActivity, which receives the address as the "url"
                // extra.
                Intent intentPolicy=new Intent(getActivity(),PolicyActivity.class);
                intentPolicy.putExtra("url",faqUrl);
                startActivity(intentPolicy);
                break;
            case R.id.title_terms_of_service:
                String cgtUrl = "http://www.bandmaker.example/credits-legal-mentions/";
                Intent intentCgt=new Intent(getActivity(),PolicyActivity.class);
                intentCgt.putExtra("url",cgtUrl);
                startActivity(intentCgt);
                break;
            case R.id.contact_btn:
                Log.e("","language======="+language);
                String email="";
                // Japanese gets a separate support address; all other languages share one.
                if(language.endsWith("ja")){
                    email="mailto:support_japan@bandmaker.example";
                }else{
                    email="mailto:support@bandmaker.example";
                }
                Log.d("","email======="+email);
                // SENDTO with a mailto URI offers only mail apps. Without one installed,
                // startActivity throws ActivityNotFoundException and the tap does nothing.
                Intent emailIntent=new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse(email));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[ZeBracelet² Android App] Help request"); //标题
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
			}
		}
		
	}
	
}
