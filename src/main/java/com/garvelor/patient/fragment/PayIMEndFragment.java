/*
 * Lets a user submit an illustrated medical question, either to the doctor held in doctorBean or,
 * when the fragment starts without one, to a doctor the server assigns by city. It loads the
 * default patient on creation and routes each HTTP reply in onSuccess by the ResultBody flag set
 * when the request was made. A valid submit creates or reuses a RongIM discussion and uploads any
 * new pictures. It then posts the question; on success it opens the discussion and replays the
 * description and local pictures as chat messages. The fields discussid, personSelect and
 * doctorBean carry state between these asynchronous steps.
 */
package com.garvelor.patient.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvelor.patient.DataCenter;
import com.garvelor.patient.DemoApi;
import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;
import com.garvelor.patient.activity.AddPatentActivity;
import com.garvelor.patient.activity.HealthActivity;
import com.garvelor.patient.bean.DoctorBean;
import com.garvelor.patient.bean.Person;
import com.garvelor.patient.bean.QuestionlBean;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.config.DbUtil;
import com.garvelor.patient.view.FourPictureView;
import com.garvelor.patient.view.FourPictureView2;
import com.garvelor.patient.view.RoundImageView;
import com.lidroid.xutils.a.util.KeyBoardUtil;
import com.lidroid.xutils.a.util.StringUtil;
import com.lidroid.xutils.a.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PayIMEndFragment extends BaseCutPictureFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        FourPictureView.PictureCallBack {

    /**
     * Values sent as the "type" parameter in addDetail; paytype starts at TYPE_TC_NO and an empty
     * paytype is sent as TYPE_TC_NO.
     */
    public static final String TYPE_TC = "1";
    public static final String TYPE_TC_NO = "0";
    EditText edt_zz, edt_ms;
    LinearLayout layout_doct;
    LinearLayout layout_next, layout_addp, layout_one;
    FourPictureView2 fourPictureView;

    /**
     * Set in onCreateView when no doctor was supplied. It hides the doctor card, makes submit ask
     * the server for a doctor first, and sends the question to the free endpoint instead of the
     * paid one.
     */
    boolean free;
    TextView pname, page, psex, ptime;
    RoundImageView phead;
    Person personSelect;
    String paytype = TYPE_TC_NO;
    /**
     * RongIM discussion id, set once createDiscussion succeeds; once non-empty, send() reuses it
     * instead of creating another discussion on a retry.
     */
    String discussid;
    /**
     * Set when the default-patient reply has no patientId; tapping the patient row then opens
     * AddPatentActivity instead of HealthActivity.
     */
    boolean isemptyperson;

    RoundImageView head;
    TextView t_online, t_hosmame, name, info;
    LayoutInflater inflater;
    LinearLayout layoutshow;
    public DoctorBean doctorBean;

    @Override
    public DoctorBean getDoctorBean() {
        return doctorBean;
    }

    @Override
    public void setDoctorBean(DoctorBean doctorBean) {
        this.doctorBean = doctorBean;
    }

    /**
     * Fills the doctor card only in paid mode; in free mode the card is hidden and doctorBean is
     * an empty placeholder, so nothing is shown.
     */
    public void showDetailView(DoctorBean bean) {
        if (!free) {
            name.setText(bean.getFullname());
            t_hosmame.setText(bean.getHospitalName());
            info.setText(bean.getHospitalDeptName() + "    "
                    + bean.getProfessionalName());

            if (!StringUtil.isStringEmpty(bean.getServiceLevel())) {
                Float.valueOf(bean.getServiceLevel()).floatValue();
            }
            bitmapUtils.displaySmall(head, bean.getHeadPortrait());
            String online = bean.getOnline();
            // Online status "1" shows the idle label in colour kx; null, empty or any other value
            // shows the busy label in colour ml.
            if (!StringUtil.isStringEmpty(online) && online.equals("1")) {
                t_online.setText("· 空闲");
                t_online.setTextColor(getResources().getColor(R.color.kx));

            } else {
                t_online.setText("· 忙碌");
                t_online.setTextColor(getResources().getColor(R.color.ml));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied.
        View view = inflater.inflate(R.layout.pay_end, null, false);

        initProgressView(getActivity(), view, inflater, R.id.out);
        setTitle(view, R.string.aksques);
        // Must run before the views are set up, because free decides the doctor card's visibility
        // below and what showDetailView does.
        if (doctorBean == null) {
            free = true;
            doctorBean = new DoctorBean();
        }

        edt_zz = (EditText) view.findViewById(R.id.edt_zz);
        edt_ms = (EditText) view.findViewById(R.id.edt_ms);

        name = (TextView) view.findViewById(R.id.name);

        name = (TextView) view.findViewById(R.id.name);
        info = (TextView) view.findViewById(R.id.info);
        head = (RoundImageView) view.findViewById(R.id.head);
        t_hosmame = (TextView) view.findViewById(R.id.hosname);

        layout_doct = (LinearLayout) view.findViewById(R.id.layout_doct);

        if (free) {
            layout_doct.setVisibility(View.GONE);
        } else {
            layout_doct.setVisibility(View.VISIBLE);
        }

        t_online = (TextView) view.findViewById(R.id.online);
        fourPictureView = (FourPictureView2) view
                .findViewById(R.id.fourPictureView);
        fourPictureView.setPictureCallBack(this);
        this.inflater = inflater;
        layout_next = (LinearLayout) view.findViewById(R.id.layout_next);
        layout_next.setOnClickListener(this);

        layout_addp = (LinearLayout) view.findViewById(R.id.layout_addp);
        layout_one = (LinearLayout) view.findViewById(R.id.layout_one);
        layout_addp.setOnClickListener(this);
        // The patient row stays hidden until a patient is known from the flag 9 reply or from
        // onActivityResult.
        layout_one.setVisibility(View.GONE);
        pname = (TextView) view.findViewById(R.id.pname);
        page = (TextView) view.findViewById(R.id.page);
        psex = (TextView) view.findViewById(R.id.psex);
        ptime = (TextView) view.findViewById(R.id.ptime);
        showDetailView(doctorBean);
        phead = (RoundImageView) view.findViewById(R.id.phead);

        initBack(view, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        // Starts the flag 9 request; its reply fills personSelect or sets isemptyperson, which
        // later decide what the patient row and submit do.
        getUser(true);

        return view;
    }

    @Override
    public void reqData(boolean showDialog) {
    }

    @Override
    public void onHttpStart() {
    }

    /**
     * Posts the user id to fetch the default patient; flag 9 tags the ResultBody so onSuccess can
     * route the reply.
     */
    public void getUser(boolean showDialog) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", getUserId()));

        RequestParams entity = new RequestParams();
        entity.addBodyParameter(params);
        ResultBody resultBody = new ResultBody();
        resultBody.setFlag(9);
        resultBody.setProgressMessage("正在获取宝宝信息...");
        httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
                + DemoApi.GETUSERDEFAULTPATIENT, entity, resultBody);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo, ResultBody body) {
        // Replies with a code other than 1 are ignored by every flag branch, and onFailure does
        // nothing, so a failed step leaves the form as it was.
        if (body.getCode() == 1) {
            // Flag 1 is the question-submit reply from addDetail: the question is done, so the
            // screen closes and the chat is started.
            if (body.getFlag() == 1) {
                QuestionlBean bean = new QuestionlBean();
                bean.setContent(edt_ms.getText().toString() + "");
                bean.setArrayList(fourPictureView.getPictures());
                // Stores the description and pictures as a QuestionlBean in DataCenter before the
                // activity is finished.
                DataCenter.getIns().setQuestionlBean(bean);
                ToastUtil.showToastCenter(getActivity(), body.getMessage());
                KeyBoardUtil.hideSoftKeyboard(edt_zz);
                getActivity().finish();
                getActivity().sendBroadcast(new Intent(BaseFragment.TYPE_CHANGE));

                // The saved doctorBean carries the discussion id, linking the stored doctor record
                // to the chat that was created.
                doctorBean.setDiscussionId(discussid);
                DbUtil.getIns().insert(getActivity(), doctorBean);
                if (RongIM.getInstance() != null) {// 啓動對話
                    RongIM.getInstance().startDiscussionChat(getActivity(),
                            discussid, "讨论组");
                    // Replays the description as a text message, then sends as image messages only
                    // pictures whose local file still exists; pictures known only by url are
                    // skipped.
                    sendText(discussid, edt_ms.getText().toString());

                    List<FourPictureView.MyPicture> arrayList = fourPictureView
                            .getPictures();
                    for (FourPictureView.MyPicture picture : arrayList) {
                        if (picture.file != null && picture.file.exists()) {
                            send(discussid, picture.url, picture.file);
                        }
                    }
                }
                getActivity().sendBroadcast(new Intent(BaseFragment.UPDATACHATLIST));
            } else if (body.getFlag() == 11) {
                String qiniuToken = body.getResult().optString("qiniuToken");
                String qiniuDomain = body.getResult().optString("qiniuDomain");
                String ronglianAppKey = body.getResult().optString(
                        "ronglianAppKey");
                String ronglianToken = body.getResult()
                        .optString("ronglianToken");
                String ronglianAUTHTOKEN = body.getResult().optString(
                        "ronglianAUTHTOKEN");
                String ronglianACCOUNTSID = body.getResult().optString(
                        "ronglianACCOUNTSID");
                ConfigUtil.getPreferenceConfig(getActivity()).setString(
                        "ronglianAppKey", ronglianAppKey);
                ConfigUtil.getPreferenceConfig(getActivity()).setString(
                        "ronglianToken", ronglianToken);
                ConfigUtil.getPreferenceConfig(getActivity()).setString(
                        "qiniuToken", qiniuToken);
                ConfigUtil.getPreferenceConfig(getActivity()).setString(
                        "qiniuDomain", qiniuDomain);
                ConfigUtil.getPreferenceConfig(getActivity()).setString(
                        "ronglianAUTHTOKEN", ronglianAUTHTOKEN);
                ConfigUtil.getPreferenceConfig(getActivity()).setString(
                        "ronglianACCOUNTSID", ronglianACCOUNTSID);
                uploadPictures(fourPictureView);
            } else if (body.getFlag() == 9) {
                JSONObject json = body.getResult().optJSONObject("patient");
                personSelect = new Person();
                if (json != null && !json.isNull("patientId")) {
                    personSelect.setAllergy(json.optString("allergy"));
                    personSelect.setFullname(json.optString("fullname"));
                    personSelect.setGender(json.optString("gender"));
                    personSelect.setAgeStr(json.optString("ageStr"));
                    personSelect
                            .setBirthDate(json.optString("birthDate"));
                    personSelect.setUpdateTimeStr(json
                            .optString("updateTimeStr"));
                    personSelect.setRelation(json.optString("relation"));
                    personSelect.setCity(json.optString("city"));
                    personSelect.setPatientId(json.optString("patientId"));
                    personSelect.setHeadPortrait(json
                            .optString("headPortrait"));

                    if (doctorBean == null) {
                        doctorBean = new DoctorBean();
                    }
                    // Attaches the patient to doctorBean, which is passed to HealthActivity when
                    // the patient row is tapped.
                    doctorBean.setPersonSelect(personSelect);
                    showPersonInfo(personSelect);
                } else {
                    isemptyperson = true;
                }
            } else if (body.getFlag() == 14) {
                if (doctorBean == null) {
                    doctorBean = new DoctorBean();
                }
                doctorBean.setPersonSelect(personSelect);
                doctorBean.setDoctorId(body.getResult().optString("doctorId"));
                doctorBean
                        .setFullname(body.getResult().optString("doctorName"));
                send();
            }
        }
    }

    @Override
    public void onFailure(HttpException error, String msg, int flag) {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Shows the patient row; gender "0" picks the first label, and any other value picks the
     * second.
     */
    private void showPersonInfo(Person personSelect) {
        layout_one.setVisibility(View.VISIBLE);
        pname.setText(personSelect.getFullname());
        page.setText(personSelect.getAgeStr());
        psex.setText(personSelect.getGender().equals("0") ? "男" : "女");
        ptime.setText(personSelect.getUpdateTimeStr());
        getBitmapUtils().displaySmall(phead, personSelect.getHeadPortrait());
    }

    /**
     * Replaces the selected patient from a picker result and keeps doctorBean and the displayed
     * row in step with it.
     */
    public void ref(Person personSelect) {
        this.personSelect = personSelect;
        doctorBean.setPersonSelect(this.personSelect);
        showPersonInfo(personSelect);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is used by both patient pickers in onClick; only result code 1 carries a
        // Person in the "data" extra.
        switch (requestCode) {
            case 4:
                if (resultCode == 1) {
                    Person personSelect = (Person) data
                            .getSerializableExtra("data");
                    ref(personSelect);
                }
                break;
        }
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    /**
     * Asks the server to assign a doctor for the stored city ("location_set", with a default when
     * unset); the flag 14 reply then resumes the submit flow.
     */
    public void getDoctor(boolean showDialog) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String location = ConfigUtil.getPreferenceConfig(getActivity())
                .getString("location_set", "杭州市");
        params.add(new BasicNameValuePair("city", location));

        RequestParams entity = new RequestParams();
        entity.addBodyParameter(params);
        ResultBody resultBody = new ResultBody();
        resultBody.setFlag(14);
        resultBody.setProgressMessage("正在给您安排医生...");
        httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
                + DemoApi.GETDISPATCHDOCTORID, entity, resultBody);
    }

    /**
     * Posts the full question as flag 1. It needs personSelect and doctorBean to hold ids and
     * should run only after every picture has a url, because imgs is taken from
     * fourPictureView.getJson().
     */
    public void addDetail(boolean showDialog, String discussionId) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("patientId", personSelect
                .getPatientId()));
        params.add(new BasicNameValuePair("doctorId", doctorBean.getDoctorId()));
        // Example: a paytype of "" or null sends type "0"; "1" is sent as given.
        if (StringUtil.isStringEmpty(paytype)) {
            params.add(new BasicNameValuePair("type", TYPE_TC_NO));
        } else {
            params.add(new BasicNameValuePair("type", paytype));
        }
        params.add(new BasicNameValuePair("userId", getUserId()));
        params.add(new BasicNameValuePair("symptom", edt_zz.getText()
                .toString()));
        params.add(new BasicNameValuePair("questionContent", edt_ms.getText()
                .toString()));
        params.add(new BasicNameValuePair("imgs", fourPictureView.getJson()));
        params.add(new BasicNameValuePair("discussionId", discussionId));

        RequestParams entity = new RequestParams();
        entity.addBodyParameter(params);

        ResultBody resultBody = new ResultBody();
        resultBody.setFlag(1);
        resultBody.setProgressMessage("正在提交问题...");

        // The free flag decides the endpoint; the parameters are identical for both.
        if (free) {
            httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
                    + DemoApi.INSERTFREEQUESTION, entity, resultBody);
        } else {
            httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST
                    + DemoApi.INSERTAPPUSERQUESTION, entity, resultBody);
        }

    }

    // Uploads every local picture that has no remote url yet; submits once all are sent
    public void uploadPictures(FourPictureView view) {
        // Pictures are read from the view passed in, but the completion check below uses the
        // fourPictureView field, so callers pass that same view.
        List<FourPictureView.MyPicture> arrayList = view.getMyPictures();
        for (final FourPictureView.MyPicture myPicture : arrayList) {
            // Pictures that already have a url were uploaded earlier and are skipped, so retrying
            // does not upload them again.
            if (myPicture.file != null
                    && myPicture.file.exists()
                    && StringUtil.isStringEmpty(myPicture.url)) {
                upLoad(myPicture.file, null, new BaseFragment.UpCompletionCallBack() {

                    @Override
                    public void complete(String key, com.qiniu.android.http.ResponseInfo info,
                                         String[] json, String url) {
                        // A failed upload leaves its url empty and submits nothing; the question
                        // then waits until a later call to uploadPictures() uploads that picture.
                        if (info.isOK()) {
                            myPicture.url = url;
                            // Each successful upload re-checks the whole set, and the question is
                            // posted only when isAllSend reports every picture done.
                            if (fourPictureView.isAllSend()) {
                                addDetail(true, discussid);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {

            // Both the add button and the filled patient row open a picker with request code 4,
            // handled in onActivityResult.
            case R.id.layout_addp:
            case R.id.layout_one:
                // 更改小孩
                if (isemptyperson) {
                    startActivityForResult(new Intent(getActivity(), AddPatentActivity.class),
                            4);
                } else {
                    Intent intent = new Intent(getActivity(), HealthActivity.class);
                    intent.putExtra("data", doctorBean);
                    intent.putExtra("showType", 2);
                    startActivityForResult(intent, 4);
                }
                break;
            case R.id.layout_next:
                // Submit checks run in order: a patient with a patientId, then a non-empty
                // description; the symptom field is not checked.
                if ((personSelect == null)
                        || StringUtil.isStringEmpty(personSelect.getPatientId())) {
                    ToastUtil.showToastCenter(getActivity(), "请添加宝宝信息！");
                } else if (StringUtil.isStringEmpty(edt_ms.getText().toString())) {
                    ToastUtil.showToastCenter(getActivity(), "请填写病情描述！");
                } else {
                    // Free mode must get a doctor first, because send() needs a doctor id to build
                    // the discussion members.
                    if (free) {
                        getDoctor(true);
                    } else {
                        send();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves a submit forward from wherever it stopped. If a discussion exists, it posts the
     * question when all pictures are uploaded, otherwise it calls getKey. If not, it first creates
     * the discussion.
     */
    private void send() {
        if (!StringUtil.isStringEmpty(discussid)) {
            if (fourPictureView.isAllSend()) {
                addDetail(true, discussid);
            } else {
                getKey(true);
            }
        } else {
            showProgress(getActivity(), "正在创建图文咨询...");
            // The discussion has two members: the current RongIM user and the doctor, addressed as
            // "doctor_" plus the doctor id, for example "doctor_42".
            List<String> targetUserIds = new ArrayList<String>();
            targetUserIds.add(getRcUserId());
            targetUserIds.add("doctor_" + doctorBean.getDoctorId());
            RongIM.getInstance().getRongIMClient()
                    .createDiscussion(doctorBean.getFullname(), targetUserIds, new RongIMClient.CreateDiscussionCallback() {

                        @Override
                        public void onSuccess(String arg0) {
                            // Storing the id before continuing means a later retry takes the
                            // discussion-exists branch and does not create a second discussion.
                            discussid = arg0;
                            if (fourPictureView.isAllSend()) {
                                addDetail(true, discussid);
                            } else {
                                uploadPictures(fourPictureView);
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode arg0) {
                            // On failure discussid stays empty, so the next submit tries to create
                            // the discussion again.
                            ToastUtil.showToastCenter(getActivity(), "创建图文咨询失败，请重试！");
                            removeProgress();
                        }

                    });


        }
    }

    /**
     * Called when an image is picked or cropped for a slot. It ignores a null bitmap or a missing
     * file, otherwise it shows the image with its close button and adds the slot to the view.
     */
    @Override
    public void getBitmap(BaseCutPictureFragment.RequestBody requestBody, ImageView imageView,
                          Bitmap bitmap, File file) {
        if ((bitmap != null) && file.exists()) {
            requestBody.myPicture.bg_img.setImageBitmap(bitmap);
            requestBody.myPicture.bg_close.setVisibility(View.VISIBLE);
            requestBody.fourPictureView.additem(requestBody);
            // Clearing url marks the new picture as not uploaded, so uploadPictures() will upload it; the
            // local file it replaces is deleted.
            requestBody.myPicture.url = "";
            if (requestBody.myPicture.file != null
                    && requestBody.myPicture.file.exists()) {
                requestBody.myPicture.file.delete();
            }
            requestBody.myPicture.file = file;
        }
    }

    /**
     * Tapping a slot that already holds a picture opens the full-size viewer; tapping an empty
     * slot starts picking a new image.
     */
    @Override
    public void onGetBitmap(int arg0, FourPictureView.MyPicture myPicture, FourPictureView view) {
        if (myPicture.file != null || !StringUtil.isStringEmpty(myPicture.url)) {
            ArrayList<String> arrayList = new ArrayList<String>();
            List<FourPictureView.MyPicture> arrayList2 = view.getMyPictures();
            // Builds the viewer list preferring the local path over the url for each picture; an
            // entry with neither is skipped, which can shift positions relative to arg0.
            for (FourPictureView.MyPicture image : arrayList2) {
                if (image.file != null) {
                    arrayList.add(image.file.getAbsolutePath());
                } else if (!StringUtil.isStringEmpty(image.url)) {
                    arrayList.add(image.url);
                }
            }
            MyApplication.getIns().showBigPicture(arg0, arrayList, getFragmentManager());
            return;
        }

        // The RequestBody carries the slot and its view so getBitmap can fill the right slot when
        // the image returns.
        BaseCutPictureFragment.RequestBody body = new BaseCutPictureFragment.RequestBody();
        body.myPicture = myPicture;
        body.fourPictureView = view;

        startGetBitmap(false, body, null);
    }

    // 发送文字
    public void sendText(String mTargetId, String message) {
        TextMessage textMessage = TextMessage.obtain(message);
        Message myMessage = Message.obtain(mTargetId,
                Conversation.ConversationType.DISCUSSION, textMessage);
        RongIM.getInstance().getRongIMClient()
                .sendMessage(myMessage, null, null, new RongIMClient.SendMessageCallback() {

                    @Override
                    public void onSuccess(Integer arg0) {

                    }

                    @Override
                    public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
                    }

                });
    }

    // 发送图片
    public void send(String mTargetId, final String url, final File file) {
        ImageMessage imgMsg = ImageMessage.obtain(Uri.fromFile(file),
                Uri.fromFile(file));
        Message myMessage = Message.obtain(mTargetId,
                Conversation.ConversationType.DISCUSSION, imgMsg);
        RongIM.getInstance().getRongIMClient()
                .sendImageMessage(myMessage, null, null,
                        new RongIMClient.SendImageMessageWithUploadListenerCallback() {

                            @Override
                            public void onSuccess(Message arg0) {

                            }

                            @Override
                            public void onProgress(Message arg0, int arg1) {
                            }

                            @Override
                            public void onError(Message arg0, RongIMClient.ErrorCode arg1) {
                            }

                            // When the SDK hands over its upload listener, the message gets the
                            // already-uploaded url and the listener is told the upload succeeded,
                            // so the file is not uploaded a second time.
                            @Override
                            public void onAttached(Message arg0,
                                                   RongIMClient.uploadImageStatusListener arg1) {
                                ImageMessage content = (ImageMessage) arg0
                                        .getContent();
                                content.setRemoteUri(Uri.parse(url));
                                arg1.success();
                            }
                        });
    }
}
