/*
 * Changes the signed-in user's mobile number. It first sends a verification code to the new
 * number, then submits that code along with the old and new numbers. Both requests go through
 * MyOkHttpUtil and report back to onResponse, which routes by URL. A successful code send starts a
 * 60-second Timer whose background ticks reach the views only through handler, and the get-code
 * label stays disabled until the count hits 0. A successful update closes the activities held by
 * ActivityManager, clears stored user info and opens the login screen.
 */
package hmjh.zhanyaa.com.hmjh.ui.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.base.BaseActivity;
import hmjh.zhanyaa.com.hmjh.model.BaseModel;
import hmjh.zhanyaa.com.hmjh.model.DataModel;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity;
import hmjh.zhanyaa.com.hmjh.utils.ActivityManager;
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil;
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

public class ChangePhoneNumberActivity2 extends BaseActivity implements OkCallBack.MyCallBack {

    ImageView title_back_iv;
    EditText et_phonenumber;
    EditText et_yzm;
    TextView tvGetCode;
    Button btnConfirm;
    /**
     * Countdown seconds, decremented on the timer thread after each value is sent to handler.
     */
    int time;
    Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number2);
        initViews();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // At 0 the timer is stopped and the label re-enabled; any other value is shown as
            // seconds left, with the label disabled.
            if (msg.what == 0) {
                timer.cancel();
                tvGetCode.setEnabled(true);
                tvGetCode.setText("获取验证码");
                tvGetCode.setTextColor(Color.parseColor("#ffff403e"));
            } else {
                tvGetCode.setText(msg.what + "s");
                tvGetCode.setTextColor(Color.parseColor("#999999"));
                tvGetCode.setEnabled(false);
            }
        }
    };

    private void initViews() {
        title_back_iv = findViewById(R.id.title_back_iv);
        title_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        et_phonenumber = findViewById(R.id.et_phonenumber);
        et_yzm = findViewById(R.id.et_yzm);
        tvGetCode = findViewById(R.id.tv_getcode);
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; the number's format is left to the server.
                if(et_phonenumber.getText().toString().trim().equals("")){
                    toast("请输入手机号码");
                }else{
                    getCode();
                }
            }
        });
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(et_phonenumber.getText().toString().trim().equals("")){
                    toast("请输入手机号码");
                }else if(et_yzm.getText().toString().trim().equals("")){
                    toast("请输入验证码");
                }else{
                    sub();
                }

            }
        });

    }

    private void sub() {
        //code	String	验证码
        //mobile	String	旧手机号
        //newMobile	String	新手机号
        Map<String,String> map = new HashMap<>();
        map.put("code",et_yzm.getText().toString().trim());
        // The old number comes from stored user info, while the new number and the code come from
        // the input fields.
        map.put("mobile", getUserInfo("mobile"));
        map.put("newMobile",et_phonenumber.getText().toString().trim());
        new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getUPDATEMOBILE(),map,this);
    }

    private void getCode() {
        Map<String, String> map1 = new HashMap<>();
        map1.put("btype","3");
        map1.put("mobile", et_phonenumber.getText().toString().trim());
        new MyOkHttpUtil(this).doPost(HttpUrl.Companion.getSENDVERIFYCODE(), map1, this);
    }

    @Override
    public void onResponse(@NotNull String json, @NotNull String url) {
        if (url.contains(HttpUrl.Companion.getSENDVERIFYCODE())) {
            BaseModel<DataModel> baseModel = new Gson().fromJson(json, new TypeToken<BaseModel<DataModel>>(){}.getType());
            if (baseModel.getResultInfo().getResultCode().equals("200")) {
                // Cancelling first stops a repeat request from leaving two timers decrementing the
                // same time field.
                if (timer != null) {
                    timer.cancel();
                }
                time = 60;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Post-decrement sends the current value: the first tick, after one
                        // second, shows 60s, and the 61st tick sends 0, which ends the countdown.
                        handler.sendEmptyMessage(time--);
                    }
                }, 1000, 1000);
            }
        }else if(url.contains(HttpUrl.Companion.getUPDATEMOBILE())){
            BaseModel<DataModel> baseModel = new Gson().fromJson(json, new TypeToken<BaseModel<DataModel>>(){}.getType());
            if(baseModel.getResultInfo().getResultCode().equals("200") ){
                // On success the tracked activities are closed and stored user info is cleared
                // before the login screen opens, so the user must sign in again.
                ActivityManager.getInstance().exit();
                SharedPrefsUtil sharedPrefsUtil = new SharedPrefsUtil();
                sharedPrefsUtil.clearSharedPreferences(this, AppConfigUtil.Companion.getUSERINFO());
                startActivity(new Intent(this,LoginActivity.class));

            }
            // The server's message is toasted on success and failure alike.
            toast(baseModel.getResultInfo().getResultMsg().toString());
        }
    }
}
