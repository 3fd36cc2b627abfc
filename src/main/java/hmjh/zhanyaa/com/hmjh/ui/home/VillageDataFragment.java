/*
 * Shows a village's summary counts and a paged list of its groups, and controls access to the
 * add-data and data-list screens. Each resume sends two POST requests through MyOkHttpUtil: one
 * for the area totals and one for the first page of groups. Both replies come back to onResponse,
 * which tells them apart by URL. The totals reply sets homeTotal, which the add button checks and
 * which caps the household counts shown in the header and in each list row. Scrolling to the end
 * requests the next page by raising pageNo, and setRvHeight resizes the list after each page
 * arrives.
 */
package hmjh.zhanyaa.com.hmjh.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.base.BaseActivity;
import hmjh.zhanyaa.com.hmjh.base.BaseFragment;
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

public class VillageDataFragment extends BaseFragment implements OkCallBack.MyCallBack {

    /**
     * Page to request next. onResume resets it to 1 and the load-more listener increments it, and
     * onResponse reads it to decide whether to replace or append the list.
     */
    int pageNo;
    TextView tv_areaname;
    TextView tv_time;
    LinearLayout ll_data;
    LinearLayout ll_nothing;
    TextView tv_countAll;
    TextView tv_groupcount;
    TextView tv_groupcountchange;
    TextView tv_familycount;
    TextView tv_familycountchange;
    TextView tv_joincount;
    TextView tv_joincountchange;
    TextView tv_timetitle;
    TextView dataPrompt;
    Button bt;
    RelativeLayout rl_data;
    RecyclerView rv;
    BaseQuickAdapter adapter;
    List<DataModel> list;
    Button bt_add;

    /**
     * Village household total from the totals reply. It stays 0 until that reply arrives with
     * data, and while it is 0 the add button refuses and the household cap is off.
     */
    Integer homeTotal =0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_village, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageNo = 1;
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompt is shown again on every resume and hidden five seconds later by getToastData.
        dataPrompt.setVisibility(View.VISIBLE);
        getToastData();
        getInfo();
        // Resetting before getList makes a return to this screen reload from the first page,
        // replacing the rows instead of appending to them.
        pageNo = 1;
        getList();
    }

    private void getList() {
        Map<String, String> map = new HashMap<>();
        // Asks for 20 groups per page; onResponse treats a page of exactly 20 as a sign that more
        // may follow.
        map.put("needChangeCount", "true");
        map.put("groupType", "0");
        map.put("count", "20");
        map.put("pageNo", pageNo + "");
        new MyOkHttpUtil(getContext()).doPost(HttpUrl.Companion.getGETGROUPLISTBYAREA(), map, this);
    }


    private void getInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("needAreaPath", "false");
        new MyOkHttpUtil(getContext()).doPost(HttpUrl.Companion.getGETTOTALCOUNTBYAREA(), map, this);
    }

    private void initViews(View view) {
        tv_areaname = view.findViewById(R.id.tv_areaname);
        // The host must be a BaseActivity, because the area name is read from its stored user
        // info.
        tv_areaname.setText(((BaseActivity) Objects.requireNonNull(getActivity())).getUserInfo("areaName"));
        tv_time = view.findViewById(R.id.tv_time);
        tv_timetitle = view.findViewById(R.id.tv_timetitle);
        ll_data = view.findViewById(R.id.ll_data);
        ll_nothing = view.findViewById(R.id.ll_nothing);
        rl_data = view.findViewById(R.id.rl_data);

        bt_add = view.findViewById(R.id.bt_add);
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A homeTotal of 0 means either no totals reply with data has arrived or the
                // village total is zero. In both cases the failure dialog is shown instead of the
                // add screen.
                if(homeTotal!=0){
                    getActivity().startActivity(new Intent(getContext(), AddOrRegGroupDataActivity.class).putExtra("homeTotal",homeTotal));
                }else{
                    showFailDialog();
                }
            }
        });


        tv_countAll = view.findViewById(R.id.tv_countAll);
        tv_groupcount = view.findViewById(R.id.tv_groupcount);
        tv_groupcountchange = view.findViewById(R.id.tv_groupcountchange);
        tv_familycount = view.findViewById(R.id.tv_familycount);
        tv_familycountchange = view.findViewById(R.id.tv_familycountchange);
        tv_joincount = view.findViewById(R.id.tv_joincount);
        tv_joincountchange = view.findViewById(R.id.tv_joincountchange);
        dataPrompt = view.findViewById(R.id.dataPrompt);
        getToastData();
        bt = view.findViewById(R.id.bt);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getContext(), DataListActivity.class).putExtra("homeTotal",homeTotal));
            }
        });

        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        list = new ArrayList<>();
        adapter = new BaseQuickAdapter<DataModel, BaseViewHolder>(R.layout.adapter_group_with_change_item, list) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(BaseViewHolder helper, DataModel item) {
                helper.setText(R.id.tv_name,item.groupName).setText(R.id.tv_count2,item.totalUserCount+"");
                ImageView view = helper.getView(R.id.iv_type_group);
                TextView tv_count1 = helper.getView(R.id.tv_count1);
                // Uses the same cap as the header: with homeTotal 50, a row count of 60 shows 50
                // and a count of 30 shows 30, while with homeTotal 0 the raw count shows. The cap
                // reads homeTotal at bind time, so rows bound before the totals reply are not
                // capped.
                Integer a = item.totalHomeCount;
                //判断当总户数为0 或者 总户数小于总户数时 正常显示，否则用总户数代替
                tv_count1.setText(((homeTotal==0)||(a<=homeTotal))?a+"":homeTotal+"");
                Integer type = item.groupType;
                // Types 1 and 3 each pick their own icon, and a null type hides the icon.
                if(type!=null){
                    view.setVisibility(View.VISIBLE);
                    if(type==1){
                        view.setImageResource(R.mipmap.icon_main_group);
                    }else if (type==3){
                        view.setImageResource(R.mipmap.icon_interest_group);
                    }
                }else{
                    view.setVisibility(View.GONE);
                }
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each load-more request asks for the following page, and onResponse appends it
                // because pageNo is then above 1.
                pageNo++;
                getList();
            }
        },rv);
        rv.setAdapter(adapter);

    }

    private void showFailDialog() {
        // Shown when homeTotal is 0; its confirm callback is empty.
        new AddDataFailDialog(Objects.requireNonNull(getContext())).setDataContent("请先将村庄总户数数据上报给上级管理员").setTitle("添加数据失败").setOnClickListener(new AddDataFailDialog.DialogOnClickListener() {
            @Override
            public void onClickConfirm() {

            }
        }).show();
    }


    private void getToastData() {
        // Each call creates its own Handler and schedules its own five-second hide, so the calls
        // from initViews and onResume each queue one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                dataPrompt.setVisibility(View.GONE);
            }
        }, 5000);
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    @Override
    public void onResponse(@NotNull String result, @NotNull String url) {
        // Both requests report to this one callback, so each reply is routed by whether the URL
        // contains the totals endpoint or the group-list endpoint.
        if (url.contains(HttpUrl.Companion.getGETTOTALCOUNTBYAREA())) {
            BaseModel<DataModel> bm = new Gson().fromJson(result, new TypeToken<BaseModel<DataModel>>() {}.getType());
            if (bm!= null && bm.getData()!= null) {
                homeTotal = bm.getData().homeTotal;
                tv_countAll.setText(homeTotal+"");
                tv_groupcount.setText(bm.getData().totalGroupCount + "");
                //当村庄总户数为0 或者 户数不大于总户数时 正常显示，否则用总户数代替
                Integer a = bm.getData().totalHomeCount;
                tv_familycount.setText(((homeTotal==0)||(a<=homeTotal))?a+"":homeTotal+"");
                tv_joincount.setText(bm.getData().totalUserCount + "");

                // Change labels are written only for non-zero increases, so a zero leaves whatever
                // text the label already shows.
                if(bm.getData().groupCountInc!=0){
                    tv_groupcountchange.setText("+"+bm.getData().groupCountInc);
                }
                Integer b =bm.getData().homeCountInc;
                if(bm.getData().homeCountInc!=0){
                    // The household increase is capped at homeTotal: with 8 new households and a
                    // homeTotal of 5, the label reads +5.
                    tv_familycountchange.setText("+"+ (b<=homeTotal?b:homeTotal));
                }
                if(bm.getData().userCountInc!=0){
                    tv_joincountchange.setText("+"+bm.getData().userCountInc);
                }

                // When the server sends no statistics time, the current device time is shown
                // instead, formatted as year-month-day hour:minute.
                if (bm.getData().lastStatisticsTime == null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = new Date(System.currentTimeMillis());
                    tv_time.setText(simpleDateFormat.format(date));
                } else {
                    tv_time.setText(bm.getData().lastStatisticsTime);

                }


            } else {
                // A missing or data-less totals reply also falls back to the current time and
                // leaves all counts untouched.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = new Date(System.currentTimeMillis());
                tv_time.setText(simpleDateFormat.format(date));
            }
        } else if (url.contains(HttpUrl.Companion.getGETGROUPLISTBYAREA())) {
            BaseModel<List<DataModel>> bm = new Gson().fromJson(result, new TypeToken<BaseModel<List<DataModel>>>() {
            }.getType());
            if(pageNo == 1){
                // Page 1 replaces the list with the reply's data, or with an empty list when there
                // is none, and switches between the data view and the empty view.
                list = bm.getData() != null ? bm.getData() : new ArrayList<DataModel>();
                if(list ==null || list.size() == 0){
                    ll_data.setVisibility(View.GONE);
                    ll_nothing.setVisibility(View.VISIBLE);
                }else{
                    ll_data.setVisibility(View.VISIBLE);
                    ll_nothing.setVisibility(View.GONE);
                }
            }else{
                // Later pages are appended to the same list, and the adapter is handed that list
                // again through setNewData.
                list.addAll(Objects.requireNonNull(bm.getData()));
            }
            adapter.setNewData(list);
            setRvHeight();
            // A full page of 20 keeps load-more on, and a shorter or missing page turns it off. So
            // when the last page holds exactly 20, one more request is still made.
            if(bm.getData() != null && bm.getData().size() == 20){
                adapter.setEnableLoadMore(true);
            }else{
                adapter.setEnableLoadMore(false);
            }
        }
    }

    /**
     * 根据屏幕和item 动态设置recylrview的高度
     */
    private void setRvHeight() {
        // Caps the list height so that rows past what fits scroll inside it. With density 2 on a
        // 1920 px screen, 339 dp reserves 678 px and leaves 1242 px; a 33 dp row is 66 px, so 1242
        // / 66 = 18 rows fit. With fewer than 18 items the list wraps its content, and with 18 or
        // more it gets a fixed 1242 px.
        float f = getResources().getDisplayMetrics().density;
        int height = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getHeight();
        int h = (int) (339 * f + 0.5F);
        int canUserHeight = height - h;
        int itemHeight = (int) (33 * f + 0.5F);
        LinearLayout.LayoutParams params;
        if (canUserHeight / itemHeight > list.size()) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,canUserHeight);
        }
        // The 16 dp side margins are set here because the new layout params replace any margins
        // from the layout file.
        int margin = (int) (16 * f + 0.5F);
        params.setMargins(margin,0,margin,0);
        rv.setLayoutParams(params);
    }
}
