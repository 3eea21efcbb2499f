package com.brivetor.media.bean;

/**
 * 点播记录；type：1 电影，2 剧集；count 为当前集名
 */
public class VideoTvBean extends PlayBean {
    private int id;
    private String title;
    private String info;
    private int type;
    private String count;
    private boolean needReStart;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
    public boolean isNeedReStart() { return needReStart; }
    public void setNeedReStart(boolean needReStart) { this.needReStart = needReStart; }
}
