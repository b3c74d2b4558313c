/*
 * Shows four live instrument readings. It reads them as strings from the Real_time_data2
 * preferences and formats them into text views. The readings refresh on a repeating timer, on
 * swipe, when the fragment becomes visible and on start. Each refresh except the one in onStart
 * first calls liveTime on HttpInstStatusFragment with the host id and token from the storing data
 * preferences, and then DownloadData re-reads whatever is stored once that call returns. The timer
 * is one Runnable that re-posts itself on a Handler: onPause removes it and onResume queues it
 * again. Buttons add sign-out, a stop flag written to the RunOrStop preferences, and opening a
 * policy page in a browser.
 */
package com.fc.a4_8_thursday.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fc.a4_8_thursday.MainActivity;
import com.fc.a4_8_thursday.R;

import service.HttpInstStatusFragment;
import service.SignOut;

public class InstStatusFragment extends Fragment {
    private View v;
    private SwipeRefreshLayout swiperefresh;
    private TextView tv_temperature, tv_speed, tv_N, tv_HE;
    private String token;
    private String instHostId;
    private Button btn_stop;
    private Button btn_rebackLogin;
    private Button btn_xieyi;
    HttpInstStatusFragment httpInstStatusFragment = new HttpInstStatusFragment();
    /**
     * The no-argument constructor binds to the looper of the thread that creates the fragment, and
     * the runnable runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Reads the token and host id afresh on each tick rather than using the fields, so values
     * changed in preferences after onCreateView are picked up here.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // requireActivity throws when the fragment is no longer attached. The catch below
                // swallows that, so the tick only skips its work.
                SharedPreferences sp_Get = requireActivity().getSharedPreferences("storing data", Context.MODE_PRIVATE);
                String token = sp_Get.getString("token", "");
                String instHostId = sp_Get.getString("instHostId", "");
                httpInstStatusFragment.liveTime(instHostId, token);
                DownloadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The re-post sits outside the try, so the cycle continues even after an exception;
            // only removeCallbacks in onPause stops it. The first tick comes 10 seconds after it
            // is posted, and each later tick comes 4 seconds after the previous one.
            handler.postDelayed(this, 4000);
        }
    };

    /**
     * Fragments shown and hidden through a transaction get this callback rather than onResume, so
     * becoming visible triggers one immediate refresh. Hiding does nothing here and leaves the
     * timer running.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            SharedPreferences sp_Get = requireActivity().getSharedPreferences("storing data", Context.MODE_PRIVATE);
            String token = sp_Get.getString("token", "");
            String instHostId = sp_Get.getString("instHostId", "");
            httpInstStatusFragment.liveTime(instHostId, token);
            DownloadData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run first, because initview looks up every view inside v.
        v = inflater.inflate(R.layout.fragment_b, container, false);

        initview();
        initfresh();
        initdata();
        // Uses the fields that initdata set just above. Calling it before initdata would pass null
        // values.
        httpInstStatusFragment.liveTime(instHostId, token);
        DownloadData();

        // Queues the first tick. onResume runs after this and removes it before posting again, so
        // only one copy stays queued.
        handler.postDelayed(runnable, 10000);
        // Both calls attach listeners to buttons that initview found, so they must come after it.
        pause_stop();
        exit_login();
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the views from stored values only, without calling liveTime.
        DownloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first stops a resumed fragment from queuing a second copy of the runnable,
        // which would double the refresh rate.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);
    }

    private void initdata() {
        SharedPreferences sp_Get = requireActivity().getSharedPreferences("storing data", Context.MODE_PRIVATE);
        token = sp_Get.getString("token", "");
        instHostId = sp_Get.getString("instHostId", "");
    }

    private void exit_login() {
        //退出登录
        btn_rebackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent logoutIntent = new Intent(getActivity(), MainActivity.class);
                // NEW_TASK combined with CLEAR_TASK finishes every activity in the current task,
                // so Back cannot return here after logout.
                logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                new SignOut().SignOut();
                startActivity(logoutIntent);
            }
        });
    }

    private void pause_stop() {
        //停止
        btn_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only writes the string 1 under two keys in the RunOrStop preferences, leaving
                // any action to whatever reads them. apply saves in the background without
                // blocking the click.
                SharedPreferences runOrStopPreferences = requireActivity().getSharedPreferences("RunOrStop", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = runOrStopPreferences.edit();
                editor1.putString("RunOrStop", "1");
                editor1.putString("重置", "1");
                editor1.apply();
                System.out.println("调用停止方法");
            }
        });
    }

    private void initview() {
        swiperefresh = v.findViewById(R.id.swiperefresh);
        tv_temperature = v.findViewById(R.id.tv_temperature);
        tv_speed = v.findViewById(R.id.tv_speed);
        tv_N = v.findViewById(R.id.tv_N);
        tv_HE = v.findViewById(R.id.tv_HE);
        btn_stop = v.findViewById(R.id.button2);
        btn_rebackLogin = v.findViewById(R.id.button1);
        btn_xieyi = v.findViewById(R.id.button3);
        btn_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://203.0.113.10/Monitor/web/privacyPolicy.do"));
                startActivity(intent);
            }
        });


    }

    private void initfresh() {
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    httpInstStatusFragment.liveTime(instHostId, token);
                    DownloadData();
                    // Clears the spinner only after both calls return. A failure skips this line,
                    // so the toast shows and the spinner keeps spinning.
                    swiperefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.failed_to_refresh), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Each of the four values defaults to -.- when its key is missing, and -.- is shown as is. Any
     * other value must parse as a double, or NumberFormatException ends the method and leaves the
     * later views unchanged. For example, a stored temperature of 21.456 shows as 21.46℃ through
     * the %.2f rounding.
     */
    public void DownloadData() {
        try {

            SharedPreferences preferences = requireActivity().getSharedPreferences("Real_time_data2", Context.MODE_PRIVATE);
            String statusRealTemp = preferences.getString("statusRealTemp", "-.-");//温度 ℃
            String statusSpin = preferences.getString("statusSpin", "-.-");//转速Hz
            // The preference keys end in S while the local names do not. The key strings must
            // match whatever writes these values.
            String statusNLevel = preferences.getString("statusNLevelS", "-.-");//液氮量
            String statusHELevel = preferences.getString("statusHELevelS", "-.-");//液氦量
            if ("-.-".equals(statusRealTemp)) {
                tv_temperature.setText("-.-");
            } else {
                tv_temperature.setText(String.format("%.2f", Double.valueOf(statusRealTemp)) + "℃");
            }
            // Temperature and speed are always set to black; only the two level views change
            // colour.
            tv_temperature.setTextColor(Color.BLACK);
            if ("-.-".equals(statusSpin)) {
                tv_speed.setText("-.-");
            } else {
                tv_speed.setText(String.format("%.2f", Double.valueOf(statusSpin)) + "Hz");
            }
            tv_speed.setTextColor(Color.BLACK);
            if ("-.-".equals(statusNLevel)) {
                tv_N.setText("-.-");
            } else {
                Double nLevel = Double.valueOf(statusNLevel);
                // The limit is inclusive: a nitrogen level of 30.0 gets the highlight colour,
                // while 30.01 shows black. Helium below uses the same rule with 20.
                if (nLevel <= 30) {
                    tv_N.setTextColor(0xff4dd0e1);
                } else {
                    tv_N.setTextColor(Color.BLACK);
                }
                tv_N.setText(String.format("%.2f", nLevel) + "%");
            }
            if ("-.-".equals(statusHELevel)) {
                tv_HE.setText("-.-");
            } else {
                Double HeLevel = Double.valueOf(statusHELevel);
                if (HeLevel <= 20) {
                    tv_HE.setTextColor(0xff4dd0e1);
                } else {
                    tv_HE.setTextColor(Color.BLACK);
                }
                tv_HE.setText(String.format("%.2f", HeLevel) + "%");
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
