/*
 * Shows a dialog built from the dialog_privacy layout and fills its title, body and two buttons
 * with the texts given to the constructor. The texts are applied only in onCreate, so they are
 * fixed once the dialog is built. Each button passes its click to the ClickInterface given to
 * setClickListener. That listener must be set before the user can press either button, because
 * both handlers call it directly.
 */
package com.fc.a4_8_thursday.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fc.a4_8_thursday.R;

/**
 * 隐私政策弹窗：标题、正文（可点击的链接）、同意和不同意按钮
 */
public class PrivacyDialog extends Dialog {
    private final String title;
    /**
     * A CharSequence rather than a String, so spanned text keeps its link spans when it is passed
     * to setText in onCreate.
     */
    private final CharSequence content;
    private final String confirm;
    private final CharSequence cancel;
    /**
     * Read at click time, so a listener set after onCreate still takes effect.
     */
    private ClickInterface clickInterface;

    public PrivacyDialog(Context context, String title, CharSequence content, String confirm, CharSequence cancel) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirm = confirm;
        this.cancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(content);
        //让正文中的链接可以点击
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        Button btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setText(confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterface.doCofirm();
            }
        });
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setText(cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterface.doCancel();
            }
        });
    }

    public void setClickListener(ClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    public interface ClickInterface {
        void doCofirm();

        void doCancel();
    }
}
