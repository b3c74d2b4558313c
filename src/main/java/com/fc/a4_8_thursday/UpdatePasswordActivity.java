/*
 * Implements a password-change screen whose fields are unlocked step by step, by swapping their
 * key listeners and updating the step field. When the name field changes focus with text in it,
 * OkUserName posts that text; a JSON code of "200" sets step 3, locks the name and unlocks the
 * other fields, while any other code sets step 1 and locks them. The getcode button requires
 * matching password fields and then calls SendCode, which disables the button for a 60-second
 * countdown and, on success, sets step 0. The confirm button sends the code, name and new password
 * through ConFirm, and on "200" opens MainActivity after 1.5 seconds. All three requests are
 * handled in OkHttp callbacks on background threads, so their UI changes go through runOnUiThread
 * or showToastInThread.
 */
package com.fc.a4_8_thursday;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import constant.NetConstant_List;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UpdatePasswordActivity extends AppCompatActivity implements View.OnFocusChangeListener, View.OnClickListener {
    private static final String TAG = "UpdatePasswordActivity";
    private EditText name;
    private EditText newpass;
    private EditText oldpass;
    private EditText code;
    private Button confirm;
    /**
     * Set only when the change succeeds; the delayed TimerTask in ConFirm reads it to open
     * MainActivity.
     */
    private Intent intent;
    private TextView getcode;
    //构建控件
    private ConstraintLayout constraintLayout;
    private Toast toast;
    //step=0判断是否验证码可用
    int step = 2;
    /**
     * The original key listeners, saved in onCreate before any field is locked, so that
     * setKeyListener(null) can make a field read-only and these values can later make it editable
     * again.
     */
    private KeyListener storedKeylistener;
    private KeyListener storedKeylistenerOldPass;
    private KeyListener storedKeylistenerCode2;

    private String s_name = "";
    private String s_newpass = "";
    private String s_oldpass = "";
    private String s_code2 = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置透明状态栏
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // 设置状态栏的颜色
        window.setStatusBarColor(Color.TRANSPARENT);
        // 浅色状态栏（深色图标）
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        window.setAllowEnterTransitionOverlap(false);

        setContentView(R.layout.activity_main_zhaohuimima);

        oldpass = findViewById(R.id.oldpass);
        code = findViewById(R.id.code2);

        newpass = findViewById(R.id.newpass);
        newpass.setOnFocusChangeListener(this);

        name = findViewById(R.id.name);
        //事件注册
        name.setOnFocusChangeListener(this);

        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this);

        getcode = findViewById(R.id.getcode);
        getcode.setOnClickListener(this);
        //构建ConstraintLayout
        constraintLayout = findViewById(R.id.constraintLayout);

        // These three must be captured here, before any setKeyListener(null) call, or there would
        // be nothing left to restore.
        storedKeylistener = newpass.getKeyListener();
        storedKeylistenerOldPass = oldpass.getKeyListener();
        storedKeylistenerCode2 = code.getKeyListener();
        name.setFocusable(true);
        name.requestFocus();
        // name has just requested focus, so this normally passes true and brings up the keyboard
        // for the first field.
        OnFocus(name.isFocused());

        //提示点击其他输入框以验证账号
        Snackbar snackbar = Snackbar.make(constraintLayout, getResources().getString(R.string.click_any_other_input_box_to_verify_the_account_name_or_mobile_phone), Snackbar.LENGTH_INDEFINITE);
        // Snackbar dismisses itself after the action listener runs, so tapping ok closes this
        // indefinite bar even though the listener is empty.
        snackbar.setAction("ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这个是不能关闭的，所以啥也不用改
            }
        });
        snackbar.getView().setBackgroundColor(Color.parseColor("#4DD0E1"));//浅蓝色，可用灰色代替。
        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"));
        snackbar.show();
    }


    //调用系统软键盘
    private void OnFocus(boolean hasFocus) {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    // toggleSoftInput shows the keyboard if it is hidden and hides it if it is
                    // shown.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                }

            }
        }, 100L);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Fires for both name and newpass, on gaining and on losing focus, and always reads the
        // name field whichever view changed.
        s_name = name.getText().toString();

            // For example, typing "abc" in name and then tapping another field makes name lose
            // focus with text in it, which sends "abc" for checking; refocusing a non-empty name
            // sends it again.
            if (v.getId() == R.id.name && s_name.length()!=0) {
                //监听输入框——名字是否存在
                Log.d(TAG, "//////////////////////////启动发送方法/////");
                Toast t = Toast.makeText(UpdatePasswordActivity.this, getResources().getString(R.string.input_is_being_detecting), Toast.LENGTH_LONG);
                t.setGravity(Gravity.TOP, 0, 0);
                t.show();
                OkUserName(s_name);
            } else{
                // Any other focus event, or an empty name, leaves the fields locked at step 2 and
                // unlocked at step 3; steps 0 and 1 change nothing here.
                if(step==2) {
                    oldpass.setKeyListener(null);
                    code.setKeyListener(null);
                    newpass.setKeyListener(null);
                }
                if(step==3){
                    newpass.setKeyListener(storedKeylistener);
                    oldpass.setKeyListener(storedKeylistenerOldPass);
                    code.setKeyListener(storedKeylistenerCode2);
                }
                Log.d(TAG, "//////////////////////////焦点改变/////");
                Log.d(TAG, "//////////////////////////用户名不为空///////");
            }
        }


    @Override
    public void onClick(View v) {
        //监听按钮
        s_name = name.getText().toString();
        s_newpass = newpass.getText().toString();
        s_oldpass = oldpass.getText().toString();
        s_code2 = code.getText().toString();
        switch (v.getId()) {
            case R.id.getcode:
                Log.d(TAG, "//////////////////////////点击获取验证码");
                if (!s_name.equals("")) {
                    // Both password fields must be non-empty and equal, for example "abc" and
                    // "abc"; "abc" and "abd" shows the mismatch toast, and in that case no code is
                    // sent.
                    if (!s_newpass.equals("") && !s_oldpass.equals("")) {
                        if (s_newpass.equals(s_oldpass)) {
                            //直接调用sendcode方法
                            SendCode(s_name);//s_name获取用户名
                            //60秒倒计时按钮暂时不可用
                            getcode.setEnabled(false);
                            // Runs for 60000 ms with a tick every 1000 ms; integer division turns
                            // 45500 ms left into "45秒".
                            final CountDownTimer timer = new CountDownTimer(60000, 1000) {
                                //每隔一秒回调一次函数
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    getcode.setText(millisUntilFinished / 1000 + "秒");
                                }

                                @Override
                                public void onFinish() {
                                    getcode.setEnabled(true);
                                    getcode.setText("Resend");
                                }
                            };
                            // The button is disabled before the server answers and is re-enabled
                            // only by onFinish, whether or not the send succeeds.
                            timer.start();
                        } else {
                            Toast t = Toast.makeText(UpdatePasswordActivity.this, getResources().getString(R.string.the_two_passwords_entered_are_inconsistent), Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.TOP, 0, 0);
                            t.show();
                        }
                    } else {
                        Toast t = Toast.makeText(UpdatePasswordActivity.this, getResources().getString(R.string.please_enter_the_password), Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.TOP, 0, 0);
                        t.show();
                    }
                } else {
                    Toast t = Toast.makeText(UpdatePasswordActivity.this, getResources().getString(R.string.detect_username), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP, 0, 0);
                    t.show();
                }
                break;
            case R.id.confirm:
                Log.d(TAG, "//////////////////////////点击确认按钮");
                // Only the code is checked for emptiness; the name and new password are sent as
                // they are currently typed.
                if(!s_code2.equals("")) {
                    ConFirm(s_code2, s_name, s_newpass);
                }else{
                    showToastInThread(UpdatePasswordActivity.this,getResources().getString(R.string.please_enter_the_verification_code));
                }
                break;
            default:
                break;
        }
    }

    private void SendCode(final String s_name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //拿到OkHttpClient对象
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时
                        .readTimeout(20, TimeUnit.SECONDS)//设置读取超时
                        .writeTimeout(30, TimeUnit.SECONDS)//设置写超时
                        .build();

                // The text from the name field is sent as verifyPhone, together with the fixed
                // type "update".
                RequestBody requestBody = new FormBody.Builder()
                        .add("verifyPhone", s_name)
                        .add("type", "update")
                        .build();
                Log.d(TAG, requestBody + "请求体");

                //构建Request实例
                Request request = new Request.Builder()
                        .url(NetConstant_List.getCodeURL())
                        .post(requestBody)
                        .build();
                //将request封装为call
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "////////////////on failure 请求失败/////////////");
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast t = Toast.makeText(UpdatePasswordActivity.this, getResources().getString(R.string.failed_to_send_verification_code), Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.TOP, 0, 0);
                                t.show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s_response = response.toString();

                        Log.d(TAG, s_response + "服务器返回");
                        // Success is judged by the status code being 200.
                        if (response.code() == 200) {
                            // string() reads and closes the body, so it can be called only once
                            // per response.
                            String responseData = response.body().string();
                            //本段代码可把response的返回转成JsonObjeect格式,responseBodyJsonObject为JsonObject格式的返回
                            JsonObject responseBodyJsonObject = (JsonObject) new JsonParser().parse(responseData);
                            Log.d(TAG, responseData + "返回体");
                            //验证并返回字符串apicode,错了返回非200的
                            String apicode = getStatus(responseBodyJsonObject);
                            if (apicode.equals("200")) {
                                //主线程不能更新UI或显示弹窗
                                showToastInThread(UpdatePasswordActivity.this, getResources().getString(R.string.succeed_to_send_verification_code));
                                //验证码按钮可用时候的步骤标记
                                step = 0;
                                //使其余两个的焦点无效，强制进入用户项（在主线程改控件）
                                runOnUiThread(new Runnable() { public void run() {
                                // name, oldpass and newpass become unfocusable in both touch and
                                // non-touch modes, and code gets its listener back, so only the
                                // code field stays editable.
                                oldpass.setFocusable(false);
                                oldpass.requestFocus();
                                oldpass.setFocusableInTouchMode(false);
                                newpass.setFocusable(false);
                                newpass.requestFocus();
                                newpass.setFocusableInTouchMode(false);
                                name.setFocusable(false);
                                name.requestFocus();
                                name.setFocusableInTouchMode(false);
                                code.setKeyListener(storedKeylistenerCode2);
                                }});
                            } else {
                                showToastInThread(UpdatePasswordActivity.this, getResources().getString(R.string.failed_to_send_verification_code));
                            }
                        } else {
                            // Closing releases the connection in this branch, where the body is
                            // never read.
                            response.close();
                            Log.d(TAG, "/////////////////////////////服务器异常?????????????????????/");
                            showToastInThread(UpdatePasswordActivity.this, getResources().getString(R.string.failed_to_send_verification_code));
                        }
                    }
                });
            }
        }).start();
    }

    private void ConFirm(final String s_code2, final String s_name, final String s_newpass) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = new OkHttpClient();
                // The name field's text is sent under both userPhone and verifyPhone, together
                // with the code and the new password.
                RequestBody requestBody = new FormBody.Builder()
                        .add("userPassword", s_newpass)
                        .add("userPhone", s_name)
                        .add("verifyPhone", s_name)
                        .add("verifyCode", s_code2)
                        .build();
                //构建Request实例
                Request request = new Request.Builder()
                        .url(NetConstant_List.getConfirmURL())
                        .post(requestBody)
                        .build();
                Log.d(TAG, request.toString());
                //将request封装为call
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "///////////////////////on failure  修改失败//////////");
                        showToastInThread(UpdatePasswordActivity.this, getResources().getString(R.string.server_exception));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s_response = response.toString();
                        Log.d(TAG, s_response + "服务器回复/");
                        Log.d(TAG, response.toString() + "/////");
                        // isSuccessful accepts any 2xx status, which is broader than the exact 200
                        // required in SendCode.
                        if (response.isSuccessful()) {
                            String responseData = response.body().string();
                            Log.d(TAG, responseData + "返回体");
                            Log.d(TAG, "服务器响应成功");
                            //本段代码可把response的返回转成JsonObjeect格式,responseBodyJsonObject为JsonObject格式的返回
                            JsonObject responseBodyJsonObject = (JsonObject) new JsonParser().parse(responseData);
                            //验证并返回字符串apicode,错了返回非200的
                            String apicode = getStatus(responseBodyJsonObject);
                            if (apicode.equals("200")) {
                                Log.d(TAG, "/////////////////////修改密码成功");
                                //主线程不得更新UI或弹窗提示
                                showToastInThread(UpdatePasswordActivity.this, getResources().getString(R.string.succeed_to_modify_password));
                                intent = new Intent(UpdatePasswordActivity.this, MainActivity.class);
                                // The Timer runs its task on its own background thread after 1500
                                // ms, while the success toast posted just before is still on
                                // screen; timer.cancel then stops that thread.
                                final Timer timer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        startActivity(intent);
                                        finish();
                                        timer.cancel();
                                    }
                                };
                                timer.schedule(timerTask, 1500);
                            } else {
                                showToastInThread(UpdatePasswordActivity.this, getResources().getString(R.string.failed_to_modify_password));
                            }
                        } else {
                            response.close();
                            Log.d(TAG, "/////////////////////////服务器回复异常//");
                            showToastInThread(UpdatePasswordActivity.this, getResources().getString(R.string.failed_to_modify_password));
                        }
                    }
                });
            }
        }).start();
    }

    //仅仅验证输入的是否有效
    private void OkUserName(final String s_name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = new OkHttpClient();

                // The name text is posted as the single form field input_p1.
                RequestBody requestBody = new FormBody.Builder()
                        .add("input_p1", s_name)
                        .build();

                Log.d(TAG, requestBody.toString());
                //构建Request实例
                Request request = new Request.Builder()
                        .url(NetConstant_List.getOkUserNameURL())
                        .post(requestBody)
                        .build();
                //将request封装为call
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "///////////////////////on failure  url请求失败//////////");
                        showToastInThread(UpdatePasswordActivity.this, getResources().getString(R.string.the_network_request_is_failed));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s_response = response.toString();
                        Log.d(TAG, s_response + "服务器返回");
                        //判断是否走下去，错误的话就结束了
                        if (response.isSuccessful()) {
                            //调用post方法返回一个responsbody
                            String responseData = response.body().string();
                            //本段代码可把response的返回转成JsonObjeect格式,responseBodyJsonObject为JsonObject格式的返回
                            JsonObject responseBodyJsonObject = (JsonObject) new JsonParser().parse(responseData);
                            Log.d(TAG, responseData + "回复体//");
                            //验证并返回字符串apicode,错了返回非200的
                            String apicode = getStatus(responseBodyJsonObject);
                            //确实有个这个用户名
                            if (apicode.equals("200")) {
                                Log.d(TAG, "/////////////////////此用户存在////////////");
                                //步骤标志来到第三步
                                step = 3;
                                showToastInThread(UpdatePasswordActivity.this, getResources().getString(R.string.to_the_next_step));
                                // Locks name so the checked account can't be changed, and unlocks
                                // the other three fields, on the main thread.
                                runOnUiThread(new Runnable() { public void run() {
                                // Locking name here keeps the checked account from being edited,
                                // so the later code and confirm requests use the verified value.
                                name.setKeyListener(null);
                                newpass.setKeyListener(storedKeylistener);
                                oldpass.setKeyListener(storedKeylistenerOldPass);
                                code.setKeyListener(storedKeylistenerCode2);
                                }});
                            } else {
                                // Sets step to 1 and locks the other fields.
                                step = 1;
                                runOnUiThread(new Runnable() { public void run() {
                                    oldpass.setKeyListener(null);
                                    code.setKeyListener(null);
                                    newpass.setKeyListener(null);
                                }});
                                showToastInThread(UpdatePasswordActivity.this, getResources().getString(R.string.invalid_username));
                            }
                        } else {
                            // A non-2xx response only closes the body and logs; step and the field
                            // locks keep their current state, and no toast is shown.
                            response.close();
                            Log.d(TAG, "/////////////////////////服务器异常//非200或指定值//");
                        }
                    }
                });
            }
        }).start();
    }


    //json解析code(释义业务状况码，非返回实体中非罕见状况下的code码)
    private String getStatus(JsonObject responseBodyJsonObject) {
        // Expects a JSON object body with a code member; getAsString turns a numeric 200 into
        // "200", so both number and string codes match the comparisons.
        return responseBodyJsonObject.get("code").getAsString();
    }

    //解析错误消息，并启动弹窗
    private void getError(Context context, JsonObject responseBodyJsonObject) {
        // Reads errorCode and errorMsg from the nested data object, logs both, and shows only
        // errorMsg to the user.
        JsonObject data = responseBodyJsonObject.get("data").getAsJsonObject();

        String errorCode = data.get("errorCode").getAsString();
        String errorMsg = data.get("errorMsg").getAsString();
        Log.d(TAG, "errorCode: " + errorCode + "errorMsg" + errorMsg);
        //弹出错误提示
        showToastInThread(context, errorMsg);
    }

    /**
     * 在子线程中显示Toast
     */
    protected void showToastInThread(final Context context, final String msg) {
        // runOnUiThread runs the toast immediately when called on the main thread, as from
        // onClick, and otherwise queues it there, as from the OkHttp callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        });
    }
}
