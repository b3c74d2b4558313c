/*
 * Hosts two status fragments for one selected instrument, with two tabs that switch between them
 * in the id_fragment container. On create it shows the sample-status fragment, reads the
 * instrument id and host id sent by BindInstActivity, and saves them to the "storing data"
 * preferences under "bind" and "instHostId". Launches are filtered by the same 500 ms repeat check
 * used in BindInstActivity.
 */
package com.fc.a4_8_thursday.AllPage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fc.a4_8_thursday.BaseActivity;
import com.fc.a4_8_thursday.Fragment.InstStatusFragment;
import com.fc.a4_8_thursday.Fragment.SampleStatusFragment;
import com.fc.a4_8_thursday.R;

public class SampleActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_sample,tv_status;
    public String bind;
    public String HostId;
    private String mActivityJumpTag;
    private long mClickTime;
    private SharedPreferences sharedPreferences;//遍布全程的操作
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
        // After recreation the FragmentManager restores the fragment it already had; adding again
        // would stack a second one in the container.
        if (savedInstanceState == null) {//重建时保留已恢复的页面
            FragmentManager fragmentManager = getSupportFragmentManager();//开始
            FragmentTransaction transaction = fragmentManager.beginTransaction();//开启事务
            // The sample-status page is the default view; add is only safe here because the
            // container starts empty.
            transaction.add(R.id.id_fragment,new SampleStatusFragment());//默认导航，样品状态
            transaction.commit();//结束
        }
        tv_sample=findViewById(R.id.btn_sample);
        tv_status=findViewById(R.id.btn_state);
        tv_sample.setOnClickListener(this);
        tv_status.setOnClickListener(this);
        //接受传过来的数据
        Intent intent = getIntent();
        // Key names match what BindInstActivity puts: "bind_1" for the instrument id and "HostId"
        // for the host id. Either is null if the extra is missing.
        bind = intent.getStringExtra("bind_1");
        HostId = intent.getStringExtra("HostId");
        Log.e("TAG", "bind:"+bind+"/////////HostId="+HostId);
        //将数据储存进sharepreference中
        sharedPreferences = getSharedPreferences("storing data",Context.MODE_PRIVATE);
        // apply writes to disk in the background; the in-memory values can be read from this same
        // preferences file at once.
        editor = sharedPreferences.edit();
        editor.putString("bind",bind);
        editor.putString("instHostId",HostId);
        editor.apply();
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // startActivity calls also reach this override, so repeated taps on one target are
        // filtered here.
        if (checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * 是否重复跳转
     */
    protected boolean checkDoubleClick(Intent intent) {
        String tag;
        if (null != intent.getComponent()) {
            tag = intent.getComponent().getClassName();
        } else if (null != intent.getAction()) {
            tag = intent.getAction();
        } else {
            return true;
        }
        boolean flag = true;
        // The window is measured from the last attempt, blocked or not: with 500 ms, taps at 0,
        // 400 and 800 let only the first one through.
        if (tag.equals(mActivityJumpTag) && mClickTime >= (SystemClock.uptimeMillis() - 500)) {
            flag = false;
        }
        mActivityJumpTag = tag;
        mClickTime = SystemClock.uptimeMillis();
        return flag;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();//开始
        FragmentTransaction transaction = fragmentManager.beginTransaction();//开启事务
        // replace removes whatever fragment sits in the container, so the two pages never stack.
        switch (v.getId()){
            case R.id.btn_sample:
                transaction.replace(R.id.id_fragment,new SampleStatusFragment());//默认导航，样品状态
                break;
            case R.id.btn_state:
                transaction.replace(R.id.id_fragment,new InstStatusFragment());//设备状态
                break;
            default:
                break;
        }
        // A new transaction is created and committed on every click, including clicks handled by
        // the default branch.
        transaction.commit();//结束
    }
}
