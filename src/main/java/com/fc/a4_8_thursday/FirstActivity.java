/*
 * Shows the privacy agreement on first launch and lets the user into the login screen only after
 * agreeing. The boolean "isFirstUse" is read from a private preferences file of the same name and
 * defaults to true. Confirming starts MainActivity, stores false and finishes. Cancelling only
 * finishes. MainActivity reads the same key and sends the user back here while it is still true.
 */
package com.fc.a4_8_thursday;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.fc.a4_8_thursday.dialog.PrivacyDialog;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Kept as a field so the confirm callback writes the flag into the same file it was read from.
     */
    private SharedPreferences preferences = null;
    private boolean isFirstUse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //获取首次安装应用标识
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
        isFirstUse = preferences.getBoolean("isFirstUse", true);
        if (isFirstUse) {
            System.out.println("第一次安装");
            showPrivacyDialog();
        }
        //没有第一次安装过，不关心就是了
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * 第一次安装软件展示隐私协议
     */
    private void showPrivacyDialog() {
        String title = getResources().getString(R.string.xieyi_title);
        String btnYes = getResources().getString(R.string.quxian);

        String dialogContent = getResources().getString(R.string.first_xieyi_body);
        // The span starts at the first 《 and covers the 13 characters of the bracketed policy
        // title, so a 《 at index 20 gives the range 20 to 33.
        int startIndex = dialogContent.indexOf("《");
        int end = ("《谱仪监控APP隐私政策》").length();
        // With no 《 in the text, a fixed start of 18 and the 16-character English phrase length
        // are used, giving 18 to 34. The text must be at least that long, or setSpan throws.
        if (startIndex == -1) {
            startIndex = 18;
            end = "Terms of Service".length();
        }
        SpannableStringBuilder dialogContentStyle = new SpannableStringBuilder(dialogContent);
        dialogContentStyle.setSpan(
                new ForegroundColorSpan(Color.parseColor("#62839A")), startIndex, startIndex + end, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        dialogContentStyle.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://203.0.113.10/Monitor/web/privacyPolicy.do"));
                startActivity(intent);
            }

            // Drops the default underline and keeps the same colour as the foreground span over
            // the same range.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);    //去掉默认的下划线
                ds.setColor(Color.parseColor("#62839A"));   //设置链接颜色
            }
        }, startIndex, startIndex + end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        String dialogCancel = getResources().getString(R.string.not_agree);
        int dialogCancelEnd = dialogCancel.length();
        SpannableStringBuilder dialogCancelStyle = new SpannableStringBuilder(dialogCancel);
        dialogCancelStyle.setSpan(
                new ForegroundColorSpan(Color.parseColor("#62839A")), 0, dialogCancelEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        );
        //构建弹窗dialog
        PrivacyDialog privacyDialog = new PrivacyDialog(this, title, dialogContentStyle, btnYes, dialogCancelStyle);
        privacyDialog.show();
        // Back presses and outside touches cannot close the dialog, so it ends only through one of
        // the two callbacks.
        privacyDialog.setCancelable(false);
        privacyDialog.setClickListener(new PrivacyDialog.ClickInterface() {
            @Override
            public void doCofirm() {
                privacyDialog.dismiss();

                Intent intent = new Intent(FirstActivity.this, MainActivity.class);
                startActivity(intent);
                //更改flag
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstUse", false);
                editor.commit();
                finish();
            }

            @Override
            public void doCancel() {
                // The flag stays true, so the agreement appears again on the next start.
                privacyDialog.dismiss();
                finish();
            }
        });
    }
}
