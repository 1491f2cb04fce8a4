/*
 * Overlay for list screens that shows a network-error or no-data message, or hides itself. It
 * inflates its own layout in the constructor and starts hidden. setErrorType switches the text and
 * visibility, setNoDataContent changes the no-data text, and a click listener on the whole layer
 * lets the screen retry.
 */
package com.evrevex.qushimarket.ui.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrevex.qushimarket.R;

/**
 * 列表的空白/出错提示层：1 网络错误，3 无数据，4 隐藏（加载成功）。开始时隐藏
 */
public class EmptyLayout extends FrameLayout {

    public static final int NETWORK_ERROR = 1;

    public static final int NODATA = 3;

    public static final int HIDE_LAYOUT = 4;

    private TextView mTipText;

    private String noDataContent;

    /**
     * Remembered so setNoDataContent knows whether the no-data text is on screen.
     */
    private int mErrorType = HIDE_LAYOUT;

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.empty_layout, this, true);
        mTipText = (TextView) findViewById(R.id.empty_layout_tip);
        noDataContent = context.getString(R.string.empty_layout_no_data);
        setVisibility(View.GONE);
    }

    /**
     * 设置状态：1 网络错误，3 无数据，4 隐藏
     */
    public void setErrorType(int type) {
        mErrorType = type;
        // Other values, such as 2, are stored but change neither the text nor the visibility.
        switch (type) {
            case NETWORK_ERROR:
                mTipText.setText(R.string.empty_layout_network_error);
                setVisibility(View.VISIBLE);
                break;
            case NODATA:
                mTipText.setText(noDataContent);
                setVisibility(View.VISIBLE);
                break;
            case HIDE_LAYOUT:
                setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 无数据时的提示文字
     */
    public void setNoDataContent(String text) {
        noDataContent = text;
        // Otherwise the text is only stored and is shown at the next switch to NODATA.
        if (mErrorType == NODATA) {
            mTipText.setText(text);
        }
    }

    /**
     * 点击提示层（重新加载）
     */
    public void setOnLayoutClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
