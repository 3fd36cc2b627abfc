/*
 * Shows an area's statistics on building groups and joining groups: two donut charts with counts
 * and rates, and a paged ranking list of sub-areas. onViewCreated binds the views, picks the
 * statistics type from the user's stored area type, and then sends two POST requests: getInfo asks
 * for the area summary and getList asks for one ranking page. Both replies come back to
 * onResponse, which tells them apart by URL. The summary fills the charts through
 * createGroupStatistics and joinGroupStatistics; a list page either replaces or extends the list.
 * The two tabs, pull-to-refresh and load-more all set the shared statisticsType or pageNo before
 * calling getList, and onResponse reads pageNo to decide between replacing and appending.
 */
package hmjh.zhanyaa.com.hmjh.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.base.BaseActivity;
import hmjh.zhanyaa.com.hmjh.base.BaseFragment;
import hmjh.zhanyaa.com.hmjh.model.BaseModel;
import hmjh.zhanyaa.com.hmjh.model.DataModel;
import hmjh.zhanyaa.com.hmjh.ui.data.DataListForCityActivity;
import hmjh.zhanyaa.com.hmjh.ui.data.TownDataActivity;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * 类说明：
 * 数据
 */
public class CityDataFragment extends BaseFragment implements View.OnClickListener, OkCallBack.MyCallBack, OnChartValueSelectedListener {
    /**
     * Donut chart for the create-group summary; joinGroupStatistics draws into picChart instead.
     */
    PieChart createPicChart;
    PieChart picChart;
    TextView tv_areaname;
    TextView tv_time;
    TextView tv_timetitle;
    RecyclerView rv;
    LinearLayout ll_img;
    LinearLayout ll_list;
    LinearLayout ll_nothing;
    /**
     * Count labels filled by the two summary methods: created and not-created villages, then
     * joined and not-joined, matching the layout ids they are bound to.
     */
    TextView tvCCun;
    TextView tvUnCun;
    TextView tvJCun;
    TextView tvJUnCun;
    TextView tv_create;
    TextView tv_enter;
    TextView tv_countkey;
    TextView tv_percentkey;
    /**
     * Static, so it is shared by every instance and readable from other classes. The code uses 1
     * for the create tab, 2 for the join tab and 3 when the user's areaType is "4". It decides the
     * list endpoint, the row contents and the extra passed to TownDataActivity.
     */
    public static int statisticsType;//1镇村2群
    /**
     * 1-based page of the ranking list; onResponse replaces the list only when this is 1.
     */
    int pageNo;
    SwipeRefreshLayout srl;
    /**
     * Must stay the same object the adapter shows, because the item click handler indexes this
     * field directly.
     */
    List<DataModel> list;
    BaseQuickAdapter adapter;
    /**
     * Single grey colour used for the placeholder slice when an area has no data at all.
     */
    ArrayList<Integer> colorsEmpty = new ArrayList<>();
    /**
     * Symbols are fixed to US so the result always uses '.' as the decimal point, which
     * Double.parseDouble needs. "#.0" keeps one decimal, e.g. 75.64 becomes "75.6" and 0 becomes
     * ".0", which parses to 0.0.
     */
    DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_data, container, false);
    }

    /**
     * Views must be bound before getList runs, because getList writes into tv_countkey and
     * tv_percentkey. statisticsType and pageNo must be set first, because getList reads them to
     * choose the endpoint and page.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // A user whose stored areaType is "4" gets the group-count view (type 3); any other user
        // starts on create-group rates (type 1).
        if (((BaseActivity) Objects.requireNonNull(getActivity())).getUserInfo("areaType").equals("4")) {
            statisticsType = 3;
        } else {
            statisticsType = 1;
        }
        colorsEmpty.add(Color.parseColor("#C6C6C6"));
        pageNo = 1;
        getInfo();
        getList();
    }

    /**
     * Requests the summary for the user's own area; the reply goes to onResponse because this
     * fragment is the callback.
     */
    private void getInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("needAreaPath", "false");
        new MyOkHttpUtil(getContext()).doPost(HttpUrl.Companion.getGETSTATISTICSBYAREA(), map, this);
    }

    /**
     * Requests one ranking page of 20 rows. Type 3 uses the total-count endpoint and sends
     * statisticsType "1" to it, and also relabels the two list columns to group count and
     * household count. Types 1 and 2 use the rate endpoint and send the type as it is.
     */
    private void getList() {
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", pageNo + "");
        map.put("count", "20");
        if (statisticsType == 3) {
            tv_countkey.setText("微信群数");
            tv_percentkey.setText("覆盖户数");
            map.put("statisticsType", "1");
            new MyOkHttpUtil(getContext()).doPost(HttpUrl.Companion.getGETSTATISTICSTOTALCOUNTLIST(), map, this);
        } else {
            map.put("statisticsType", statisticsType + "");
            new MyOkHttpUtil(getContext()).doPost(HttpUrl.Companion.getGETSTATISTICSRATESUBAREALIST(), map, this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces the chart's data with one data set. Slices take colours from the list in order, so
     * the first entry gets the first colour.
     */
    private void setData(ArrayList<PieEntry> list, PieChart chart, ArrayList<Integer> colors) {

        PieDataSet dataSet = new PieDataSet(list, "");
        dataSet.setSliceSpace(1f);//控制饼状图之间的间隙大小
        dataSet.setSelectionShift(2f);//圆弧被选中时的宽度
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        // A text size of 0 hides the value labels on the slices; the percentage is shown as centre
        // text instead.
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);
        chart.setData(data);
        //undo all highlights
        chart.highlightValues(null);
        chart.invalidate();
    }

    /**
     * Shared visual setup for both donut charts: hollow centre, centre text on, no manual
     * rotation, tap-to-highlight, a 1.4 s Y animation, and the legend turned off.
     */
    private void initPieChat(PieChart chart) {
        chart.setUsePercentValues(false); //不使用百分比值
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(0, 5, 0, 0); //设置饼状图距离上下左右的偏移量

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setDrawHoleEnabled(true); //饼状图中间空心
        chart.setHoleColor(Color.WHITE);

        chart.setDrawEntryLabels(true); //设置显示饼块文字
        chart.setEntryLabelColor(Color.parseColor("#FF7173"));//设置饼块文字的颜色
        chart.setEntryLabelTextSize(10f); //设置饼块文字字体大小

        chart.setTransparentCircleColor(Color.WHITE); //设置圆环的颜色
        chart.setTransparentCircleAlpha(110); //设置圆环的透明度

        chart.setHoleRadius(58f); //半径
        chart.setTransparentCircleRadius(61f); //透明圆半径

        chart.setDrawCenterText(true); //饼状图中间的文字

        chart.setRotationAngle(0); //初始旋转角度
        chart.setRotationEnabled(false); //禁止手动旋转
        chart.setHighlightPerTapEnabled(true); //点击时高亮


        chart.setOnChartValueSelectedListener(this);



        // The animation starts during setup, before any data has arrived.
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad); //设置动画
        Legend l = chart.getLegend();  //设置标示，就是那个一组y的value的
        l.setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(0f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);




        // These later calls override the label colour and size set earlier, so slice labels end up
        // white at 18f.
        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTextSize(18f);

        // Hole radius ends at 58 + 20 = 78 percent, which leaves a thin ring.
        chart.setHoleRadius(chart.getHoleRadius() + 20f);
    }

    private void initViews(View view) {
        createPicChart = view.findViewById(R.id.create_pic_chart);
        picChart = view.findViewById(R.id.pic_chart);
        // Both charts get identical setup; only their data and colours differ later.
        initPieChat(createPicChart);
        initPieChat(picChart);

        tv_areaname = view.findViewById(R.id.tv_areaname);
        tvCCun = view.findViewById(R.id.ll_ccun);
        tvUnCun = view.findViewById(R.id.ll_uncun);
        tvJCun = view.findViewById(R.id.ll_jcun);
        tvJUnCun = view.findViewById(R.id.ll_junjucun);
        tv_areaname.setText(((BaseActivity) getActivity()).getUserInfo("areaName"));
        tv_time = view.findViewById(R.id.tv_time);
        tv_timetitle = view.findViewById(R.id.tv_timetitle);
        ll_nothing = view.findViewById(R.id.ll_nothing);
        ll_img = view.findViewById(R.id.ll_img);
        ll_list = view.findViewById(R.id.ll_list);
        tv_create = view.findViewById(R.id.tv_create);
        tv_create.setOnClickListener(this);
        tv_enter = view.findViewById(R.id.tv_enter);
        tv_enter.setOnClickListener(this);
        tv_countkey = view.findViewById(R.id.tv_countkey);
        tv_percentkey = view.findViewById(R.id.tv_percentkey);
        srl = view.findViewById(R.id.srl);
        // Pull-to-refresh reloads from page 1, so onResponse replaces the list instead of
        // appending to it.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                getList();
            }
        });

        rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        list = new ArrayList<>();
        // Binds one ranking row. The rank badge comes from the row position, and the columns
        // depend on statisticsType at bind time.
        adapter = new BaseQuickAdapter<DataModel, BaseViewHolder>(R.layout.adapter_city_data_item, list) {
            @Override
            protected void convert(BaseViewHolder helper, DataModel item) {
                Log.e("- -",helper.getAdapterPosition()+"-"+helper.getLayoutPosition());
                TextView tv_percent = helper.getView(R.id.tv_percent);
                // The first three rows show the medal images no1 to no3 instead of a number.
                if(helper.getAdapterPosition() == 0){
                    helper.setVisible(R.id.tv_no, false).setVisible(R.id.iv_no, true)
                            .setBackgroundRes(R.id.iv_no, R.mipmap.no1);
                }else if(helper.getAdapterPosition() == 1){
                    helper.setVisible(R.id.tv_no, false).setVisible(R.id.iv_no, true)
                            .setBackgroundRes(R.id.iv_no, R.mipmap.no2);
                }else if(helper.getAdapterPosition() == 2){
                    helper.setVisible(R.id.tv_no, false).setVisible(R.id.iv_no, true)
                            .setBackgroundRes(R.id.iv_no, R.mipmap.no3);
                }else{
                    // Other rows show a 1-based rank, e.g. position 3 shows "4".
                    helper.setVisible(R.id.tv_no, true).setVisible(R.id.iv_no, false)
                            .setText(R.id.tv_no, helper.getAdapterPosition()+1+"");
                }
                // Type 3 rows show raw group and household counts; types 1 and 2 show the sum
                // count and a percentage.
                if (statisticsType == 3) {
                    helper.setText(R.id.tv_name, item.areaName).setText(R.id.tv_count, item.totalGroupCount + "").setText(R.id.tv_percent, item.totalHomeCount + "");
                } else {
                    // Percent format with at least two decimals, so a rate of 0.4567 is shown as
                    // 45.67%.
                    NumberFormat nt = NumberFormat.getPercentInstance();
                    nt.setMinimumFractionDigits(2);
                    helper.setText(R.id.tv_name, item.areaName).setText(R.id.tv_count, item.sumCount + "");
                    // Rates above 1 are capped, so 1.2 is shown as 100.00%.
                    if(item.rate > 1){//覆盖率超过1时按100%显示
                        tv_percent.setText(nt.format(1));
                    }else{
                        tv_percent.setText(nt.format(item.rate));
                    }
                }
            }
        };
        // Load-more asks for the next page; onResponse appends it because pageNo is then above 1.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNo++;
                getList();
            }
        }, rv);


        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows with areaType 5 open the data list for that area by id and name. Every
                // other row opens the town view, which also receives the current statisticsType
                // and the row's areaType.
                if (list.get(position).areaType == 5) {
                    //数据列表界面
                    getActivity().startActivity(new Intent(getContext(), DataListForCityActivity.class)
                            .putExtra("areaId", list.get(position).areaId)
                            .putExtra("areaName", list.get(position).areaName));
                } else {
                    getActivity().startActivity(new Intent(getContext(), TownDataActivity.class)
                            .putExtra("areaId", list.get(position).areaId)
                            .putExtra("staticType", statisticsType)
                            .putExtra("areaType", list.get(position).areaType));
                }

            }
        });
        rv.setAdapter(adapter);
    }

    /**
     * Tab switch: restyles the two tabs, relabels the list columns, sets statisticsType, and
     * reloads the list from page 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create:
                tv_create.setBackgroundResource(R.drawable.mix_blue_left);
                tv_create.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_enter.setBackgroundColor(Color.TRANSPARENT);
                tv_enter.setTextColor(Color.parseColor("#0596FF"));
                // The create tab goes back to type 3 or type 1 depending on the user's stored
                // areaType, as in onViewCreated.
                if (((BaseActivity) getActivity()).getUserInfo("areaType").equals("4")) {
                    tv_countkey.setText("微信群数");
                    tv_percentkey.setText("覆盖户数");
                    statisticsType = 3;
                } else {
                    tv_countkey.setText("已建群村数");
                    tv_percentkey.setText("建群率");
                    statisticsType = 1;
                }
                pageNo = 1;
                getList();
                break;
            case R.id.tv_enter:
                tv_enter.setBackgroundResource(R.drawable.mix_blue_right);
                tv_enter.setTextColor(Color.parseColor("#FFFFFFFF"));
                tv_create.setBackgroundColor(Color.TRANSPARENT);
                tv_create.setTextColor(Color.parseColor("#0596FF"));
                // The join tab always uses type 2, whatever the user's area type.
                tv_countkey.setText("已入群户数");
                tv_percentkey.setText("入群率");
                statisticsType = 2;
                pageNo = 1;
                getList();
                break;
        }
    }


    /**
     * Single callback for both request kinds; the URL decides how the JSON is parsed.
     */
    @Override
    public void onResponse(@NotNull String json, @NotNull String url) {
        if (url.contains(HttpUrl.Companion.getGETSTATISTICSRATESUBAREALIST()) || url.contains(HttpUrl.Companion.getGETSTATISTICSTOTALCOUNTLIST())) {
            srl.setRefreshing(false);
            BaseModel<List<DataModel>> model = new Gson().fromJson(json, new TypeToken<BaseModel<List<DataModel>>>() {
            }.getType());
            // Page 1 replaces the field with the new data and switches between the content views
            // and the empty view. Later pages append non-null data to the existing list.
            if (pageNo == 1) {
                list = model.getData();
                if (list == null || list.size() == 0) {
                    ll_img.setVisibility(View.GONE);
                    ll_list.setVisibility(View.GONE);
                    ll_nothing.setVisibility(View.VISIBLE);
                } else {
                    ll_img.setVisibility(View.VISIBLE);
                    ll_list.setVisibility(View.VISIBLE);
                    ll_nothing.setVisibility(View.GONE);
                }
            } else if (model.getData() != null) {
                list.addAll(model.getData());
            }
            // The adapter is always given the same list object the field holds, which keeps click
            // positions in step with the rows shown.
            adapter.setNewData(list);
            // Load-more stays on only when the page came back full: 20 rows means there may be
            // more, and fewer means the end.
            if (model.getData() != null && model.getData().size() == 20) {
                adapter.setEnableLoadMore(true);
            } else {
                adapter.setEnableLoadMore(false);
            }
        } else if (url.contains(HttpUrl.Companion.getGETSTATISTICSBYAREA())) {
            BaseModel<DataModel> model = new Gson().fromJson(json, new TypeToken<BaseModel<DataModel>>() {
            }.getType());
            // With no statistics time, both the time value and its title are hidden.
            if(model.getData().lastStatisticsTime == null){
                tv_time.setVisibility(View.GONE);
                tv_timetitle.setVisibility(View.GONE);
            }else{
                tv_time.setText(model.getData().lastStatisticsTime);
            }

            createGroupStatistics(model.getData().createGroupStatistics);
            joinGroupStatistics(model.getData().joinGroupStatistics);
        }

    }

    /**
     * Fills the create-group chart, its two counts and its centre text from one summary object.
     */
    private void createGroupStatistics(DataModel.CreateGroupStatistics createGroupStatistics) {
        ArrayList<PieEntry> list = new ArrayList<>();
        // Share in percent, e.g. 30 of 40 gives 75.0; the remainder slice is then 25.0.
        Double d = (Double.parseDouble(createGroupStatistics.sumCount + "")) / (Double.parseDouble(createGroupStatistics.totalCount + "")) * 100;
        tvCCun.setText(createGroupStatistics.sumCount + "");//已

        // Clamped at 0, so a sum above the total cannot produce a negative slice.
        Double dd = (double) (100f - d.floatValue());
        if (dd < 0) {
            dd = 0.0;
        }

        PieEntry value1 = new PieEntry(d.floatValue());
        PieEntry value2 = new PieEntry(dd.floatValue());
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#FF7173"));
        colors.add(Color.parseColor("#958BFF"));
        // When both counts are 0, a single grey 100 slice is drawn instead of the two entries
        // computed from 0/0.
        if (createGroupStatistics.totalCount == 0 && createGroupStatistics.sumCount == 0) {
            PieEntry value0 = new PieEntry(100f);
            list.add(value0);
            setData(list, createPicChart, colorsEmpty);//饼状图
        } else {
            list.add(value1);
            list.add(value2);
            setData(list, createPicChart, colors);//饼状图
        }

        // The "not yet" count, clamped at 0 like the slice.
        int i = createGroupStatistics.totalCount - createGroupStatistics.sumCount;
        if (i < 0) {
            i = 0;
        }
        tvUnCun.setText(i + "");//未

        // The centre text uses the server's rate rather than the computed share, e.g. 0.756
        // becomes 75.6, then "75.6%".
        Double ddd = Double.parseDouble(df.format(createGroupStatistics.rate * 100));//转为字符串，供中心点显示,确定位数
        createPicChart.setCenterText(ddd + "%");
        createPicChart.setCenterTextSize(18f);


    }

    /**
     * Same flow as createGroupStatistics, for the join-group chart and counts, with its own two
     * colours.
     */
    private void joinGroupStatistics(DataModel.JoinGroupStatistics joinGroupStatistics) {
        ArrayList<PieEntry> list = new ArrayList<>();
        Double d = (Double.parseDouble(joinGroupStatistics.sumCount + "")) / (Double.parseDouble(joinGroupStatistics.totalCount + "")) * 100;
        tvJCun.setText(joinGroupStatistics.sumCount + "");//已

        Double dd = (double) (100f - d.floatValue());
        if (dd < 0) {
            dd = 0.0;
        }

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#FED100"));
        colors.add(Color.parseColor("#5181FF"));
        PieEntry value1 = new PieEntry(d.floatValue());
        PieEntry value2 = new PieEntry(dd.floatValue());
        // Zero total and zero sum again fall back to the single grey slice.
        if (joinGroupStatistics.totalCount == 0 && joinGroupStatistics.sumCount == 0) {
            PieEntry value0 = new PieEntry(100f);
            list.add(value0);
            setData(list, picChart, colorsEmpty);//饼状图
        } else {
            list.add(value1);
            list.add(value2);
            setData(list, picChart, colors);//饼状图
        }

        int i = joinGroupStatistics.totalCount - joinGroupStatistics.sumCount;
        if (i < 0) {
            i = 0;
        }
        tvJUnCun.setText(i + "");//未

        Double ddd = 0.0;
        // Unlike the create chart, the join rate is capped here, so any rate above 1 is shown as
        // "100.0%".
        if (joinGroupStatistics.rate > 1) {
            ddd = Double.parseDouble(df.format(100.0));//转为字符串，供中心点显示,确定位数
        } else {
            ddd = Double.parseDouble(df.format(joinGroupStatistics.rate * 100));//转为字符串，供中心点显示,确定位数
        }
        picChart.setCenterText(ddd + "%");
        picChart.setCenterTextSize(18f);

    }

    /**
     * Needed to satisfy the chart listener; a tapped slice only highlights and triggers no other
     * action.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

}
