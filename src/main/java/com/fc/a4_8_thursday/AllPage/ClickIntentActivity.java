/*
 * Shows the details of one experiment record passed in as a serialized ExpinfoListDTO under the
 * "bean" extra. Each getter's value is copied into its own TextView, synchronously in onCreate.
 */
package com.fc.a4_8_thursday.AllPage;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fc.a4_8_thursday.R;
import com.fc.a4_8_thursday.zcq.MsgExp;
import com.google.gson.Gson;

public class ClickIntentActivity extends AppCompatActivity {
    private MsgExp.DataDTO.ExpinfoListDTO bean;
    private TextView tv_NO,tv_all_scantime,tv_sample_deta,tv_solvent_deta,tv_equipment_deta,tv_scantime_deta,tv_finally_time,expinfoNmrfilePath;
    private String bind;
    private final Gson gson = new Gson();
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_intent);
        //判断当前版本大于等于android 6.0 设置状态栏为亮色模式，需要6.0或以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status-bar icons over a transparent bar; this flag needs API 23.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            // Views are found and filled only inside this version branch, so on API levels below
            // 23 the screen shows just the bare layout.
            initview();
            initdata();
        }

    }
    //同步初始化数据,
    private void initdata() {
        //获取数据
        if (getIntent() != null) {
            // Callers must put a Serializable ExpinfoListDTO under the key "bean"; without it bean
            // stays null and the setText calls below throw a NullPointerException.
            bean = (MsgExp.DataDTO.ExpinfoListDTO) getIntent().getSerializableExtra("bean");
        }
        //初始化
        tv_NO.setText(bean.getExpinfoPulseseq());
        tv_sample_deta.setText(bean.getExpinfoSample());
        tv_solvent_deta.setText(bean.getExpinfoSolvent());
        tv_equipment_deta.setText(bean.getExpinfoExperiment());
        tv_scantime_deta.setText(bean.getExpinfoTotalScan());
        tv_all_scantime.setText(bean.getExpinfoAlreadyScan());
        tv_finally_time.setText(bean.getExpinfoEndTime());
        expinfoNmrfilePath.setText(bean.getExpinfoNmrfilePath());
    }

    private void initview() {
        // Every view is looked up before initdata runs, because initdata writes into these fields
        // right away.
        tv_NO=findViewById(R.id.tv_NO);
        tv_all_scantime=findViewById(R.id.tv_all_scantime);
        tv_sample_deta=findViewById(R.id.tv_sample_deta);
        tv_solvent_deta=findViewById(R.id.tv_solvent_deta);
        tv_equipment_deta=findViewById(R.id.tv_equipment_deta);
        tv_scantime_deta=findViewById(R.id.tv_scantime_deta);
        tv_finally_time=findViewById(R.id.tv_finally_time);
        expinfoNmrfilePath=findViewById(R.id.expinfoNmrfilePath);
    }
}
