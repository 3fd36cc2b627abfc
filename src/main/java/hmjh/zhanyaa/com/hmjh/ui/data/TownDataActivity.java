/*
 * Shows group-building or group-joining statistics for one area: a summary header with done count,
 * not-done count and rate, a horizontal breadcrumb of the area's path, and a paged ranking of its
 * sub-areas. onCreate has initViews read the intent extras and build both lists, then getInfo
 * posts two requests, the area summary with its path and page one of the sub-area list. Both
 * answers come back through onResponse, which tells them apart by URL. The fields areaId,
 * areaType, statisticsType and pageNo are shared state, read by getInfo, load-more and the
 * adapters and changed by breadcrumb and row taps.
 */
package hmjh.zhanyaa.com.hmjh.ui.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.base.BaseActivity;
import hmjh.zhanyaa.com.hmjh.model.BaseModel;
import hmjh.zhanyaa.com.hmjh.model.DataModel;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TownDataActivity extends BaseActivity implements OkCallBack.MyCallBack {
    /**
     * Holds the most recently created instance, assigned in onCreate, so other screens can reach
     * it through the class.
     */
    public static TownDataActivity townDataActivity;
    ImageView title_back_iv;
    TextView title_tv;
    TextView tv_donecount,tv_done_t,tv_uncount,tv_un_t,tv_percent,tv_percent_t;
    TextView tv_countkey,tv_percentkey;
    RecyclerView rv_tab;
    List<DataModel.AreaPath>tabList;
    BaseQuickAdapter tabAdapter;
    /**
     * areaId and areaType start from the intent and are replaced whenever a breadcrumb or list row
     * is tapped; statisticsType is set once in initViews and stays fixed for the screen.
     */
    int areaId,areaType,statisticsType;
    RecyclerView rv;
    BaseQuickAdapter adapter;
    List<DataModel>list;
    /**
     * One-based page of the sub-area list: getInfo resets it to 1, load-more increments it, and
     * onResponse reads it to decide between replacing and appending.
     */
    int pageNo;
    LinearLayout go_search;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_town_data);
        townDataActivity = this;
        pageNo=1;
        // Must run before getInfo, which reads the intent-derived area fields and writes to the
        // heading views that initViews looks up.
        initViews();
        getInfo();
    }

    private void getInfo() {

        Map<String, String> map = new HashMap<>();
        map.put("areaId",areaId+"");
        map.put("needAreaPath","true");
        new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getGETSTATISTICSBYAREA(), map, this);
        // Resetting here makes onResponse replace the list rather than append to it when the user
        // navigates to another area.
        pageNo=1;
        Map<String, String> map2 = new HashMap<>();
        map2.put("areaId",areaId+"");
        map2.put("count","20");
        map2.put("pageNo",pageNo+"");
        // Group-build statistics at areaType 4 switch to a count list (group count and covered
        // households) from a different endpoint; the column headings are reset here too because
        // areaType can change after initViews.
        if(statisticsType==1&&areaType==4){
            tv_countkey.setText("微信群数");
            tv_percentkey.setText("覆盖户数");
            map2.put("statisticsType",1+"");
            new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getGETSTATISTICSTOTALCOUNTLIST(), map2, this);
        }else{
            if(statisticsType==2){
                tv_countkey.setText("已入群户数");
                tv_percentkey.setText("入群率");
            }else {
                tv_countkey.setText("已建群村数");
                tv_percentkey.setText("建群率");
            }

            map2.put("statisticsType",statisticsType+"");
            new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getGETSTATISTICSRATESUBAREALIST(), map2, this);
        }
    }

    private void initViews() {
        // The extra is read under the key "staticType"; if it is missing the value is 0, which
        // takes the non-2 heading branches here and the joinGroupStatistics branch in onResponse.
        statisticsType = getIntent().getIntExtra("staticType",0);
        areaId = getIntent().getIntExtra("areaId",0);
        areaType = getIntent().getIntExtra("areaType",0);
        title_back_iv = findViewById(R.id.title_back_iv);
        title_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        go_search = findViewById(R.id.go_search);
        go_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the search screen held in DataSearchActivity's static field, if any,
                // before opening a fresh one for the current areaId.
                if(DataSearchActivity.dataSearchActivity!=null){
                    DataSearchActivity.dataSearchActivity.finish();
                }

                startActivity(new Intent(TownDataActivity.this,DataSearchActivity.class).putExtra("areaId",areaId));
            }
        });
        title_tv = findViewById(R.id.title_tv);
        tv_donecount = findViewById(R.id.tv_donecount);
        tv_done_t = findViewById(R.id.tv_done_t);
        tv_uncount = findViewById(R.id.tv_uncount);
        tv_un_t = findViewById(R.id.tv_un_t);
        tv_percent = findViewById(R.id.tv_percent);
        tv_percent_t = findViewById(R.id.tv_percent_t);
        tv_countkey = findViewById(R.id.tv_countkey);
        tv_percentkey = findViewById(R.id.tv_percentkey);
        // Only statisticsType 2 relabels the title and header; other types keep the layout's text
        // apart from the areaType 4 column headings.
        if(statisticsType==2){
            title_tv.setText("入群户数统计");
            tv_done_t.setText("已入群户数");
            tv_un_t.setText("未入群户数");
            tv_percent_t.setText("入群率");
            tv_countkey.setText("已入群户数");
            tv_percentkey.setText("入群率");
        }else {
            if(areaType==4){
                tv_countkey.setText("微信群数");
                tv_percentkey.setText("覆盖户数");
            }

        }

        rv_tab= findViewById(R.id.rv_tab);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_tab.setLayoutManager(manager);
        tabList=new ArrayList<>();
        tabAdapter = new BaseQuickAdapter<DataModel.AreaPath, BaseViewHolder>(R.layout.adapter_town_data_tab_item, tabList) {
            @Override
            protected void convert(BaseViewHolder helper, DataModel.AreaPath item) {
                helper.setText(R.id.tv,item.areaName);
                // The last tab is the current area, drawn grey without an arrow; earlier tabs are
                // ancestors, drawn red with an arrow.
                if(helper.getAdapterPosition()+1==tabList.size()){
                    helper.setTextColor(R.id.tv, Color.parseColor("#8C8C8C"));
                    helper.setVisible(R.id.iv_to,false);
                }else {
                    helper.setTextColor(R.id.tv, Color.parseColor("#FA3C4B"));
                    helper.setVisible(R.id.iv_to,true);
                }
            }
        };
        tabAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only ancestor tabs navigate; tapping the last tab, the current area, does
                // nothing.
                if(position+1<tabList.size()){
                    areaId = tabList.get(position).areaId;
                    areaType = tabList.get(position).areaType;
                    getInfo();
                }

            }
        });
        rv_tab.setAdapter(tabAdapter);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        list=new ArrayList<>();
        adapter = new BaseQuickAdapter<DataModel, BaseViewHolder>(R.layout.adapter_town_data_item, list) {
            @Override
            protected void convert(BaseViewHolder helper, DataModel item) {
                // Positions 0 to 2 show the three medal images; from position 3 on a one-based
                // number is shown, so position 3 displays "4".
                if(helper.getAdapterPosition()==0){
                    helper.setVisible(R.id.tv_no,false).setVisible(R.id.iv_no,true).setBackgroundRes(R.id.iv_no,R.mipmap.no1);
                }else if(helper.getAdapterPosition()==1){
                    helper.setVisible(R.id.tv_no,false).setVisible(R.id.iv_no,true).setBackgroundRes(R.id.iv_no,R.mipmap.no2);
                }else if(helper.getAdapterPosition()==2){
                    helper.setVisible(R.id.tv_no,false).setVisible(R.id.iv_no,true).setBackgroundRes(R.id.iv_no,R.mipmap.no3);
                }else {
                    helper.setVisible(R.id.tv_no,true).setVisible(R.id.iv_no,false).setText(R.id.tv_no,(helper.getAdapterPosition()+1)+"");
                }
                // Uses the same condition as getInfo, so rows show the fields that the chosen
                // endpoint fills: group and household totals, or sum count and rate.
                if(statisticsType==1&&areaType==4){
                    helper.setText(R.id.tv_name,item.areaName).setText(R.id.tv_count,item.totalGroupCount+"").setText(R.id.tv_percent,item.totalHomeCount+"");
                }else {
                    // A percent formatter multiplies by 100 and, with two minimum fraction digits,
                    // shows a rate of 0.5 as "50.00%" in an English locale.
                    NumberFormat nt = NumberFormat.getPercentInstance();
                    nt.setMinimumFractionDigits(2);
                    helper.setText(R.id.tv_name,item.areaName).setText(R.id.tv_count,item.sumCount+"").setText(R.id.tv_percent,nt.format(item.rate));
                }

            }
        };
        // Requests the next page with the same parameters and endpoint rule as getInfo's second
        // request, so appended pages match the first.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNo=pageNo+1;
                Map<String,String> map2=new HashMap<>();
                map2.put("areaId",areaId+"");
                map2.put("count","20");
                map2.put("pageNo",pageNo+"");
                if(statisticsType==1&&areaType==4){
                    map2.put("statisticsType",1+"");
                    new MyOkHttpUtil(TownDataActivity.this).doPost(HttpUrl.Companion.getGETSTATISTICSTOTALCOUNTLIST(), map2, TownDataActivity.this);
                }else{
                    map2.put("statisticsType",statisticsType+"");
                    new MyOkHttpUtil(TownDataActivity.this).doPost(HttpUrl.Companion.getGETSTATISTICSRATESUBAREALIST(), map2, TownDataActivity.this);
                }
            }
        },rv);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows of areaType 5 open DataListForCityActivity with the row's id and name; any
                // other row drills down in place by taking over its areaId and areaType and
                // reloading.
                if(list.get(position).areaType==5){
                    startActivity(new Intent(TownDataActivity.this,DataListForCityActivity.class).putExtra("areaId",list.get(position).areaId).putExtra("areaName",list.get(position).areaName));
                }else {
                    areaId = list.get(position).areaId;
                    areaType = list.get(position).areaType;
                    getInfo();
                }
            }
        });
        rv.setAdapter(adapter);

    }

    /**
     * Handles both kinds of response, matched by whether the URL contains each endpoint; a URL
     * matching neither is ignored.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(@NotNull String response, @NotNull String url) {
        if(url.contains(HttpUrl.Companion.getGETSTATISTICSBYAREA())){
            BaseModel<DataModel> base = new Gson().fromJson(response, new TypeToken<BaseModel<DataModel>>(){}.getType());
            // Replaces the tabList field itself, so the adapter is rebound to it; convert's
            // last-tab check then compares against the same list the adapter shows.
            tabList = base.getData().areaPaths;

            tabAdapter.setNewData(tabList);
            NumberFormat nt = NumberFormat.getPercentInstance();
            nt.setMinimumFractionDigits(2);
            // statisticsType 1 reads createGroupStatistics; every other value, including the
            // default 0, reads joinGroupStatistics.
            if(statisticsType==1){
                tv_donecount.setText(base.getData().createGroupStatistics.sumCount+"");
                // The not-done count is clamped at zero, so a total of 10 with a sum of 12 shows
                // "0" instead of "-2".
                if(base.getData().createGroupStatistics.totalCount-base.getData().createGroupStatistics.sumCount<0){
                    tv_uncount.setText("0");
                }else {
                    tv_uncount.setText((base.getData().createGroupStatistics.totalCount-base.getData().createGroupStatistics.sumCount)+"");
                }
                tv_percent.setText(nt.format(base.getData().createGroupStatistics.rate));
            }else {
                tv_donecount.setText(base.getData().joinGroupStatistics.sumCount+"");
                if(base.getData().joinGroupStatistics.totalCount-base.getData().joinGroupStatistics.sumCount<0){
                    tv_uncount.setText("0");
                }else {
                    tv_uncount.setText((base.getData().joinGroupStatistics.totalCount-base.getData().joinGroupStatistics.sumCount)+"");
                }
                tv_percent.setText(nt.format(base.getData().joinGroupStatistics.rate));
            }


        }else if(url.contains(HttpUrl.Companion.getGETSTATISTICSRATESUBAREALIST())||url.contains(HttpUrl.Companion.getGETSTATISTICSTOTALCOUNTLIST())){
            BaseModel<List<DataModel>> base = new Gson().fromJson(response, new TypeToken<BaseModel<List<DataModel>>>(){}.getType());
            // Page one replaces the list object with the server's list; later pages are appended
            // to it.
            if(pageNo==1){
                list = base.getData();
            }else {
                list.addAll(base.getData());
            }

            // The adapter is rebound every time because page one swaps in a new list object that
            // the adapter would not otherwise see.
            adapter.setNewData(list);
            // A full page of 20 means more may follow
            if(base.getData().size()==20){
                adapter.setEnableLoadMore(true);
            }else {
                adapter.setEnableLoadMore(false);
            }
        }
    }
}
