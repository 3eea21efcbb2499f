package com.brivetor.media;

import com.brivetor.media.XjTvChannel;

interface IXjIptvAidlVoiceControlInterface {
    void switchChannelByNum(int num);
    void switchChannelByName(String name);
    void switchPreChannel();
    void switchNextChannel();
    List<XjTvChannel> getPersonList();
}
