/*
 * Base activity that marks the application as started on creation, binds ButterKnife views
 * whenever a layout is set, and offers toast and linear layout manager helpers.
 */
package com.brivetor.media.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.brivetor.media.application.TvApplication;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every subclass creation; nothing here ever clears it.
        TvApplication.getInstance().setStart(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding has to follow inflation, so @BindView fields are null until a subclass has
        // called setContentView with a layout id.
        ButterKnife.bind(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void setRecyclerViewLinearManager(RecyclerView recyclerView, int orientation) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, orientation, false));
    }
}
