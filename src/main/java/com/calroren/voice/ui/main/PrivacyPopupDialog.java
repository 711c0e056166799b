package com.calroren.voice.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jugao.voice.R;

/**
 * The privacy text with two buttons, tagged "agree" and "disagree", whose clicks go to the listener.
 */
public class PrivacyPopupDialog extends Dialog {
    public PrivacyPopupDialog(Context context, View.OnClickListener onClickListener) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        findViewById(R.id.privacy_agree).setOnClickListener(onClickListener);
        findViewById(R.id.privacy_disagree).setOnClickListener(onClickListener);
    }
}
