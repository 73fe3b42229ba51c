package com.garvelor.patient.bean;

import org.json.JSONObject;

/**
 * One server request and its answer. The caller sets flag (which request this is), and whatever
 * it wants back in onSuccess (tag, doctorBean, obj, obj1, startIndex, mark); httpReq fills code,
 * message and result from the {code, message, result} envelope.
 * removeProgress is true unless set: the spinner is removed when the answer arrives.
 * timeout 0 means the default timeout.
 */
public class ResultBody {

    private int flag;
    private int code;
    private String message;
    private JSONObject result;
    private String progressMessage;
    private boolean removeProgress = true;
    private int timeout;
    private int tag;
    private DoctorBean doctorBean;
    private String obj;
    private String obj1;
    private int startIndex;
    private boolean mark;

    public ResultBody() {
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getResult() {
        return result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }

    public boolean isRemoveProgress() {
        return removeProgress;
    }

    public void setRemoveProgress(boolean removeProgress) {
        this.removeProgress = removeProgress;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public DoctorBean getDoctorBean() {
        return doctorBean;
    }

    public void setDoctorBean(DoctorBean doctorBean) {
        this.doctorBean = doctorBean;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public String getObj1() {
        return obj1;
    }

    public void setObj1(String obj1) {
        this.obj1 = obj1;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }
}
