/*
 * Demonstrates the empty-state view. It loads a demo layout, switches its EmptyLayout to the
 * no-data state with a custom message, and attaches a click listener that does nothing.
 */
package com.evrevex.qushimarket.ui;

import android.os.Bundle;
import android.view.View;

import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.ui.empty.EmptyLayout;

public class Demo extends BaseActivity {

    private EmptyLayout mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.demo);
        // The lookup must come after setAbContentView, which puts the layout holding this view in
        // place.
        mEmptyLayout = (EmptyLayout) findViewById(R.id.error_layout);
        mEmptyLayout.setErrorType(EmptyLayout.NODATA);
        mEmptyLayout.setNoDataContent("哈哈1111");
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData() {

    }
}
