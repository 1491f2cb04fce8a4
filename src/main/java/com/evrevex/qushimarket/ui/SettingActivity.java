/*
 * Settings screen: logout, image-cache clearing, help pages shown in WebActivity, and app
 * self-update. On start, loadData shows or hides logout depending on the stored user name.
 * ShowCircle then asks the server for the latest version and sets updateFlag and a badge when it
 * differs. Tapping update while updateFlag is set re-fetches the version, and updateVersion posts
 * message 11 so mhandler shows a confirm dialog. Confirming runs downApk, which queues a
 * DownLoadTask whose callbacks drive the progress dialog. After all parts succeed, installApk
 * launches the installer only if the archive's signature matches the installed app; otherwise it
 * deletes the file and posts message 12 for an error toast.
 */
package com.evrevex.qushimarket.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrevex.qushimarket.AppConfig;
import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.fragment.UserFragment;
import com.evrevex.qushimarket.model.VersionModel;
import com.evrevex.qushimarket.util.AbToastUtil;
import com.evrevex.qushimarket.util.AppUtils;
import com.evrevex.qushimarket.util.DownLoadTask;
import com.evrevex.qushimarket.util.ThreadPoolManager;
import com.evrevex.qushimarket.view.AbTitleBar;
import com.evrevex.qushimarket.view.badgeview.BGABadgeTextView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.File;
import java.util.Arrays;

public class SettingActivity extends BaseActivity implements View.OnClickListener, DownLoadTask.DownlaodListener
{
    private ProgressDialog mProgressDialog;
    private ThreadPoolManager mThreadPoolManager;
    private TextView app_version, clientVersion, logout;
    private LinearLayout version_update;
    private BGABadgeTextView btv_update;
    private DownLoadTask downLoadTask;
    private File file;
    private String mVersion, mCurrentVersion, username;
    private RelativeLayout clear_img_cache, usual_problem, more_about, coupon_desc, point_desc, service_protocol;
    private AbTitleBar mAbTitleBar;
    private SharedPreferences sp;
    /**
     * Holds the last VersionModel parsed by either fetch. The update dialog reads its remark and
     * downApk reads its name and path, so both depend on a fetch having filled it.
     */
    private VersionModel version;
    /**
     * Used only by logout(SHARE_MEDIA) to revoke a third-party platform authorization.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * True until the first progress callback, which uses it to set the dialog maximum exactly
     * once.
     */
    private boolean flag = true;
    /**
     * Set only by ShowCircle when the server version differs; it gates whether the update row
     * starts a download.
     */
    private boolean updateFlag = false;
    /**
     * Running byte count summed over all download threads. For example, callbacks with len 100,
     * 250 and 100 leave it at 450.
     */
    private int progressVaue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.acty_setting);
        mAbTitleBar = getTitleBar();
        mAbTitleBar.setTitleText(R.string.setting);
        mAbTitleBar.setLogo(R.drawable.button_selector_back);
        mAbTitleBar.setTitleBarBackground(R.mipmap.top_bg);
        mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
        mAbTitleBar.setTitleTextMargin(0, 0, 60,0);
        // findViewById must come first because loadData sets the visibility and text of the views
        // it binds.
        findViewById();
        loadData();
    }

    @Override
    protected void findViewById()
    {
        logout = (TextView) findViewById(R.id.logout);
        logout.setOnClickListener(this);

        clear_img_cache = (RelativeLayout) findViewById(R.id.clear_img_cache);
        clear_img_cache.setOnClickListener(this);

        app_version = (TextView) findViewById(R.id.app_version);

        version_update = (LinearLayout) findViewById(R.id.version_update);
        version_update.setOnClickListener(this);

        clientVersion = (TextView) findViewById(R.id.tv_current_version);
        btv_update = (BGABadgeTextView) findViewById(R.id.btv_update);

        usual_problem = (RelativeLayout) findViewById(R.id.usual_problem);
        usual_problem.setOnClickListener(this);

        more_about = (RelativeLayout) findViewById(R.id.more_about);
        more_about.setOnClickListener(this);

        service_protocol = (RelativeLayout) findViewById(R.id.service_protocol);
        service_protocol.setOnClickListener(this);

        coupon_desc = (RelativeLayout) findViewById(R.id.coupon_desc);
        coupon_desc.setOnClickListener(this);

        point_desc = (RelativeLayout) findViewById(R.id.point_desc);
        point_desc.setOnClickListener(this);
    }

    @Override
    protected void initData()
    {

    }

    protected void loadData()
    {
        sp = getSharedPreferences(AppConfig.SHARED_PATH_USERINFO, MODE_PRIVATE);
        // An empty default means no one is logged in, which hides the logout button.
        username = sp.getString(AppConfig.SHARED_USER_NAME, "");
        if (username.equals(""))
        {
            logout.setVisibility(View.GONE);
        }
        else
        {
            logout.setVisibility(View.VISIBLE);
        }

        // Both version callbacks compare this name by string equality, so any difference from the
        // server value, not only a higher one, counts as an update.
        mCurrentVersion = AppUtils.getVersionName(mContext);
        app_version.setText("当前版本：" + mCurrentVersion);

        // Only sets the badge, the text and updateFlag; no dialog is shown from here.
        ShowCircle();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.clear_img_cache:
                // 清除图片的内存缓存和磁盘缓存
                ImageLoader imageLoader = ImageLoader.getInstance();
                // Clears both the memory cache and the disk cache of the shared ImageLoader
                // instance.
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                AbToastUtil.showToast(this, "缓存清除成功了");
                break;
            case R.id.usual_problem:
                // The five help entries differ only in the title and url extras passed to
                // WebActivity.
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", "http://203.0.113.10/mobile/content/104.aspx");
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.more_about:
                Intent intent2 = new Intent(mContext, WebActivity.class);
                intent2.putExtra("title", "关于东东");
                intent2.putExtra("url", "http://203.0.113.10/mobile/content/105.aspx");
                startActivity(intent2);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.service_protocol:
                Intent intent3 = new Intent(mContext, WebActivity.class);
                intent3.putExtra("title", "服务协议");
                intent3.putExtra("url", "http://203.0.113.10/mobile/content/106.aspx");
                startActivity(intent3);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.coupon_desc:
                Intent intent4 = new Intent(mContext, WebActivity.class);
                intent4.putExtra("title", "金额说明");
                intent4.putExtra("url", "http://203.0.113.10/mobile/content/107.aspx");
                startActivity(intent4);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.point_desc:
                Intent intent5 = new Intent(mContext, WebActivity.class);
                intent5.putExtra("title", "收益说明");
                intent5.putExtra("url", "http://203.0.113.10/mobile/content/108.aspx");
                startActivity(intent5);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.version_update:// 更新
                // updateFlag is still false when the versions match, and also when the startup
                // fetch failed or has not returned yet; every such case shows the "already latest"
                // toast.
                if (updateFlag)
                {
                    updateVersion();
                }
                else
                {
                    AbToastUtil.showToast(this, "当前已经是最新版本了");
                }
                break;
            case R.id.logout:
                // 将保存在本地的信息去除
                SharedPreferences.Editor ed = sp.edit();
                ed.clear();
                ed.commit();
                // Resets the static state on UserFragment so it reloads as logged out when
                // MainActivity appears.
                UserFragment.isRefresh = true;
                UserFragment.username = "";
                UserFragment.user_id = 0;
                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
                // Finishing keeps Back from returning to the settings screen of the user who just
                // logged out.
                finish();
                break;
        }
    }

    private void ShowCircle()
    {
        // Failures and non-JSON bodies are ignored silently, since onFailure is empty. They leave
        // updateFlag false and the badge untouched.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/setting.ashx?action=version", new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result))
                {
                    onFailure(null, responseInfo.result);
                    return;
                }
                // The "version" field is parsed into a VersionModel; if it is missing, the null
                // check below returns and the badge stays unchanged.
                String json = JSONObject.parseObject(responseInfo.result).getString("version");
                version = JSON.parseObject(json, VersionModel.class);
                if (version == null)
                {
                    return;
                }
                mVersion = version.getApp_version();
                // Example: a current "1.0.2" against a server "1.0.3" sets updateFlag, shows the
                // badge and displays "当前新版本：1.0.3".
                if (!mCurrentVersion.equals(mVersion))// 更新
                {
                    updateFlag = true;
                    btv_update.showCirclePointBadge();
                    clientVersion.setText("当前新版本：" + mVersion);
                }
                else
                {
                    btv_update.hiddenBadge();
                    clientVersion.setText("当前版本：" + mCurrentVersion);
                }
            }

            @Override
            public void onFailure(HttpException e, String s)
            {

            }
        });
    }

    private void updateVersion()
    {
        // Fetches again rather than reusing the stored version, so the dialog shows the remark the
        // server returns at tap time.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10/api/app/setting.ashx?action=version", new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                // 回答不是 JSON（网关的网页、空正文）：同请求失败
                if (!JSON.isValidObject(responseInfo.result))
                {
                    onFailure(null, responseInfo.result);
                    return;
                }
                String json = JSONObject.parseObject(responseInfo.result).getString("version");
                version = JSON.parseObject(json, VersionModel.class);
                if (version != null)
                {
                    mVersion = version.getApp_version();
                    // If the server now matches the current version, nothing happens and no
                    // message or toast follows.
                    if (!mCurrentVersion.equals(mVersion))
                    {
                        Message.obtain(mhandler, 11).sendToTarget();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s)
            {

            }
        });
    }

    private void initProgressDialog()
    {
        mProgressDialog = new ProgressDialog(SettingActivity.this);
        // Not cancelable, so the dialog stays up until downLoadFinish or message 12 dismisses it.
        // The horizontal style is what makes setMax and setProgress in update show progress.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMessage(getString(R.string.downning));
        mProgressDialog.show();

    }

    private void downApk()
    {
        initProgressDialog();
        // Only the last name segment of app_name is kept, so a server name such as "a/b/x.apk"
        // becomes "x.apk" inside the cache directory.
        file = new File(AppContext.getCacheDirPath(), new File(version.getApp_name()).getName());// 只取文件名：留在缓存目录里
        // The 5 passed here is the same count that downLoadFinish compares totalSucess against.
        downLoadTask = new DownLoadTask(version.getApp_path(), file.getAbsolutePath(), 5);
        // Registers this activity for the update and downLoadFinish callbacks.
        downLoadTask.setListener(SettingActivity.this);
        ThreadPoolManager mThreadPoolManager = ThreadPoolManager.getInstance();
        mThreadPoolManager.addTask(downLoadTask);
    }

    private boolean isSignedAsThisApp(File apk)
    {
        try
        {
            // Returns true only when the archive parses, has at least one signature and carries
            // this app's package name, and its signatures equal the installed ones. Any exception
            // yields false.
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName))
            {
                return false;
            }
            // Arrays.equals requires the same length and equal signatures in the same order.
            return Arrays.equals(archive.signatures, installed.signatures);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private void installApk()
    {
        // file is null if downApk never ran. A failed check deletes the file so it cannot be
        // installed later, then posts the download-error message.
        if (file == null || !isSignedAsThisApp(file))
        {
            if (file != null)
            {
                file.delete();
            }
            Message.obtain(mhandler, 12).sendToTarget();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer;
        // finish then closes settings.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
        finish();

    }

    /**
     * Message 11 shows the update confirmation and message 12 dismisses the progress dialog with
     * an error toast.
     */
    private Handler mhandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 11:// 需要更新
                    Activity activity = SettingActivity.this;
                    while (activity.getParent() != null)
                    {
                        activity = activity.getParent();
                    }
                    try
                    {
                        // The dialog cannot be cancelled, so the user must choose. Its body is the
                        // stored version remark, and any exception while building or showing it is
                        // swallowed, leaving no dialog.
                        new AlertDialog.Builder(SettingActivity.this).setTitle(getString(R.string.update_tip)).setMessage(version.getApp_remark()).setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Yes starts the download; No only dismisses the dialog.
                                        downApk();
                                    }
                                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case 12:// 下载错误
                    // Both senders of message 12 run after downApk has created mProgressDialog.
                    mProgressDialog.dismiss();
                    AbToastUtil.showToast(SettingActivity.this, getString(R.string.down_error));
                    break;
                default:
                    break;
            }

        };
    };

    /**
     * 更新下载进度
     */
    @Override
    public void update(int total, int len, int threadid)
    {
        // The first callback sets the maximum from the total the task reports; later calls only
        // add progress.
        if (flag)
        {
            mProgressDialog.setMax(total);
            flag = false;
        }
        // Each thread reports only its new bytes, so the lengths are accumulated before being
        // shown.
        progressVaue += len;
        mProgressDialog.setProgress(progressVaue);
    }

    /**
     * 下载完成
     */
    @Override
    public void downLoadFinish(int totalSucess)
    {
        // Dismissed before either outcome, so neither the installer nor the error toast appears
        // over it.
        mProgressDialog.dismiss();
        // 自动安装
        if (totalSucess == 5)
        {
            // 下载完成
            installApk();
        }
        else
        {
            Message.obtain(mhandler, 12).sendToTarget();
        }
    }

    @Override
    public void downLoadError(int type)
    {

    }

    /**
     * 解除第三方平台授权
     */
    @SuppressWarnings("unused")
    private void logout(final SHARE_MEDIA platform)
    {
        // On completion, status 200 toasts success, and any other status toasts failure with the
        // code, e.g. "…失败[500]".
        mController.deleteOauth(this, platform, new SocializeListeners.SocializeClientListener()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onComplete(int status, SocializeEntity entity)
            {
                String showText = "解除" + platform.toString() + "平台授权成功";
                if (status != 200)
                {
                    showText = "解除" + platform.toString() + "平台授权失败" + "[" + status + "]";
                }

                Toast.makeText(SettingActivity.this, showText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Cancels a running download and drops the task, dialog and file references, dismissing
        // the dialog first so it does not outlive the activity.
        super.onDestroy();
        if (downLoadTask != null)
            downLoadTask.cancel();
        downLoadTask = null;
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        mProgressDialog = null;
        file = null;
        mThreadPoolManager = null;
    }
}
