/*
 * Lets the signed-in user change their password. On submit, the form's checks run in a fixed
 * order, and only when all of them pass is a request sent through the inherited exchangeBase.
 * onParseDataRun hands non-null reply content to MoreJsonPase. onAfterUIRun reads the parsed map,
 * reports the outcome and, on success, updates the stored password and leaves the page. The view
 * is cached and reused in the same way as on the other settings pages.
 */
package com.elvomex.l30band.settings.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.windwolf.common.exchange.ExchangeBean;
import com.windwolf.common.utils.ToastUtils;
import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.josn.parser.MoreJsonPase;
import com.elvomex.l30band.utils.GeneralUtils;
import com.elvomex.l30band.utils.Md5PwdEncoder;
import com.elvomex.l31band.R;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseFragment {
	private EditText oldpassword_edit, newpassword_edit, repeated_password_edit;// 旧密码，新密码，重复密码的输入框
	private TextView title_text;
	private Button edit_password_btn;
	private FragmentManager fm;
	private View view;
	private RelativeLayout oldpassword_layout,newpassword_layout,repated_password_layout,bg_rl;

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
			view = inflater.inflate(R.layout.change_password, null);
			title_text = (TextView) view.findViewById(R.id.title_text);
			title_text.setText(getResourcesString(R.string.ChangePassword));
			view.findViewById(R.id.rl_back).setOnClickListener(
					new mOnClickListener());
			edit_password_btn = (Button) view
					.findViewById(R.id.edit_password_btn);
			bg_rl=(RelativeLayout) view.findViewById(R.id.bg_rl);
			oldpassword_layout=(RelativeLayout) view.findViewById(R.id.oldpassword_layout);
			newpassword_layout=(RelativeLayout) view.findViewById(R.id.newpassword_layout);
			repated_password_layout=(RelativeLayout) view.findViewById(R.id.repated_password_layout);
			oldpassword_edit = (EditText) view.findViewById(R.id.oldpassword_edit);
			repeated_password_edit = (EditText) view.findViewById(R.id.repeated_password_edit);
			newpassword_edit = (EditText) view.findViewById(R.id.newpassword_edit);
			repated_password_layout.setOnClickListener(new mOnClickListener());
			oldpassword_layout.setOnClickListener(new mOnClickListener());
			newpassword_layout.setOnClickListener(new mOnClickListener());
			edit_password_btn.setOnClickListener(new mOnClickListener());
			// The row layouts and bg_rl fall to the listener's default branch, so tapping them
			// does nothing.
			bg_rl.setOnClickListener(new mOnClickListener());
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
			case R.id.edit_password_btn:
				// The checks stop at the first failure and show one toast. They run in this order:
				// empty old password, old password different from the stored plain-text one, empty
				// new password, new password length outside 6 to 16 inclusive, and new password
				// not matching the repeat. For example, "abc12" (5 characters) gets the
				// Password6to16 toast.
				if (GeneralUtils.isNull(oldpassword_edit.getText().toString())) {
					ToastUtils.showTextToast(getActivity(),
							getResources().getString(R.string.InputPassword));
				} else if (!oldpassword_edit.getText().toString()
						.equals(L30BandApplication.getInstance().user.getPassWord())){
					ToastUtils.showTextToast(getActivity(),
							getResourcesString(R.string.OldIncorrect));
				}else if (GeneralUtils.isNull(newpassword_edit.getText()
						.toString())) {
					ToastUtils.showTextToast(getActivity(), getResources()
								.getString(R.string.InputNewPassword));
				} else if (newpassword_edit.getText().toString().length() < 6
							|| newpassword_edit.getText().toString().length() > 16) {
						ToastUtils.showTextToast(getActivity(), getResources()
								.getString(R.string.Password6to16));
					}else if(!newpassword_edit.getText().toString().equals(repeated_password_edit.getText().toString())){
						ToastUtils.showTextToast(getActivity(), getResources().getString(R.string.NotConformity));
					} else {
							modifyPassword();
					}
				break;

			default:
				break;
			}
		}
	}
	/**
	 * 修改密码
	 */
	private void modifyPassword() {
		// Both passwords pass through Md5PwdEncoder.encodePassword before going into the
		// form-style body, and the account id is taken from the application's current user, which
		// must already be set.
		ExchangeBean loginBean = new ExchangeBean();
		String url = "https://api.example/sport/api/modify_password?";
		String postContent = "accountId="
				+ L30BandApplication.getInstance().user.getId()
				+ "&oldPassword="
				+ Md5PwdEncoder.encodePassword(oldpassword_edit.getText()
						.toString()) + "&newPassword="
				+ Md5PwdEncoder.encodePassword(newpassword_edit.getText().toString()) + "&encryptMode=1";
		loginBean.setUrl(url);

		loginBean.setPostContent(postContent);
		// exchangeBase is a field inherited from BaseFragment, so its request type is set here
		// before each start.
		exchangeBase.setRequestType("3");
		exchangeBase.start(this, loginBean);
	}
	/**
	 * 解析修改密码的返回数据
	 * 
	 * @param result
	 */
	@Override
	public void onParseDataRun(ExchangeBean result) {
		super.onParseDataRun(result);
		System.out.println("-------------"+result.getCallBackContent());
		// A null reply is not parsed, and onAfterUIRun reports it as a busy server.
		if (result.getCallBackContent() != null) {
			MoreJsonPase.forgetPasswdData(result);
		}

	}
	/**
	 * 显示修改密码的结果
	 * 
	 * @param result
	 */
	@Override
	public void onAfterUIRun(ExchangeBean result) {
		super.onAfterUIRun(result);

			if (result.getCallBackContent() == null) {
				ToastUtils.showTextToast(getActivity(), getResources()
						.getString(R.string.ServerBusy));
			} else {
				// The parsed bean is expected to be a map with a "result" key, where "0" means
				// success; any other value ends here with no message.
				String flag = ((HashMap<String, String>) result
						.getParseBeanClass()).get("result");
				if (flag.equals("0")) {
					// Storing the new plain-text password keeps later old-password checks on this
					// screen in step with the account.
					L30BandApplication.getInstance().user.setPassWord(newpassword_edit.getText().toString());
					ToastUtils.showTextToast(getActivity(), getResourcesString(R.string.Successfully));
					MainActivity.popBackStack();;
				}
		}
	}
}
