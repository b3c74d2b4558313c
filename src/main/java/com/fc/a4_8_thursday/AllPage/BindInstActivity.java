/*
 * Shows the instruments bound to the logged-in account in a pull-to-refresh list and lets the user
 * open one of them. On create it starts MyService, then a worker thread reads the saved token and
 * asks the server for the bound list through OKhttpClick.getEn. The reply is parsed with Gson on
 * OkHttp's callback thread, and all UI work is posted to the main-thread handler, where a fresh
 * adapter is attached to the RecyclerView. Tapping a row passes that row's instrument id and host
 * id to SampleActivity. Every launch goes through checkDoubleClick, which drops a repeat of the
 * same target within 500 ms.
 */
package com.fc.a4_8_thursday.AllPage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fc.a4_8_thursday.Adapter.BindInstAdapter;
import com.fc.a4_8_thursday.BaseActivity;
import com.fc.a4_8_thursday.R;
import com.fc.a4_8_thursday.zcq.MsgBind;
import com.fc.a4_8_thursday.zcq.OKhttpClick;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import service.MyService;

public class BindInstActivity extends BaseActivity implements View.OnClickListener{
    RecyclerView rc_one;
    private SwipeRefreshLayout swiperefresh;
    private final String TAG=BindInstActivity.class.getSimpleName();
    String strjson;
    /**
     * One Gson instance is shared by every refresh; it is only used on the OkHttp callback thread.
     */
    final Gson  gson = new Gson();
    /**
     * Latest reply that had non-null data; row clicks index into it, so it must stay in step with
     * the adapter built from it.
     */
    MsgBind msgBind;
    private Intent intent;
    private Button bUser;
    //防止短时间内多次点击，启动多个activity
    //so，需要重写一下startActivityForResult方法
    // 记录上次点击的activity
    private String mActivityJumpTag;
    // 上次点击的时间
    private long mClickTime;
    /**
     * Bound to the main looper so code running on the network callback thread can hand toasts and
     * RecyclerView updates back to the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initview();
        //开启后服务
        Intent intent = new Intent(this, MyService.class);
        // The local intent shadows the field of the same name, so the field is left untouched
        // here.
        startService(intent);
        //开启数据线程
        initdata();
        //初始化刷新
        initfresh();
    }
    private void initview() {
        rc_one =  findViewById(R.id.rc_one);//获取绑定好的数据
        swiperefresh = findViewById(R.id.swiperefresh);
        bUser = findViewById(R.id.button_user);bUser.setOnClickListener(this);
    }
    //初始化刷新
    private void initfresh() {
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 请求数据
                try {
                    initdata();
                    // initdata only starts a thread and returns, so the spinner is hidden at once
                    // rather than when the data arrives; network errors reach onFailure, not this
                    // catch.
                    swiperefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BindInstActivity.this,getResources().getString(R.string.failed_to_refresh),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //初始化数据
    private void initdata() {
        new Thread(()->{
            // The token saved in the "storing data" preferences is sent as a query parameter; if
            // none is stored, an empty token is sent.
            SharedPreferences sp_Get = getSharedPreferences("storing data", Activity.MODE_PRIVATE);
            String token = sp_Get.getString("token", "");
            String url="http://203.0.113.1//Monitor/app/bind/selectBind.do?token="+token;
            // Asynchronous call: the callbacks below run on an OkHttp thread, not on this worker
            // thread or the UI thread.
            OKhttpClick.getEn(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BindInstActivity.this,getResources().getString(R.string.please_connect_to_the_network),Toast.LENGTH_SHORT).show();
                        }
                    });
                    Log.e("TAG","网络请求失败:");
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so the raw JSON is kept in strjson for
                    // logging.
                    strjson = response.body().string();
                    Log.e("TAG","MsgBind json字符串:"+strjson);
                    //反序列化
                    MsgBind reply = gson.fromJson(strjson, MsgBind.class);
                    // A body Gson cannot map to a usable object, or one without data, shows the
                    // refresh-failed toast and leaves the current list and msgBind as they were.
                    if (reply == null || reply.getData() == null) {
                        handler.post(() -> Toast.makeText(BindInstActivity.this,getResources().getString(R.string.failed_to_refresh),Toast.LENGTH_SHORT).show());
                        return;
                    }
                    // Assigned only after the null checks, so a failed refresh never replaces data
                    // the visible list still uses.
                    msgBind = reply;
                    Log.e("TAG"," msg_Bind:"+ "[null]".equals(msgBind.getData().toString()));
                    //         请求成功，获取数据了
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //判断msg_Bind是否为空
                            if("[null]".equals(msgBind.getData().toString())){
                                // A data value whose string form is exactly [null] is treated as
                                // an empty result: only this toast is shown and the old adapter
                                // stays.
                                Toast.makeText(BindInstActivity.this,getResources().getString(R.string.no_data_please_wait_for_administrator_to_add_instrument),Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(BindInstActivity.this,getResources().getString(R.string.succeed_to_refresh),Toast.LENGTH_SHORT).show();
                                // 刷新时只保留一条分割线
                                if (rc_one.getItemDecorationCount() == 0) {
                                    // Without this count check, each successful refresh would add
                                    // one more divider, stacking lines between rows.
                                    rc_one.addItemDecoration(new DividerItemDecoration(BindInstActivity.this,DividerItemDecoration.VERTICAL));
                                }
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BindInstActivity.this);
                                rc_one.setLayoutManager(linearLayoutManager);
                                // A new adapter and layout manager are built on every refresh, so
                                // the list always reflects the newest msgBind.
                                BindInstAdapter adapter = new BindInstAdapter(msgBind,BindInstActivity.this);
                                rc_one.setAdapter(adapter);
                                adapter.setRecyclerItemClickListener(new BindInstAdapter.OnRecyclerItemClickListener() {
                                    @Override
                                    public void onRecyclerItemClick(int position) {
                                        Intent intent = new Intent(BindInstActivity.this, SampleActivity.class);
                                        // SampleActivity reads these two extras under exactly
                                        // these keys, "bind_1" and "HostId".
                                        intent.putExtra("bind_1",msgBind.getData().get(position).getInstId());
                                        intent.putExtra("HostId",msgBind.getData().get(position).getInstHostId());
                                        startActivity(intent);
                                        Log.e("TAG", "点击了第" + (position+1) + "个");
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }).start();
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity also goes through startActivityForResult, so this gate covers
        // plain launches too.
        if (checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
    /**
     * 是否重复跳转
     */
    protected boolean checkDoubleClick(Intent intent) {
        String tag;
        // The target class name is used as the key; an action string is the fallback, and an
        // intent with neither always passes.
        if (null != intent.getComponent()) {
            tag = intent.getComponent().getClassName();
        } else if (null != intent.getAction()) {
            tag = intent.getAction();
        } else {
            return true;
        }
        boolean flag = true;
        // Example: a launch at uptime 10000 ms records 10000; the same target at 10300 gives 10000
        // >= 9800 and is blocked.
        if (tag.equals(mActivityJumpTag) && mClickTime >= (SystemClock.uptimeMillis() - 500)) {
            flag = false;
        }
        // Updated even when blocked: continuing the example, a tap at 10600 compares against 10300
        // and is blocked again, so steady tapping keeps being suppressed.
        mActivityJumpTag = tag;
        mClickTime = SystemClock.uptimeMillis();
        return flag;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_user :
                // Stored in the field, so it is replaced on each tap.
                intent = new Intent(this,UserControlActive.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }
}
