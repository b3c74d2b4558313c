/*
 * Signs a user out by removing the saved password and token from the app's default preferences
 * file, applying the removals asynchronously.
 */
package service

import android.content.Context

import com.fc.a4_8_thursday.ApplicationS

/**
 * 退出登录
 */

class SignOut {

    fun SignOut(){
        //清空当前用户记录
        val note =
            ApplicationS.context.getSharedPreferences("com.fc.a4_8_thursday_preferences", Context.MODE_PRIVATE).edit()
        // 删除保存的密码和Token
        note.remove("password")
        note.remove("token")
        note.apply()

    }








}
