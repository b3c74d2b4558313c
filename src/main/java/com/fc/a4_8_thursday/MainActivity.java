/*
 * Login screen that sends entered credentials to a server and opens BindInstActivity when the
 * server accepts them. onCreate builds the views, refills the fields from default preferences when
 * "remember_password" is set, and then hands off to FirstActivity while the shared "isFirstUse"
 * flag is still true. A login click posts a form with OkHttp and parses the reply with Gson. A
 * body "code" of "200" stores the token, and optionally the credentials, before moving on. Every
 * activity launch from here passes through checkDoubleClick, which drops a repeat of the same
 * target within 500 ms. Messages raised on network threads reach the screen through
 * showToastInThread.
 */
package com.fc.a4_8_thursday;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fc.a4_8_thursday.AllPage.BindInstActivity;
import com.google.android.material.textfield.TextInputEditText;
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

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both inputs are refreshed from the text fields at the start of every click, before the
     * branch on the clicked view.
     */
    private String usernameInput = "";
    private String passwordInput = "";

    private TextInputEditText usernameEdText;
    private TextInputEditText passwordEdText;

    private TextView registerText;
    private TextView forgetText;

    private Button loginBtn;
    private CheckBox rememberPass;

    /**
     * The default shared preferences, assigned in initview. They hold the remember flag, the saved
     * credentials and, when remembered, the token.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private final String TAG = MainActivity.class.getSimpleName();

    /**
     * Same file and key that FirstActivity reads and then sets to false after the agreement is
     * accepted.
     */
    private boolean isFirstUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Window window = getWindow();  //获取窗口实例
        //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR需要API  23及其以上才能开启。
        //状态栏的字体颜色
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);  //设置状态栏颜色
        //状态栏的背景
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        window.setAllowEnterTransitionOverlap(false);//不允许切换界面时界面重叠

        setContentView(R.layout.activity_denglu);
        // initview must run first, because initautomatic uses the preferences and views it
        // assigns.
        initview();

        initautomatic();

        SharedPreferences sharedPreferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
        isFirstUse = sharedPreferences.getBoolean("isFirstUse", true);
        // The layout is built before this redirect. finish removes this screen, so Back does not
        // return to it. FirstActivity starts a fresh MainActivity on confirm.
        if (isFirstUse) {
            Intent to_xieyi = new Intent(this, FirstActivity.class);
            startActivity(to_xieyi);
            finish();
        }
    }

    private void initautomatic() {
        // These keys are written in onResponse only when the remember box was checked at login.
        boolean isRemember = preferences.getBoolean("remember_password", false);
        if (isRemember) {
            String username = preferences.getString("username", "");
            String password = preferences.getString("password", "");
            rememberPass.setChecked(true);
            passwordEdText.setText(password);
            usernameEdText.setText(username);
        }
    }

    private void initview() {
        usernameEdText = findViewById(R.id.username);
        passwordEdText = findViewById(R.id.password);
        forgetText = findViewById(R.id.forget);
        forgetText.setOnClickListener(this);
        loginBtn = findViewById(R.id.login);
        loginBtn.setOnClickListener(this);
        registerText = findViewById(R.id.register);
        registerText.setOnClickListener(this);
        rememberPass = findViewById(R.id.checkBox);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

    }

    private long mClickTime;
    private String mActivityJumpTag;

    /**
     * Activity.startActivity also routes through this method, so every launch from this screen,
     * including the ones in onClick, is filtered here.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Returns false to suppress a launch. An intent with neither a component nor an action is
     * always allowed.
     */
    protected boolean checkDoubleClick(Intent intent) {
        String tag;
        if (intent.getComponent() != null) tag = intent.getComponent().getClassName();
        else if (intent.getAction() != null) tag = intent.getAction();
        else return true;
        // Blocked when the tag matches and the last recorded time is within 500 ms. After a launch
        // at uptime 10,000, a repeat at 10,300 is blocked (10,000 >= 9,800) and one at 10,600
        // passes (10,000 < 10,100).
        boolean result = !(tag.equals(mActivityJumpTag) && mClickTime >= (SystemClock.uptimeMillis() - 500));
        // The tag and time are recorded even for a blocked call, so steady taps 400 ms apart keep
        // extending the block.
        mActivityJumpTag = tag;
        mClickTime = SystemClock.uptimeMillis();
        return result;
    }


    private void okLogin(final String susername, final String spassword) {
        // The request is built on a new thread and then enqueued. Its callbacks run on an OkHttp
        // worker thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final OkHttpClient okHttpClient = new OkHttpClient();

                // The server expects the user name under the form field "login_p1".
                RequestBody requestBody = new FormBody.Builder()
                        .add("login_p1", susername)
                        .add("password", spassword)
                        .build();

                Log.d(TAG, requestBody.toString());
                Request request = new Request.Builder().url(NetConstant_List.getLoginURL())
                        .post(requestBody)
                        .build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "@@@@@@@:" + call.request().url() + call.request().body());

                        Log.d(TAG, "//////////////////////////////请求url失败: //////////////////////////" + e.getMessage());
                        // Network failures, such as no connection or a timeout, end here and only
                        // show a toast.
                        showToastInThread(MainActivity.this, getResources().getString(R.string.the_network_request_is_failed));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseStr = response.toString();
                        Log.d(TAG, responseStr + "服务器返回");

                        // This checks the HTTP status only. The server's own "code" field in the
                        // JSON body is checked separately below.
                        if (response.code() == 200) {
                            Log.d(TAG, "/////////////判断服务器响应成功1");
                            // The body can be read only once, so the string is kept and reused for
                            // parsing and logging.
                            String responseBodyStr = response.body().string();
                            Log.d(TAG, responseBodyStr + "无解析字符串");

                            // The body must be a JSON object holding "code". On success it must
                            // also hold a "data" object with "token", or getToken throws.
                            JsonObject responseBodyJSONObject = (JsonObject) new JsonParser().parse(responseBodyStr);
                            Log.d(TAG, responseBodyStr + "回复体");
                            if (getStatus(responseBodyJSONObject).equals("200")) {
                                Log.d(TAG, "////////////////////////////////登录成功");
                                editor = preferences.edit();
                                // Separate store that receives the token on every successful
                                // login, whether or not the remember box is checked.
                                SharedPreferences storingData  = getSharedPreferences("storing data", MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = storingData.edit();


                                if (rememberPass.isChecked()) {
                                    editor.putString("token", getToken(responseBodyJSONObject));
                                    editor.putBoolean("remember_password", true);
                                    editor.putString("username", susername);
                                    editor.putString("password", spassword);
                                    Log.d(TAG, "保存成功");

                                } else {
                                    // clear empties the whole default preferences file on commit,
                                    // including credentials saved by earlier logins, so the fields
                                    // start blank next time.
                                    editor.clear();
                                }
                                // Old entries are wiped before the new token is written. apply
                                // saves asynchronously.
                                editor1.clear();
                                editor1.putString("token", getToken(responseBodyJSONObject));
                                editor1.apply();
                                // commit returns true once the default preferences reach disk, and
                                // only then does the screen move on. A failed save shows a toast
                                // and stays here.
                                if (editor.commit()) {
                                    editor.apply();
                                    Intent it_login_to_main = new Intent(MainActivity.this, BindInstActivity.class);
                                    startActivity(it_login_to_main);
                                    finish();
                                } else {
                                    showToastInThread(MainActivity.this, getResources().getString(R.string.failed_to_save));
                                }
                            } else {
                                Log.d(TAG, "////////////////////////////账号或密码验证失败////////////////////////////////");
                                showToastInThread(MainActivity.this, getResources().getString(R.string.failed_to_login));
                            }
                        } else {
                            // Non-200 responses are closed here. On the 200 path, reading the body
                            // with string() consumes it.
                            response.close();
                            showToastInThread(MainActivity.this, getResources().getString(R.string.failed_to_login));
                            Log.d(TAG, "////////////////////////////////////服务器异常////////////////////////////////////////////");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Callers run off the UI thread, so the toast is posted to the UI thread and shown at the top
     * of the screen.
     */
    protected void showToastInThread(final Context context, final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        });
    }

    private String getToken(JsonObject responseBodyJSONObject) {
        return responseBodyJSONObject.get("data").getAsJsonObject().get("token").getAsString();
    }

    private String getStatus(JsonObject responseBodyJSONObject) {
        // getAsString turns a numeric 200 into "200", so the caller's string comparison matches
        // whether the server sends a number or a string.
        return responseBodyJSONObject.get("code").getAsString();
    }


    @Override
    public void onClick(View view) {
        usernameInput = usernameEdText.getText().toString();
        passwordInput = passwordEdText.getText().toString();
        switch (view.getId()) {
            case R.id.forget:
                Log.d(TAG, "/////////////////////////找回密码");

                Intent intent = new Intent(this, UpdatePasswordActivity.class);
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());

                break;
            case R.id.login:
                // Both fields must be non-empty to start a request. Otherwise a short toast is
                // shown and nothing is sent.
                if (!(usernameInput.equals("") || passwordInput.equals(""))) {
                    okLogin(usernameInput, passwordInput);
                } else {
                    Toast t = Toast.makeText(this, getResources().getString(R.string.username_or_password_is_wrong), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP, 0, 0);
                    t.show();
                }

                break;
            case R.id.register:

                Log.d(TAG, "//////////////////////注册点击");

                // Like the forget branch, this launch uses a scene transition and still passes the
                // double-click check.
                startActivity(new Intent(this, RigisterActivity.class), ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                break;
        }
    }

}
