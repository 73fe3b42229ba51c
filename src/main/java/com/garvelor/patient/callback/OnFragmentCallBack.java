/*
 * Abstract adapter that leaves the base onClick abstract and adds empty overloads, so subclasses
 * override only the callbacks they need.
 */
package com.garvelor.patient.callback;

import android.support.v4.app.Fragment;

/**
 * 描述：碎片间回调
 */
public abstract class OnFragmentCallBack implements BaseFragmentCallBack {
	public void onItemClick(Fragment fragment, int index, Object data) {

	}

	public void onClick(Fragment fragment, int index, int result, Object data) {

	}

	public void onItemClick(Fragment fragment, int index, int result, Object data) {

	}

}
