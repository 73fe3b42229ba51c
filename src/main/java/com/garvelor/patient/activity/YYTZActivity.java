/*
 * Shows a paged list of appointment reminders for the stored user, with pull-to-refresh and
 * load-more at the end. Opening the screen also resets the stored yyCount preference to 0. getList
 * posts the user id, an offset and a page size of 20, and tags the request with that offset and
 * flag 3, which onSuccess reads back to replace or append rows. The startIndex field holds the
 * adapter's row count after each page and is the offset that onLoad asks for next; onRefresh
 * always starts again at 0.
 */
package com.garvelor.patient.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvelor.patient.DemoApi;
import com.garvelor.patient.R;
import com.garvelor.patient.adapter.YYTZAdapter;
import com.garvelor.patient.bean.ResultBody;
import com.garvelor.patient.bean.YYTzItem;
import com.garvelor.patient.config.ConfigUtil;
import com.garvelor.patient.util.PaseUtil;
import com.garvelor.patient.view.MyRefreshLayout;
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

public class YYTZActivity extends BaseActivity  implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,
        AdapterView.OnItemClickListener, MyRefreshLayout.OnLoadListener {
    TextView t_content;
    private ListView listView;
    public MyRefreshLayout myRefreshLayout;
    public YYTZAdapter tzAdapter;
    /**
     * Offset for the next load-more request; after each successful page it equals the adapter's
     * row count.
     */
    int startIndex = 0;
    /**
     * Rows asked for per request; completion is decided from totalRecord, not from a short page.
     */
    int pageSize = 20;
    @Override
    public void onLogout() {
        super.onLogout();
        // Closes the screen once the base class has handled logout.
        finish();
    }

    /**
     * The startIndex parameter hides the field of the same name; only onSuccess updates the field.
     */
    public void getList(boolean showDialog, int startIndex){
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // An empty string is sent as userId when none is stored.
        String userId = ConfigUtil.getPreferenceConfig(YYTZActivity.this).getString("userId", "");
        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("startIndex", startIndex+""));
        nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize+""));
        RequestParams params = new RequestParams();
        params.addBodyParameter(nameValuePairs);
        ResultBody res = new ResultBody();
        // onSuccess reads this offset and flag back from the resultBody: offset 0 replaces the
        // rows, any other offset appends to them.
        res.setStartIndex(startIndex);
        res.setFlag(3);
        httpReq(showDialog, HttpRequest.HttpMethod.POST, DemoApi.HOST + DemoApi.YY_LIST_URL, params, res);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yytz_list);
        // The stored count is reset to 0 each time this screen is created, before any list data
        // has loaded.
        ConfigUtil.getPreferenceConfig(this).setInt("yyCount",0);
        initProgressView(this, LayoutInflater.from(this),R.id.out);
        t_content=(TextView)findViewById(R.id.t_content);

        initBack(YYTZActivity.this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(YYTZActivity.this, "预约医生提醒");
        myRefreshLayout = (MyRefreshLayout) findViewById(R.id.myRefreshLayout);
        myRefreshLayout.setOnRefreshListener(this);
        myRefreshLayout.setOnLoadListener(this);
        listView = myRefreshLayout.initListView(true, R.layout.listview_footer);
        tzAdapter = new YYTZAdapter(YYTZActivity.this);
        tzAdapter.setBitmapUtils(this.getBitmapUtils());
        listView.setAdapter(tzAdapter);
        myRefreshLayout.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // Called last, after the adapter and both listeners are in place.
        myRefreshLayout.firstStartRef();
    }


    @Override
    public void reqData(boolean showDialog) {

    }

    @Override
    public void onHttpStart() {

    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo, ResultBody resultBody) {
        // Both indicators are cleared on every response, whatever its code.
        myRefreshLayout.setRefreshing(false);
        myRefreshLayout.setLoading(false);
        // Code 1 and flag 3 must both match; any other response changes only the indicators.
        if (resultBody.getCode() == 1 && resultBody.getFlag() == 3) {
            ArrayList<YYTzItem> tzItems = new ArrayList<YYTzItem>();
            // A missing result or a missing dataList gives an empty page; at offset 0 that empties
            // the list.
            JSONArray dataList = resultBody.getResult() == null ? null : resultBody.getResult().optJSONArray("dataList");
            for (int i = 0; dataList != null && i < dataList.length(); i++) {
                JSONObject tempJson = dataList.optJSONObject(i);
                YYTzItem tzItem = new YYTzItem();
                tzItem = PaseUtil.getYYTZs(tempJson, tzItem);
                tzItems.add(tzItem);
            }
            // Offset 0 comes from a refresh and replaces all rows; any later offset adds to the
            // rows already shown.
            if (resultBody.getStartIndex() == 0) {
                tzAdapter.setArrayList(tzItems);
                tzAdapter.notifyDataSetInvalidated();
            } else {
                tzAdapter.getArrayList().addAll(tzItems);
                tzAdapter.notifyDataSetChanged();
            }
            // Example: with totalRecord 30, pages of 20 and 10 rows set the offset to 20 and then
            // 30.
            startIndex=tzAdapter.getArrayList().size();
            int total = 0;
            if(resultBody.getResult()!=null) {
                // optInt gives 0 when totalRecord is absent, which makes any page count as the
                // last one.
                total = resultBody.getResult().optInt("totalRecord");
            }
            boolean hasmore=true;
            if (startIndex >= total) {
                hasmore=false;
            }
            // At 30 of 30 rows the footer loading is finished; below the total, load-more stays
            // available.
            if (hasmore==false) {
                myRefreshLayout.finishLoading();
            }
        }

    }

    @Override
    public void onFailure(HttpException e, String s, int flag) {
        // Only the refresh and loading indicators are reset. The rows and the offset stay as they were.
        myRefreshLayout.setRefreshing(false);
        myRefreshLayout.setLoading(false);
    }

    @Override
    public void onRefresh() {
        // Offset 0 makes onSuccess replace the whole list.
        getList(false, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onLoad() {
        // The loading state is set before the request; onSuccess or onFailure clears it.
        myRefreshLayout.setLoading(true);
        // Uses the count of rows already shown as the offset of the next page.
        getList(false, startIndex);
    }

}
