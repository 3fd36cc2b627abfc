/*
 * Runs a keyword search for areas under the area id passed in the intent. Each match is listed as
 * its full area path, with the keyword highlighted in red in the last segment. search() records
 * the keyword and posts one page of 20 results. onResponse replaces the list on page 1 or appends
 * on later pages, and turns load-more on only when a full page came back. The keyboard's search
 * action restarts at page 1, load-more reruns the stored keyword on the next page, and tapping a
 * row opens either the city list or the town data screen for that row's last area.
 */
package hmjh.zhanyaa.com.hmjh.ui.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.base.BaseActivity;
import hmjh.zhanyaa.com.hmjh.model.BaseModel;
import hmjh.zhanyaa.com.hmjh.model.DataModel;
import hmjh.zhanyaa.com.hmjh.ui.home.CityDataFragment;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DataSearchActivity  extends BaseActivity implements OkCallBack.MyCallBack {

    /**
     * Static handle to the running instance, assigned in onCreate, in the same way
     * TownDataActivity.townDataActivity is reached below to close that screen.
     */
    public static DataSearchActivity dataSearchActivity = null;
    EditText search_edit;
    RecyclerView rv;
    TextView text_none;

    /**
     * Each row is one match given as a path of areas; its last element is the matched area itself,
     * which drives both the highlight and the click target.
     */
    List<List<DataModel>> list;
    BaseQuickAdapter adapter;
    int pageNo;

    /**
     * Keyword of the current search, kept so row rendering and load-more reuse it.
     */
    String nowSearch;
    int areaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_search);
        dataSearchActivity = this;
        initViews();
    }

    private void initViews() {
        areaId = getIntent().getIntExtra("areaId", 0);
        pageNo = 1;
        search_edit = findViewById(R.id.search_edit);
        text_none = findViewById(R.id.text_none);
        rv = findViewById(R.id.rv);

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // 3 is EditorInfo.IME_ACTION_SEARCH; blank input and other actions return false so
                // the editor keeps its default handling.
                if (i == 3) {
                    if (search_edit.getText().toString().trim().length() > 0) {

                        if (list != null) {
                            list.clear();
                        }
                        pageNo = 1;
                        search(search_edit.getText().toString().trim());

                        return true;
                    }
                }
                return false;
            }
        });

        text_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        list = new ArrayList<>();
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<List<DataModel>, BaseViewHolder>(R.layout.adapter_search_area_item, list) {
            @Override
            protected void convert(BaseViewHolder helper, List<DataModel> item) {
                // Joins the area names without separators and highlights only the last one, e.g.
                // path ["A", "B", "CX"] with keyword "X" gives "AB" + "C<font
                // color='#FF0000'>X</font>", rendered by Html.fromHtml.
                String s = "";
                for (int i = 0 ; i < item.size(); i ++) {
                    if (i == (item.size() - 1)) {
                        s = s + item.get(i).areaName.replace(nowSearch, "<font color='#FF0000'>" + nowSearch + "</font>");
                    } else {
                        s = s + item.get(i).areaName;
                    }
                }
                helper.setText(R.id.tv, Html.fromHtml(s));
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageNo ++;
                search(nowSearch);
            }
        }, rv);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Area type 5 opens the city list with id and name; any other type opens
                // TownDataActivity, first closing an already open instance through its static
                // reference so the new one replaces it.
                if (list.get(position).get(list.get(position).size() - 1).areaType == 5) {
                    startActivity(new Intent(DataSearchActivity.this, DataListForCityActivity.class).putExtra("areaId", list.get(position).get(list.get(position).size() - 1).areaId)
                            .putExtra("areaName", list.get(position).get(list.get(position).size() - 1).areaName));
                } else {

                    if (TownDataActivity.townDataActivity != null){
                        TownDataActivity.townDataActivity.finish();
                    }

                    startActivity(new Intent(DataSearchActivity.this, TownDataActivity.class).putExtra("areaId", list.get(position).get(list.get(position).size() - 1).areaId)
                            .putExtra("staticType", CityDataFragment.statisticsType).putExtra("areaType", list.get(position).get(list.get(position).size() - 1).areaType));
                }
            }
        });
        rv.setAdapter(adapter);
    }

    private void search(String s) {
        nowSearch = s;
        MyOkHttpUtil ok=new MyOkHttpUtil(this);
        Map<String,String> map=new HashMap<>();
        map.put("areaId", areaId + "");
        // Page size 20 here must match the full-page check in onResponse.
        map.put("count","20");
        map.put("pageNo",pageNo + "");
        map.put("keyword",s);
        ok.doPost(HttpUrl.Companion.getSEARCHAREAS(),map,this);
    }

    @Override
    public void onResponse(@NotNull String result, @NotNull String flag) {
        // The callback is shared by every request this activity sends, so the flag, which carries
        // the request URL, picks the branch.
        if (flag.contains(HttpUrl.Companion.getSEARCHAREAS())) {
            BaseModel<List<List<DataModel>>> baseModel = new Gson().fromJson(result, (new TypeToken<BaseModel<List<List<DataModel>>>>(){}.getType()));
            if (baseModel == null || baseModel.getData() == null) {
                // A null response or null data shows the empty-result layout.
                adapter.setEmptyView(R.layout.view_search_empty, rv);
            } else {
                // Page 1 swaps in the response list as the backing list, so later pages append to
                // it; setNewData then rebinds the adapter to that list.
                if (pageNo == 1) {
                    list = baseModel.getData();
                } else {
                    list.addAll(baseModel.getData());
                }
                adapter.setNewData(list);

                // A page of exactly 20 keeps load-more on; fewer, e.g. 7, means the last page was
                // reached.
                if (baseModel.getData() == null || baseModel.getData().size() != 20) {
                    adapter.setEnableLoadMore(false);
                } else {
                    adapter.setEnableLoadMore(true);
                }
            }

        }
    }
}
