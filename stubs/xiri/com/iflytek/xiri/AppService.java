package com.iflytek.xiri;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the iFlytek Xiri voice SDK service (a host app's service, not rebuilt): the voice
 * assistant's intent (extra "command" = prev | next | num | name | open) becomes a listener call.
 */
public abstract class AppService extends Service {
    private ITVLiveListener tvLiveListener;

    public interface ITVLiveListener {
        void onPrevChannel();

        void onNextChannel();

        void onChangeChannel(int num);

        void onChangeChannel(String name, String type);

        void onOpen();
    }

    protected abstract void onInit();

    @Override
    public void onCreate() {
        super.onCreate();
        onInit();
    }

    public void setTVLiveListener(ITVLiveListener listener) {
        tvLiveListener = listener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent.getStringExtra("command");
        if ("prev".equals(command)) {
            tvLiveListener.onPrevChannel();
        } else if ("next".equals(command)) {
            tvLiveListener.onNextChannel();
        } else if ("num".equals(command)) {
            tvLiveListener.onChangeChannel(intent.getIntExtra("num", -1));
        } else if ("name".equals(command)) {
            tvLiveListener.onChangeChannel(intent.getStringExtra("name"), intent.getStringExtra("type"));
        } else if ("open".equals(command)) {
            tvLiveListener.onOpen();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
