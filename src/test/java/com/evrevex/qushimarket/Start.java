/*
 * Starts the app the way a launcher would and saves a picture of the first screen. It looks up the
 * package's launch intent and builds that activity through Robolectric, then waits for the
 * activity's requests. Finally it draws the decor view into a bitmap and prints every visible
 * non-empty text. The qualifiers fix the screen size and density the picture is drawn at.
 */
package com.evrevex.qushimarket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README 的启动命令（不属于测试套件）：mvn -q test -Dtest=Start
 * 以 Robolectric 为宿主，像 Android 一样启动应用：商城服务替身在 127.0.0.1 上（代理设置指向它），
 * 创建 AppContext 和清单里的启动 Activity，把画面画成 PNG（构建目录下的 start.png），并打印画面上的文字。
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names the class only as a string, so it is loaded and narrowed to
        // Activity before the build.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Waits for the first screen's requests so the picture shows the loaded content.
        settle();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so setup must have completed a layout
        // pass.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is saved in the parent directory of java.io.tmpdir.
        File png = new File(new File(System.getProperty("java.io.tmpdir")).getParentFile(), "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + main.getName() + "; screen: " + png);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with everything under it, so INVISIBLE
        // and GONE are treated alike.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text are printed; a ViewGroup's children are then visited depth
        // first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
