/*
 * Fetches the program guide for one EPG id and reports it to the attached PlayerView. A result
 * code of 0 gives success with the entries and the result's time; any other code, or a failed
 * request, gives failure with a message.
 */
package com.brivetor.media.mvp.precenter;

import com.brivetor.media.base.BasePresenter;
import com.brivetor.media.bean.EpgInfoBean;
import com.brivetor.media.mvp.view.play.PlayerView;
import com.brivetor.media.net.service.HttpCallback;
import com.brivetor.media.net.service.HttpMethod;
import com.brivetor.media.net.service.HttpResult;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PlayerPresenter extends BasePresenter<PlayerView> {

    public void getEpgInfo(String epg) {
        // The TypeToken keeps the full generic type, so the response is parsed into a List of
        // EpgInfoBean rather than raw maps.
        HttpMethod.getInstance().get("api/epg?epg=" + epg, new TypeToken<HttpResult<List<EpgInfoBean>>>() {}.getType(), new HttpCallback<HttpResult<List<EpgInfoBean>>>() {
            @Override
            public void onSuccess(HttpResult<List<EpgInfoBean>> result) {
                // the answer may arrive after the activity detached
                if (getView() == null) {
                    return;
                }
                if (result.getCode() == 0) {
                    getView().getEpgInfoSuccess(result.getData(), result.getTime());
                } else {
                    getView().getEpgInfoFail(result.getMsg());
                }
            }

            @Override
            public void onFail(String msg) {
                // Same detach check as onSuccess, since a failure can also arrive after the
                // activity is gone.
                if (getView() != null) {
                    getView().getEpgInfoFail(msg);
                }
            }
        });
    }
}
