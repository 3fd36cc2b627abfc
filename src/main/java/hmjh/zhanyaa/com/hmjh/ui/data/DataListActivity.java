/*
 * Lists the groups returned by the group-by-area endpoint, 20 per page, and lets the user add
 * group data or edit or view each row. homeTotal arrives in the starting intent; when it is 0, the
 * add and edit actions show a failure dialog instead of opening AddOrRegGroupDataActivity.
 * onResume resets pageNo to 1 and sends a request, and the load-more listener raises pageNo and
 * sends another. onResponse replaces or appends to list depending on pageNo, so pageNo must be set
 * before each request and must not change until its response is handled.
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
import hmjh.zhanyaa.com.hmjh.utils.AddDataFailDialog;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

//自然村（群组）家庭户数据
public class DataListActivity extends BaseActivity implements OkCallBack.MyCallBack {


    /**
     * The village household total from the intent; 0 is treated as not yet reported and blocks
     * both adding and editing.
     */
    Integer homeTotal = 0;
    /**
     * A scratch value overwritten on every row bind; it only carries the current row's groupType
     * inside convert.
     */
    Integer doTypeGroup;

    ImageView title_back_iv;
    LinearLayout title_right_ll;

    RecyclerView rv;
    BaseQuickAdapter adapter;
    /**
     * Replaced by the parsed list on page 1 and appended to on later pages; the adapter is handed
     * this reference each time.
     */
    List<DataModel> list;
    int pageNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_list);
        // onResume also sets this and sends the first request, since it runs right after onCreate.
        pageNo = 1;
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the first page every time the screen becomes visible, so the list is rebuilt
        // from page 1.
        pageNo = 1;
        getList();

    }

    private void initViews() {


        // getIntExtra yields an int, so homeTotal is never null here and the == 0 checks below
        // never unbox a null.
        homeTotal = getIntent().getIntExtra("homeTotal", 0);


        title_back_iv = (ImageView) findViewById(R.id.title_back_iv);
        title_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
        title_right_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              //上报数据，查看总户家户数，如果==0，则添加总户数失败Dialog
                if (homeTotal == 0){
                    // Status 0 titles the dialog as an add failure.
                    showFailDialog(0);
                }else {
                    startActivity(new Intent(DataListActivity.this, AddOrRegGroupDataActivity.class)
                            .putExtra("homeTotal", homeTotal));

                }
            }
        });

        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();

        adapter = new BaseQuickAdapter<DataModel, BaseViewHolder>(R.layout.adapter_group_do_item, list) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(BaseViewHolder helper, DataModel item) {
                helper.setText(R.id.tv_name, item.groupName);

                ImageView iv_do_type_group = helper.getView(R.id.iv_do_type_group);
                TextView tv_count = helper.getView(R.id.tv_count);
                Integer totalHomeCount = item.totalHomeCount;
                // Caps the shown count at homeTotal when a total is known. With homeTotal 50, a
                // row of 60 shows 50 and a row of 40 shows 40; with homeTotal 0 the raw count
                // shows.
                tv_count.setText("" + (homeTotal !=0&&totalHomeCount > homeTotal?homeTotal:totalHomeCount));

                doTypeGroup = item.groupType;
                // A null type, or any type other than 1 or 3, hides the icon, so a recycled row
                // does not keep the previous row's image.
                if (doTypeGroup != null) {
                    iv_do_type_group.setVisibility(View.VISIBLE);
                    if (doTypeGroup == 1){
                        //普通
                        iv_do_type_group.setImageResource(R.mipmap.icon_main_group);
                    }else if (doTypeGroup == 3){
                        //专业
                        iv_do_type_group.setImageResource(R.mipmap.icon_interest_group);
                    }else {
                        iv_do_type_group.setVisibility(View.GONE);
                    }
                } else {
                    iv_do_type_group.setVisibility(View.GONE);
                }
                //当前用户与该项的userId一致时可编辑，否则只能查看
                if (getUserInfoInt("userId") ==item.userId){
                    // Rows owned by the current user get the edit icon and open the editor with
                    // groupId passed as a String. Other rows get the view icon and open
                    // GroupDataDetailActivity with groupId passed as an int.
                    helper.setBackgroundRes(R.id.iv_do, R.mipmap.reg).getView(R.id.iv_do).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (homeTotal == 0){
                                // Status 1 titles the dialog as an edit failure.
                                showFailDialog(1);
                            }else {
                                //修改
                                startActivity(new Intent(DataListActivity.this, AddOrRegGroupDataActivity.class)
                                        .putExtra("groupId",""+item.groupId)
                                        .putExtra("homeTotal", homeTotal)
                                        .putExtra("groupType", item.groupType));
                            }
                        }
                    });
                }else {
                    helper.setBackgroundRes(R.id.iv_do, R.mipmap.see).getView(R.id.iv_do).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //查看群组详情
                            startActivity(new Intent(DataListActivity.this, GroupDataDetailActivity.class)
                                    .putExtra("groupId", item.groupId)
                                    .putExtra("groupType", item.groupType));
                        }
                    });
                }
            }
        };
        // pageNo is raised before the request, so onResponse sees a value above 1 and appends.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNo++;
                getList();
            }
        }, rv);
        rv.setAdapter(adapter);
    }

    /**
     * Both callers use it only when homeTotal is 0; the confirm callback passed here does nothing.
     */
    private void showFailDialog(int status) {
        String chanStatus = "添加";
        if (status == 1){
            chanStatus = "编辑";
        }
        new AddDataFailDialog(this).setDataContent("请先将村庄总户数数据上报给上级管理员")
                .setTitle(chanStatus+"数据失败").setOnClickListener(new AddDataFailDialog.DialogOnClickListener() {
            @Override
            public void onClickConfirm() {
            }
        }).show();

    }

    private void getList() {
        Map<String, String> map = new HashMap<>();
        map.put("needChangeCount", "true");
        map.put("groupType", "0");
        // Must stay equal to the page size tested in onResponse, because a full page of 20 is what
        // keeps load-more enabled.
        map.put("count", "20");
        map.put("pageNo", pageNo + "");
        new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getGETGROUPLISTBYAREA(), map, this);
    }

    @Override
    public void onResponse(@NotNull String json, @NotNull String url) {
        // Matched by substring against the request URL; responses for any other URL are ignored.
        if (url.contains(HttpUrl.Companion.getGETGROUPLISTBYAREA())) {
            //群组列表
            BaseModel<List<DataModel>> baseModel = new Gson().fromJson(json, new TypeToken<BaseModel<List<DataModel>>>() {
            }.getType());
            // Page 1 replaces the list, so a resume discards rows loaded earlier; a missing data
            // field gives an empty list.
            if (pageNo == 1) {
                list = baseModel.getData() != null ? baseModel.getData() : new ArrayList<DataModel>();
            } else {
                // On later pages, a null data field makes requireNonNull throw a
                // NullPointerException.
                list.addAll(Objects.requireNonNull(baseModel.getData()));
            }
            adapter.setNewData(list);
            // Exactly 20 rows means another page may exist. For example, 20 rows enables
            // load-more, while 7 rows or none disables it.
            if (baseModel.getData() != null && baseModel.getData().size() == 20) {
                adapter.setEnableLoadMore(true);
            } else {
                adapter.setEnableLoadMore(false);
            }
        }

    }
}
