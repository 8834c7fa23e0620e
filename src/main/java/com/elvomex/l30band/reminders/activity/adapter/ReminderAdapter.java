/*
 * Feeds a list of Reminder items to a list view, building one row per item with its time, a type
 * icon, the weekdays it repeats on and an on/off switch. The constructor prepares a reversed copy
 * of the weekday names, which getView uses to decode each reminder's week string. Clicks and
 * switch changes go to listeners set from outside, and those listeners tell rows apart by the tags
 * getView puts on the views. STATE decides which controls each row shows.
 */
package com.elvomex.l30band.reminders.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvomex.l30band.activity.MainActivity;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.reminders.activity.AddNewReminderActivity;
import com.elvomex.l31band.R;

import java.util.ArrayList;

public class ReminderAdapter extends BaseAdapter {
	private Context mContext;
	private View.OnClickListener mOnClickListener;
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	private Handler mHandler;
	private ArrayList<Reminder> list;
	private String[] date;
	
	/**
	 * 0 只保留开关 1 只保留编辑图标 2 只保留删除
	 */
	private int STATE=0;

	public View.OnClickListener getmOnClickListener() {
		return mOnClickListener;
	}

	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	public CompoundButton.OnCheckedChangeListener getmOnCheckedChangeListener() {
		return mOnCheckedChangeListener;
	}

	public void setmOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener) {
		this.mOnCheckedChangeListener = mOnCheckedChangeListener;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public ReminderAdapter(Context context){
		this.mContext=context;
		String [] d=context.getResources().getStringArray(R.array.weeklist);
		date=context.getResources().getStringArray(R.array.weeklist);
		String[] weekNames = new String[] { d[0], d[1], d[2], d[3], d[4], d[5], d[6]};
		// The weeklist array must have exactly seven entries, because fewer makes d[6] fail and
		// more makes weekNames.length-i-1 go negative. For weeklist [a, b, c, d, e, f, g], date
		// ends up as [g, f, e, d, c, b, a].
		for (int i = 0; i < date.length; i++) {
			date[i] = weekNames[weekNames.length-i-1];
		}
		
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the view can be attached before setList; getItem and
		// getView have no such guard.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so a new row is inflated on every call and the listeners and
		// tags set below belong to that row alone.
		View view = LayoutInflater.from(mContext).inflate(R.layout.reminders_item, null);
		final ImageView edit_img = (ImageView) view.findViewById(R.id.edit_img);
		ImageView medicine_img = (ImageView) view.findViewById(R.id.medicine_img);
		TextView time_text = (TextView) view.findViewById(R.id.time_text);
		TextView week_text = (TextView) view.findViewById(R.id.week_text);
		CheckBox switch_btn = (CheckBox) view.findViewById(R.id.switch_btn);
		Button edit_note_btn = (Button) view.findViewById(R.id.edit_note_btn);
		final TextView delete_text = (TextView) view.findViewById(R.id.delete_text);
		Button right_arrow_btn = (Button) view.findViewById(R.id.right_arrow_btn);
		// edit_img, delete_text and switch_btn are tagged with the row position, while
		// edit_note_btn carries the Reminder itself.
		edit_img.setTag(position);
		edit_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This swap affects only this row and lasts until the next redraw, which resets
				// both views from STATE.
				edit_img.setVisibility(View.GONE);
				delete_text.setVisibility(View.VISIBLE);
			}
		});
		// Each known type code picks an icon; an unmatched code leaves the layout's default
		// background.
		if (list.get(position).getType().equals("3")) {
			medicine_img.setBackgroundResource(R.drawable.green_small_sport);
		}else if(list.get(position).getType().equals("4")){
			medicine_img.setBackgroundResource(R.drawable.green_small_sleep);
		}else if(list.get(position).getType().equals("1")){
			medicine_img.setBackgroundResource(R.drawable.green_small_eat);
		}else if(list.get(position).getType().equals("2")){
			medicine_img.setBackgroundResource(R.drawable.green_small_medicine);
		}else if(list.get(position).getType().equals("5")){
			medicine_img.setBackgroundResource(R.drawable.green_small_wakeup);
		}else if(list.get(position).getType().equals("128")){
			medicine_img.setBackgroundResource(R.drawable.green_small_defined);
		}
		time_text.setText(list.get(position).getTime());
		String cycle=list.get(position).getWeek();
		String days="";
		Log.e("", "date========================="+cycle);
		// Index 0 of the week string is skipped, and a '1' at index i adds date[i-1], which is
		// weeklist[7-i]; a string longer than eight characters would overrun date.
		for (int i = 1; i < cycle.length(); i++) {
			String s=cycle.substring(i, i+1);
			if (s.equals("1")) {
				days=days+this.date[i-1]+" ";
			}
		}
		// Splitting and reversing undoes the order set up in the constructor. For weeklist [a..g]
		// and week "01100000", days is "g f ", the split gives [g, f], the reversal gives [f, g],
		// and the row shows "f g ". With no '1' after index 0, the split yields one empty string
		// and the text becomes a single space.
		String[] dayArray=days.split(" ");
		String[] reversedDays=new String[dayArray.length];
		for (int i = 0; i < reversedDays.length; i++) {
			reversedDays[i]=dayArray[dayArray.length-i-1];
		}
		String weekText="";
		for (int i = 0; i < reversedDays.length; i++) {
			weekText=weekText+reversedDays[i]+" ";
		}
		week_text.setText(weekText);
		edit_note_btn.setTag(list.get(position));
		edit_note_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Reminder r=(Reminder) v.getTag();
				// mOnClickListener must be set before this button is tapped; it runs before the
				// page switch that passes the Reminder with type "1".
				mOnClickListener.onClick(v);
				Bundle b=new Bundle();
				b.putSerializable("Reminder", r);
				b.putString("type", "1");
				MainActivity.toNextFragment(new AddNewReminderActivity(), R.id.content_framelayout,b);
			}
		});
		delete_text.setTag(position);
		// delete_text shares mOnClickListener with the edit button, so that listener receives an
		// Integer tag here and a Reminder tag there.
		delete_text.setOnClickListener(mOnClickListener);
		if (list.get(position).getState().equals("0")) {
			switch_btn.setChecked(false);
		}else{
			switch_btn.setChecked(true);
		}
		// The listener is attached only after setChecked, so setting the initial state does not
		// fire it.
		switch_btn.setOnCheckedChangeListener(mOnCheckedChangeListener);
		switch_btn.setTag(position);
		if (STATE==0) {
			edit_img.setVisibility(View.GONE);
			edit_note_btn.setVisibility(View.GONE);
			switch_btn.setVisibility(View.VISIBLE);
			delete_text.setVisibility(View.GONE);
			right_arrow_btn.setVisibility(View.GONE);
		}else if(STATE==1){
			edit_img.setVisibility(View.VISIBLE);
			edit_note_btn.setVisibility(View.VISIBLE);
			switch_btn.setVisibility(View.GONE);
			delete_text.setVisibility(View.GONE);
			right_arrow_btn.setVisibility(View.GONE);
		}else if(STATE==2){
			edit_img.setVisibility(View.GONE);
			edit_note_btn.setVisibility(View.GONE);
			switch_btn.setVisibility(View.GONE);
			delete_text.setVisibility(View.VISIBLE);
			right_arrow_btn.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	public ArrayList<Reminder> getList() {
		return list;
	}

	public void setList(ArrayList<Reminder> list) {
		this.list = list;
	}

	public int getSTATE() {
		return STATE;
	}

	public void setSTATE(int sTATE) {
		// getView reads STATE only when rows are rebuilt, so the list must be refreshed after a
		// change; values other than 0, 1 and 2 leave each control as the layout defines it.
		Log.e("", "sTATE====================="+sTATE);
		STATE = sTATE;
	}
	
}
