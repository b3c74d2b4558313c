/*
 * Posts an instrument host id and token to a status endpoint on a background thread. When both the
 * HTTP status and the body's "code" field are 200, it copies the status levels of the returned
 * records into the "Real_time_data2" shared preferences. liveTime builds and enqueues the request,
 * and its callback uses getStatus and getData to read the parsed body. It then passes the data
 * array, turned back into text, to parseJSONWithJSONObject. Any other body code clears those
 * preferences, and ApplicationS.context must be set before the callback runs.
 */
package service

import android.content.Context
import com.fc.a4_8_thursday.ApplicationS
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException

class HttpInstStatusFragment{

    /**
     * Endpoint addresses; liveTime posts only to SelectInstStatus.
     */
    object NetConstant {
        const val SelectInstStatus = "http://203.0.113.10//Monitor/app/instrument/selectInstStatus.do"
        const val getSelectInstStatus="http://192.168.0.103:8080//Monitor/webApi/instrument/selectInstStatus.do"
    }

    /**
     * Returns at once: the request is built on a new thread and OkHttp's enqueue delivers the
     * result on its own dispatcher thread, so callers see the outcome only through the shared
     * preferences.
     */
    fun liveTime(instHostId:String, token: String) {
        val thread = Thread(object : Runnable {
            override fun run() {
                val okHttpClient = OkHttpClient()
                val requestBody: RequestBody = FormBody.Builder()
                    .add("instHostId", instHostId)
                    .add("token", token)
                    .build()
                println(requestBody.toString())

                val request = Request.Builder()
                    .url(NetConstant.SelectInstStatus)
                    .post(requestBody)
                    .build()

                println("发送请求")
                //新建一个Call对象
                okHttpClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // 请求失败后的回调
                        println("//////////////////////////////请求url失败: //////////////////////////" + e.message)
                    }

                    @Throws(IOException::class)
                    override fun onResponse(call: Call, response: Response) {
                        // 请求成功后的回调，response为服务器返回的值
                        val responseStr = response.toString()
                        println("服务器返回$responseStr")
                        if (response.code == 200) {
                            println("判断服务器响应成功1")
                            val responseBodyStr = response.body!!.string()
                            //将responseBodyStr转为JSONObject对象
                            val responseBodyJSONObject: JsonObject = JsonParser().parse(responseBodyStr) as? JsonObject ?: JsonObject()
                            println("回复体$responseBodyStr")
                            //获取code，判断code的状态
                            if (getStatus(responseBodyJSONObject) == "200") {
                                println("成功获取数据")
                                //调用解析json数据方法
                                try {
                                    val jsonData = getData(responseBodyJSONObject).toString()
                                    parseJSONWithJSONObject(jsonData)
                                } catch (e: Exception) {
                                }
                            } else {

                                // Clears earlier values so a non-200 body code leaves no stale
                                // levels behind.
                                val note = ApplicationS.context.getSharedPreferences("Real_time_data2", Context.MODE_PRIVATE).edit()
                                note.clear()
                                note.apply()
                                println("请求失败非200")
                            }
                        } else {
                            // Only this branch closes the response; on the 200 path, reading the
                            // body with string() consumes and closes it.
                            response.close()
                            println("服务器异常")
                        }
                    }
                })
            }
        })
        thread.start();
    }
    /**
     * Returns null when "code" is absent; asString turns a numeric 200 into "200", so liveTime's
     * comparison matches either form.
     */
    fun getStatus(responseBodyJSONObject:JsonObject):String? {
        return responseBodyJSONObject.get("code")?.asString
    }
    fun getData(responseBodyJSONObject:JsonObject): JsonArray {
        // Throws when "data" is missing or is not an array.
        return responseBodyJSONObject.get("data").asJsonArray
    }
    //解析和处理服务器返回的数据
    @Throws(JSONException::class)
    fun parseJSONWithJSONObject(jsonData: String) {
        // Every element must be an object holding all seven keys read below, or getString throws
        // JSONException.
        val jsonArray = JSONArray(jsonData)
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
                val statusUploadTime = jsonObject.getString("statusUploadTime")
                val statusHELevelS = jsonObject.getString("statusHELevel")
                val statusNLevelS = jsonObject.getString("statusNLevel")
                val statusSpin = jsonObject.getString("statusSpin")
                val statusRealTemp = jsonObject.getString("statusRealTemp")
                val statusInstrumentId = jsonObject.getString("statusInstrumentId")
                val statusId = jsonObject.getString("statusId")

                // Each pass clears the file before writing, so with three records only the third
                // record's four values remain; an empty array leaves the preferences unchanged.
                val note=ApplicationS.context.getSharedPreferences("Real_time_data2", Context.MODE_PRIVATE).edit()
                note.clear()
                note.putString("statusHELevelS",statusHELevelS)
                note.putString("statusNLevelS",statusNLevelS)
                note.putString("statusSpin",statusSpin)
                note.putString("statusRealTemp",statusRealTemp)
                note.apply()
            }
    }
}
