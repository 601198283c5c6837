/*
 * Builds a tab host in code with three tabs, Pending, Accepted and Denied, each backed by its own
 * fragment class, and returns the host as this fragment's view. The tab title text doubles as each
 * tab's tag.
 */
package com.vallefen.Meeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallefen.Activities.R;

public class Meeting_YourList extends Fragment {

	private FragmentTabHost mTabHost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		mTabHost = new FragmentTabHost(getActivity());
		// The child fragment manager nests the tab fragments inside this fragment, and they are
		// placed into R.id.content_frame.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.content_frame);
		mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.pending_meetings)).
				setIndicator(this.getString(R.string.pending_meetings)),Meeting_YourList_Pending.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.accepted_meetings)).
				setIndicator(this.getString(R.string.accepted_meetings)),Meeting_YourList_Accepted.class, null);
		mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.denied_meetings)).
				setIndicator(this.getString(R.string.denied_meetings)),Meeting_YourList_Denied.class, null);				
		return mTabHost;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the host when the view is destroyed. A new one is built on the next onCreateView.
		mTabHost = null;                   
	}
}
