/*
 * Shows the IM client's conversation list in a ListView and reloads it each time the tab comes
 * back into view, whether on resume or when the parent unhides it. The list is fetched on a worker
 * thread and handed to the adapter through the handler. A tap opens a discussion chat for that
 * conversation's target id and title. The HTTP callbacks are empty because this tab sends no
 * requests.
 */
package com.garvelor.patient.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvelor.patient.R;
import com.garvelor.patient.adapter.MessageAdapter;
import com.garvelor.patient.bean.ResultBody;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 咨询：the IM conversations, newest first, with unread counts and the consultation state. A tap
 * opens the conversation.
 */
public class MainTab2 extends BaseFragment implements AdapterView.OnItemClickListener {

	MessageAdapter messageAdapter;
	/**
	 * Bound to the looper of the thread that creates the fragment; updatelist posts its result
	 * through it so the adapter is only changed on that thread.
	 */
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab2, null, false);
		ListView listView = (ListView) v.findViewById(R.id.listView);
		messageAdapter = new MessageAdapter(getActivity());
		messageAdapter.setBitmapUtils(getBitmapUtils());
		listView.setAdapter(messageAdapter);
		listView.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		updatelist();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing or hiding a fragment does not call onResume, so unhiding must reload the list as
		// well.
		super.onHiddenChanged(hidden);
		if (!hidden) {
			updatelist();
		}
	}

	/** Reloads the list; the client's call waits for the server, so it runs off the main thread. */
	@Override
	public void updatelist() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Conversation> list = RongIM.getInstance().getRongIMClient().getConversationList();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null list leaves the adapter's previous conversations on screen.
						if (list != null && messageAdapter != null) {
							messageAdapter.setConversationList(list);
							messageAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the list last handed to the adapter by updatelist.
		Conversation conversation = messageAdapter.getConversationList().get(position);
		RongIM.getInstance().startDiscussionChat(getActivity(), conversation.getTargetId(),
				conversation.getConversationTitle());
	}

	@Override
	public void reqData(boolean showDialog) {
	}

	@Override
	public void onHttpStart() {
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
	}

	@Override
	public void onFailure(HttpException error, String msg, int flag) {
	}
}
