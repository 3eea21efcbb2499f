/*
 * Gives each subclass activity a presenter, created and attached to the activity as its view in
 * onCreate and detached in onDestroy.
 */
package com.brivetor.media.base;

import android.os.Bundle;

public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends BaseActivity {

    protected P mPresenter;

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // The cast is unchecked, so the subclass must really implement V.
        mPresenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }
}
