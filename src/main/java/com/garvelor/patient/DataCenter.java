/*
 * Holds app-wide data in one lazily created instance: the current question, the city list and the
 * room list. Callers replace these through the setters and read them through the getters.
 * getCityArr turns the city list into an array of display names.
 */
package com.garvelor.patient;

import com.garvelor.patient.bean.CityBean;
import com.garvelor.patient.bean.QuestionlBean;
import com.garvelor.patient.bean.RoomBean;

import java.util.ArrayList;

public class DataCenter {
    private static DataCenter center;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static DataCenter getIns() {
        if (center == null) {
            center = new DataCenter();
        }
        return center;
    }

    QuestionlBean questionlBean;

    public QuestionlBean getQuestionlBean() {
        return questionlBean;
    }

    public void setQuestionlBean(QuestionlBean questionlBean) {
        this.questionlBean = questionlBean;
    }

    ArrayList<CityBean> cityList = new ArrayList<CityBean>();

    public ArrayList<CityBean> getCityList() {
        return cityList;
    }

    /**
     * Fills an array of the same size with each city name, replacing "全部" with "自动定位". For
     * example, ["全部", "A"] becomes ["自动定位", "A"], and an empty list gives an empty array.
     */
    public String[] getCityArr() {
        String[] arr = new String[cityList.size()];
        if (cityList != null && cityList.size() > 0) {
            for (int i = 0; i < cityList.size(); i++) {
                arr[i] = cityList.get(i).getName().replace("全部", "自动定位");
            }
        }
        return arr;
    }

    public void setCityList(ArrayList<CityBean> cityList) {
        this.cityList = cityList;
    }

    ArrayList<RoomBean> roomList = new ArrayList<RoomBean>();

    public ArrayList<RoomBean> getRoomList() {
        return roomList;
    }

    public void setRoomList(ArrayList<RoomBean> roomList) {
        this.roomList = roomList;
    }
}
