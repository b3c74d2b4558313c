/*
 * Lists sample status entries in a RecyclerView, fetched from a server with the host id and token
 * stored in the storing data preferences. initadapter starts a background thread that builds the
 * request URL and passes it to OKhttpClick.getEn with a callback. The callback parses the reply
 * into MsgExp with Gson and posts UI work to a main-thread Handler, which binds the list to the
 * adapter or shows a toast. The fetch runs once when the view is created and again on each
 * swipe-to-refresh, and onCreateView also calls liveTime on HttpInstStatusFragment.
 */
package com.fc.a4_8_thursday.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fc.a4_8_thursday.Adapter.SampleAdapter;
import com.fc.a4_8_thursday.R;
import com.fc.a4_8_thursday.zcq.MsgExp;
import com.fc.a4_8_thursday.zcq.OKhttpClick;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import service.HttpInstStatusFragment;

public class SampleStatusFragment extends Fragment {
    private View v;
    private RecyclerView rc_information;
    private SwipeRefreshLayout swiperefresh;
    private final Gson gson = new Gson();
    /**
     * Assigned on the network callback thread and read later on the main thread inside the posted
     * runnable.
     */
    private MsgExp msgExp;
    /**
     * Bound to the main looper explicitly, so callbacks arriving on OkHttp's threads reach views
     * through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String bind;
    private String instHostId;
    /**
     * A single adapter is reused across refreshes. Each success hands it the new list and sets it
     * on the RecyclerView again.
     */
    SampleAdapter adapter = new SampleAdapter();
    HttpInstStatusFragment httpInstStatusFragment = new HttpInstStatusFragment();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_a, container, false);
        initdata();
        initview();
        initadapter();
        initfresh();
        SharedPreferences sp_Get = requireActivity().getSharedPreferences("storing data", Context.MODE_PRIVATE);
        String token = sp_Get.getString("token", "");
        // This local hides the field of the same name, which initdata filled from the same key.
        String instHostId = sp_Get.getString("instHostId", "");
        httpInstStatusFragment.liveTime(instHostId, token);
        return v;
    }

    private void initdata() {
        SharedPreferences preferences = getActivity().getSharedPreferences("storing data", Context.MODE_PRIVATE);
        bind = preferences.getString("bind", "");
        instHostId = preferences.getString("instHostId", "");
        Log.e("TAG", instHostId);
    }

    private void initview() {
        rc_information = v.findViewById(R.id.rc_sample);
        swiperefresh = v.findViewById(R.id.swiperefresh);
    }

    /**
     * 刷新控件
     */
    private void initfresh() {
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    initadapter();
                    // Clears the spinner as soon as the thread starts, before any reply arrives.
                    // The success or failure toast comes later from the callback.
                    swiperefresh.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.failed_to_refresh), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initadapter() {
        try {
            // The network work runs off the main thread. The surrounding catch covers only
            // creating and starting the thread, not errors inside run.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("storing data", Context.MODE_PRIVATE);
                    String token = sharedPreferences.getString("token", "");
                    String instHostId = sharedPreferences.getString("instHostId", "");

                    // The token and host id are appended exactly as stored, so their values must
                    // already be safe to place in a URL query.
                    String url = "http://203.0.113.10//Monitor/app/expinfo/selectSampleStatus.do?expinfoHostId=" + instHostId + "&token=" + token;
                    OKhttpClick.getEn(url, new Callback() {
                        @Override
                        public void onFailure(@NotNull Call call, @NotNull IOException e) {
                            Log.e("TAG", "网络请求失败:");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Returns early if the fragment was detached while the request
                                    // was in flight, because getResources throws without an
                                    // attached context.
                                    if (!isAdded()) return;
                                    Toast.makeText(getActivity(), getResources().getString(R.string.please_connect_to_the_network), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                            // body().string() reads the whole reply into memory and can be called
                            // only once per response.
                            String strjson = response.body().string();
                            Log.e("TAG", "prediction_url json字符串:" + strjson);
                            try {
                                // Malformed JSON sets msgExp to null instead of throwing. The
                                // check on the main thread treats that the same as a reply with no
                                // data.
                                msgExp = gson.fromJson(strjson, MsgExp.class);
                            } catch (JsonSyntaxException e) {
                                msgExp = null;
                            }
                            Log.e("TAG", " msg_prediction:" + msgExp);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) return;
                                    // Shows the list only when both the parsed object and its data
                                    // are non-null. An empty list still counts as a success and
                                    // clears the view.
                                    if (msgExp != null && msgExp.getData() != null) {
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                                        rc_information.setLayoutManager(linearLayoutManager);
                                        adapter.setListDTOS(msgExp.getData());
                                        rc_information.setAdapter(adapter);
                                        // Posting the toast queues it to run after the current
                                        // runnable ends, and the isAdded check runs again at that
                                        // point.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isAdded()) return;
                                                Toast.makeText(getActivity(), getResources().getString(R.string.succeed_to_refresh), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isAdded()) return;
                                                Toast.makeText(getActivity(),  getResources().getString(R.string.the_company_information_has_no_data_please_contact_the_administrator), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
            }).start();

        } catch (Exception e) {
            // Reached only if creating or starting the thread throws. Request failures arrive
            // through onFailure instead.
            Toast.makeText(getActivity(), getResources().getString(R.string.failed_to_refresh), Toast.LENGTH_SHORT).show();
        }
    }
}
