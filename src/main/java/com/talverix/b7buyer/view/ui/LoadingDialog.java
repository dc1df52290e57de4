/*
 * Shows a loading dialog, styled with the CustomDialog theme, with an animated image and a
 * background view. When the dialog is created, onCreate inflates the layout, the image's frame
 * animation starts and the window is marked not focusable. The background view is kept so that
 * setBackground can restyle it later.
 */
package com.talverix.b7buyer.view.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talverix.b7buyer.R;

/**
* 加载状态对话框
* 说明：{@link #setBackground(int)} 需在对话框创建（onCreate）之后调用
*/
public class LoadingDialog extends AlertDialog {
    // 加载动画背景
    private View bgView;

    public LoadingDialog(Context context){
        super(context,R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        initViews();
    }

    // 初始化控件
    private void initViews(){
        ImageView imageView = (ImageView)findViewById(R.id.loading_iv);
        bgView = findViewById(R.id.v_bg);
        // The cast needs the loading image in dialog_loading to hold an AnimationDrawable, or it
        // throws a ClassCastException here.
        AnimationDrawable anim = (AnimationDrawable)imageView.getDrawable();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        anim.start();
    }

    public void setBackground(int id){
        bgView.setBackgroundResource(id);
    }
}
