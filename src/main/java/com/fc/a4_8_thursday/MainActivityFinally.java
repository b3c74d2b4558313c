/*
 * Decides at startup whether to log in automatically with saved credentials. When the
 * "remember_password" flag in the default preferences is set, okLogin posts the stored username
 * and password as a form to the login URL from a background thread, using OkHttp's asynchronous
 * enqueue. The callback parses the JSON reply. On code "200" it saves the token to two preference
 * stores and opens BindInstActivity. The failure branches shown open MainActivity instead, some
 * after a top-positioned toast, and each path finishes this activity so it never stays on screen.
 */
package com.fc.a4_8_thursday;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.fc.a4_8_thursday.AllPage.BindInstActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import constant.NetConstant_List;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivityFinally extends BaseActivity {
    /**
     * Default shared preferences. They are read in onCreate and written from the network callback
     * thread through editor.
     */
    private SharedPreferences preferences;
    /**
     * Assigned only in the success branch of the login callback.
     */
    private SharedPreferences.Editor editor;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_finally);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String username;
        String password;
        // Defaults to false when the key is absent, so a first launch skips auto-login and goes
        // straight to MainActivity.
        boolean rememberPass = preferences.getBoolean("remember_password", false);
        try {
            Context context = getBaseContext();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            int versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (rememberPass) {
            try {
                // Missing keys yield empty strings, which are still sent to the server rather than
                // short-circuiting to MainActivity.
                username = preferences.getString("username", "");
                password = preferences.getString("password", "");
                // Returns as soon as the thread starts, so navigation happens later in the
                // callback. This catch covers only exceptions raised before that point, such as
                // reading preferences or starting the thread.
                okLogin(username, password);
            } catch(Exception e){
                Log.d(TAG, "自动登录失败");
                Intent it_login_to_main = new Intent(MainActivityFinally.this, MainActivity.class);
                startActivity(it_login_to_main);
                // Finishing removes this launcher screen, so pressing back from MainActivity does
                // not return here.
                finish();
            }
        } else {
            //进入真正的主页面
            Intent it_login_to_main = new Intent(MainActivityFinally.this, MainActivity.class);
            startActivity(it_login_to_main);
            finish();
        }
    }

    private void okLogin(final String susername, final String spassword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds a new client for each login attempt.
                OkHttpClient okHttpClient=new OkHttpClient();
                RequestBody requestBody=new FormBody.Builder()
                        .add("login_p1",susername)//登录用户名
                        .add("password",spassword)//登录密码
                        .build();
                // Posts the form fields "login_p1" and "password" to the login URL.
                Request request=new Request.Builder().url(NetConstant_List.getLoginURL()).post(requestBody).build();
                Call call=okHttpClient.newCall(request);
                // Callbacks run on an OkHttp worker thread, not the UI thread, which is why toasts
                // go through showToastInThread.
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //用Gson解析https返回的json包
                        if(response.code() == 200) {
                            // The body can be read only once. The parse result is cast to
                            // JsonObject, so a top-level array or primitive throws
                            // ClassCastException here.
                            String responseBody = response.body().string();
                            JsonObject responseBodyJSONObject = (JsonObject) new JsonParser().parse(responseBody);
                            String status = getStatus(responseBodyJSONObject);
                            // This is the JSON "code" field, separate from the HTTP status. For
                            // example, HTTP 200 with code "401" takes the credential-failure
                            // branch.
                            if (status.equals("200")) {
                                //验证账号密码正确，保存帐号密码和token。
                                editor = preferences.edit();
                                // The token is also written to the private "storing data" file
                                // with apply, which is asynchronous. The default-prefs edit uses
                                // commit, so its boolean result can choose the next screen.
                                SharedPreferences storingData= getSharedPreferences("storing data",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor storingDataEditor = storingData.edit();

                                editor.putString("token", getToken(responseBodyJSONObject));
                                editor.putString("username", susername);
                                editor.putString("password", spassword);

                                storingDataEditor.putString("token", getToken(responseBodyJSONObject));
                                storingDataEditor.apply();
                                Log.d(TAG, "保存成功打印token+");
                                // commit writes synchronously and returns false if the write
                                // fails. In that case the user sees the auto-login failure toast
                                // and lands on MainActivity.
                                if(editor.commit()){//提交记录
                                //提交之后进入“绑定机构”界面
                                Intent it_login_to_main = new Intent(MainActivityFinally.this, BindInstActivity.class);
                                startActivity(it_login_to_main);
                                finish();}
                                else {
                                    //显示toast提示自动登录失败
                                    showToastInThread(MainActivityFinally.this,getResources().getString(R.string.failed_to_login_automatically));
                                    //进入真正的主页面
                                    Intent it_login_to_main = new Intent(MainActivityFinally.this, MainActivity.class);
                                    startActivity(it_login_to_main);
                                    finish();
                                }
                            } else {
                                //显示toast提示账号或密码验证失败
                                showToastInThread(MainActivityFinally.this,getResources().getString(R.string.failed_to_verify_username_or_password));
                                //进入真正的主页面
                                Intent it_login_to_main = new Intent(MainActivityFinally.this, MainActivity.class);
                                startActivity(it_login_to_main);
                                finish();
                                Log.d(TAG, "////////////////////////////账号或密码验证失败////////////////////////////////");
                            }
                        } else {
                            // Only this branch closes the response explicitly. In the HTTP 200
                            // branch the body is consumed through string().
                            response.close();
                            //进入真正的主页面
                            Intent it_login_to_main = new Intent(MainActivityFinally.this, MainActivity.class);
                            startActivity(it_login_to_main);
                            finish();
                            Log.d(TAG, "////////////////////////////////////服务器异常////////////////////////////////////////////");
                        }
                    }
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Logs the request URL concatenated with the body object's string form.
                        Log.d("MainActivity", "@@@@@@@:"+call.request().url()+call.request().body());
                        Log.d(TAG, "//////////////////////////////请求url失败: //////////////////////////"+e.getMessage());
                        //显示toast提示自动登录失败
                        showToastInThread(MainActivityFinally.this,getResources().getString(R.string.failed_to_login_automatically));
                        //进入真正的主页面
                        Intent it_login_to_main = new Intent(MainActivityFinally.this, MainActivity.class);
                        startActivity(it_login_to_main);
                        finish();
                    }
                });
            }
        }).start();
    }
    /**
     * 提供线程弹窗的Toast
     * @param context
     * @param msg
     */
    protected void showToastInThread(final Context context, final String msg) {
        // Posts to the main thread, because it is called from OkHttp's background callback.
        runOnUiThread(new Runnable() {

            public void run() {
                Toast toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);  //toast外观
                // Places the toast at the top centre with zero offsets.
                toast.setGravity(Gravity.TOP, 0, 0);  //toast位置
                toast.show();
            }
        });
    }
    /*
 返回状态码
 */
    private String getStatus(JsonObject responseBodyJSONObject) {
        // getAsString converts a JSON primitive, so both numeric 200 and string "200" become
        // "200". If "code" is absent, get returns null and this throws NullPointerException.
        return responseBodyJSONObject.get("code").getAsString();
    }
    /**
     * Reads the token at data.token. It throws if "data" is missing or is not an object.
     */
    private String getToken(JsonObject responseBodyJSONObject) {
        //取出服务器返回的登录成功验证信息中的/data/token
        return responseBodyJSONObject.get("data").getAsJsonObject().get("token").getAsString();
    }

    private void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient=new OkHttpClient();
                Request request=new Request.Builder().url(NetConstant_List.getLoginURL()).build();
                Call call=okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                    }
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }
                });
            }
        });
    }
}
