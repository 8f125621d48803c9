/*
 * Base class for fragments. Once the host activity has finished onCreate, onActivityCreated calls
 * the three abstract hooks in order: views, events, then data. fetchObjectData is left for each
 * subclass to define, and nothing here calls it.
 */
package com.weldanor.chiesi.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.weldanor.chiesi.MyApplication;

/**
 * 所有 Fragment 的基类：视图建好后依次调用 initializeViews、initializeEvents、initializeData
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	/**
	 * This is read when the fragment is constructed, so it is null if a fragment is built before
	 * the application's onCreate has run.
	 */
	protected MyApplication mApplication = MyApplication.getInstance();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeViews(savedInstanceState);
		initializeEvents();
		initializeData(savedInstanceState);
	}

	protected abstract void initializeViews(Bundle savedInstanceState);

	protected abstract void initializeEvents();

	protected abstract void initializeData(Bundle savedInstanceState);

	public abstract void fetchObjectData();

	protected void showShortToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	protected boolean isEmpty(CharSequence text) {
		return TextUtils.isEmpty(text);
	}

	protected void startActivity(Class<?> cls, Bundle bundle) {
		// getActivity is null once the fragment is detached, so call this only while the fragment
		// is attached.
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
