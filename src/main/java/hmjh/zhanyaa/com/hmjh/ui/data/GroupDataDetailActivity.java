/*
 * Shows one chat group's details, fetched from the server by the group id in the intent, and
 * offers editing, member search and deletion when the server marks the group editable. getInfo
 * runs in every onResume, so returning from the edit screen reloads the data. onResponse then
 * fills the text fields, the 4-column picture grid and the list of group-type changes. Deleting
 * goes through a confirmation dialog to deleteData, and the delete response closes the screen.
 * Both requests share one callback and are told apart by the request URL in the flag.
 */
package hmjh.zhanyaa.com.hmjh.ui.data;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.imagepicker.bean.ImageItem;

import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.base.BaseActivity;
import hmjh.zhanyaa.com.hmjh.model.BaseModel;
import hmjh.zhanyaa.com.hmjh.model.DataModel;
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity;
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil;
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GroupDataDetailActivity extends BaseActivity implements OkCallBack.MyCallBack {

    TextView tv_grouptype, tv_groupname, tv_familycount, tv_joincount, tv_owner, tv_admin1, tv_admin2,
            tv_creater, tv_time;
    RecyclerView rv;
    List<DataModel.OssFileInfo> pics;
    BaseQuickAdapter adapter;
    LinearLayout bottonsLL;
    ImageView title_back_iv, ivRight;

    /**
     * Injected by ButterKnife.bind in onCreate through GroupDataDetailActivity_ViewBinding; null
     * until then.
     */
    @BindView(R.id.btnDelete)
    Button btnDelete;
    @BindView(R.id.btnEdit)
    Button btnEdit;

    int groupId;


    List<ImageItem> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_data_detail);
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout, and precede initViews, which attaches listeners to the bound buttons.
        ButterKnife.bind(this);

        initViews();
    }

    /**
     * Asks for the group detail together with its change log, on behalf of the current user and
     * their area; the reply is handled in the GETGROUPDETAIL branch of onResponse.
     */
    private void getInfo() {
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("groupId", groupId);
        mapParam.put("needChangeLog", true);
        mapParam.put("userAreaId", userAreaId);
        mapParam.put("userId", userId);
        new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getGETGROUPDETAIL(), mapParam, this);

    }

    private Integer userAreaId;
    private String userId;
    LinearLayout ll_update_detail;
    private RecyclerView rv_update_detail;
    /**
     * Starts as the empty list handed to mRecordAdapter; onResponse later replaces it with the
     * server's change log list.
     */
    private List<DataModel.ChangeLogsList> changeLogsLists;
    private BaseQuickAdapter mRecordAdapter;

    private void initViews() {
        groupId = getIntent().getIntExtra("groupId", 0);
        groupType = getIntent().getIntExtra("groupType", 0);
        userAreaId = getIntent().getIntExtra("userAreaId", 0);
        userAreaId = getIntent().getIntExtra("userAreaId", 0);

        // Household total passed in by the caller, 0 when absent; used in onResponse as an upper
        // bound on the displayed household count.
        homeTotal = getIntent().getIntExtra("homeTotal", 0);
        userId = getUserInfoInt("userId") + "";
        title_back_iv = findViewById(R.id.title_back_iv);
        title_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_groupname = findViewById(R.id.tv_groupname);
        tv_familycount = findViewById(R.id.tv_familycount);
        tv_joincount = findViewById(R.id.tv_joincount);
        tv_owner = findViewById(R.id.tv_owner);
        tv_admin1 = findViewById(R.id.tv_admin1);
        tv_admin2 = findViewById(R.id.tv_admin2);
        tv_creater = findViewById(R.id.tv_creater);
        tv_time = findViewById(R.id.tv_time);
        tv_grouptype = findViewById(R.id.tv_grouptype);

        ivRight = findViewById(R.id.title_modify_tv);
        bottonsLL = findViewById(R.id.bottonsLL);
        ll_update_detail = findViewById(R.id.ll_update_detail);
        rv_update_detail = findViewById(R.id.rv_update_detail);
        pics = new ArrayList<>();
        photos = new ArrayList<>();

        changeLogsLists = new ArrayList<>();

        rv = findViewById(R.id.rv);

        getAreaType();

        GridLayoutManager mgr = new GridLayoutManager(this, 4);
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(mgr);
        // Pictures are view-only here: each cell loads its URL with Glide into ivAdd and hides the
        // ivDel view.
        adapter = new BaseQuickAdapter<DataModel.OssFileInfo, BaseViewHolder>(R.layout.adapter_train_img_item, pics) {
            @Override
            protected void convert(BaseViewHolder helper, DataModel.OssFileInfo item) {
                Glide.with(GroupDataDetailActivity.this).load(item.url).into((ImageView) helper.getView(R.id.ivAdd));
                helper.setVisible(R.id.ivDel, false);
            }
        };

        mRecordAdapter = new BaseQuickAdapter<DataModel.ChangeLogsList, BaseViewHolder>(R.layout.adapter_update_detail_item, changeLogsLists) {
            @Override
            protected void convert(BaseViewHolder helper, DataModel.ChangeLogsList item) {
                String title = "", content = "";
                int i = item.groupType;
                // Log entries with type 1 read as a change from interest group (兴趣群) to main group
                // (主群), type 3 as the reverse; other types leave both names empty.
                switch (i) {
                    case 1:
                        title = "兴趣群";
                        content = "主群";
                        break;
                    case 3:
                        title = "主群";
                        content = "兴趣群";
                        break;
                }
                helper.setText(R.id.item_tv_change_date, item.addTime)
                        .setText(R.id.item_tv_change_cotnent, item.userName + "修改了群类型：由" + title + "修改为" + content);
            }
        };

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rebuilds the preview list from the current pics on every tap, each ImageItem
                // carrying the picture URL as its path, and opens the preview at the tapped
                // position.
                photos.clear();
                for (int j = 0; j < pics.size(); j++) {
                    ImageItem item = new ImageItem();
                    item.path = pics.get(j).url;
                    photos.add(item);
                }
                Intent intent = new Intent(GroupDataDetailActivity.this, MyImagePreviewActivity.class);
                intent.putExtra("extra_image_items", (Serializable) photos);

                intent.putExtra("selected_image_position", position);
                intent.putExtra("extra_from_items", true);
                startActivity(intent);
            }
        });
        rv.setAdapter(adapter);

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current group type, which onResponse keeps up to date, so the edit
                // screen starts from the latest value.
                startActivity(new Intent(GroupDataDetailActivity.this, EditGroupTypeActivity.class).putExtra("groupType", groupType).putExtra("groupId", groupId));
            }
        });


        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation dialog: the left "取消" button does nothing, and the right "确定删除"
                // button sends the delete request.
                BaseTwoDialog dialog = new BaseTwoDialog(GroupDataDetailActivity.this);
                dialog.setTitle("删除微信群");
                dialog.setRight("确定删除");
                dialog.setLeft("取消");
                dialog.setRightColor(getResources().getColor(R.color.app_color));
                dialog.setOnClickListener(new BaseTwoDialog.DialogOnClickListener() {
                    @Override
                    public void onClickChoose() {

                    }

                    @Override
                    public void onClickContinue() {
                        deleteData();
                    }
                });
                dialog.show();

            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button bound as btnDelete opens ChatPersonSearchActivity, passing the group
                // id as a string.
                startActivity(new Intent(GroupDataDetailActivity.this, ChatPersonSearchActivity.class).putExtra("groupId", "" + groupId));
            }
        });

        rv_update_detail.setLayoutManager(new LinearLayoutManager(this));
        rv_update_detail.setAdapter(mRecordAdapter);

    }

    /**
     * Dept id and type come from the "USERINFO" preferences and default to 0.
     */
    private void deleteData() {
        // Same identifying parameters as getInfo plus the user's department; the reply is handled
        // by the DELETEGROUP branch of onResponse.
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("groupId", groupId);
        mapParam.put("needChangeLog", true);
        mapParam.put("userAreaId", userAreaId);
        mapParam.put("userId", userId);
        mapParam.put("userDeptId", new SharedPrefsUtil().getValue(this, "USERINFO", "deptId", 0));
        mapParam.put("userDeptType", new SharedPrefsUtil().getValue(this, "USERINFO", "deptType", 0));
        new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getDELETEGROUP(), mapParam, this);
    }

    private String groupTypes;
    /**
     * Starts as the intent's "groupType" (0 when absent) and is overwritten by each detail
     * response, becoming null when the response carries none.
     */
    private Integer groupType;
    private Integer homeTotal;

    private void getAreaType() {
        getUserInfo("areaType");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the detail request here rather than in onCreate refreshes the screen each time
        // it returns to the foreground, e.g. after EditGroupTypeActivity closes.
        getInfo();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(@NotNull String result, @NotNull String flag) {
        if (flag.contains(HttpUrl.Companion.getGETGROUPDETAIL())) {
            BaseModel<DataModel> baseModel = new Gson().fromJson(result, new TypeToken<BaseModel<DataModel>>() {
            }.getType());
            // editAble controls both the delete icon in the title bar and the bottom button row.
            if (baseModel.getData().editAble) {
                ivRight.setVisibility(View.VISIBLE);
                bottonsLL.setVisibility(View.VISIBLE);
            } else {
                ivRight.setVisibility(View.GONE);
                bottonsLL.setVisibility(View.GONE);
            }

            // Type 1 shows 主群 (main group), 3 shows 兴趣群 (interest group), and null falls back to
            // 主群; any other value leaves the previous label in place.
            groupType = baseModel.getData().groupType;
            if (groupType != null) {
                if (groupType == 1) {
                    groupTypes = "主群";
                } else if (groupType == 3) {
                    groupTypes = "兴趣群";
                }
            } else {
                groupTypes = "主群";
            }

            // The change-log section is shown only when the list has entries; otherwise it is
            // hidden and the adapter keeps its previous rows.
            changeLogsLists = baseModel.getData().changeLogs;
            if (changeLogsLists != null && changeLogsLists.size() != 0){
                ll_update_detail.setVisibility(View.VISIBLE);
                mRecordAdapter.setNewData(baseModel.getData().changeLogs);
            } else {
                ll_update_detail.setVisibility(View.GONE);
            }


            tv_grouptype.setText(groupTypes);
            tv_groupname.setText(baseModel.getData().groupName);
            // The displayed household count is capped at homeTotal only when both are non-zero:
            // server 120 with homeTotal 100 shows 100, server 80 with homeTotal 100 shows 80, and
            // homeTotal 0 shows 120.
            int totalHomeCount = baseModel.getData().totalHomeCount;
            // 任意一个是0 都显示总群内户数
            if (homeTotal != 0 && totalHomeCount != 0 && totalHomeCount > homeTotal) {
                totalHomeCount = homeTotal;
            }

            tv_familycount.setText(totalHomeCount + "");
            tv_joincount.setText(baseModel.getData().totalUserCount + "");
            tv_owner.setText(baseModel.getData().owner);
            tv_admin1.setText(baseModel.getData().admin1);
            tv_admin2.setText(baseModel.getData().admin2);
            tv_creater.setText(baseModel.getData().creator);
            tv_time.setText(baseModel.getData().createTime);
            // pics is repointed to the response list so the grid and the preview click handler
            // read the same data.
            pics = baseModel.getData().picList;
            adapter.setNewData(pics);
            Log.e("onResponse: ", photos.size() + "");
        } else if (flag.contains(HttpUrl.Companion.getDELETEGROUP())) {
            // The deletion reply closes the screen without inspecting its content.
            finish();
        }
    }

}
