/*
 * Extends JScriptResultBean, whose getURL P2pUtil checks, with one optional Heartbeat. Both
 * classes are plain holders with getters and setters and no logic of their own.
 */
package com.brivetor.mediaplayer;

import java.util.Map;

/**
 * 脚本解析结果：播放地址、UA、REFERER，以及可选的心跳请求
 */
public class CUSJScriptResultBean extends JScriptResultBean {
    private Heartbeat heartbeat;

    public Heartbeat getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(Heartbeat heartbeat) {
        this.heartbeat = heartbeat;
    }

    /**
     * interval 单位毫秒，大于 0 时重复发送
     */
    public static class Heartbeat {
        private String url;
        private long interval;
        private String method;
        /**
         * Header names mapped to values for the heartbeat request; this stays null unless it is
         * set.
         */
        private Map<String, String> headers;

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public long getInterval() { return interval; }
        public void setInterval(long interval) { this.interval = interval; }
        public String getMethod() { return method; }
        public void setMethod(String method) { this.method = method; }
        public Map<String, String> getHeaders() { return headers; }
        public void setHeaders(Map<String, String> headers) { this.headers = headers; }
    }
}
