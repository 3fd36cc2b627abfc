/*
 * Shows a village's statistics summary and a paged list of its groups, and reloads both each time
 * the screen resumes. onResume sends two POST requests through MyOkHttpUtil with this activity as
 * the callback. onResponse tells the replies apart by their request path and fills either the
 * summary text views or the adapter's list. homeTotal, set from the summary reply, is shared
 * state: it caps the household counts shown in the summary and in list rows, and it gates the add
 * button. pageNo is shared between getList and onResponse, and the reply handler uses it to choose
 * between replacing and appending.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.base.BaseActivity;
import hmjh.zhanyaa.com.hmjh.model.BaseModel;
import hmjh.zhanyaa.com.hmjh.model.DataModel;
import hmjh.zhanyaa.com.hmjh.ui.data.AddOrRegGroupDataActivity;
import hmjh.zhanyaa.com.hmjh.ui.data.DataListActivity;
import hmjh.zhanyaa.com.hmjh.utils.AddDataFailDialog;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * 村庄数据上报Activity
 */
public class VillageDataUpActivity extends BaseActivity implements OkCallBack.MyCallBack{
    TextView tv_areaname;
    TextView tv_time;
    TextView tv_timetitle;
    TextView tv_groupcount;
    TextView tv_familycount;
    TextView tv_countAll;
    TextView tv_joincount;
    TextView tv_groupcountchange;
    TextView tv_familycountchange;
    TextView tv_joincountchange;
    LinearLayout ll_data;
    LinearLayout ll_nothing;
    RelativeLayout rl_data;
    Button bt_add;
    Button bt;
    RecyclerView rv;
    List<DataModel> list;
    BaseQuickAdapter adapter;
    /**
     * One-based page index sent to the server: reset to 1 on each resume and incremented by the
     * load-more listener before the next request.
     */
    int pageNo;
    TextView dataPrompt;

    /**
     * Starts at 0 and stays there until a summary reply sets it; while it is 0 the add button
     * shows the fail dialog and the list-row cap is skipped.
     */
    Integer homeTotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_village);
        ButterKnife.bind(this);
        pageNo = 1;
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompt reappears on every resume and is hidden again five seconds later by
        // getToastData.
        dataPrompt.setVisibility(View.VISIBLE);
        getToastData();
        getInfo();
        // Resetting the page before getList makes onResponse replace the list rather than append
        // to it.
        pageNo = 1;
        getList();
    }

    /**
     * Requests one page of up to 20 groups; onResponse compares the reply size with the same 20 to
     * decide whether more pages exist, so the two values must change together.
     */
    private void getList() {
        Map<String,String> map = new HashMap<>();
        map.put("needChangeCount","true");
        map.put("groupType","0");
        map.put("count","20");
        map.put("pageNo",pageNo+"");
        new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getGETGROUPLISTBYAREA(),map,this);
    }

    /**
     * Summary request; its reply sets homeTotal and the summary fields.
     */
    private void getInfo() {
        Map<String,String> map = new HashMap<>();
        map.put("needAreaPath","false");
        new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getGETTOTALCOUNTBYAREA(), map, this);
    }

    private void initViews() {
        tv_areaname = findViewById(R.id.tv_areaname);
        tv_areaname.setText(Objects.requireNonNull(this).getUserInfo("areaName"));

        tv_time = findViewById(R.id.tv_time);
        tv_timetitle = findViewById(R.id.tv_timetitle);

        ll_data = findViewById(R.id.ll_data);
        ll_nothing = findViewById(R.id.ll_nothing);
        rl_data = findViewById(R.id.rl_data);
        bt_add = findViewById(R.id.bt_add);
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero homeTotal, either the initial value or what the summary reply set, blocks
                // adding and shows the fail dialog instead.
                if(homeTotal!=0){
                    startActivity(new Intent(VillageDataUpActivity.this, AddOrRegGroupDataActivity.class).putExtra("homeTotal",homeTotal));
                }else{
                    showFailDialog();
                }
            }
        });
        tv_countAll = findViewById(R.id.tv_countAll);
        tv_groupcount = findViewById(R.id.tv_groupcount);
        tv_groupcountchange = findViewById(R.id.tv_groupcountchange);
        tv_familycount = findViewById(R.id.tv_familycount);
        tv_familycountchange = findViewById(R.id.tv_familycountchange);
        tv_joincount = findViewById(R.id.tv_joincount);
        tv_joincountchange = findViewById(R.id.tv_joincountchange);
        dataPrompt = findViewById(R.id.dataPrompt);

        // Schedules a hide here as well as in onResume; both only set the prompt to GONE, so
        // running twice does no harm.
        getToastData();


        bt = findViewById(R.id.bt);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(VillageDataUpActivity.this, DataListActivity.class).putExtra("homeTotal",homeTotal));

            }
        });
        rv = findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        // Row binding reads homeTotal at bind time, so rows bound before the summary reply arrives
        // are shown uncapped.
        adapter = new BaseQuickAdapter<DataModel, BaseViewHolder>(R.layout.adapter_group_with_change_item, list) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(BaseViewHolder helper, DataModel item) {
                helper.setText(R.id.tv_name,item.groupName).setText(R.id.tv_count2,item.totalUserCount+"");

                ImageView iv = helper.getView(R.id.iv_type_group);
                TextView tv_count1 = helper.getView(R.id.tv_count1);
                Integer homeCount = item.totalHomeCount;
                // For example, with homeTotal 50 a row whose totalHomeCount is 63 shows 50; with
                // homeTotal 0 it shows 63.
                if(homeTotal!=0&&homeCount>homeTotal){
                    homeCount = homeTotal;//不超过村庄总户数
                }
                tv_count1.setText(homeCount+"");
                Integer groupType = item.groupType;
                // Only types 1 and 3 set an image; a null type hides the icon.
                if(groupType!=null){
                    iv.setVisibility(View.VISIBLE);
                    if(groupType==1){
                        iv.setImageResource(R.mipmap.icon_main_group);
                    }else if(groupType==3){
                        iv.setImageResource(R.mipmap.icon_interest_group);
                    }
                }else{
                    iv.setVisibility(View.GONE);
                }
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incrementing before the request means pageNo is no longer 1 when the reply
                // arrives, so onResponse appends the page.
                pageNo++;
                getList();
            }
        },rv);
        rv.setAdapter(adapter);
    }

    private void showFailDialog() {    new AddDataFailDialog(Objects.requireNonNull(this)).setDataContent("请先将村庄总户数数据上报给上级管理员").setTitle("添加数据失败").setOnClickListener(new AddDataFailDialog.DialogOnClickListener() {
                    @Override
                    public void onClickConfirm() {

                    }
                })
                //设置显示
                .show(); }

    /**
     * Posts a hide of dataPrompt to run 5000 ms later on a Handler tied to the calling thread's
     * looper.
     */
    private void getToastData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dataPrompt.setVisibility(View.GONE);
            }
        },1000*5);
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    @Override
    public void onResponse(@NotNull String result, @NotNull String path) {
        // Replies are routed by whether the response path contains one of the two request URLs.
        if(path.contains(HttpUrl.Companion.getGETTOTALCOUNTBYAREA())){
            BaseModel<DataModel> baseModel = new Gson().fromJson(result,new TypeToken<BaseModel<DataModel>>(){}.getType());
            // With no data, only the time field is filled, with the current time as yyyy-MM-dd
            // HH:mm; homeTotal and the other fields keep their earlier values.
            if(baseModel==null||baseModel.getData()==null){
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = new Date(System.currentTimeMillis());
                tv_time.setText(sdf1.format(date));
                return;
            }
            homeTotal = baseModel.getData().homeTotal;
            tv_countAll.setText(homeTotal+"");
            tv_groupcount.setText(baseModel.getData().totalGroupCount+"");
            int homeCount = baseModel.getData().totalHomeCount;
            if(homeTotal!=0&&homeCount>homeTotal){
                homeCount = homeTotal;//不超过村庄总户数
            }
            tv_familycount.setText(homeCount+"");
            tv_joincount.setText(baseModel.getData().totalUserCount+"");
            // Change fields are written only when the increment is nonzero, so a zero increment
            // leaves whatever text the view already had.
            if(baseModel.getData().groupCountInc!=0) {
                tv_groupcountchange.setText("+" + baseModel.getData().groupCountInc);
            }
            int homeCountInc = baseModel.getData().homeCountInc;
            if(baseModel.getData().homeCountInc!=0) {
                // For example, with homeTotal 40 and homeCountInc 55 the field shows "+40".
                if(homeCountInc>homeTotal){
                    homeCountInc = homeTotal;//不超过村庄总户数
                }
                tv_familycountchange.setText("+" + homeCountInc);
            }
            if(baseModel.getData().userCountInc!=0) {
                tv_joincountchange.setText("+" + baseModel.getData().userCountInc);
            }
            // The server's statistics time is shown as given; if it is missing, the current time
            // is shown instead.
            if(baseModel.getData().lastStatisticsTime==null){
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = new Date(System.currentTimeMillis());
                tv_time.setText(sdf1.format(date));
            }else {
                tv_time.setText(baseModel.getData().lastStatisticsTime);
            }
        }else if(path.contains(HttpUrl.Companion.getGETGROUPLISTBYAREA())){
            BaseModel<List<DataModel>> baseModel = new Gson().fromJson(result,new TypeToken<BaseModel<List<DataModel>>>(){}.getType());
            // Page 1 replaces the list object and switches between the data and empty layouts; a
            // null data field becomes an empty list.
            if(pageNo==1){
                list = baseModel.getData() != null ? baseModel.getData() : new ArrayList<DataModel>();
                if(list==null||list.size()==0){
                    ll_data.setVisibility(View.GONE);
                    ll_nothing.setVisibility(View.VISIBLE);
                }else{
                    ll_data.setVisibility(View.VISIBLE);
                    ll_nothing.setVisibility(View.GONE);
                }
            }else{
                // Later pages are appended to the existing list and require non-null data.
                list.addAll(Objects.requireNonNull(baseModel.getData()));
            }

            adapter.setNewData(list);
            setRvHeight();
            // A full page of exactly 20 means more may follow; a shorter or null page turns
            // load-more off.
            if(baseModel.getData()!=null&&baseModel.getData().size()==20){
                adapter.setEnableLoadMore(true);
            }else{
                adapter.setEnableLoadMore(false);
            }
        }
    }
    //设置recyclerView高度
    private void setRvHeight() {
        // Space left for the list is the screen height minus 339dp, with each row counted as 33dp
        // (+0.5f rounds dp to pixels). For example, at density 2 on a 1920px screen:
        // 1920-678=1242px, a row is 66px, and 1242/66=18 rows. Lists of 18 or more get a fixed
        // 1242px height and scroll inside it, while shorter lists wrap their content.
        float scale = getResources().getDisplayMetrics().density;
        int screenHeight = Objects.requireNonNull(this).getWindowManager().getDefaultDisplay().getHeight() - (int) (339 * scale + 0.5f);

        int everyItemHeight = (int) (33 * scale + 0.5f);
        int itemCount = screenHeight / everyItemHeight;
        LinearLayout.LayoutParams layoutParams;
        //像素值
        if (itemCount > list.size()) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
        }
        // The new LayoutParams replace the layout's own, so the 16dp side margins are set again
        // here.
        int dp16 = (int) (16 * scale + 0.5f);
        layoutParams.setMargins(dp16, 0, dp16, 0);
        rv.setLayoutParams(layoutParams);
    }

}
