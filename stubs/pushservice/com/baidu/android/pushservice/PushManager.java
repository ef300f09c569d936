/*
 * Stand-in for the push service's client library (com.baidu.android.pushservice), which can't be
 * had here: starting push work binds at once, with a channel id generated on this device, and
 * answers with the bind broadcast that the app's receiver turns into onBind. Not the library's
 * code.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;
import java.util.UUID;

public class PushManager {

    /** Binds this device to push messages; the channel id is generated once and kept. */
    public static void startWork(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        String channelId = prefs.getString("channel_id", null);
        if (channelId == null) {
            channelId = String.valueOf(Math.abs(new Random().nextLong()));
            prefs.edit().putString("channel_id", channelId).apply();
        }
        // user_id and channel_id carry the same value here, while the real library reports them as
        // two separate ids.
        Intent bind = new Intent(PushMessageReceiver.ACTION_BIND).setPackage(context.getPackageName())
                .putExtra("app_id", context.getPackageName())
                .putExtra("user_id", channelId)
                .putExtra("channel_id", channelId)
                .putExtra("request_id", UUID.randomUUID().toString());
        context.sendBroadcast(bind);
    }
}
