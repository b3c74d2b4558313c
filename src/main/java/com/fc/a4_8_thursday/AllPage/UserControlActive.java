/*
 * Account screen: it shows the user's name and phone number and offers go-to-login, account
 * deletion, a privacy-policy link and back. The profile is fetched with a blocking OKhttpClick.get
 * on a worker thread. Meanwhile initview runs once at once with empty text, and again through the
 * main-thread handler after the fetch ends. Deletion sends an asynchronous request and, after a
 * one-second pause, opens MainActivity without waiting for the reply. Network results reach the UI
 * only through the handler.
 */
package com.fc.a4_8_thursday.AllPage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fc.a4_8_thursday.BaseActivity;
import com.fc.a4_8_thursday.MainActivity;
import com.fc.a4_8_thursday.R;
import com.fc.a4_8_thursday.zcq.OKhttpClick;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserControlActive extends BaseActivity implements View.OnClickListener {
    private Button btn_logout,btn_toLogin,btn_privacy,btn_settings_back;
    private TextView tv_username,tv_phoneNumber;
    private final String TAG=UserControlActive.class.getSimpleName();
    private String userPhone;
    private String userName;
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll lifts StrictMode thread checks on the main thread for API levels above 9.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The account is fetched off the main thread; the names are filled in once it arrives.
        new Thread(() -> {
            // initData blocks this worker thread until the request finishes and fills userName and
            // userPhone.
            initData();
            // Posted to the main thread, so the second initview sees the fetched values; it also
            // looks up views and sets listeners again.
            handler.post(() -> initview());
        }).start();
        // Runs before the fetch ends, so both text views start empty.
        initview();
    }

    private void initData() {
        //准备数据
        SharedPreferences sp_Get = getSharedPreferences("storing data", Activity.MODE_PRIVATE);
        String token = sp_Get.getString("token", "");
        Log.d(TAG, token.isEmpty() ? "token missing" : "token loaded");
        String url="http://203.0.113.1//Monitor/app/user/selectById.do?token="+token;
        // Synchronous request; on this path it runs only on the worker thread started in onCreate.
        String s = OKhttpClick.get(url);
        try {
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(s);
            // Only the first element of the data array is read; an empty array, a missing field or
            // a non-object body throws and is caught below.
            JsonArray data = jsonObject.get("data").getAsJsonArray();
            JsonObject data_zero = data.get(0).getAsJsonObject();
            // A JSON null becomes an empty string; a field absent from the object makes get return
            // null, and the call then throws into the catch.
            userPhone = data_zero.get("userPhone").isJsonNull()?"":data_zero.get("userPhone").getAsString();
            userName = data_zero.get("userName").isJsonNull()?"":data_zero.get("userName").getAsString();
        } catch (Exception e) {
            // On any parse failure both fields keep their previous values, null at first, which
            // initview shows as empty text.
            e.printStackTrace();
        }
    }

    private void initview() {
        //初始化控件，绑定set注销监听器
        btn_logout = findViewById(R.id.button_delete);btn_logout.setOnClickListener(this);
        btn_toLogin = findViewById(R.id.button_to_login);btn_toLogin.setOnClickListener(this);
        btn_privacy = findViewById(R.id.button_privacy);btn_privacy.setOnClickListener(this);
        btn_settings_back = findViewById(R.id.btn_settings_back);btn_settings_back.setOnClickListener(this);
        tv_username = findViewById(R.id.tv_username);
        tv_phoneNumber = findViewById(R.id.tv_phonenumber);
        //        设置用户信息
        tv_username.setText(userName==null?"":userName);
        tv_phoneNumber.setText(userPhone==null?"":userPhone);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_to_login:
                Intent intent = new Intent(UserControlActive.this,MainActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this
                // screen after going to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case R.id.button_delete:
//                注销账号
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences sp_Get = getSharedPreferences("storing data", Activity.MODE_PRIVATE);
                        String token = sp_Get.getString("token", "");
                        String url="http://203.0.113.1//Monitor/app/user/delete.do?token="+token;
                        // Asynchronous; its callbacks run later on an OkHttp thread.
                        OKhttpClick.getEn(url, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(UserControlActive.this,getResources().getString(R.string.please_connect_to_the_network),Toast.LENGTH_SHORT).show();
                                    }
                                });
                                Log.e("TAG","网络请求失败:");
                            }
                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String s = response.body().string();
                                System.out.println("s = " + s);
                                JsonObject jsonObject = (JsonObject) new JsonParser().parse(s);
                                // Success is recognised only when the code field's string value is
                                // exactly "200"; any other code produces no message.
                                String status = jsonObject.get("code").getAsString();
                                if ("200".equals(status)){
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(UserControlActive.this,getResources().getString(R.string.delete_success),Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    Log.e("TAG","注销账号成功:");
                                }
                            }
                        });

                    }

                }).start();
                try {
                    // This sleep runs on the UI thread and pauses the click handler for one
                    // second; it does not wait for the delete reply.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent intent2 = new Intent(UserControlActive.this,MainActivity.class);
                // MainActivity opens after the pause whether the deletion succeeded or not, and
                // without clearing the back stack, unlike the login button.
                startActivity(intent2);
                break;
            case R.id.button_privacy:
                // ACTION_VIEW with an http URI lets the system pick an app, usually a browser, to
                // open the privacy policy.
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("http://203.0.113.1/Monitor/web/privacyPolicy.do"));
                startActivity(intent1);
                break;
            case R.id.btn_settings_back:
                // Closing this screen returns to whatever activity is below it in the task.
                finish();
                break;
            default:
                break;
        }
    }
}
