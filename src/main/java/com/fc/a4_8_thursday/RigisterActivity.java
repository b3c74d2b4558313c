/*
 * Drives a registration screen: it wires the input fields, a consent checkbox and a company
 * picker, checks the form on each button tap, and posts code and registration requests with
 * OkHttp. Tapping the company field first fetches the company list, fills the shared options list
 * and the name-to-id map, then shows the picker on the main thread. The picked name is later
 * looked up in that map to get the id sent at registration. Network callbacks run off the main
 * thread, so each user message from them goes through runOnUiThread or the main-looper handler. A
 * successful registration opens MainActivity after a 1.5 second delay and closes this screen.
 */
package com.fc.a4_8_thursday;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fc.a4_8_thursday.utils.OkhttpUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import constant.NetConstant_List;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jaaksi.pickerview.dataset.OptionDataSet;
import org.jaaksi.pickerview.picker.BasePicker;
import org.jaaksi.pickerview.picker.OptionPicker;
import org.jaaksi.pickerview.util.Util;
import org.jaaksi.pickerview.widget.DefaultCenterDecoration;
import org.jaaksi.pickerview.widget.PickerView;

import service.ListOfQueryUnits;
import service.userApplyCompany;

/**
 * The activity is its own click listener, so the send-code and register buttons share one onClick
 * that tells them apart by view id.
 */
public class RigisterActivity extends AppCompatActivity implements View.OnClickListener {

    private TextInputEditText username;
    private TextInputEditText phone;
    private TextInputEditText password;
    private TextInputEditText confirmPassword;
    private TextInputEditText code;
    private TextInputEditText userNickName;
    /**
     * The s_ fields hold a snapshot of the inputs, refreshed at the start of every onClick; an
     * empty string means nothing was typed.
     */
    private String s_username = "";
    private String s_phone = "";
    private String s_password = "";
    private String s_password1 = "";
    private String s_code = "";
    /**
     * Holds the picker text, which is either the prompt or a company name chosen from the list.
     */
    private String s_UserApplyCompany = "";
    private String s_userNickName = "";

    private Button register;
    private Button send;
    private CheckBox checkBoxAgree;

    private final String TAG = "RigisterActivity";
    /**
     * Together with mActivityJumpTag, remembers the last launch target and its uptime so
     * checkDoubleClick can drop a repeat within 500 ms.
     */
    private long mClickTime;
    private String mActivityJumpTag;
    /**
     * Filled in onClick on the main thread right before register is called, then read on the
     * request thread to build the body; entries from earlier taps are overwritten key by key.
     */
    Map<String, String> formParams = new HashMap<>();
    public static final MediaType FORM_CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"); //表单提交的内容类型
    /**
     * Reassigned on every company-list fetch.
     */
    private Request request;
    /**
     * Set only when registration succeeds, and read by the timer task that opens MainActivity.
     */
    private Intent intent;
    private final Gson gson = new Gson();
    /**
     * OkHttp callbacks arrive on its own threads; picker work is posted here so it runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());//主线程Handler
    /**
     * Last company list returned by the server; set on the network thread in ListData.
     */
    private List<ListOfQueryUnits.Company> data;
    /**
     * Picker entries, one per company in server order; cleared and refilled on each successful
     * fetch.
     */
    final List<userApplyCompany> options = new ArrayList<>();
    /**
     * Maps company name to company id; a later duplicate name overwrites the earlier id, while
     * options still lists both entries.
     */
    HashMap map = new HashMap();
    /**
     * Acts as a drop-down: it shows the prompt until a company is picked, then the company name.
     */
    private TextView spinnerSimulator;
    private TextView tvXieyi;

    /**
     * Applies window flags, inflates the layout, binds views, sets picker defaults, and attaches
     * the company-field handler that loads the list and opens the picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The second setSystemUiVisibility call replaces the first, so the final flags are
        // layout-fullscreen plus light status bar icons.
        Window window = getWindow();
        // Lay the content out behind the status bar
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Transparent status bar
        window.setStatusBarColor(Color.TRANSPARENT);

        // Dark status bar icons
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_main_zhuce);


        // initview must run first: it assigns register, which initintent then uses.
        initview();
        initintent();
        // Static picker defaults are set here, before any OptionPicker is built in the click
        // handler below.
        initDefaultPicker();

        AppCompatActivity activity = this;
        spinnerSimulator = findViewById(R.id.userApplyCompany);
        spinnerSimulator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays up until ListData's callback cancels it on success, empty data,
                // a non-200 code or a failure.
                final ProgressDialog dialog = new ProgressDialog(v.getContext());
                dialog.setTitle(getResources().getString(R.string.tips));
                dialog.setMessage(getResources().getString(R.string.loading_please_wait_patiently));
                dialog.show();
                // A new picker is built on every tap; its data is filled only after the list
                // request returns.
                final OptionPicker picker = new OptionPicker.Builder(activity, 1, new OptionPicker.OnOptionSelectListener() {
                    @Override
                    public void onOptionSelect(OptionPicker picker, int[] position, OptionDataSet[] selectedOptions) {
                        // Guards against a selection callback that carries no options.
                        if (null == selectedOptions || selectedOptions.length <= 0) {
                            return;
                        }
                        // Only the first column is used; this text later serves as the key into
                        // map when registering.
                        spinnerSimulator.setText(selectedOptions[0].getValue());//显示选中的单位
                    }
                })
                        .create();
                System.out.println("提示之后");
                initlook(dialog, picker);
            }
        });


    }

    /**
     * Wraps the request setup so an exception thrown while building or enqueuing it is printed
     * instead of ending the tap; errors after enqueue arrive in the callback.
     */
    private void initlook(ProgressDialog dialog, OptionPicker picker) {
        try {
            ListData(dialog, picker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the register button is wired here; the send button is wired in initview.
     */
    private void initintent() {
        register.setOnClickListener(this);


    }

    /**
     * Binds every input and button; the consent checkbox decides whether the register button can
     * be tapped and how it is coloured.
     */
    private void initview() {
        username = findViewById(R.id.username);
        phone = findViewById(R.id.phone);
        password = findViewById(R.id.password);
        confirmPassword = findViewById(R.id.password1);
        code = findViewById(R.id.code);
        send = findViewById(R.id.send);
        userNickName = findViewById(R.id.userNickName);
        send.setOnClickListener(this);

        register = findViewById(R.id.next);
        checkBoxAgree = findViewById(R.id.checkBox2);
        checkBoxAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked enables register with the agree colour; unchecked disables it and greys
                // it out.
                if (b) {
                    register.setEnabled(true);
                    register.setBackgroundResource(R.color.register_agree);
                } else {
                    register.setEnabled(false);
                    register.setBackgroundResource(R.color.dialog_gray);
                }

            }
        });
        tvXieyi = findViewById(R.id.tv_xieyi);
        tvXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The privacy page opens in whichever app handles a VIEW intent for the web
                // address; the launch passes through the double-tap guard below.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://203.0.113.10/Monitor/web/privacyPolicy.do"));
                startActivity(intent);
            }
        });
    }

    /**
     * 设置滚轮的默认配置
     */
    private void initDefaultPicker() {
        PickerView.sDefaultVisibleItemCount = 5; // 默认可见的item个数
        PickerView.sDefaultItemSize = 50; // 默认每个item的默认高度
        PickerView.sDefaultIsCirculation = true; // 默认是否开启循环

        PickerView.sOutTextSize = 18;
        PickerView.sCenterTextSize = 18;
        PickerView.sCenterColor = Color.GRAY; // 默认中间item文本的颜色
        PickerView.sOutColor = 0xFF4DD0E1; //默认两边item文本的颜色

        // Converts 20 dp to pixels for the same padding on all four sides of each picker.
        int padding = Util.dip2px(this, 20);
        BasePicker.sDefaultPaddingRect = new Rect(padding, padding, padding, padding);
        BasePicker.sDefaultPickerBackgroundColor = Color.WHITE; // 默认背景色

        DefaultCenterDecoration.sDefaultLineWidth = 1; // 默认中间分割线宽度
        DefaultCenterDecoration.sDefaultLineColor = 0xFF4DD0E1; // 默认中间分割线的颜色
        // 默认中间分割线的边距
        int x = Util.dip2px(this, 10);
        int y = Util.dip2px(this, 2);
        DefaultCenterDecoration.sDefaultMarginRect = new Rect(x, -y, x, -y);
    }

    // 防快速点击
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity.startActivity routes through this method, so both the privacy-policy link and
        // the jump to MainActivity are filtered by checkDoubleClick.
        if (checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Returns false only for a launch whose target matches the previous one and comes within 500
     * ms of it; intents with neither component nor action always pass and leave the stored tag
     * untouched.
     */
    protected boolean checkDoubleClick(Intent intent) {
        String tag;
        if (intent.getComponent() != null) { // 优先匹配显示跳转
            tag = intent.getComponent().getClassName();
        } else if (intent.getAction() != null) { // 再匹配隐式跳转
            tag = intent.getAction();
        } else {
            return true;
        }
        boolean doubleClick = true;
        // Example: a launch at uptime 10000 ms, then the same target at 10300 ms; 10000 >= 10300 -
        // 500 = 9800, so the second launch is dropped.
        if (tag.equals(mActivityJumpTag) && mClickTime >= (SystemClock.uptimeMillis() - 500)) {
            doubleClick = false;
        }
        // Updated even when the launch is dropped, so a run of taps each under 500 ms apart keeps
        // being dropped.
        mActivityJumpTag = tag;
        mClickTime = SystemClock.uptimeMillis();
        return doubleClick;
    }

    /**
     * Reads every input first so both buttons check the same snapshot of the form.
     */
    @Override
    public void onClick(View view) {

        s_username = username.getText().toString();
        s_phone = phone.getText().toString();
        s_password = password.getText().toString();
        s_password1 = confirmPassword.getText().toString();
        s_code = code.getText().toString();
        s_UserApplyCompany = spinnerSimulator.getText().toString();
        s_userNickName = Objects.requireNonNull(userNickName.getText()).toString();

        // Looks up the id for the company name from the last list fetch; it is null when the text
        // is not a key in map, such as the prompt text.
        Object s_id = map.get(s_UserApplyCompany);

        switch (view.getId()) {
            case R.id.next:
                // Checks run in a fixed order and stop at the first failure with a top-of-screen
                // toast: username, nickname, an 11-character phone, both passwords, matching
                // passwords, a 6-character code, then a chosen company.
                if (!s_username.equals("")) {
                    if (!s_userNickName.equals("")) {
                        if (!s_phone.equals("")&&s_phone.length()==11) {
                            if (!s_password.equals("") && !s_password1.equals("")) {
                                if (s_password.equals(s_password1)) {

                                    if(!s_code.equals("")&&s_code.length()==6){
                                        if(!s_UserApplyCompany.equals("点击选择注册单位")) {
                                            // Any exception here, including a null company id, is
                                            // printed and ends the tap without sending anything.
                                            try {
                                                //写表单
                                                System.out.println(s_id.toString() + "///打印传递用户单位ID");
                                                // The phone goes in twice, under userPhone and
                                                // verifyPhone.
                                                formParams.put("userPassword", s_password);
                                                formParams.put("userName", s_username);
                                                formParams.put("userPhone", s_phone);
                                                formParams.put("verifyPhone", s_phone);
                                                formParams.put("verifyCode", s_code);
                                                formParams.put("userApplyCompany", s_id.toString());
                                                formParams.put("userNickName", s_userNickName);
                                                // register builds its request body from formParams,
                                                // filled just above, rather than from its arguments.
                                                register(s_username, s_phone, s_password, s_code, s_id.toString(), s_userNickName);
                                                break;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                break;
                                            }
                                        }else{
                                            Toast t = Toast.makeText(this, getResources().getString(R.string.please_select_the_registered_company), Toast.LENGTH_SHORT);
                                            t.setGravity(Gravity.TOP, 0, 0);
                                            t.show();
                                            break;
                                        }

                                    }else {
                                        // The code prompt is shown both as a 30-second Snackbar,
                                        // whose OK action does nothing beyond the Snackbar's own
                                        // dismissal, and as a toast.
                                        Snackbar snackbar=Snackbar.make(view, getResources().getString(R.string.please_enter_the_verification_code), 30000);
                                        snackbar.setAction("ok", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                            }
                                        });
                                        //修改背景颜色
                                        View snack = snackbar.getView();
                                        snack.setBackgroundColor(Color.parseColor("#4DD0E1"));
                                        //修改字体颜色
                                        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"));
                                        snackbar.show();
                                        Toast t = Toast.makeText(this, getResources().getString(R.string.please_enter_the_verification_code), Toast.LENGTH_SHORT);
                                        t.setGravity(Gravity.TOP, 0, 0);
                                        t.show();
                                                break;
                                            }
                                }else {
                                        Toast t = Toast.makeText(this, getResources().getString(R.string.the_two_passwords_entered_are_inconsistent), Toast.LENGTH_SHORT);
                                        t.setGravity(Gravity.TOP, 0, 0);
                                        t.show();
                                              break;
                                }
                            }else {
                                  Toast t = Toast.makeText(this, getResources().getString(R.string.please_enter_the_password), Toast.LENGTH_SHORT);
                                  t.setGravity(Gravity.TOP, 0, 0);
                                  t.show();
                                      break;
                            }
                        }else {
                            Toast t = Toast.makeText(this, getResources().getString(R.string.please_enter_your_mobile_phone_number), Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.TOP, 0, 0);
                            t.show();
                                  break;
                        }
                    }else {
                        Toast t = Toast.makeText(this, getResources().getString(R.string.please_enter_user_nickname), Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.TOP, 0, 0);
                        t.show();
                            break;
                    }
                }else {
                    Toast t = Toast.makeText(this, getResources().getString(R.string.please_enter_username), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP, 0, 0);
                    t.show();
                        break;
                }
            // Sending a code needs the same first five checks as registering, but not the code or
            // the company.
            case R.id.send:
                if (!s_username.equals("")) {
                    if (!s_userNickName.equals("")) {
                        if (!s_phone.equals("")&&s_phone.length()==11) {
                            if (!s_password.equals("") && !s_password1.equals("")) {
                                if (s_password.equals(s_password1)) {
                                    // The button is disabled for 60 seconds while the code request
                                    // runs, whatever its result.
                                    sendVerifyCode(s_phone);
                                    send.setEnabled(false);
                                    new CountDownTimer(60 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            // Shows whole seconds left, for example 42700 ms
                                            // becomes "42秒".
                                            send.setText(millisUntilFinished / 1000 + "秒");
                                        }

                                        @Override
                                        public void onFinish() {
                                            send.setEnabled(true);
                                            // After the countdown the button is enabled again for
                                            // another request.
                                            send.setText("Resend");
                                        }
                                    }.start();
                                }else {
                                    Toast t = Toast.makeText(this, getResources().getString(R.string.the_two_passwords_entered_are_inconsistent), Toast.LENGTH_SHORT);
                                    t.setGravity(Gravity.TOP, 0, 0);
                                    t.show();
                                       break;
                                }
                            }else {
                                Toast t = Toast.makeText(this, getResources().getString(R.string.please_enter_the_password), Toast.LENGTH_SHORT);
                                    t.setGravity(Gravity.TOP, 0, 0);
                                    t.show();
                                       break;
                            }
                        }else {
                            Toast t = Toast.makeText(this, getResources().getString(R.string.please_enter_your_mobile_phone_number), Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.TOP, 0, 0);
                            t.show();
                                   break;
                        }
                    }else {
                        Toast t = Toast.makeText(this, getResources().getString(R.string.please_enter_user_nickname), Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.TOP, 0, 0);
                        t.show();
                               break;
                    }
                }else {
                    Toast t = Toast.makeText(this, getResources().getString(R.string.please_enter_username), Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.TOP, 0, 0);
                    t.show();
                    break;
            }


        }
    }


    /**
     * 验证码
     *
     * @param s_phone
     */
    private void sendVerifyCode(final String s_phone) {
        //在子线程中发起请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These timeouts apply to this client only; the company list uses the shared
                // client from OkhttpUtils.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();
                // Posts the phone with the fixed type "register" as form fields.
                RequestBody requestBody = new FormBody.Builder()
                        .add("verifyPhone", s_phone)
                        .add("type", "register")
                        .build();

                Request request = new Request.Builder()
                        .url(NetConstant_List.getGetOtpCodeURL())
                        .post(requestBody)
                        .build();
                Log.d(TAG, "/////////////送出///////");
                // enqueue runs the call on OkHttp's own threads, so the callbacks below never run
                // on the UI thread.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Log.d(TAG, "/////////////////////////////////////on Failure 请求失败//测试失败 " + e.getMessage());
                        e.printStackTrace();
                        showToastInThread(RigisterActivity.this, getResources().getString(R.string.failed_to_send_verification_code));
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseStr = response.toString();
                        Log.d(TAG, responseStr + "服务器返回");
                        // Only a 2xx HTTP reply is parsed; its body is read once into a string
                        // before parsing.
                        if (response.isSuccessful()) {
                            Log.d(TAG, "/////////////判断服务器响应成功2");
                            //拿到服务器返回的数据

                            String responseData = Objects.requireNonNull(response.body()).string();
                            JsonObject responseBodyJsonObject = (JsonObject) new JsonParser().parse(responseData);
                            Log.d(TAG, responseData + "回复体");
                            // A JSON code other than "200" shows no message to the user.
                            if (getStatus(responseBodyJsonObject).equals("200")) {
                                Log.d(TAG, "///////////////////////////////////////验证码发送成功//////////////////////////////////////");
                                showToastInThread(RigisterActivity.this, getResources().getString(R.string.succeed_to_send_verification_code));
                            }
                        } else {
                            // Closes the unread body of an unsuccessful reply before reporting the
                            // failure.
                            response.close();
                            Log.d(TAG, "//////////////////////////////服务器异常稍后重试///////////////////////");
                            showToastInThread(RigisterActivity.this, getResources().getString(R.string.failed_to_send_verification_code));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 注册
     *
     * @param s_username         用户姓名
     * @param s_phone            用户手机号
     * @param s_password         用户密码
     * @param s_code             用户验证码
     * @param s_UserApplyCompany 用户单位ID
     * @param s_userNickName     用户昵称
     */
    private void register(final String s_username, final String s_phone, final String s_password, final String s_code, final String s_UserApplyCompany, final String s_userNickName) {
        //在子线程中发起请求
        new Thread(new Runnable() {
            @Override
            public void run() {

                // A plain client with OkHttp's default timeouts.
                OkHttpClient okHttpClient = new OkHttpClient();

                //表单传输
                StringBuffer sb = new StringBuffer();
                // Builds an application/x-www-form-urlencoded body by hand: each value is UTF-8
                // URL-encoded and followed by "&", so userName "a b" becomes "userName=a+b&"; key
                // order follows HashMap iteration.
                for (String key : formParams.keySet()) {
                    try {
                        sb.append(key + "=" + URLEncoder.encode(formParams.get(key), "UTF-8") + "&");
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 support is required of every Java platform, so this branch does
                        // not run for this encoding.
                        e.printStackTrace();
                    }
                }
                Log.i("TAG", "" + formParams.keySet());
                RequestBody body = RequestBody.create(FORM_CONTENT_TYPE, sb.toString());  //表单数据提交
                Request request = new Request.Builder()
                        .url(NetConstant_List.getRegisterURL())
                        .post(body)
                        .build();
                // As with the code request, results come back on an OkHttp thread.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Log.d(TAG, "////////////////////////////////on failue 错误////测试错误: " + e.getMessage());
                        // Network failures show the login-failure string here.
                        showToastInThread(RigisterActivity.this, getResources().getString(R.string.failed_to_login));
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        String responseStr = response.toString();
                        Log.d(TAG, responseStr + "服务器返回2");
                        if (response.isSuccessful()) {
                            Log.d(TAG, "/////////////判断服务器响应成功2");
                            //拿到服务器返回的数据
                            String responseBodyStr = Objects.requireNonNull(response.body()).string();

//这个resBody只能用一次，不然会抛异常，下面是可以用的
                            JsonObject responseBodyJsonObject = (JsonObject) new JsonParser().parse(responseBodyStr);
                            Log.d(TAG, responseBodyStr + "回复体");
                            // On a JSON code of "200" the success toast is shown and MainActivity
                            // opens 1500 ms later; any other code shows the server's message
                            // field.
                            if (getStatus(responseBodyJsonObject).equals("200")) {

                                showToastInThread(RigisterActivity.this, getResources().getString(R.string.succeed_to_register));
                                intent = new Intent(RigisterActivity.this, MainActivity.class);
                                // The Timer thread starts MainActivity and finishes this activity,
                                // then cancels the timer so its thread ends.
                                final Timer timer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        startActivity(intent);
                                        finish();
                                        timer.cancel();
                                    }
                                };
                                 // The 1.5 second delay leaves the success toast visible before
                                 // the screen changes.
                                 timer.schedule(timerTask, 1500);

                            } else {
                                //错误
                                String message = errorMessage(responseBodyJsonObject);
                                showToastInThread(RigisterActivity.this, message);

                                Log.d(TAG, "/////////注册失败");

                            }
                        } else {
                            // A non-2xx HTTP reply is closed unread and reported with the
                            // login-failure string.
                            response.close();
                            Log.d(TAG, "/////////////////////服务异常/////////////////////////////////");
                            showToastInThread(RigisterActivity.this, getResources().getString(R.string.failed_to_login));
                        }
                    }
                });
            }
        }).start();


    }

    /**
     * Reads the top-level code member as a string, so a numeric 200 and a string "200" both give
     * "200"; the member must be present.
     */
    private String getStatus(JsonObject responseBodyJsonObject) {
        JsonElement jsonElement = responseBodyJsonObject.get("code");
        return jsonElement.getAsString();

    }


    /**
     * Returns the top-level message member as text for display.
     */
    private String errorMessage(JsonObject responseBodyJsonObject) {
        JsonElement jsonElementDataErrorMsg = responseBodyJsonObject.get("message");
        return jsonElementDataErrorMsg.getAsString();
    }

    /**
     * 返回报错的情况
     *
     * @param context                Activity context
     * @param responseBodyJsonObject 返回的json
     */
    private void getError(Context context, JsonObject responseBodyJsonObject) {
        // Expects data to be an object holding errorCode; logs that code with the message, then
        // toasts only the message.
        JsonElement jsonElementDataErrorInfo = responseBodyJsonObject.get("data");
        JsonElement jsonElementDataErrorCode = jsonElementDataErrorInfo.getAsJsonObject().get("errorCode");
        JsonElement jsonElementDataErrorMsg = responseBodyJsonObject.get("message");
        String errorCode = jsonElementDataErrorCode.getAsString();
        String errorMsg = jsonElementDataErrorMsg.getAsString();
        Log.d(TAG, "errorCode: " + errorCode + "errorMsg" + errorMsg);
        showToastInThread(context, errorMsg);
    }

    /**
     * 子线程中弹出toast弹窗
     *
     * @param context Activity context
     * @param Message 弹窗信息
     */
    protected void showToastInThread(Context context, final String Message) {

        // Moves the toast to the main thread so callers on OkHttp threads can show it; the text is
        // shown long, at the top of the screen.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(context, Message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        });

    }


    /**
     * 单位列表
     */
    private void ListData(ProgressDialog dialog, OptionPicker picker) {


        // The company list is fetched with an empty form POST.
        RequestBody requestBody = new FormBody.Builder()
                .build();

        request = new Request.Builder()
                .url(NetConstant_List.getListOfQueryUnits())
                .post(requestBody)
                .build();

        // Uses the shared client from OkhttpUtils; the result drives the dialog and picker passed
        // in from the click handler.
        OkhttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The failure path closes the loading dialog and tells the user the request
                // failed.
                dialog.cancel();
                Log.d(TAG, "//////////////////////////////请求url失败: //////////////////////////" + e.getMessage());
                showToastInThread(RigisterActivity.this, getResources().getString(R.string.the_network_request_is_failed));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Non-200 HTTP replies, and JSON codes other than 200, close the dialog and show
                // no picker.
                if (response.code() == 200) {
                    // Clearing before refilling keeps a repeated fetch from adding companies
                    // twice.
                    map.clear();
                    options.clear();
                    String result = Objects.requireNonNull(response.body()).string();//服务器返回的数据
                    System.out.println("result = " + result);
                    // Gson maps the whole reply into ListOfQueryUnits; code and data come from its
                    // fields.
                    ListOfQueryUnits units = gson.fromJson(result, ListOfQueryUnits.class);

                    data = units.getData();
                    if (units.getCode() == 200) {
                        // An empty list closes the dialog and asks the user to contact the
                        // administrator; no picker is shown.
                        if (data.size() == 0) {
                            showToastInThread(RigisterActivity.this, getResources().getString(R.string.the_company_information_has_no_data_please_contact_the_administrator));
                            dialog.cancel();
                        } else {
                            System.out.println("units = " + units);
                            System.out.println("data = " + String.valueOf(data));
                            // For a list of [A with id 5, B with id 7], options becomes [A, B] and
                            // map becomes {A=5, B=7}.
                            for (int i = 0; i < data.size(); i++) {
                                options.add(new userApplyCompany(data.get(i).getCompanyName()));
                                map.put(data.get(i).getCompanyName(), data.get(i).getCompanyId());
                            }
                            // The picker is filled and shown on the main thread, and only then is
                            // the dialog closed.
                            handler.post(new Runnable() {//传递数据意味修改UI
                                @Override
                                public void run() {
                                    picker.setData(options);
                                    picker.show();
                                    dialog.cancel();
                                }
                            });
                        }
                    } else {
                        // A JSON code other than 200 closes the dialog with no message.
                        dialog.cancel();
                    }


                } else {
                    response.close();
                    dialog.cancel();
                }

            }
        });
    }


}
