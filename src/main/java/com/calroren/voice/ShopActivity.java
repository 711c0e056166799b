/*
 * Reads the current login data from UserCenter once, when the screen is created, and shows one
 * padded text saying whether the user is a member without ads.
 */
package com.calroren.voice;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.pinode.serveradapter.UserCenter;
import cn.pinode.serveradapter.model.LoginData;

/**
 * Membership: whether the user is VIP, which removes the ads.
 */
public class ShopActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginData loginData = UserCenter.getInstance(this).getData();
        TextView textView = new TextView(this);
        textView.setPadding(48, 48, 48, 48);
        // A null LoginData is treated like a non-VIP user and gets the second message. The text is
        // not refreshed if membership changes while the screen is open.
        textView.setText(loginData != null && loginData.isVip() ? "您已是会员，已去除广告" : "您还不是会员，开通会员即可去除广告");
        setContentView(textView);
    }
}
