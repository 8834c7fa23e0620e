package com.elvomex.l30band.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elvomex.l30band.L30BandApplication;
import com.elvomex.l31band.R;

/**
 * Compares the band's firmware version with the server's (kept as "server.firmware.version" by
 * the log-in), the way the home and pairing screens do: an older band, or one on 0.5, 0.6 or 0.9,
 * needs the upgrade. Then it asks the user; without an upgrade, or with a version unknown, it
 * calls onUnUpdate.
 */
public class CheckIsUpdateUtil {

	public interface UpdateCallBack {
		void onUnUpdate();

		void onOk();

		void onCancel();
	}

	public static void checkVersion(Context context, String version, final UpdateCallBack callBack) {
		double sver = -1;
		double bver = -1;
		String serverVersion = L30BandApplication.sp.getString("server.firmware.version", "");
		try {
			if (!GeneralUtils.isNull(serverVersion)) {
				sver = Double.parseDouble(serverVersion);
			}
			if (!GeneralUtils.isNull(version)) {
				bver = Double.parseDouble(version);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		boolean alwaysUpgrade = bver == 0.5 || bver == 0.6 || bver == 0.9;
		if (sver == -1 || bver == -1 || !(bver < sver || alwaysUpgrade)) {
			callBack.onUnUpdate();
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.Firmware_upgrade_required))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.Download_now), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						callBack.onOk();
					}
				})
				.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						callBack.onCancel();
					}
				})
				.create();
		dialog.show();
	}
}
