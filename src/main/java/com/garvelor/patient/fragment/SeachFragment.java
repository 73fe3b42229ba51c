/*
 * Provides a search-entry screen: it shows and focuses the search box and keeps the keyboard up
 * while the screen is resumed. As text is typed, it swaps the title bar's right button between
 * cancel and search. No search runs here; the query goes to fragmentCallBack with event 12, and
 * the same event is sent with an empty string when the fragment is destroyed. The data, refresh,
 * click and item callbacks it implements do nothing.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.bean.ResultBody;
import com.lidroid.xutils.a.util.KeyBoardUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class SeachFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	View v;

	public void hideKeyboard() {
		KeyBoardUtil.hideSoftKeyboard(edt_search);
	}

	EditText edt_search;TextView t_content;

	LinearLayout layout_search;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.seach_list, null, false);
		this.v = view;

		layout_search = (LinearLayout) view.findViewById(R.id.layout_search);
		edt_search = (EditText) view.findViewById(R.id.edt_search);
		edt_search.setVisibility(View.VISIBLE);
		layout_search.setVisibility(View.VISIBLE);
		edt_search.requestFocus();

		t_content=(TextView) view.findViewById(R.id.t_content);

		setRightTitle(view, "取消");
		// Initial state for an empty box: no icon, and a tap pops this fragment off the back
		// stack.
		setRightImg(view, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		edt_search.setHint("搜医生、医院、疾病症状");
		// the right button searches when text is entered, otherwise it cancels
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Rebuilt after every edit, so the button matches the current text: typing "ab"
				// shows the search icon, which sends "ab", and deleting back to empty restores
				// cancel.
				if (!StringUtil.isStringEmpty(s.toString())) {
					setRightTitle(view, "");
					setRightImg(view, R.drawable.seach, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Sends only while the search box is visible, which onCreateView
							// ensures.
							if (edt_search.getVisibility() == View.VISIBLE) {

								fragmentCallBack.onClick(SeachFragment.this,
										12,
										edt_search.getText().toString());
							}
						}
					});
				} else {
					setRightTitle(view, "取消");
					setRightImg(view, 0, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getFragmentManager().popBackStack();
						}
					});
				}
			}
		});


		initBack(view);
		return view;
	}

	@Override
	public void reqData(boolean isnowReq) {
	}

	@Override
	public void onHttpStart() {
	}

	@Override
	public void onSuccess(ResponseInfo<String> response, ResultBody resultBody) {

	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shown on each resume and hidden on each pause, so the keyboard follows the screen when
		// something else covers it.
		KeyBoardUtil.showSoftkeyboard(edt_search);
	}

	@Override
	public void onPause() {
		super.onPause();
		KeyBoardUtil.hideSoftKeyboard(edt_search);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onDestroy() {
		// Sent before super.onDestroy, so the listener receives event 12 with an empty query when
		// this screen goes away.
		fragmentCallBack.onClick(this, 12, "");
		super.onDestroy();
	}

}
