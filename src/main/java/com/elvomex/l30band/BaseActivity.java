/*
 * Base screen that gives the inherited exchangeBase a parameter map with Accept and Host entries
 * and a server-busy prompt, and keeps one loading dialog per activity. A receiver is registered in
 * onCreate and unregistered in onDestroy. Through it, one ALL_FINISH broadcast closes every live
 * instance, while the no-network action only hides the loading dialog. The exchange callbacks here
 * just print markers.
 */
package com.elvomex.l30band;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.windwolf.common.WWBaseActivity;
import com.windwolf.common.broadcast.NetworkBroadcastReceiver;
import com.windwolf.common.exchange.ExchangeBean;
import com.elvomex.l30band.view.utils.LoadingProgressDialog;
import com.elvomex.l31band.R;

import java.util.HashMap;

public class BaseActivity extends WWBaseActivity {

	/**
	 * Any broadcast with this action finishes each BaseActivity whose receiver is still
	 * registered.
	 */
	public static String ALL_FINISH = "ALL_FINISH";
	private FinishAllActivityBroadcastReceiver finishAllActivity;
	public LoadingProgressDialog loadingProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("Accept", "application/json");
		map.put("Host", "api.service.example");		
		exchangeBase.setOtherParameterMap(map);
		exchangeBase.setNetPrompt(getResources().getString(R.string.ServerBusy));
		// Built here so the field is non-null before showLoadDialog or the receiver calls
		// isShowing on it.
		loadingProgressDialog = LoadingProgressDialog.createDialog(BaseActivity.this);
		loadingProgressDialog.setMessage(getResources().getString(R.string.Loading));
		finishAllActivity = new FinishAllActivityBroadcastReceiver();
		IntentFilter filte = new IntentFilter();
		filte.addAction(ALL_FINISH);
		filte.addAction(NetworkBroadcastReceiver.ACTION_NO_NETWORK);
		registerReceiver(finishAllActivity,filte);
	}
	public void showLoadDialog(){
		if(!loadingProgressDialog.isShowing()){
			// A fresh dialog is made on each show, so a message set earlier through
			// setDialogMessage is replaced by the Loading text.
			loadingProgressDialog = LoadingProgressDialog.createDialog(BaseActivity.this);
			loadingProgressDialog.setMessage(getResources().getString(R.string.Loading));
			loadingProgressDialog.show();
		}
	}
	
	@Override
	public void beforeThreadRun() {
		System.out.println("============>>之前");
	}

	@Override
	public void onAfterUIRun(ExchangeBean result) {
		System.out.println("============>>后");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with registerReceiver in onCreate; a receiver left registered past
		// onDestroy is reported by the system as leaked.
		exchangeBase.stop();
		unregisterReceiver(finishAllActivity);
	}
	@Override
	public void onParseDataRun(ExchangeBean result) {
		System.out.println("---------------------------在此类中解析数据");
	}
	class FinishAllActivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ALL_FINISH)) {
				finish();
			}else if(intent.getAction().equals(NetworkBroadcastReceiver.ACTION_NO_NETWORK)){
				Log.e("", "111111111111111111111111111");
				// The no-network case only hides a visible dialog; the activity stays open.
				if(loadingProgressDialog.isShowing()){
					loadingProgressDialog.dismiss();
				}
			}
		}
	}
	/**
	 * Changes only the current dialog instance; a later showLoadDialog swaps in a new one with the
	 * default text.
	 */
	public void setDialogMessage(String message){
		if(loadingProgressDialog!=null){
			loadingProgressDialog.setMessage(message);
		}
	}
	public String getResourcesString(int strID){
		return getResources().getString(strID);
	}
}
