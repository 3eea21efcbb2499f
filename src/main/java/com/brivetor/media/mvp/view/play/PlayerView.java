/*
 * Reports a guide request's result: programmes with server time, or an error message.
 */
package com.brivetor.media.mvp.view.play;

import com.brivetor.media.bean.EpgInfoBean;

import java.util.List;

public interface PlayerView {
    void getEpgInfoSuccess(List<EpgInfoBean> epgInfoBeans, long currentTime);

    void getEpgInfoFail(String msg);
}
