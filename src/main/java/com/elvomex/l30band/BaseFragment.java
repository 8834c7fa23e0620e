/*
 * Base fragment that, like its activity counterpart, sets the inherited exchangeBase's parameter
 * map and busy prompt, and owns a loading dialog with null-checked show, dismiss and query
 * helpers. On creation it makes sure MainActivity's static list of per-tab fragment stacks exists,
 * so MainActivity's static navigation helpers can index it. MainActivity forwards activity results
 * and back presses to the visible fragment through a listener set by the host.
 */
package com.elvomex.l30band;

import android.content.Context;
import android.os.Bundle;

import com.windwolf.common.WWBaseFragment;
import com.windwolf.common.exchange.ExchangeBean;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.view.utils.FragmentStack;
import com.elvomex.l30band.view.utils.LoadingProgressDialog;
import com.elvomex.l31band.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseFragment extends WWBaseFragment {
	protected Context mContext;
	private LoadingProgressDialog loadingProgressDialog;
	private OnfragmentListener mListener;
	private Boolean isShowDialog = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("Accept", "application/json");
		map.put("Host", "api.service.example");		
		exchangeBase.setOtherParameterMap(map);
		exchangeBase.setNetPrompt(getResources().getString(R.string.ServerBusy));
		loadingProgressDialog = LoadingProgressDialog.createDialog(getActivity());
		loadingProgressDialog.setMessage(getResources().getString(R.string.Loading));
		// Builds one empty FragmentStack per tab title when a fragment is created before
		// MainActivity has filled the list; MainActivity.onCreate replaces this list with its own.
		if (MainActivity.fragmentStackArray == null) {
			MainActivity.fragmentStackArray = new ArrayList<FragmentStack>();
			for (int i = 0; i < MainActivity.tabTextArray.length; i++) {
				MainActivity.fragmentStackArray.add(new FragmentStack());
			}
		}
		// The application context is kept rather than the activity, so mContext stays valid after
		// the host activity is gone.
		mContext = getActivity().getApplicationContext();
	}
	public void setFragmentListener(OnfragmentListener mListener) {
		this.mListener = mListener;
	}
	public OnfragmentListener getFragmentListener() {
		return mListener;
	}
	/**
	 * MainActivity calls this with (requestCode, resultCode, intent) from onActivityResult, and
	 * with (1, 1, new Intent()) when back is pressed while its popup flag is set.
	 */
	public interface OnfragmentListener {
		public void mListener(Object... params);
	}
	
	@Override
	public void beforeThreadRun() {
		System.out.println("----------------------------前");
	}
	@Override
	public void onParseDataRun(ExchangeBean result) {
		System.out.println("-----------------解析josn");
	}
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		
	}
	public void setIsShowDialog(Boolean isShowDialog){
		this.isShowDialog = isShowDialog;
	}
	public Boolean getIsShowDialog(){
		return isShowDialog;
	}
	public void showDialog(){
		// A null or hidden dialog is replaced by a new one with the Loading text, so a second call
		// while one is showing does nothing.
		if(loadingProgressDialog==null||!loadingProgressDialog.isShowing()){
			loadingProgressDialog = LoadingProgressDialog.createDialog(getActivity());
			loadingProgressDialog.setMessage(getResources().getString(R.string.Loading));
			loadingProgressDialog.show();
		}
	}
	public void dismissDialog(){
		if(loadingProgressDialog!=null&&loadingProgressDialog.isShowing()){
			loadingProgressDialog.dismiss();
		}
	}
	public boolean isDialogShow(){
		if(loadingProgressDialog!=null){
			return loadingProgressDialog.isShowing();
		}
		return false;
	}
	@Override
	public void onDestroy() {
		if(loadingProgressDialog.isShowing()){
			loadingProgressDialog.dismiss();
		}
		exchangeBase.stop();
		super.onDestroy();
	}
	public String getResourcesString(int strId){
		return getActivity().getResources().getString(strId);
	}
	/**
	 * Hands exchangeBase a new map carrying the token and a JSON content type; the Host entry set
	 * in onCreate is not part of it.
	 */
	public void setAccess_token(String access_token){
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("accept", "application/json");		
		map.put("access_token",access_token);
		map.put("Content-Type", "application/json"+";charset="+"UTF-8");
		exchangeBase.setOtherParameterMap(map);
	}
	/**
	 * Null gives 0. Any other text goes straight to Double.parseDouble, so "" or "abc" throws
	 * NumberFormatException. Example: "3.5" gives 3.5.
	 */
	public double parseDouble(String s){
		return s==null?0:Double.parseDouble(s);
	}
	public int parseInt(String s){
		return s==null?0:Integer.parseInt(s);
	}
}
