/*
 * Lets the user pick one image, either from the device's media store or by taking a photo, and
 * returns its path. initData loads every image path, newest first, into mImages and sets a grid
 * adapter. When show_camera is true, grid slot 0 is a camera tile and every image sits one slot
 * later. A tap on an image, or a photo the camera reports as taken, adds that path to resultList
 * and finishes with it under select_result as a one-element list.
 */
package com.evrevex.qushimarket.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.view.AbTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片（手机相册 + 拍照）
 * 传入：show_camera 是否显示拍照；单选，选中一张即返回
 * 返回：select_result 选择的图片路径
 */
public class MultiImageSelectorActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to tell the camera's answer apart.
     */
    private static final int REQUEST_CAMERA = 100;

    private AbTitleBar mAbTitleBar;
    private GridView mGridView;
    private ImageGridAdapter mAdapter;

    /**
     * Replaced in onCreate by the show_camera extra, default true. It decides both the grid count
     * and the position shift.
     */
    private boolean mIsShowCamera = true;
    /**
     * An ArrayList because putStringArrayListExtra needs that type. It holds one path when
     * returned, since the screen finishes after the first add.
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    private List<String> mImages = new ArrayList<String>();
    /**
     * Where the camera is told to write the photo. It is kept between showCameraAction and
     * onActivityResult so a cancelled shot can be deleted.
     */
    private File mTmpFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_image_selector);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText("选择图片");
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleTextMargin(0, 0, 0, 0);

        Intent intent = getIntent();
        mIsShowCamera = intent.getBooleanExtra("show_camera", true);
        findViewById();
        initData();
    }

    @Override
    protected void findViewById() {
        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIsShowCamera && position == 0) {
                    showCameraAction();
                    return;
                }
                // Skips the camera slot: with the camera shown, grid position 3 maps to mImages
                // index 2.
                resultList.add(mImages.get(mIsShowCamera ? position - 1 : position));
                finishWithResult();
            }
        });
    }

    @Override
    protected void initData() {
        // 读取手机里的图片，最新的在前
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mImages.add(cursor.getString(0));
            }
            cursor.close();
        }
        mAdapter = new ImageGridAdapter();
        mGridView.setAdapter(mAdapter);
    }

    /**
     * 拍照
     */
    private void showCameraAction() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checks that some app can take the photo before starting it; without one, the toast below
        // is shown instead.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // The name includes the current time in milliseconds, so successive shots get
            // different files.
            mTmpFile = new File(dir, "multi_image_" + System.currentTimeMillis() + ".jpg");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } else {
            AbToastUtil.showToast(mContext, "没有系统相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mTmpFile is null until a shot has been started, so other results are ignored.
        if (requestCode == REQUEST_CAMERA && mTmpFile != null) {
            if (resultCode == RESULT_OK) {
                resultList.add(mTmpFile.getAbsolutePath());
                finishWithResult();
            } else if (mTmpFile.exists()) {
                mTmpFile.delete();
            }
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra slot for the camera tile, so 10 images give 11 cells.
            return mIsShowCamera ? mImages.size() + 1 : mImages.size();
        }

        @Override
        public Object getItem(int position) {
            if (mIsShowCamera) {
                // null marks the camera slot, and getView uses that null to show the camera tile.
                return position == 0 ? null : mImages.get(position - 1);
            }
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.acty_image_selector_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.camera = (TextView) convertView.findViewById(R.id.camera);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = (String) getItem(position);
            if (path == null) {
                // 拍照入口
                holder.camera.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            } else {
                holder.camera.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("file://" + path, holder.image, AppContext.options);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView camera;
        }
    }
}
