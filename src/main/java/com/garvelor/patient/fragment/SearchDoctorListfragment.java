/*
 * Turns the inherited doctor list into a search screen. The header swaps in a search field, and a
 * cancel action closes the activity; pressing send or Enter in the field passes its text to
 * search. Replies with code 1 and flag 3 are parsed into DoctorBean items that replace or extend
 * the adapter's list. startIndex then becomes the list size, which is the offset for the next
 * page, and loading stops once that size reaches totalRecord.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.R;
import com.garvelor.patient.adapter.AskAdapter;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.util.PaseUtil;
import com.lidroid.xutils.a.util.KeyBoardUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDoctorListfragment extends BaseDoctorListfragment {

	LinearLayout  top2;
	LinearLayout layout_search;
	EditText edt_search;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inherited askAdapter is assigned before any view is built, so onSuccess always has a
		// list to fill or extend.
		askAdapter = new AskAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View	v = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(v, "");
		setleftImg(v, R.drawable.seach);
		
		// The right-hand action is labelled cancel, and its listener ends the whole activity
		// rather than just clearing the field.
		setRightTitle(v, "取消");
		setRightImg(v, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// An empty listener is passed, so tapping the back control runs no action from this
		// fragment.
		initBack(v, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		top2 = (LinearLayout) v.findViewById(R.id.top2);
		top2.setVisibility(View.GONE);
		layout_search = (LinearLayout) v.findViewById(R.id.layout_search);
		layout_search.setVisibility(View.VISIBLE);
		edt_search = (EditText) v.findViewById(R.id.edt_search);
		edt_search.setVisibility(View.VISIBLE);
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions can arrive with a null KeyEvent, so the null check lets both the
				// send action and a hardware Enter key reach the search branch.
				if(actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					
					 	// Empty text shows a toast and sends no search, but the keyboard is hidden
					 	// in both branches and the event is consumed.
					 	if(StringUtil.isStringEmpty(edt_search.getText().toString())){
					    	ToastUtil.showToastCenter(getActivity(), "搜索内容不能为空！");
					    }
					 	else {
							search(edt_search.getText().toString());
						}
					KeyBoardUtil.hideSoftKeyboard(edt_search);
					return true;
				}
				else {
					return false;
				}
			}
		});
		return v;
	}
	
	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody resultBody) {
		super.onSuccess(arg0, resultBody);
		if (resultBody.getCode() == 1) {
			if (resultBody.getFlag() == 3) {
				ArrayList<DoctorBean> doctorBeans = new ArrayList<DoctorBean>();
				JSONArray array = resultBody.getResult().optJSONArray(
						"dataList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					DoctorBean doctorBean = new DoctorBean();
					doctorBean = PaseUtil.getDoctorDetailBean(jsonObject,
							doctorBean);
					doctorBeans.add(doctorBean);
				}
				
				// A start index of 0 means a new search, so the list is replaced. Any other value
				// is a further page and is appended: for example, a reply for index 20 adds to the
				// first 20 rows.
				if (resultBody.getStartIndex() == 0) {
					askAdapter.setArrayList(doctorBeans);
					askAdapter.notifyDataSetInvalidated();
				} 
				else {
					askAdapter.getArrayList().addAll(doctorBeans);
					askAdapter.notifyDataSetChanged();
				}
				
				// With 20 rows shown and totalRecord 45, hasMore stays true. At 45 rows loading is
				// finished. A missing totalRecord reads as 0 through optInt, which ends loading at
				// once.
				startIndex = askAdapter.getArrayList().size();
				int totalRecord = resultBody.getResult().optInt("totalRecord");
				boolean hasMore  =startIndex >=totalRecord? false :true;
				if (!hasMore) {
					myRefreshLayout.finishLoading();
				}
			}
		}
	}
	
}
