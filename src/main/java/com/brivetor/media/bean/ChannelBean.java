package com.brivetor.media.bean;

/**
 * 后台频道列表中的一个频道
 */
public class ChannelBean extends PlayBean {
}
