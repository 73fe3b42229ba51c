/*
 * Shows one consultation chat with a doctor. The launching intent's URI gives the conversation
 * type and target id, and a POST then fetches the doctor's details for that target. Only when that
 * reply arrives does the activity fill the header, choose the bottom-bar state and attach the chat
 * fragment. The activity registers itself with RongIM for user info, received messages and
 * conversation behaviour, so avatars, names, taps and incoming messages are routed back here.
 * doctorBean is the shared state: the detail reply sets it, several methods read it, and it is
 * updated when the consultation closes or the doctor first replies.
 */
package com.garvelor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.activity.BaseActivity;
import com.garvelor.patient.activity.DoctorDetailActivity;
import com.garvelor.patient.activity.ModifyDetailActivity;
import com.garvelor.patient.activity.PhotoActivity;
import com.garvelor.patient.activity.PingActivity;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.config.DbUtil;
import com.garvelor.patient.fragment.BaseFragment;
import com.garvelor.patient.view.RoundImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.app.photo.PhotoCollectionsProvider;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConversationActivity extends BaseActivity implements
        View.OnClickListener, RongIM.UserInfoProvider, RongIM.ConversationBehaviorListener,
        RongIMClient.OnReceiveMessageListener {
	/**
	 * Parsed from the launching intent by getIntentData; mTargetId is both the discussion id sent
	 * to the server and the id that incoming messages are compared against.
	 */
	private String mTargetId;
	private Conversation.ConversationType mConversationType;
	/**
	 * Bottom bar whose t_next text decides what a tap does: it waits for the doctor's reply, shows
	 * that the evaluation is done, or opens the evaluation screen.
	 */
	private LinearLayout layout_next;
	TextView t_next;
	@Override
	public void onLogout() {
		super.onLogout();
		this.finish();
	}

	/**
	 * Handles the end button. If the consultation is already closed and its bar is showing, the
	 * activity just exits. Otherwise the user must confirm, and close() sends the question id
	 * taken from the detail reply.
	 */
	private void showFinish() {
		if (layout_next.getVisibility() == View.VISIBLE && !StringUtil.isStringEmpty(doctorBean.getIsclosed()) && doctorBean.getIsclosed().equals("1")) {
			this.finish();
			return;
		}
		showDialog("结束", "是否确认结束本次咨询？",
				"取消", new DialogInterface.OnClickListener() {

					// Cancel takes no action.
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}, "确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						close(true, doctorBean.getQuestionId());
					}
				});
	}

	public String getHeadPortrait() {
		return ConfigUtil.getPreferenceConfig(this).getString("headPortrait", "");
	}

	/**
	 * Answers RongIM's name and avatar lookups. The signed-in user's own id gets the label "我" and
	 * the stored avatar. The doctor's id is "doctor_" plus doctorId, for example "doctor_42", and
	 * that entry is also written to RongIM's cache. Any other id gets null.
	 */
	@Override
	public UserInfo getUserInfo(String userId) {
		if (userId.equals(this.getRCUserId())) {
			return new UserInfo(userId, "我", Uri.parse(getHeadPortrait()));
		} else if (userId.equals("doctor_" + doctorBean.getDoctorId())) {
			RongIM.getInstance().refreshUserInfoCache(
					new UserInfo(userId, doctorBean.getFullname(), Uri
							.parse(doctorBean.getHeadPortrait())));
			return new UserInfo(userId, doctorBean.getFullname(), Uri
					.parse(doctorBean.getHeadPortrait()));
		}
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		// Registers this activity with RongIM, so the callbacks further down are invoked by it.
		RongIM.setUserInfoProvider(this, true);
		RongIM.setOnReceiveMessageListener(this);
		initProgressView(this, LayoutInflater.from(this), R.id.out);
		// The header and layout_next start hidden and are shown only once the doctor detail
		// arrives. These views are bound before getIntentData starts the request whose reply
		// writes into them.
		layout_top_detail = (LinearLayout) findViewById(R.id.layout_top_detail);
		layout_top_detail.setVisibility(View.GONE);
		roundImageView1 = (RoundImageView) findViewById(R.id.roundImageView1);
		// Tapping the header avatar opens the doctor page with the full bean from the detail
		// reply.
		roundImageView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ConversationActivity.this,
						DoctorDetailActivity.class);
				intent.putExtra("data", doctorBean);
				startActivity(intent);
			}
		});
		t_show = (TextView) findViewById(R.id.t_show);
		name = (TextView) findViewById(R.id.name);
		info2 = (TextView) findViewById(R.id.info2);
		info3 = (TextView) findViewById(R.id.info3);
		initBack(this, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Intent intent = getIntent();
		setTitle(this, "图文咨询");
		layout_next = (LinearLayout) findViewById(R.id.layout_next);
		t_next = (TextView) findViewById(R.id.t_next);
		RongIM.setConversationBehaviorListener(this);
		layout_next.setVisibility(View.GONE);
		layout_next.setOnClickListener(this);
		getIntentData(intent);
	}

	DoctorBean doctorBean;
	LinearLayout layout_top_detail;
	RoundImageView roundImageView1;
	TextView name;
	TextView info2;
	TextView info3;
	TextView t_show;
	/**
	 * Posts the user id and the discussion id, which is the conversation target. Flag 5 marks the
	 * reply for onSuccess, and the discussion id also travels as the body's obj.
	 */
	public void getDetail(boolean showDialog, String discussionId) {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("userId", getAppUserId()));
		nameValuePairs.add(new BasicNameValuePair("discussionId", discussionId));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setFlag(5);
		resultBody.setObj(discussionId);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.GETDOCTORINFOBYDISCUSSID, requestParams, resultBody);
	}

	// 关闭
	public void close(boolean showDialog, String qId) {
		// Sends the question id from the doctor detail. The flag-6 reply marks the consultation
		// closed and switches the bar to evaluation.
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("userId", getAppUserId()));
		nameValuePairs.add(new BasicNameValuePair("questionId", qId));
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter(nameValuePairs);
		ResultBody resultBody = new ResultBody();
		resultBody.setProgressMessage("正在关闭咨询...");
		resultBody.setFlag(6);
		httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
				+ DemoApi.USERCLOSEQUESTION, requestParams, resultBody);
	}

	private void getIntentData(Intent intent) {

		mTargetId = intent.getData().getQueryParameter("targetId");
		mConversationType = Conversation.ConversationType.valueOf(intent
				.getData().getLastPathSegment().toUpperCase(Locale.US));
		getDetail(true, mTargetId);
	}

	/**
	 * Called only from the flag-5 reply, so the chat appears only after the doctor is known.
	 * replace() swaps out any fragment already in R.id.conversation2.
	 */
	private void enterFragment(Conversation.ConversationType mConversationType,
			String mTargetId) {

		ConversationFragment fragment = new ConversationFragment();

		// Rebuilds the same URI shape that getIntentData parsed, with the type name lower-cased
		// again.
		Uri uri = Uri.parse("rong://"
				+ getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation")
				.appendPath(mConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", mTargetId).build();
		fragment.setUri(uri);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.conversation2, fragment, "ConversationFragment")
				.commit();

		// 讨论组输入扩展：图片与拍照
		InputProvider.ExtendProvider[] provider = {
				new PhotoCollectionsProvider(RongContext.getInstance()),
				new CameraInputProvider(RongContext.getInstance()) };
		// Sets the photo and camera input extensions for the DISCUSSION type as a whole, not just
		// for this target.
		RongIM.getInstance();
		RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION,
				provider);
	}

	@Override
	public void reqData(boolean showDialog) {

	}

	@Override
	public void onHttpStart() {

	}

	/**
	 * Routes each reply by the flag set when its request was built.
	 */
	@Override
	public void onSuccess(ResponseInfo<String> arg0, ResultBody body) {
		if (body.getFlag() == 5) {
			body.getObj();
			doctorBean = new DoctorBean();
			Gson gson = new Gson();
			doctorBean = gson.fromJson(body.getResult().toString(),
					DoctorBean.class);
			// Pre-fills RongIM's cache under the same "doctor_" plus id key that getUserInfo
			// answers.
			RongIM.getInstance().refreshUserInfoCache(
					new UserInfo("doctor_" + doctorBean.getDoctorId(), doctorBean
							.getFullname(), Uri.parse(doctorBean
							.getHeadPortrait())));
			
			name.setText(doctorBean.getFullname());
			getBitmapUtils().displaySmall(roundImageView1,
					doctorBean.getHeadPortrait());
			info2.setText(doctorBean.getHospitalDeptName() + " "
					+ doctorBean.getProfessionalName());
			info3.setText(doctorBean.getHospitalName());
			layout_top_detail.setVisibility(View.VISIBLE);
			// Closed consultation: the end button is removed and the bar is shown. If isEvaluation
			// is 1, the bar reads "已评价" and taps are ignored. Otherwise it reads "立即评价", which
			// onClick turns into the evaluation screen.
			if (!StringUtil.isStringEmpty(doctorBean.getIsclosed()) && doctorBean.getIsclosed().equals("1")) {
				setRightTitle(this, "");
				setRightImg(this, 0, null);
				layout_next.setVisibility(View.VISIBLE);
				if (doctorBean.getIsEvaluation() == 1) {
					t_show.setText("已解答");
					t_next.setText("已评价");

				}else {
					t_show.setText("请评价");
					t_next.setText("立即评价");

				}

			}else {
				// Open consultation: while isreplyed is "0", the bar reads "请等待医生回复", which
				// onClick ignores and the handler later hides. The right title becomes the end
				// button, wired to showFinish.
				if (!StringUtil.isStringEmpty(doctorBean.getIsreplyed()) && doctorBean.getIsreplyed().equals("0")) {
					layout_next.setVisibility(View.VISIBLE);
					t_next.setText("请等待医生回复");
				}
				t_show.setText("正在为您解答");
				setRightTitle(this, this.getString(R.string.end));
				setRightImg(this, 0, new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						showFinish();
					}
				});
			}


			enterFragment(mConversationType, mTargetId);

		}else if (body.getFlag() == 6) {
			// Broadcasts TYPE_CHANGE2, then saves the closed state in the bean and through DbUtil.
			// After this, showFinish just exits and incoming messages leave the bar alone.
			sendBroadcast(new Intent(BaseFragment.TYPE_CHANGE2));
			doctorBean.setIsclosed("1");
			DbUtil.getIns().update(this,doctorBean);
			setRightTitle(this, "");
			setRightImg(this, 0, null);
			t_next.setText("立即评价");
			layout_next.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A failed request changes nothing on screen. After a failed detail fetch, the header stays
	 * hidden and no chat fragment is attached.
	 */
	@Override
	public void onFailure(HttpException arg0, String arg1, int flag) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_next:
				// Checks the bar's current text, not the bean. Of the three texts this class sets,
				// only "立即评价" passes. That tap closes this chat and opens PingActivity with type
				// "0" and the doctor bean.
				if (!t_next.getText().toString().equals("已评价") && !t_next.getText().toString().equals("请等待医生回复")) {

					finish();
					Intent intent = new Intent(this, PingActivity.class);
					intent.putExtra("type", "0");
					intent.putExtra("data", doctorBean);
					startActivity(intent);
				}
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onMessageClick(Context arg0, View arg1,
			io.rong.imlib.model.Message message) {
		// Image messages open PhotoActivity with the local URI if there is one, else the remote
		// URI, plus the thumbnail if present. Other message types are not handled here.
		if (message.getContent() instanceof ImageMessage) {
			ImageMessage imageMessage = (ImageMessage) message.getContent();
			Intent intent = new Intent(this, PhotoActivity.class);

			intent.putExtra("photo",
					imageMessage.getLocalUri() == null ? imageMessage
							.getRemoteUri() : imageMessage.getLocalUri());

			if (imageMessage.getThumUri() != null)
				intent.putExtra("thumbnail", imageMessage.getThumUri());

			this.startActivity(intent);
		}
		return false;
	}

	@Override
	public boolean onMessageLinkClick(Context arg0, String arg1) {
		return false;
	}

	@Override
	public boolean onMessageLongClick(Context arg0, View arg1,
			io.rong.imlib.model.Message arg2) {
		return false;
	}

	@Override
	public boolean onUserPortraitClick(Context arg0,
			Conversation.ConversationType conversationType,
			UserInfo user) {
		// Ids containing "doctor_" open the doctor page with a bean holding only the stripped id,
		// so "doctor_42" gives "42". Any other portrait opens ModifyDetailActivity.
		if (user.getUserId().contains("doctor_")) {
			Intent intent = new Intent(ConversationActivity.this,
					DoctorDetailActivity.class);
			DoctorBean doctorBean = new DoctorBean();
			doctorBean.setDoctorId(user.getUserId().replace("doctor_", ""));
			intent.putExtra("data", doctorBean);
			startActivity(intent);
			
		}else {
			Intent intent = new Intent(ConversationActivity.this,
					ModifyDetailActivity.class);
			startActivity(intent);
		}
		return false;
	}

	@Override
	public boolean onUserPortraitLongClick(Context arg0,
			Conversation.ConversationType arg1, UserInfo arg2) {
		return false;
	}

	/**
	 * Passes the sender's target id to handler, so the view checks run on the handler's thread
	 * instead of the callback's thread.
	 */
	@Override
	public boolean onReceived(io.rong.imlib.model.Message arg0, int arg1) {
		Message msg = new Message();
		msg.obj = arg0.getTargetId();
		handler.sendMessage(msg);
		return false;
	}
	
	/**
	 * Built with the no-argument constructor as the activity is created, so it is tied to that
	 * thread's Looper. A message from this chat's target counts only while the consultation is
	 * open and isreplyed is "0". It then sets isreplyed to "1" and hides the waiting bar, so later
	 * messages change nothing. doctorBean is null-checked because a message can arrive before the
	 * detail reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String id = (String) msg.obj;
			if (id.equals(mTargetId)) {
				if (doctorBean != null && layout_next != null && (StringUtil.isStringEmpty(doctorBean.getIsclosed()) || !doctorBean.getIsclosed().equals("1"))) {
					if (!StringUtil.isStringEmpty(doctorBean.getIsreplyed()) && doctorBean.getIsreplyed().equals("0")) {
						doctorBean.setIsreplyed("1");
						layout_next.setVisibility(View.GONE); 
					}
				}
				
			}
		}
	};

}
