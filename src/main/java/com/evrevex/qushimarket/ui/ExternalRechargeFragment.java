/*
 * Fragment for the external recharge page. It inflates a fixed layout and passes false so the view
 * is not attached to the container, leaving attachment to the fragment manager.
 */
package com.evrevex.qushimarket.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrevex.qushimarket.R;

public class ExternalRechargeFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pay_external_recharge, container,
                false);
    }
}
