/*
 * Robolectric tests for SettingActivity: the version line, the no-update toast, clearing the image
 * caches, the info pages, and the update download. open() builds the screen, waits, and stores it
 * in setting, which text() reads, so open() must come first. The update test polls the main looper
 * until the download-failure toast appears, then checks the progress dialog, the cache file and
 * that no installer starts. The last test shows a non-JSON version answer is ignored and that
 * HttpUtils caching must be cleared for a fresh request.
 */
package com.evrevex.qushimarket.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrevex.qushimarket.AppContext;
import com.evrevex.qushimarket.AppTestBase;
import com.evrevex.qushimarket.R;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** 设置页；设置页里的版本更新 */
public class SettingTest extends AppTestBase {

    /**
     * The screen built by the most recent open(); text() and the tests read it.
     */
    private SettingActivity setting;

    private SettingActivity open() {
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        return setting;
    }

    private String text(int id) {
        return ((TextView) setting.findViewById(id)).getText().toString();
    }

    /** 版本行；已是最新版本时点“版本更新”只提示；清除图片缓存；五个说明页 */
    @Test
    public void settingsShowVersionClearImageCacheAndOpenInfoPages() throws Exception {
        open();
        assertEquals("当前版本：1.0", text(R.id.app_version));
        assertEquals("当前版本：1.0", text(R.id.tv_current_version));
        // The logout row is hidden in these tests.
        assertEquals(View.GONE, setting.findViewById(R.id.logout).getVisibility());
        // The server's version equals the app's, so the click shows a toast and opens no dialog.
        setting.findViewById(R.id.version_update).performClick();
        assertEquals("当前已经是最新版本了", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ImageLoader loader = ImageLoader.getInstance();
        // A file in the disk cache and a bitmap in the memory cache; both must be gone after the
        // clear.
        File cached = new File(loader.getDiskCache().getDirectory(), "banner1");
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        loader.getMemoryCache().put("banner1_4x4", Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565));
        setting.findViewById(R.id.clear_img_cache).performClick();
        assertEquals("缓存清除成功了", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertNull(loader.getMemoryCache().get("banner1_4x4"));

        // Rows and titles are paired by index; row i opens content page 104 + i.
        int[] rows = {R.id.usual_problem, R.id.more_about, R.id.service_protocol, R.id.coupon_desc, R.id.point_desc};
        String[] titles = {"常见问题", "关于东东", "服务协议", "金额说明", "收益说明"};
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            Intent web = shadowOf(setting).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(titles[i], web.getStringExtra("title"));
            assertEquals("http://203.0.113.10/mobile/content/" + (104 + i) + ".aspx", web.getStringExtra("url"));
        }
    }

    /**
     * 版本更新（设置）：服务器版本较新时版本行显示新版本；“版本更新”、“是”：分 5 段下载更新包。Robolectric 下载到的文件
     * 不是本应用的安装包，所以校验走的是不一致的分支：删掉文件，提示下载失败，不打开安装程序。
     */
    @Test
    public void updateFromSettingsDownloadsThenRejectsForeignPackage() throws Exception {
        // A newer server version makes the version row show it and turns the update click into a
        // dialog.
        server.setAppVersion("1.1");
        open();
        assertEquals("当前新版本：1.1", text(R.id.tv_current_version));
        setting.findViewById(R.id.version_update).performClick();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(setting.getString(R.string.update_tip), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the download start and show its progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

        String failed = setting.getString(R.string.down_error);
        // Polls up to 400 times 25 ms, about 10 s, idling the main looper so download callbacks
        // can post the toast.
        for (int i = 0; i < 400 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        int size = server.appPackage().length;
        // Max and progress both equal the package size, so the download finished before the check.
        assertEquals(size, progress.getMax());
        assertEquals(size, progress.getProgress());
        assertFalse(progress.isShowing());
        // The mismatched package is deleted, no installer is started, and the page stays open.
        assertFalse(new File(AppContext.getCacheDirPath(), "qushimarket_1.1.apk").exists());
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertFalse(setting.isFinishing());
    }

    /** 版本查询的回答不是 JSON（网关的网页、空正文）：设置页照常打开，不提示新版本，点“版本更新”不弹更新框 */
    @Test
    public void versionAnswersThatAreNoJsonAreIgnored() {
        server.setAppVersion("1.1");
        // Only the first version request gets the gateway page, so this first open shows an empty
        // new-version line.
        server.answerNextWith("version", "<html>502 Bad Gateway</html>");
        open();
        assertEquals("", text(R.id.tv_current_version));
        // Clearing HttpUtils' cache forces the second open to request again instead of reusing the
        // earlier answer.
        HttpUtils.clearCache();
        open();
        assertEquals("当前新版本：1.1", text(R.id.tv_current_version));
        HttpUtils.clearCache();
        // An empty version answer means the update click shows no dialog.
        server.answerNextWith("version", "");
        setting.findViewById(R.id.version_update).performClick();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
