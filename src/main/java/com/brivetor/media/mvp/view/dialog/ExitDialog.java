/*
 * Shows a two-button confirmation dialog. ButterKnife binds each click after the layout is set; a
 * click is forwarded to an optional OnExitListener, then the dialog closes.
 */
package com.brivetor.media.mvp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivetor.media.R;

/**
 * 退出播放确认框：左键退出，右键取消，点击后都关闭
 */
public class ExitDialog extends Dialog {

    private OnExitListener onExitListener;

    public ExitDialog(Context context) {
        // Uses the platform Holo dialog theme with no action bar.
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        // Binding must come after setContentView, because the click targets are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    // the player sets the listener after show(), so it is read at click time
    public void setOnExitListener(OnExitListener onExitListener) {
        this.onExitListener = onExitListener;
    }

    @OnClick(R.id.btn_exit)
    void onExitClick() {
        // A null listener is allowed, and the dialog still dismisses.
        if (onExitListener != null) {
            onExitListener.onLeftClick();
        }
        dismiss();
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        if (onExitListener != null) {
            onExitListener.onRightClick();
        }
        dismiss();
    }

    public interface OnExitListener {
        void onLeftClick();

        void onRightClick();
    }
}
