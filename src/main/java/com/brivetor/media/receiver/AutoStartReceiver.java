/*
 * Relaunches the app after device boot: on the boot-completed broadcast it schedules a task five
 * seconds later. That task does nothing if the application singleton reports it has started.
 * Otherwise it opens the login screen or the video home screen, depending on the package name.
 */
package com.brivetor.media.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.app.newiptv.activity.VideoHomeActivity;
import com.brivetor.media.application.TvApplication;
import com.brivetor.media.mvp.view.login.LoginActivity;
import com.brivetor.media.util.SharedpreferencesUtil;

public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 开机完成后延迟启动应用
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The Handler binds to the receiver's thread, so the delayed task also runs there
            // after 5000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TvApplication.getInstance() != null && TvApplication.getInstance().isStart()) {
                        return;
                    }
                    Intent intent = null;
                    // Only for this one package is the launch gated on a stored auto-start flag;
                    // any other package always opens the video home screen.
                    if(context.getPackageName().equals("com.app.newiptvlive")){
                        boolean autoStart = SharedpreferencesUtil.readBoolean(context,SharedpreferencesUtil.KEY_IPTV_INFO, SharedpreferencesUtil.VALUE_LIVE_AUTO_START,true);
                        if(autoStart) {
                            intent = new Intent(context, LoginActivity.class);
                            // NEW_TASK is required because this context is not an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }else {
                        intent = new Intent(context, VideoHomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }, 5000);
        }
    }
}
