/*
 * Checks that the launcher opens MainActivity with the home banner and recommended goods from the
 * server, and goes through login and logout. A wrong password keeps the login page open with user
 * id 0. The right one finishes it with RESULT_OK and stores user 1 and the username, and logout
 * from settings clears both and returns to the main page.
 */
package com.evrevex.qushimarket.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.evrevex.qushimarket.AppTestBase;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.fragment.UserFragment;
import com.evrevex.qushimarket.model.GoodsModel;
import com.evrevex.qushimarket.util.AbSharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 启动与登录、退出 */
public class LaunchAndLoginTest extends AppTestBase {

    /**
     * The application context is used to resolve the launch intent and to read the stored user id.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsHomeFromServer() {
        // Resolving the package's launch intent checks the manifest's launcher entry rather than
        // hard-coding MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();

        ViewGroup banner = main.findViewById(R.id.viewPagerBanner);
        // The banner pager is the first child of its container; three pages and six recommended
        // goods come from the home data.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        GridView recommend = main.findViewById(R.id.gv_recommend);
        assertEquals(6, recommend.getAdapter().getCount());
        assertEquals("每日坚果混合果仁", ((GoodsModel) recommend.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void logInRefusesWrongPasswordAndLogOutClearsUser() {
        // The username and password are typed into the fields directly, then login is clicked;
        // settle lets the server's reply arrive.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.password)).setText("654321");
        login.findViewById(R.id.login).performClick();
        settle();
        // A refused login leaves the page open, and the stored user id stays 0.
        assertFalse(login.isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AbSharedUtil.getUserId(app));

        ((EditText) login.findViewById(R.id.password)).setText("123456");
        // With the right password the page finishes with RESULT_OK, and user id 1 plus the static
        // UserFragment.username are set.
        login.findViewById(R.id.login).performClick();
        settle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1, AbSharedUtil.getUserId(app));
        assertEquals("13800138000", UserFragment.username);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settle();
        // Logout is checked without settle: the user id and the static username are cleared at
        // once, and MainActivity is started.
        setting.findViewById(R.id.logout).performClick();
        assertEquals(0, AbSharedUtil.getUserId(app));
        assertEquals("", UserFragment.username);
        assertEquals(MainActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
