/*
 * Maps backend channel beans to XjTvChannel objects in the same order, copying only number and
 * name; a null list gives an empty list rather than null.
 */
package com.brivetor.media.util;

import com.brivetor.media.XjTvChannel;
import com.brivetor.media.bean.ChannelBean;

import java.util.ArrayList;
import java.util.List;

public class TvChannelUtil {
    public static List<XjTvChannel> toTvChannel(List<ChannelBean> channelBeans) {
        List<XjTvChannel> channels = new ArrayList<>();
        if (channelBeans != null) {
            for (ChannelBean bean : channelBeans) {
                channels.add(new XjTvChannel(bean.getNum(), bean.getName()));
            }
        }
        return channels;
    }
}
