/*
 * Builds a mail intent for feedback and copies text to the clipboard.
 */
package com.calroren.voice.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jugao.voice.R;

/**
 * Feedback helpers.
 */
public class FeedbackUtil {
    /** A mail Intent for feedback, or null when no app takes it. */
    public static Intent getFeedbackIntent(Activity activity) {
        // ACTION_SENDTO with a bare mailto: URI offers only mail apps and sets no recipient, so
        // the user enters one.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + "意见反馈");
        // resolveActivity returns null when no installed app handles the intent, so callers must
        // check for null before starting it.
        return intent.resolveActivity(activity.getPackageManager()) == null ? null : intent;
    }

    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
