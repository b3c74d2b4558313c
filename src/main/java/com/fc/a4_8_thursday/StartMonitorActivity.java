/*
 * Shows the screen that follows an alert, stores fixed user and instrument ids, and coordinates
 * the alert state through the "RunOrStop" entry of a private preferences file. The button opens
 * BindInstActivity, closes this screen, calls NO on the MediaPlay_wongwong instance and writes "1"
 * to RunOrStop. About one second after creation, stopFunction reads that entry and shows a prompt
 * only while it holds "0"; the prompt's close action also writes "1".
 */
package com.fc.a4_8_thursday;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fc.a4_8_thursday.AllPage.BindInstActivity;
import com.google.android.material.snackbar.Snackbar;

import service.MediaPlay_wongwong;

public class StartMonitorActivity extends AppCompatActivity {
    private ConstraintLayout constraintLayout;
    private View view;
    /**
     * Created while the activity is constructed on the main thread, so anything posted to it runs
     * on the main thread, where stopFunction has to build its Snackbar.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //布局延伸到状态栏下方
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        //设置状态栏的颜色
        window.setStatusBarColor(Color.TRANSPARENT);
        //浅色状态栏（深色图标）
        window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //设置启用过渡
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        window.setAllowEnterTransitionOverlap(false);

//      设置activity_layout
        setContentView(R.layout.activity_main_jiemian);
        Button button = findViewById(R.id.button);
        constraintLayout = findViewById(R.id.constraintLayout);

        // Each onCreate overwrites userId and instId with "1" in the private "storing data" file.
        SharedPreferences storingData  = getSharedPreferences("storing data",MODE_PRIVATE);
        SharedPreferences.Editor editor1 = storingData.edit();
        //假数据
        String strUserId="1";
        String strInstId="1";
        editor1.putString("userId",strUserId);
        editor1.putString("instId",strInstId);
        editor1.apply();
        editor1.commit();

        // Declared final because the anonymous click listener below captures it.
        final MediaPlay_wongwong mediaPlayWongwong= new MediaPlay_wongwong();
//      跳转到绑定页面并停止铃声
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StartMonitorActivity.this,BindInstActivity.class);
                startActivity(intent);
                // finish only schedules the activity's destruction, so the NO call and the flag
                // write below still run.
                finish();
                mediaPlayWongwong.NO();
                //标记为已停止
                SharedPreferences runOrStopPreferences  = getSharedPreferences("RunOrStop",MODE_PRIVATE);
                SharedPreferences.Editor editor1 = runOrStopPreferences.edit();
                // "1" marks the alert as stopped; stopFunction shows its prompt only while the
                // value is "0".
                editor1.putString("RunOrStop","1");
                editor1.apply();
            }
        });
//启动后延时检查一次
        new Thread() {
            public void run() {
                // The thread only schedules the check; the runnable itself runs one second later
                // on the main thread through handler.
                handler.postDelayed(runnable, 1000);//一秒后执行一次runnable.
            }
        }.start();
    }
    //结束运行
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            stopFunction();
        }
    };
    //弹出框提示函数
    public void stopFunction() {
        SharedPreferences runOrStopPreferences  = getSharedPreferences("RunOrStop",MODE_PRIVATE);
        // The default "" means a missing entry never shows the prompt; only the exact value "0"
        // does.
        String runOrStop = runOrStopPreferences.getString("RunOrStop","");
        if(runOrStop.equals("0")) {
            Snackbar snackbar = Snackbar.make(constraintLayout, getResources().getString(R.string.to_turn_off_vibration_and_ringing_click_the_button_above), Snackbar.LENGTH_LONG);
            snackbar.setAction("close", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences runOrStopPreferences  = getSharedPreferences("RunOrStop",MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = runOrStopPreferences.edit();
                    editor1.putString("RunOrStop","1");
                    editor1.apply();
                }
            });
            snackbar.getView().setBackgroundColor(Color.parseColor("#4DD0E1"));//浅蓝色，可用灰色代替。
            snackbar.setActionTextColor(Color.parseColor("#FFFFFF"));
            snackbar.show();
        }
    }
}
