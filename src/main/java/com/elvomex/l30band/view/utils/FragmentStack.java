package com.elvomex.l30band.view.utils;

import android.support.v4.app.FragmentManager;

import com.elvomex.l30band.BaseFragment;

import java.util.ArrayList;

/**
 * The sub-screens pushed on one tab of MainActivity, last on top, and the fragment manager that
 * holds them (the tab's child manager, set by the tab and its sub-screens).
 */
public class FragmentStack {
	private final ArrayList<BaseFragment> stack = new ArrayList<BaseFragment>();
	private FragmentManager fragmentManager;

	public int getFragmentSize() {
		return stack.size();
	}

	/** The top fragment, or null when none is pushed. */
	public BaseFragment currentfragment() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void pushfragment(BaseFragment bf) {
		stack.add(bf);
	}

	/** Takes bf off the screen (from the manager that holds it) and off the stack. */
	public void popfragment(BaseFragment bf) {
		FragmentManager fm = bf.getFragmentManager() != null ? bf.getFragmentManager() : fragmentManager;
		if (fm != null) {
			fm.beginTransaction().remove(bf).commitAllowingStateLoss();
		}
		stack.remove(bf);
	}

	/** Takes bf off the stack only; the caller removes it from the manager. */
	public void removeFragment(BaseFragment bf) {
		stack.remove(bf);
	}
}
