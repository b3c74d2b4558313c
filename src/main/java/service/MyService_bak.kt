/*
 * Runs as a foreground service that polls an instrument-status endpoint every 15 seconds and
 * raises or clears an alarm from the returned levels. loadThread reads the saved token and
 * instHostId, and liveTime posts them on a worker thread. parseJSONWithJSONObject then compares
 * each reading with the previous one kept in the "Real_time_data" preferences. The outcome is
 * written as two string flags, "RunOrStop" and "重置", which loaderS, runMedia and stop() act on.
 * Both handlers bind to the looper of the thread that constructs the service, and onDestroy clears
 * them.
 */
package service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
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
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONArray

//后台服务
class MyService_bak : Service() {
    //同一个播放器：报警、停止和释放都用它
    val wong = MediaPlay_wongwong()

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }


    //启动命令
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start command posts loadThread again, and the runnable keeps itself going through
        // postDelayed.
        handler.post(loadThread);
        System.out.println("启动on start command 方法//启动命令")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()


        System.out.println("启动服务")

        Log.d("MyService", "onCreate executed")

        // 分别用于创建通知渠道、管理通知、创建pendingIntent
        val channelId = "my_service"
        val channelName = "前台Service通知"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // 对于Android8.0以上的系统，必须要创建一个通知渠道才能显示通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, importance)
            manager.createNotificationChannel(channel)
        }
        val intent = Intent(this, SampleActivity::class.java)
        val pi = PendingIntent.getActivity(this, 0, intent, 0)
        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle(resources.getString(R.string.the_instrument_alarm_service_is_running))
            .setContentText(resources.getString(R.string.click_to_enter_the_detailed_interface))
            .setSmallIcon(R.drawable.small_icon)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    this.resources,
                    R.drawable.large_icon
                )
            )
            .setContentIntent(pi)
            .build()

        // Promotes the service to the foreground with notification id 1, and tapping the
        // notification opens SampleActivity.
        startForeground(1, notification)

        //初始化播放器
        wong.initMediaPlayer()
    }

    //开始后台定时执行相应任务的时间线程
    private val handler: Handler = Handler()
    private val loadThread: Runnable = object : Runnable {
        override fun run() {
            // The token and instHostId are read fresh on every tick, so values saved later are
            // used by the next poll without restarting the service.
            val sp_Get = getSharedPreferences("storing data", Context.MODE_PRIVATE)
            val token = sp_Get.getString("token", "")
            val instHostId = sp_Get.getString("instHostId", "")
            liveTime(
                token.toString(),
                instHostId.toString()
            )
            // liveTime returns at once because the request runs on its own thread, so this
            // handler's thread never waits on the network.
            handler.postDelayed(this, 15000L)//设定每十五秒进行一次任务执行
        }
    }

    /**
     * 声音以及声音停止需要另启一个线程
     * 因为服务开启后不知道什么时候会实现超出阈值
     * 超出阈值后则需要进行相应的运行
     */
    fun runMedia() {
        //首先判断reset的值
        //开启线程进行函数判断
        thread {

                // The alarm fires only when both flags are "0", meaning the latest reading was
                // under a threshold and did not rise.
                val openRunOrStop = getSharedPreferences("RunOrStop", Context.MODE_PRIVATE)
                var runOrStop: String = openRunOrStop.getString("RunOrStop", "")!!//run or stop
                var reset: String = openRunOrStop.getString("重置", "")!!//代表重置

                    /**
                     * 超出后执行警告
                     */

                //判断是否已经重置了
                if (runOrStop == "0")
                    if (reset ==  "0") {
                        wong.OK()//超出阈值后执行声音

                        //开启震动
                        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                        // 开始震动，震动2秒钟
                        vibrator.vibrate(2000)

                        TimeUnit.MILLISECONDS.sleep(1000L)//等待1秒
                        System.out.println("执行震动或铃声")


                }


        }
    }

    /**
     * 停止的运行
     */
    fun stop() {
        //开启线程停止声音和震动

        thread {
                    //先停止声音
                    wong.NO()
                    System.out.println("停止震动或铃声")
                    //停止震动
                    val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                    // cancel ends any vibration started by runMedia or loaderS, even one still
                    // inside its 2-second window.
                    vibrator.cancel()

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing every pending message ends both the 15-second poll and the 3-second alarm loop,
        // which would otherwise keep rescheduling themselves.
        handler.removeCallbacksAndMessages(null)
        handlerS.removeCallbacksAndMessages(null)
        wong.onDestroy()
        System.out.println("停止服务")
    }


    fun liveTime(token: String, instHostId: String) {

        Thread(object : Runnable {
            override fun run() {
                // A new client is built on each poll, and enqueue runs the call on OkHttp's
                // dispatcher, so the callbacks below run on an OkHttp thread.
                val okHttpClient = OkHttpClient()
                val requestBody: RequestBody = FormBody.Builder()
                    .add("token", token)
                    .add("instHostId", instHostId)
                    .build()
                println(requestBody.toString())
                val request = Request.Builder()
                    .url(NetConstant.SelectInstStatus)
                    .post(requestBody)
                    .build()
                println("发送请求")
                okHttpClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        println("//////////////////////////////请求url失败: //////////////////////////" + e.message)

                    }

                    override fun onResponse(call: Call, response: Response) {
                        val responseStr =

                            response.toString()


                        println("服务器返回" + responseStr)
                        // Any status other than HTTP 200 closes the response and skips parsing,
                        // which leaves the stored flags and previous readings unchanged.
                        if (response.code == 200) {
                            println("判断服务器响应成功1")
                            val responseBodyStr: String =
                                response.body!!.string()
                            val responseBodyJSONObject =
                                JsonParser().parse(responseBodyStr) as? JsonObject ?: JsonObject()
                            println("回复体" + responseBodyStr)
                            val code = getStatus(responseBodyJSONObject)
                            // getStatus reads "code" through asString, so a numeric 200 in the
                            // JSON matches as well as the string "200".
                            if (code == "200") {
                                println("成功获取数据")
                                parseJSONWithJSONObject(
                                    getData(responseBodyJSONObject)
                                        .toString()
                                )

                            } else {
                                println("请求失败非200")
                            }
                        } else {
                            response.close()
                            println("服务器异常")
                        }
                    }
                })
            }
        }).start()
    }
    internal fun getStatus(responseBodyJSONObject: JsonObject): String? {
        return responseBodyJSONObject.get("code")?.asString
    }

    private fun getMessage(responseBodyJSONObject: JsonObject): String? {
        return responseBodyJSONObject.get("message").asString
    }

    internal fun getData(responseBodyJSONObject: JsonObject): JsonArray {
        // Expects "data" to be an array of readings, and its string form is parsed again with
        // org.json.
        return responseBodyJSONObject.get("data").asJsonArray
    }

    fun parseJSONWithJSONObject(jsonData: String) {
        // Each element is one reading. Every reading updates the flags and then becomes the stored
        // previous value for the next element or poll.
        val jsonArray = JSONArray(jsonData)
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            val statusHELevel = jsonObject.getDouble("statusHELevel")
            val statusNLevel = jsonObject.getDouble("statusNLevel")
            println("打印一组数据$statusHELevel")


            val Rts = getSharedPreferences("Real_time_data", Context.MODE_PRIVATE)
            val runOrStop = getSharedPreferences("RunOrStop", Context.MODE_PRIVATE).edit()
            // Previous levels default to 0, so on the first run any positive reading counts as a
            // rise.
            val NL = Rts.getFloat("N", 0.0f)
            val HE = Rts.getFloat("H", 0.0f)




            /**
             * 首先判断是否在阈值之上 对波动进行分析
             */


            if ((statusNLevel <= 0.3) or (statusHELevel <= 0.2)) {
                // Either low level lands here: N at most 0.3 or HE at most 0.2. For example, N
                // 0.25 with HE 0.9 still counts. Setting 重置 to "0" arms the alarm.
                runOrStop.putString("重置", "0") //阈值之下
                runOrStop.apply()
                //先判断是否上升或下降


                if (((statusNLevel - NL )> 0 ) or ((statusHELevel.toFloat() - HE)> 0)) {
                    //代表上升了
                    try {

                        // A rise in either level sets RunOrStop to "1", so the next loaderS run
                        // calls stop(). For example, previous N 0.25 and new N 0.28 gives 0.03 >
                        // 0, which silences the alarm. With no rise, RunOrStop keeps its earlier
                        // value, and a "0" from a prior high reading leaves the alarm sounding.
                        runOrStop.putString("RunOrStop", "1") //进行停止进程
                        runOrStop.apply()

                        println("///////////////////////////////1111111111111111111111浮动后重置")
                    } catch (e: Exception) {
                        println("初次进入时为空")
                    }

                }


                // loaderS reschedules itself on handler, not handlerS, so it is removed from both
                // before one fresh post. This leaves a single alarm loop running.
                handler.removeCallbacks(loaderS)
                handlerS.removeCallbacks(loaderS)
                handlerS.post(loaderS)//循环运行handler

            }else {
                //代表没有在阈值之下
                val runOrStop = getSharedPreferences("RunOrStop", Context.MODE_PRIVATE).edit()
                // Above both thresholds, 重置 becomes "1" and RunOrStop becomes "0", so a later low
                // reading that does not rise will sound again.
                runOrStop.putString("重置", "1")
                runOrStop.putString("RunOrStop", "0") //进行停止进程
                runOrStop.apply()
                //判断是否需要进行重置


                if ((statusNLevel <= NL) or (statusHELevel.toFloat() <= HE)) {
                        // Rewrites the value set just above, so RunOrStop is "0" after this branch
                        // either way.
                        runOrStop.putString("RunOrStop", "0") //进行停止进程 恢复到零
                        runOrStop.apply()
                    println("//////////////////////////////////////11111111111111111111111111111在阈值上重置")
                }


                // loaderS stays scheduled after stop(), but with 重置 now "1" its next runs only
                // reschedule without sounding.
                stop()


            }
            val statusN: String = BigDecimal(statusNLevel).toString()
            //采集到的现在值
            val Rt = getSharedPreferences("Real_time_data", Context.MODE_PRIVATE).edit()
            // Saves this reading as the baseline for the next comparison. apply updates the
            // in-memory values at once and writes to disk later.
            Rt.putFloat("N", statusNLevel.toFloat())
            Rt.putFloat("H", statusHELevel.toFloat())
            Rt.apply()


        }
    }

    //开始后台定时执行相应任务的时间线程//
    val handlerS = Handler()
    /**
     * 访问的时不执行这个线程
     * 但是如果回到超阈值的时候需要
     */
    val loaderS = object : Runnable {

        override fun run() {
            val openRunOrStop = getSharedPreferences("RunOrStop", Context.MODE_PRIVATE)
            val runOrStop = openRunOrStop.getString("RunOrStop", "")
            val reset = openRunOrStop.getString("重置", "")
            // Any RunOrStop other than "0", including the empty default, ends the loop through
            // stop() without reposting.
            if (runOrStop!! == "0") {
                if (reset!! ==  "0") {
                        wong.OK()//超出阈值后执行声音

                        //开启震动
                        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                        // 开始震动，震动2秒钟
                        vibrator.vibrate(2000)
                    }


                TimeUnit.MILLISECONDS.sleep(99L)
                // Repeats every 3 seconds while RunOrStop is "0", and this sleep and repost run on
                // the handlers' looper thread.
                handler.postDelayed(this, 3000L)
                System.out.println("判断后执行震动或铃声")
            } else {
                stop()
            }
        }
    }

    //链接
    object NetConstant {
        /**
         * liveTime posts its token and instHostId form to this endpoint.
         */
        const val SelectInstStatus: String =
            "http://203.0.113.10//Monitor/app/instrument/selectInstStatus.do"

        const val getSelectInstStatus: String =
            "http://192.168.0.103:8080//Monitor/webApi/instrument/selectInstStatus.do"
    }






}
