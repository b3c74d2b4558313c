/*
 * Runs a foreground service that polls an instrument-status endpoint every 15 seconds and raises
 * or silences a level alarm. loadThread reads the token and instHostId from the "storing data"
 * preferences and calls liveTime, whose OkHttp callback hands the "data" array to
 * parseJSONWithJSONObject. That method compares each N and HE level with fixed thresholds and with
 * the previous reading, writes the flags RunOrStop and 重置 to the "RunOrStop" preferences, and
 * either starts loaderS or calls stop. loaderS rereads those flags every 3 seconds, so these
 * preferences are the state shared between the network path and the alarm loop.
 */
package service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Vibrator
import android.util.Log

import androidx.core.app.NotificationCompat

import com.fc.a4_8_thursday.AllPage.SampleActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.fc.a4_8_thursday.R

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray

class MyService : Service() {


    /**
     * Handler built with no looper argument, so it uses the looper of the thread constructing the
     * service, the main thread; parseJSONWithJSONObject posts loaderS on it from the network
     * callback thread.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    val handlerS = Handler()

    //同一个播放器：报警、停止和释放都用它
    val mediaPlay = MediaPlay_wongwong()


    /**
     * Alarm loop: it alarms only while RunOrStop is "0" and 重置 is "0", reschedules itself every
     * 3000 ms while RunOrStop is "0", and ends through stop() for any other RunOrStop value.
     */
    val loaderS = object : Runnable {
        override fun run() {
            //创建SharedPreferences对象
            val runOrStopPreferences = getSharedPreferences("RunOrStop", MODE_PRIVATE)
            //取出数据
            val runOrStop = runOrStopPreferences.getString("RunOrStop", "")
            val reset = runOrStopPreferences.getString("重置", "")
            // With RunOrStop "0" but 重置 "1" the loop keeps ticking without alarming until a later
            // poll changes the flags.
            if (runOrStop!! == "0") {
                if (reset!! == "0") {
                    mediaPlay.OK()
                    val vib = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
                    vib.vibrate(2000)


                }
                TimeUnit.MILLISECONDS.sleep(99)
                // Reposts on handler, not handlerS, which is why parseJSONWithJSONObject removes
                // loaderS from both handlers before restarting it, and why onDestroy clears both.
                handler.postDelayed(this, 3000L)

                println("判断后执行震动或铃声")
            } else {
                stop()
            }

        }
    }


    @SuppressLint("UseRequireInsteadOfGet")
    private val handler = Handler()
    /**
     * Polling loop started by onStartCommand: it reads the stored credentials on every run and
     * reschedules itself every 15000 ms until onDestroy clears handler.
     */
    private val loadThread = object : Runnable {
        override fun run() {

            val spGet = getSharedPreferences("storing data", MODE_PRIVATE)
            val token = spGet.getString("token", "")
            val instHostId = spGet.getString("instHostId", "")

            println("////////////////////////////////$instHostId")

            // toString turns a null preference value into the text "null" instead of failing.
            liveTime(token.toString(), instHostId.toString())


            handler.postDelayed(this, 15000)
        }
    }

    //执行震动或铃声
    fun runMedia() {
        // Same flag check as loaderS, but it fires once on a background thread with no
        // rescheduling; the 1000 ms sleep only delays the log line.
        thread {
            //创建SharedPreferences对象
            val runOrStopPreferences = getSharedPreferences("RunOrStop", MODE_PRIVATE)
            //取出数据
            val runOrStop = runOrStopPreferences.getString("RunOrStop", "")
            val reset = runOrStopPreferences.getString("重置", "")
            if (runOrStop!! == "0") {
                if (reset!! == "0") {
                    mediaPlay.OK()
                    val vib = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
                    vib.vibrate(2000)
                    TimeUnit.MILLISECONDS.sleep(1000)
                    println("执行震动或铃声")
                }
            }
        }
    }

    /**
     * Silences the alarm from a new thread by calling NO on the shared player and cancelling any
     * vibration, including the 2000 ms one started by loaderS or runMedia; it does not unschedule
     * loaderS.
     */
    fun stop() {
        thread {
            mediaPlay.NO()
            println("停止震动或铃声")
            val vib = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator
            vib.cancel()
        }
    }


    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        // Starts the polling loop immediately; loadThread then reschedules itself every 15
        // seconds.
        handler.post(loadThread)

        println("启动on start command 方法//启动命令")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()

        println("启动服务")
        Log.d("MyService", "onCreate executed")
        val manager = getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("my_service",
                                              "前台Service通知", NotificationManager.IMPORTANCE_DEFAULT)
            manager.createNotificationChannel(channel)
        }
        val intent = Intent(
                this,
                SampleActivity::class.java
                           )


        // Tapping the notification opens SampleActivity.
        val pi = PendingIntent.getActivity(this, 0, intent, 0)

        val notification = NotificationCompat.Builder(this, "my_service")
                .setContentTitle(resources.getString(R.string.the_instrument_alarm_service_is_running))
                .setContentText(resources.getString(R
                                                           .string
                                                           .click_to_enter_the_detailed_interface))
                .setSmallIcon(R.drawable.small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.large_icon))
                .setContentIntent(pi)
                .build()
        // Promotes the service to the foreground with notification id 1.
        startForeground(1, notification)


        // onCreate runs before onStartCommand, so the player is initialised before any poll can
        // start loaderS.
        mediaPlay.initMediaPlayer()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both handlers are cleared because loaderS can sit on either one; this stops the polling
        // loop and the alarm loop before the player's onDestroy is called.
        handler.removeCallbacksAndMessages(null)
        handlerS.removeCallbacksAndMessages(null)
        mediaPlay.onDestroy()
        println("停止服务")

    }


    object NetConstant {
        /**
         * Endpoint that liveTime posts the form to.
         */
        const val SelectInstStatus =
                "http://203.0.113.10//Monitor/app/instrument/selectInstStatus.do" //服务器地址
        const val getSelectInstStatus =
                "http://192.168.0.103:8080//Monitor/webApi/instrument/selectInstStatus.do"

    }


    /**
     * Sends the token and instHostId as a form POST; enqueue returns at once, so the spawned
     * thread ends quickly and the callback runs on an OkHttp worker thread, where
     * parseJSONWithJSONObject and its preference writes then execute.
     */
    fun liveTime(token: String, instHostId: String) {


        Thread(
                Runnable {
                    val okHttpClient = OkHttpClient()

                    val requestBody = FormBody
                            .Builder()
                            .add("token", token)
                            .add("instHostId", instHostId)
                            .build()
                    println(instHostId)
                    println(requestBody.toString())



                    val request = Request.Builder()
                            .url(NetConstant.SelectInstStatus)
                            .post(requestBody)
                            .build()
                    println("发送请求")
                    okHttpClient.newCall(request)
                            .enqueue(object : Callback {
                                // 请求失败回调方法
                                override fun onFailure(call: Call, e: IOException) {
                                    println("//////////////////////////////请求url失败: //////////////////////////" + e.message)
                                }

                                @SuppressLint("ShowToast")
                                override fun onResponse(call: Call, response: Response) {
                                    val responseStr = response.toString()
                                    println("服务器返回" + responseStr)
                                    // Only an HTTP 200 body is read, and string() consumes and
                                    // closes it; other responses are closed here unread.
                                    if (response.code == 200) {
                                        println("判断服务器响应成功1111")
                                        val responseBody = response.body!!
                                        val responseBodyStr = responseBody.string()
                                        // A body that parses to something other than an object
                                        // becomes an empty object, so getStatus returns null and
                                        // the request is logged as failed instead of throwing a
                                        // cast error.
                                        val responseBodyJSONObject =
                                                JsonParser()
                                                        .parse(responseBodyStr) as? JsonObject ?: JsonObject()
                                        println("回复体$responseBodyStr")
                                        // The server's own "code" field must also be "200"; a
                                        // numeric 200 reads back as "200" through asString.
                                        if (getStatus(responseBodyJSONObject) == "200") {
                                            println("成功获取数据")
                                            if (getData(responseBodyJSONObject) != null) {
                                                println("111" + getData(responseBodyJSONObject).toString())
                                                // The Gson array is turned back into text so that
                                                // org.json can parse it in parseJSONWithJSONObject.
                                                parseJSONWithJSONObject(
                                                        getData(responseBodyJSONObject).toString()
                                                                       )
                                            }

                                        } else
                                            println("请求失败非200")
                                    } else {
                                        response.close()
                                        println("服务器异常")
                                    }
                                }
                            })


                }
                 ).start()
    }

    //    数据获取
    internal fun getStatus(responseBodyJSONObject: JsonObject): String? {
        // Returns null when the object has no "code" member.
        return responseBodyJSONObject["code"]?.asString
    }

    private fun getMessage(responseBodyJSONObject: JsonObject): String {
        return responseBodyJSONObject["message"].asString
    }

    /**
     * Expects "data" to be an array of status entries carrying statusHELevel and statusNLevel.
     */
    internal fun getData(responseBodyJSONObject: JsonObject): JsonArray {
        return responseBodyJSONObject["data"].asJsonArray
    }

    //字符串
    fun parseJSONWithJSONObject(jsonData: String) {

        // Entries are processed in order, and each entry's levels are saved as the last values, so
        // with several entries each one is compared with the entry before it rather than with the
        // previous poll.
        val jsonArray = JSONArray(jsonData)
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            println("1212$jsonObject")
            // HE defaults to 0.3 when the server sends "-.-"; 0.3 is above the HE threshold of
            // 0.2, so a missing HE reading alone never triggers the alarm.
            var statusHELevel = 0.3
            val HE = jsonObject.getString("statusHELevel")
            if (HE != "-.-") {
                statusHELevel = HE.toDouble()
            }
            val statusNLevel = jsonObject.getDouble("statusNLevel")
            Log.d("statusHELevel", statusHELevel.toString())
            Log.d("statusHELevel", statusNLevel.toString())

            //创建SharedPreferences对象
            val spfsPut =
                    getSharedPreferences("Real_time_data", MODE_PRIVATE)
            val runOrStopPreferences = getSharedPreferences("RunOrStop", MODE_PRIVATE)
            //获取SharedPreferences对象的编辑器
            val editor = runOrStopPreferences.edit()


            //获取SharedPreferences对象
            val spfsGet =
                    getSharedPreferences("Real_time_data", MODE_PRIVATE)




            // Previous levels default to 0.0 on the first poll, so any positive reading then
            // counts as a rise.
            val lastNLevel = spfsGet.getFloat("N", 0.0f)
            val lastHELevel = spfsGet.getFloat("H", 0.0f)


            // 液位低于阈值时报警，否则停止报警
            if (statusNLevel <= 0.3 || statusHELevel <= 0.2) {
                editor.putString("重置", "0")
                editor.apply()
                // A rise in either level since the last reading sets RunOrStop "1", so loaderS
                // calls stop on its next run even though the level is still under its threshold.
                if (statusNLevel.toFloat() - lastNLevel > 0 || statusHELevel.toFloat() - lastHELevel > 0) {
                    try {

                        editor.putString("RunOrStop", "1")
                        editor.apply()
                        println("///////////////////////////////1111111111111111111111浮动后重置")
                    } catch (e: Exception) {
                        println("初次进入时为空")
                    }
                }


                // loaderS is removed from both handlers first so that one alarm loop runs after it
                // is posted again, and its 3 s cycle restarts from now.
                handler.removeCallbacks(loaderS)
                handlerS.removeCallbacks(loaderS)
                handlerS.post(loaderS)

            } else {
                // Above both thresholds the alarm is re-armed. 重置 "1" keeps any running loaderS
                // silent, RunOrStop "0" lets a later drop alarm again, and stop silences anything
                // already playing.
                val editorRun = getSharedPreferences("RunOrStop", MODE_PRIVATE).edit()
                editorRun.putString("重置", "1")
                editorRun.putString("RunOrStop", "0")
                editorRun.apply()
                if (statusNLevel <= lastNLevel || statusHELevel.toFloat() <= lastHELevel) {
                    editorRun.putString("RunOrStop", "0")
                    editorRun.apply()
                    println("//////////////////////////////////////11111111111111111111111111111在阈值上重置")

                }

                stop()
            }



            //保存SharedPreferences对象
            val editor2 = spfsPut.edit()
            // Stored as floats, which is why the comparisons above convert the new Double levels
            // with toFloat.
            editor2.putFloat("N", statusNLevel.toFloat())
            editor2.putFloat("H", statusHELevel.toFloat())

            //提交数据
            editor2.apply()
        }
    }

}
