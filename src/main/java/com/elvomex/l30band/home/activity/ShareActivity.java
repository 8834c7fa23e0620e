/*
 * Shows the image file named by the "path" argument and sends it to a chooser of apps that accept
 * a PNG. The view and path are set up once and reused when the fragment's view is created again.
 */
package com.elvomex.l30band.home.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvomex.l30band.BaseFragment;
import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l31band.R;

import java.io.File;

/**
 * Shows the screenshot at argument "path" (written by ScreenShot2.shoot) and shares it.
 */
public class ShareActivity extends BaseFragment {
	private View view;
	private String path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.share_layout, null);
			// Read only on the first build, so a reused view keeps its original path and image.
			path = getArguments().getString("path");
			((TextView) view.findViewById(R.id.title_text)).setText(getResourcesString(R.string.share_title));
			((ImageView) view.findViewById(R.id.share_img)).setImageBitmap(BitmapFactory.decodeFile(path));
			view.findViewById(R.id.rl_back).setOnClickListener(new mOnClickListener());
			view.findViewById(R.id.share_btn).setOnClickListener(new mOnClickListener());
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
				// Back pops MainActivity's fragment stack rather than finishing an activity.
				MainActivity.popBackStack();
				break;
			case R.id.share_btn:
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/png");
				// The file is passed as a file URI in EXTRA_STREAM, so the receiving app opens the
				// path itself.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				startActivity(Intent.createChooser(intent, getResourcesString(R.string.share_title)));
				break;
			default:
				break;
			}
		}
	}
}
