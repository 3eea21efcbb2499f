/*
 * Offers three buttons. Each one finishes the activity with RESULT_OK and an int under "type" that
 * identifies the choice; no other data is returned.
 */
package com.brivetor.media.mvp.view.dialog;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import com.brivetor.media.R;
import com.brivetor.media.base.BaseActivity;

/**
 * 回看退出菜单：返回直播 257，其他回看 258，退出播放 259
 */
public class HistoryExitDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_exit_dialog);
    }

    @OnClick(R.id.btn_live)
    void onLiveClick() {
        back(257);
    }

    @OnClick(R.id.btn_review)
    void onReviewClick() {
        back(258);
    }

    @OnClick(R.id.btn_exit)
    void onExitClick() {
        back(259);
    }

    /**
     * The caller must check these same codes. The back key uses the default behaviour and finishes
     * without setting a result.
     */
    private void back(int type) {
        setResult(RESULT_OK, new Intent().putExtra("type", type));
        finish();
    }
}
