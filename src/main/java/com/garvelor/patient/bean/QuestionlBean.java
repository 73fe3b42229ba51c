package com.garvelor.patient.bean;

import com.garvelor.patient.view.FourPictureView;
import java.util.ArrayList;

/**
 * The question just sent for a text consultation: its text and the pictures picked for it.
 * Kept in memory only (DataCenter), so it is not Serializable.
 */
public class QuestionlBean {

    private String content;
    private ArrayList<FourPictureView.MyPicture> arrayList;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<FourPictureView.MyPicture> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<FourPictureView.MyPicture> arrayList) {
        this.arrayList = arrayList;
    }
}
