/*
 * Shows the totals for one area and a paged list of its groups. onCreate reads areaId and areaName
 * from the intent in initViews, then requests the area totals; onResume requests page 1 of the
 * group list, and load-more requests further pages of 20. Both responses arrive in onResponse and
 * are told apart by URL. The totals response sets homeTotal and the four summary counts, and the
 * list response replaces or extends list. homeTotal starts at 0, so rows bound before the totals
 * response arrives show uncapped counts.
 */
package hmjh.zhanyaa.com.hmjh.ui.data;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

//区县镇总、乡名/群组名家庭户数据
public class DataListForCityActivity extends BaseActivity implements OkCallBack.MyCallBack {


    /**
     * Read in initViews, which onCreate runs before any request, so both request bodies carry it.
     */
    int areaId;

    /**
     * Filled from the totals response and 0 until then; row clicks pass its current value to the
     * detail screen.
     */
    Integer homeTotal = 0;

    ImageView title_back_iv;
    TextView title_tv;


    LinearLayout ll_top, ll_data, ll_nothing;
    TextView tv_groupcount, tv_familycount, tv_joincount, tv_groupcount_all;

    RecyclerView rv;
    BaseQuickAdapter adapter;
    List<DataModel> list;
    int pageNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_list_for_city);
        initViews();
        // Set after initViews and before any response can arrive; onResume sets it again before
        // listing.
        pageNo = 1;
        getInfo();

    }

    @Override
    public void onResume() {
        super.onResume();
        pageNo = 1;
        getList();

    }

    private void getList() {
        Map<String, String> map = new HashMap<>();
        map.put("areaId", areaId + "");
        // The same endpoint as the village list, but scoped to areaId and without change counts.
        map.put("needChangeCount", "false");
        map.put("groupType", "0");
        map.put("count", "20");
        map.put("pageNo", pageNo + "");
        new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getGETGROUPLISTBYAREA(), map, this);
    }

    private void getInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("areaId", areaId + "");
        map.put("needAreaPath", "false");
        new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getGETTOTALCOUNTBYAREA(), map, this);
    }


    private void initViews() {

        areaId = getIntent().getIntExtra("areaId", 0);

        ll_nothing = (LinearLayout) findViewById(R.id.ll_nothing);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);


        title_back_iv = (ImageView) findViewById(R.id.title_back_iv);
        title_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(getIntent().getStringExtra("areaName"));

        tv_groupcount = (TextView) findViewById(R.id.tv_groupcount);
        tv_familycount = (TextView) findViewById(R.id.tv_familycount);
        tv_joincount = (TextView) findViewById(R.id.tv_joincount);
        tv_groupcount_all = (TextView) findViewById(R.id.tv_groupcount_all);


        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();

        adapter = new BaseQuickAdapter<DataModel, BaseViewHolder>(R.layout.adapter_group_item, list) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(BaseViewHolder helper, DataModel item) {
                // tv_count1 is set here and then overwritten below with the capped value.
                helper.setText(R.id.tv_name, item.groupName)
                        .setText(R.id.tv_count1, item.totalHomeCount+"")
                        .setText(R.id.tv_count2, item.totalUserCount+"");

                ImageView iv_type_group = helper.getView(R.id.iv_type_group);
                TextView tv_count1 = helper.getView(R.id.tv_count1);
                Integer totalHomeCount = item.totalHomeCount;
                // The same cap as the summary: with homeTotal 40, a group of 60 homes shows 40.
                tv_count1.setText("" + (homeTotal !=0&&totalHomeCount > homeTotal?homeTotal:totalHomeCount));

                Integer groupType = item.groupType;
                if (groupType != null) {
                    iv_type_group.setVisibility(View.VISIBLE);
                    if (groupType == 1){
                        //普通
                        iv_type_group.setImageResource(R.mipmap.icon_main_group);
                    }else if (groupType == 3){
                        //专业
                        iv_type_group.setImageResource(R.mipmap.icon_interest_group);
                    }
                } else {
                    iv_type_group.setVisibility(View.GONE);
                }
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNo++;
                getList();
            }
        }, rv);
        // Reads the row from list, the object last passed to setNewData, so positions line up with
        // the rows shown.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // groupId and userAreaId go as ints, and homeTotal goes as its current value,
                // which is 0 if the totals response has not arrived yet.
                startActivity(new Intent(DataListForCityActivity.this, GroupDataDetailActivity.class)
                        .putExtra("groupId", list.get(position).groupId)
                        .putExtra("userAreaId", areaId)
                        .putExtra("homeTotal", homeTotal));

            }
        });
        rv.setAdapter(adapter);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(@NotNull String json, @NotNull String url) {
        if (url.contains(HttpUrl.Companion.getGETTOTALCOUNTBYAREA())) {
            BaseModel<DataModel> baseModel = new Gson().fromJson(json, new TypeToken<BaseModel<DataModel>>() {
            }.getType());
            // Either null check skips the update, leaving the summary views as the layout set
            // them.
            if (baseModel != null) {
                if (baseModel.getData() != null) {
                    //总户数
                    homeTotal = baseModel.getData().homeTotal;
                    tv_groupcount_all.setText(homeTotal+"");

                    //总自然村数
                    tv_groupcount.setText(baseModel.getData().totalGroupCount+"");
                    //家庭户数
                    Integer totalHomeCount = baseModel.getData().totalHomeCount;
                    // Shows the smaller of the two counts unless no total is known. homeTotal 0
                    // shows the raw count; 30 against a total of 40 shows 30; 60 against 40 shows
                    // 40.
                    tv_familycount.setText((homeTotal == 0||totalHomeCount <= homeTotal)?totalHomeCount+"":homeTotal+"");
                    //加入人数
                    tv_joincount.setText(baseModel.getData().totalUserCount+"");
                }
            }
        } else if (url.contains(HttpUrl.Companion.getGETGROUPLISTBYAREA())) {
            //乡镇列表
            BaseModel<List<DataModel>> baseModel = new Gson().fromJson(json, new TypeToken<BaseModel<List<DataModel>>>() {
            }.getType());
            // Page 1 replaces the list, and a missing data field gives an empty one. Later pages
            // append, and requireNonNull throws a NullPointerException if data is null.
            if (pageNo == 1) {
                list = baseModel.getData() != null ? baseModel.getData() : new ArrayList<DataModel>();
            } else {
                list.addAll(Objects.requireNonNull(baseModel.getData()));
            }
            adapter.setNewData(list);
            // Exactly 20 rows, the count requested, keeps load-more on.
            if (baseModel.getData() != null && baseModel.getData().size() == 20) {
                adapter.setEnableLoadMore(true);
            } else {
                adapter.setEnableLoadMore(false);
            }
            // An empty list hides the summary and list panels and shows the empty-state panel.
            if (list == null || list.size() == 0) {
                ll_top.setVisibility(View.GONE);
                ll_data.setVisibility(View.GONE);
                ll_nothing.setVisibility(View.VISIBLE);
            }
        }

    }
}
