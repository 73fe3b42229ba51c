/*
 * Lists the patients stored under the current user. It fetches them by a POST that carries the
 * userId saved in preferences, and fills a SelectAdapter from the reply. The caller sets showType
 * through setshowType before the view is built. Values 0 and 1 pick special titles. Value 2 turns
 * on edit mode: a row tap only marks a selection, and a "完成" button confirms it with EVENT_OK.
 * Other values preselect row 0, and a row tap goes straight to the host as event 22. The add row
 * sends EVENT_ADD with a blank Person, and ref reloads the list after a change.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.adapter.SelectAdapter;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.callback.BaseFragmentCallBack.FragmentEvent;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.view.MyRefreshLayout;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PatientSelectfragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private SelectAdapter selectAdapter;
	private MyRefreshLayout myRefreshLayout;
	private ListView listView;
	private TextView t_empty;
	private LinearLayout layout_add;
	View v;
	/**
	 * The default -1 gives the generic title and non-edit mode with row 0 preselected.
	 */
	int showType = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.select, null, false);
		// Kept in a field because onSuccess later resets the right-hand title button on this view.
		this.v = v;
		if (showType == 0) {
			setTitle(v, R.string.select0);
		} else if (showType == 1) {
			setTitle(v, R.string.select1);
		} else {
			setTitle(v, R.string.select);
		}
		// The right button starts blank and inert. onSuccess installs its real label and handler
		// once data arrives.
		setRightTitle(v, "");
		setRightImg(v, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		initProgressView(getActivity(), v, inflater, R.id.out);
		initBack(v, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentCallBack.onClick(PatientSelectfragment.this, FragmentEvent.EVENT_BACK, null);
			}
		});
		selectAdapter = new SelectAdapter(getActivity());
		// Value 2 makes rows selectable for confirmation. Every other value turns edit mode off
		// and marks position 0.
		if (showType == 2) {
			selectAdapter.setEdit(true);
		} else if (showType == 3) {
			selectAdapter.setEdit(false);
			selectAdapter.setSelectPo(0);
		} else {
			selectAdapter.setEdit(false);
			selectAdapter.setSelectPo(0);
		}
		selectAdapter.setCallBack(new SelectAdapter.CallBack() {
			@Override
			public void onClick(int position) {
				// Clicks raised inside an adapter row reach the host as event 21, apart from
				// whole-row taps.
				fragmentCallBack.onItemClick(PatientSelectfragment.this, 21,
						position, selectAdapter.getArrayList().get(position));
			}
		});
		selectAdapter.setBitmapUtils(getBitmapUtils());
		layout_add = (LinearLayout) v.findViewById(R.id.layout_add);
		layout_add.setOnClickListener(this);
		myRefreshLayout = (MyRefreshLayout) v
				.findViewById(R.id.myRefreshLayout);
		listView = (ListView) v.findViewById(R.id.listView);
		t_empty = (TextView) v.findViewById(R.id.t_empty);
		t_empty.setVisibility(View.GONE);
		// The empty text and the add row stay hidden until the first successful load, so the user
		// cannot add before the list is known.
		layout_add.setVisibility(View.GONE);
		listView.setAdapter(selectAdapter);
		myRefreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		myRefreshLayout.firstStartRef();
		return v;
	}

	public void getList(boolean showDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Falls back to an empty userId when none is saved.
		String userId = ConfigUtil.getPreferenceConfig(getActivity())
				.getString("userId", "");
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(1);
		httpReq(showDialog, HttpRequest.HttpMethod.POST,
				DemoApi.HOST + DemoApi.GETUSERPATIENTLIST, requestParams,
				resultBody);
	}

	private void updata() {
		if (selectAdapter.getArrayList().size() > 0) {
			t_empty.setVisibility(View.GONE);
		} else {
			t_empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void reqData(boolean showDialog) {
	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
		myRefreshLayout.setRefreshing(false);
		// Both the flag and a code of 1 must match; any other reply only stops the spinner.
		if (body.getFlag() == 1 && body.getCode() == 1) {
			layout_add.setVisibility(View.VISIBLE);
			ArrayList<Person> persons = new ArrayList<Person>();
			JSONArray array = body.getResult().optJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.optJSONObject(i);
				Person person = new Person();
				// optString returns an empty string for a missing key, so absent fields become ""
				// rather than null.
				person.setAllergy(jsonObject.optString("allergy"));
				person.setFullname(jsonObject.optString("fullname"));
				person.setGender(jsonObject.optString("gender"));
				person.setAgeStr(jsonObject.optString("ageStr"));
				person.setBirthDate(jsonObject.optString("birthDate"));
				person.setUpdateTimeStr(jsonObject
						.optString("updateTimeStr"));
				person.setRelation(jsonObject.optString("relation"));
				person.setCity(jsonObject.optString("city"));
				person.setPatientId(jsonObject.optString("patientId"));
				person.setHeadPortrait(jsonObject
						.optString("headPortrait"));
				persons.add(person);
			}
			selectAdapter.setArrayList(persons);
			// Called after setArrayList so the empty check counts the new rows. For example, zero
			// patients shows t_empty.
			updata();
			selectAdapter.notifyDataSetChanged();
			// Only edit mode gets a working confirm button. Otherwise the button is reset to blank
			// with an empty handler.
			if (showType == 2) {
				setRightTitle(v, "完成");
				setRightImg(v, 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no patients there is nothing to confirm, so a toast asks the user
						// to add one and no event is sent.
						if (selectAdapter.getArrayList() == null
								|| selectAdapter.getArrayList().size() == 0) {
							ToastUtil.showToastCenter(getActivity(), "请添加宝宝");
							return;
						}
						// Sends whatever selectAdapter.getSelect() returns as the chosen patient.
						fragmentCallBack.onClick(PatientSelectfragment.this, FragmentEvent.EVENT_OK,
								selectAdapter.getSelect());
					}
				});
			} else {
				setRightTitle(v, "");
				setRightImg(v, 0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
	}

	@Override
	public void onFailure(HttpException exception, String message, int flag) {
		// A failed request stops the spinner and leaves the rows unchanged.
		myRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		getList(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_add:
			// A fresh empty Person tells the host to open a form for a new patient.
			fragmentCallBack.onClick(this, FragmentEvent.EVENT_ADD, new Person());
			break;
		}

	}

	/**
	 * The person argument is not used; the whole list is fetched again from the server.
	 */
	public void ref(Person person) {
		getList(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode a tap only moves the selection inside the adapter. In every other mode it
		// forwards the patient as event 22.
		if (showType == 2) {
			selectAdapter.setSelect(position);
		} else if (showType == 3) {
			fragmentCallBack.onItemClick(this, 22, position,
					selectAdapter.getArrayList().get(position));
		} else {
			fragmentCallBack.onItemClick(this, 22, position,
					selectAdapter.getArrayList().get(position));
		}

	}

	/**
	 * Must be called before onCreateView, because the title and adapter mode are read only there.
	 * A later change alters tap handling and the next load's right button, but not the title.
	 */
	public void setshowType(int showType) {
		this.showType = showType;
	}
}
