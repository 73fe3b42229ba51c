package com.garvelor.patient.util;

import android.content.Context;
import android.widget.ImageView;

import com.garvelor.patient.MyApplication;
import com.garvelor.patient.R;
import com.lidroid.xutils.a.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageManage {
    /**
     * The context argument is ignored; all loads use MyApplication.getIns().
     */
    public ImageManage(Context context) {

    }

    // 头像 详情 大
    public void displayBig(ImageView iv_doctor_head, String headPortrait, int res) {
        if (StringUtil.isStringEmpty(headPortrait)) headPortrait = "http://empty.jpg";
        if (headPortrait.contains("http://") || headPortrait.contains("https://")) {
            // For remote images a failed load shows emptypicture, while the local-file branch
            // below shows res for both placeholder and error.
            Picasso.with(MyApplication.getIns())
                    .load(headPortrait).placeholder(res).error(R.drawable.emptypicture).into(iv_doctor_head);
        } else {
            Picasso.with(MyApplication.getIns())
                    .load(new File(headPortrait)).placeholder(res).error(res).into(iv_doctor_head);
        }
    }

    // 头像 详情 大
    public void displayBig(ImageView iv_doctor_head, String headPortrait) {
        if (StringUtil.isStringEmpty(headPortrait)) headPortrait = "http://empty.jpg";
        if (headPortrait.contains("http://") || headPortrait.contains("https://")) {
            Picasso.with(MyApplication.getIns())
                    .load(headPortrait).placeholder(R.drawable.emptypicture).error(R.drawable.emptypicture).into(iv_doctor_head);
        } else {
            Picasso.with(MyApplication.getIns())
                    .load(new File(headPortrait)).placeholder(R.drawable.emptypicture).error(R.drawable.emptypicture).into(iv_doctor_head);
        }
    }

    /**
     * Remote URLs get "?imageView2/1/w/<w>/h/<h>" appended; e.g. w=200, h=100 adds
     * "?imageView2/1/w/200/h/100". Local files ignore w and h.
     */
    public void displayBySize(ImageView iv_doctor_head, String headPortrait, int w, int h) {
        if (StringUtil.isStringEmpty(headPortrait)) headPortrait = "http://empty.jpg";
        if (headPortrait.contains("http://") || headPortrait.contains("https://")) {
            Picasso.with(MyApplication.getIns())
                    .load(headPortrait + "?imageView2/1/w/" + w + "/h/" + h).placeholder(R.drawable.emptypicture).
                    error(R.drawable.emptypicture).into(iv_doctor_head);
        } else {
            Picasso.with(MyApplication.getIns())
                    .load(new File(headPortrait)).placeholder(R.drawable.emptypicture).error(R.drawable.emptypicture).into(iv_doctor_head);
        }
    }

    /**
     * Same as displayBySize fixed at 150 by 150, but res serves as both placeholder and error
     * image on both branches.
     */
    public void displaySmall(ImageView iv_doctor_head, String headPortrait, int res) {
        if (StringUtil.isStringEmpty(headPortrait)) headPortrait = "http://empty.jpg";
        if (headPortrait.contains("http://") || headPortrait.contains("https://")) {
            Picasso.with(MyApplication.getIns())
                    .load(headPortrait + "?imageView2/1/w/150/h/150").placeholder(res).
                    error(res).into(iv_doctor_head);
        } else {
            Picasso.with(MyApplication.getIns())
                    .load(new File(headPortrait)).placeholder(res).error(res).into(iv_doctor_head);
        }
    }

    /**
     * Same 150 by 150 suffix as above, with emptypicture as both placeholder and error image.
     */
    public void displaySmall(ImageView iv_doctor_head, String headPortrait) {
        if (StringUtil.isStringEmpty(headPortrait)) headPortrait = "http://empty.jpg";
        if (headPortrait.contains("http://") || headPortrait.contains("https://")) {
            Picasso.with(MyApplication.getIns())
                    .load(headPortrait + "?imageView2/1/w/150/h/150").placeholder(R.drawable.emptypicture).
                    error(R.drawable.emptypicture).into(iv_doctor_head);
        } else {
            Picasso.with(MyApplication.getIns())
                    .load(new File(headPortrait)).placeholder(R.drawable.emptypicture).error(R.drawable.emptypicture).into(iv_doctor_head);
        }
    }
}
