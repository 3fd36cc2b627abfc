/*
 * Shows an animated splash image, marks the saved user's interrupted uploads as stopped, then
 * after two seconds picks the next screen from stored user info and closes itself. The user id,
 * name and password are all read from the "USERINFO" preferences.
 */
package hmjh.zhanyaa.com.hmjh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity;
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil;

public class StartActivity extends Activity{
    @BindView(R.id.welcom_gif)
    ImageView welcomGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        ButterKnife.bind(this);
        Glide.with(this).asGif().load(R.drawable.welcom).into(welcomGif);
        // Runs at once on the main thread, before the delayed screen choice, so records left at
        // status 2 from a previous run become 3 before any list screen opens.
        changeStop();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Missing keys read as "", so the comparisons below never see null.
                String pwd = new SharedPrefsUtil().getValue(StartActivity.this,"USERINFO","password","");
                // Only a stored name with no stored password leads to the home page; every other
                // case, including no stored name, goes to the login screen.
                if(pwd.equals("") && !new SharedPrefsUtil().getValue(StartActivity.this,"USERINFO","name","").equals("")){
                    finish();
                    startActivity(new Intent(StartActivity.this, HomePageActivity.class));
                }else{
                    finish();
                    startActivity(new Intent(StartActivity.this, LoginActivity.class));
                }
            }
        },2000);
    }

    private void changeStop() {
        // Default 0 stands for no saved user; in that case the database is not touched at all.
        long userId = new SharedPrefsUtil().getValue(StartActivity.this,"USERINFO","userId",0);
        if(userId!=0){
            VedioActificleController.changeStatusStop(userId+"");
        }
    }
}
