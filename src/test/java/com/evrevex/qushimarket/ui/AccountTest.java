/*
 * Drives the account screens through Robolectric against the test server from AppTestBase, then
 * checks toasts, view state and the records that server keeps. The helpers chain screens the way a
 * user would. openMyPage keeps its controller in main so tests can later pause and resume the page
 * or destroy it. tapOpens clicks a view, checks which screen the resulting Intent targets, keeps
 * that Intent in started and builds the screen from it. result hands a child screen's result back
 * to the screen that launched it. Tests call settle after any step that sends a request, so the
 * answer has been handled before they assert.
 */
package com.evrevex.qushimarket.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevex.qushimarket.AppTestBase;
import com.evrevex.qushimarket.R;
import com.evrevex.qushimarket.model.AddressModel;
import com.evrevex.qushimarket.util.AbSharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** 注册、找回密码、“我的”页、头像、个人资料、绑定手机、收货地址、意见反馈 */
public class AccountTest extends AppTestBase {

    /**
     * Controller of the MainActivity last built by openMyPage, replaced on every call. Tests pause
     * and resume it to make the My page reload, or destroy it while requests are still pending.
     */
    private ActivityController<MainActivity> main;
    /** tapOpens 最近打开界面所用的 Intent */
    private Intent started;

    /** 启动应用并切到“我的”页 */
    private MainActivity openMyPage() {
        // setup runs create, start and resume, so the views exist before the click below.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Switches the main screen to the My page, and settle lets its load requests finish.
        main.get().findViewById(R.id.user_layout).performClick();
        settle();
        return main.get();
    }

    /** 点一下 a 上的 id，返回它启动的界面（用调用方给的 Intent 建好） */
    private <T extends Activity> T tapOpens(Activity a, int id, Class<T> screen) {
        a.findViewById(id).performClick();
        // Takes the Intent off the shadow's queue. A later call sees only screens started after
        // this one, and if the click started nothing this is null and the next line fails.
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building the screen from the captured Intent gives it the same extras the caller put in.
        T t = Robolectric.buildActivity(screen, started).setup().get();
        settle();
        return t;
    }

    /** 把 a 启动的那个界面的结果交回 a */
    private static void result(Activity a, Intent started, Activity from) {
        // The same Intent that launched the child must be passed back, so the parent receives it
        // with the matching request code. The code and data are whatever the child set with
        // setResult.
        shadowOf(a).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Sets the field directly, so no key events or focus changes happen.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast is visible, so tests assert right after the step that should raise it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** 经登录页登录，返回是否登录成功 */
    private boolean tryLogIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, name);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        settle();
        return login.isFinishing();
    }

    /**
     * The test's own comments spell out what it expects.
     */
    @Test // “我的”页 → 登录 → 注册：获取验证码（回答不对、回答之后都可再次获取）、错误被拒、注册后已登录
    public void registerByMobileFromMyPage() {
        MainActivity my = openMyPage();
        LoginActivity login = tapOpens(my, R.id.login_name, LoginActivity.class);
        // Copied here because the next tapOpens overwrites started, and this Intent is needed
        // later to return the login result.
        Intent toLogin = started;
        RegisterActivity reg = tapOpens(login, R.id.register_link, RegisterActivity.class);
        Intent toReg = started;

        type(reg, R.id.username, "13700137000");
        View getCode = reg.findViewById(R.id.register_get_code);
        // The "{}" answer has no success field. The screen should treat it as a failed request and
        // offer a retry.
        server.answerNextWith("send_verify_sms_code", "{}");      // 回答没有 success：同请求失败
        getCode.performClick();
        settle();
        // After the failed request the button shows the retry label and stays usable.
        assertEquals("重新获取", text(reg, R.id.register_get_code));
        getCode.performClick();
        settle();
        assertEquals("验证码已发送，请注意查收", toast());
        // Reads the code the server recorded for this number. It must exist once the real request
        // has been answered.
        String first = server.smsCode("13700137000");
        assertNotNull(first);
        assertTrue(getCode.isClickable());       // 回答之后能再次获取
        getCode.performClick();
        settle();
        // A newer request can replace the code, so the latest one is read again here.
        String code = server.smsCode("13700137000");

        // Picks a code that is sure to be wrong: if the real code is 000000 this types 111111,
        // otherwise it types 000000.
        type(reg, R.id.mobile_code, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.password, "abcdef");
        type(reg, R.id.suer_password, "abcdef");
        reg.findViewById(R.id.register).performClick();
        settle();
        assertEquals("验证码错误", toast());
        type(reg, R.id.mobile_code, code);
        type(reg, R.id.password, "abc");
        // There is no settle here, because the length and match checks run locally and raise their
        // toast before any request.
        reg.findViewById(R.id.register).performClick();
        assertEquals("登录密码不能少于6位", toast());
        type(reg, R.id.password, "abcdef");
        type(reg, R.id.suer_password, "abcdeg");
        reg.findViewById(R.id.register).performClick();
        assertEquals("两次密码不同", toast());
        // No user 3 means none of the rejected attempts created an account.
        assertNull(server.user(3));

        type(reg, R.id.suer_password, "abcdef");
        reg.findViewById(R.id.register).performClick();
        settle();
        assertTrue(reg.isFinishing());
        assertEquals("13700137000", server.user(3).getString("mobile"));
        assertEquals("abcdef", server.user(3).getString("password"));
        // Passes results back up the chain, register to login and then login to My page. The login
        // screen closes once it gets the register result.
        result(login, toReg, reg);
        assertTrue(login.isFinishing());
        result(my, toLogin, login);
        settle();
        // The saved user id is the new account, and the page shows its number with the ordinary
        // member role.
        assertEquals(3, AbSharedUtil.getUserId(my));
        assertEquals("13700137000(普通会员)", text(my, R.id.login_name));
    }

    @Test // 登录页 → 忘记密码：获取验证码、核对（回答不对时同网络错误）、设新密码；只有新密码能登录
    public void resetPasswordWithSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ResetPwdActivity reset = tapOpens(login, R.id.forget_password, ResetPwdActivity.class);
        type(reset, R.id.mobile, "13800138000");
        // On this screen a "{}" answer shows the generic network error, not a retry label.
        server.answerNextWith("send_verify_sms_code", "{}");
        reset.findViewById(R.id.get_code).performClick();
        settle();
        assertEquals(reset.getString(R.string.net_error), toast());
        reset.findViewById(R.id.get_code).performClick();
        settle();
        String code = server.smsCode("13800138000");
        assertNotNull(code);
        type(reset, R.id.mobile_code, code.equals("000000") ? "111111" : "000000");
        // The endpoint name is used exactly as the server spells it.
        server.answerNextWith("verify_useruame", "{}");
        reset.findViewById(R.id.next_step).performClick();
        settle();
        assertEquals(reset.getString(R.string.net_error), toast());
        reset.findViewById(R.id.next_step).performClick();
        settle();
        assertEquals("验证码错误", toast());
        // Step two stays hidden until the code has been verified.
        assertEquals(View.GONE, reset.findViewById(R.id.layout_two).getVisibility());

        type(reset, R.id.mobile_code, code);
        reset.findViewById(R.id.next_step).performClick();
        settle();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.layout_two).getVisibility());
        // This form accepts a five-character password. Only the mismatch with the repeat field is
        // rejected, before any request is sent.
        type(reset, R.id.register_password, "65432");
        type(reset, R.id.register_repeat_password, "65430");
        reset.findViewById(R.id.submit_find).performClick();
        assertEquals("两次密码不同", toast());
        type(reset, R.id.register_repeat_password, "65432");
        reset.findViewById(R.id.submit_find).performClick();
        settle();
        assertEquals("密码修改成功，请用新密码登录", toast());
        // After success the form goes back to step one.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.layout_one).getVisibility());
        assertEquals("65432", server.user(1).getString("password"));

        // The old password no longer logs in; only the new one does.
        assertFalse(tryLogIn("13800138000", "123456"));
        assertTrue(tryLogIn("13800138000", "65432"));
    }

    @Test // “我的”页：姓名与角色、积分、余额、邀请码、订单数、猜你喜欢；各行打开各自的界面
    public void myPageShowsUserAndRowsOpenScreens() {
        // Logging in first makes the page load user data as soon as it opens.
        logIn();
        MainActivity my = openMyPage();
        assertEquals("13800138000(普通会员)", text(my, R.id.login_name));
        assertEquals("120", text(my, R.id.point));
        assertEquals("余额 ￥200.00", text(my, R.id.coupon_buy_balance));
        assertEquals("邀请码：QS0001", text(my, R.id.salt));
        assertEquals("1", text(my, R.id.order_waiting_for_payment_count));
        assertEquals("1", text(my, R.id.order_refunding_count));
        // A state with no orders hides its count badge rather than showing 0.
        assertEquals(View.GONE, my.findViewById(R.id.order_tobe_shipped_count).getVisibility());

        RecyclerView like = my.findViewById(R.id.recyclerView);
        assertTrue(like.getAdapter().getItemCount() >= 2);
        // A RecyclerView lays out its children only after measure and layout. With 1080 px width
        // and at most 600 px height, at least two items are laid out, so getChildAt(1) exists.
        like.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        like.layout(0, 0, 1080, like.getMeasuredHeight());
        // The second item is used, so the click does not just hit the first item by default.
        like.getChildAt(1).performClick();
        Intent detail = shadowOf(my).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getIntExtra("goods_id", 0) > 0);

        // Each row holds the view to tap, the expected screen and, if present, the tab_index that
        // screen should open on.
        Object[][] rows = {{R.id.profile, UcProfileActivity.class}, {R.id.query_order, UcOrderListActivity.class, 0},
                {R.id.order_waiting_payment_view, UcOrderListActivity.class, 1},
                {R.id.order_tobe_shipped_view, UcOrderListActivity.class, 2},
                {R.id.order_processing_view, UcOrderListActivity.class, 3},
                {R.id.order_refunding_view, UcOrderListActivity.class, 4}, {R.id.layout_score, UcPointActivity.class},
                {R.id.coupon_add_view, UcProfitActivity.class}, {R.id.query_coupon_card, UcMyAmountActivity.class},
                {R.id.query_coupon, UcCouponListActivity.class, 0}, {R.id.my_collect, UcCollectActivity.class},
                {R.id.once_buy, UcRebuyActivity.class}, {R.id.address_book, UcAddressListActivity.class},
                {R.id.bind_phone, UcMobileActivity.class}, {R.id.avatar, MultiImageSelectorActivity.class}};
        // Each click takes one Intent off the queue, so every row is checked against the screen
        // its own click started.
        for (Object[] row : rows) {
            my.findViewById((Integer) row[0]).performClick();
            Intent next = shadowOf(my).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            // -1 is used as the default so that a missing extra fails the check instead of
            // matching tab 0.
            if (row.length > 2) assertEquals(row[2], next.getIntExtra("tab_index", -1));
        }
        // Per the test's note, order 2 is the only unpaid order, so cancelling it should leave no
        // unpaid orders.
        UcOrderDetailActivity unpaid = Robolectric.buildActivity(UcOrderDetailActivity.class,
                new Intent().putExtra("order_id", 2)).setup().get();       // 取消唯一的待付款订单，回到“我的”页
        settle();
        unpaid.findViewById(R.id.btnCanel).performClick();
        settle();
        // Pausing and resuming makes the My page reload, which refreshes the counts from the
        // server.
        main.pause().resume();
        settle();
        assertEquals(View.GONE, my.findViewById(R.id.order_waiting_for_payment_count).getVisibility());
    }

    @Test // “我的”页的回答是网关的网页或空正文时提示网络错误；请求还没回答就退出了应用，之后才到的回答（成功或失败）也不闪退
    public void myPageSurvivesBadOrLateAnswers() {
        logIn();
        // Both bad answers are queued before the page opens, so its first user and guess-you-like
        // loads get them.
        server.answerNextWith("user", "<html><body>502 Bad Gateway</body></html>");
        server.answerNextWith("goods_like", "");
        // One net error toast is expected, and the broken bodies must not crash the page.
        assertEquals(openMyPage().getString(R.string.net_error), toast());
        // First pass: the server answers, but only after the page is destroyed. Second pass: the
        // server is stopped, so the requests fail after the page is destroyed. The test passes if
        // neither throws.
        for (int i = 0; i < 2; i++) {                                  // 服务器回答；服务器不通
            openMyPage();
            if (i == 1) server.stop();
            // Resume starts the reload, and the page is torn down at once, so settle delivers the
            // answers to a destroyed activity.
            main.pause().resume();
            main.pause().stop().destroy();
            settle();
        }
    }

    @Test // 未登录：提示点击登录，每一行都先打开登录页
    public void myPageLoggedOutRowsOpenLogin() {
        // No logIn call here, so the page opens with no user.
        MainActivity my = openMyPage();
        assertEquals("点击登录", text(my, R.id.login_name));
        int[] rows = {R.id.avatar, R.id.login_name, R.id.layout_score, R.id.profile, R.id.query_order,
                R.id.order_waiting_payment_view, R.id.order_tobe_shipped_view, R.id.order_processing_view,
                R.id.order_refunding_view, R.id.coupon_add_view, R.id.query_coupon_card, R.id.query_coupon,
                R.id.my_collect, R.id.once_buy, R.id.address_book, R.id.bind_phone};
        // Every row, the avatar included, must open the login screen instead of its own screen.
        for (int row : rows) {
            my.findViewById(row).performClick();
            Intent next = shadowOf(my).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test // 换头像：选图页返回的图片缩小、上传；服务器保存，“我的”页显示它
    public void changeAvatarUploadsPickedImage() throws Exception {
        logIn();
        MainActivity my = openMyPage();
        my.findViewById(R.id.avatar).performClick();
        Intent toSelector = shadowOf(my).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), toSelector.getComponent().getClassName());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // Writes a 2560×1920 JPEG into the app cache so it can act as the image the picker
        // returned.
        ImageIO.write(new BufferedImage(2560, 1920, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getAbsolutePath());
        // Pausing first matches a real return from the picker, and the later resume triggers the
        // reload.
        main.pause();
        // The picker's paths arrive as a string list under select_result.
        shadowOf(my).receiveResult(toSelector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        settle();
        assertEquals("上传成功", toast());

        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(server.avatar(1)));
        // Half of 2560×1920 is 1280×960, so the upload is checked at exactly half size.
        assertEquals(1280, jpeg.getWidth());                        // 缩小一半后上传
        assertEquals(960, jpeg.getHeight());

        // 回到“我的”页：重新加载，显示服务器上的头像（4:3；默认头像是方的）
        main.resume();
        settle();
        ImageView avatar = my.findViewById(R.id.avatar);
        // The avatar loads outside the main thread, so the test polls up to 500 times at 10 ms
        // each (about 5 seconds), settling between checks. The 4:3 shape tells the uploaded
        // picture apart from the square default.
        for (int i = 0; i < 500 && !showsPicture(avatar, 4, 3); i++) {
            Thread.sleep(10);
            settle();
        }
        assertTrue(showsPicture(avatar, 4, 3));
    }

    /**
     * Returns false until a bitmap drawable is set. It compares the aspect ratio by
     * cross-multiplying, so there is no integer-division rounding: for 1280×960 with 4:3, 1280·3 =
     * 960·4 = 3840.
     */
    private static boolean showsPicture(ImageView v, int w, int h) {
        if (!(v.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getWidth() * h == b.getHeight() * w;
    }

    @Test // 个人资料：显示、缺项被拒、回答不对时什么也不做、修改后服务器保存
    public void editProfileAndBankInfo() {
        logIn();
        UcProfileActivity profile = tapOpens(openMyPage(), R.id.profile, UcProfileActivity.class);
        assertEquals("13800138000", text(profile, R.id.user_name));
        assertEquals("13800138000", text(profile, R.id.mobile));
        assertEquals("小趣", text(profile, R.id.nick_name));

        type(profile, R.id.nick_name, "趣趣");
        type(profile, R.id.shenfenzheng, "440301199001011234");
        type(profile, R.id.bank_name, "招商银行");
        type(profile, R.id.bank_account, "张三");
        profile.findViewById(R.id.submit).performClick();
        // Submitting opens a confirmation dialog, and only its positive button goes on to validate
        // and send.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("银行卡号不能为空", toast());
        // The nickname on the server is unchanged, so the missing bank number stopped the whole
        // update.
        assertEquals("小趣", server.user(1).getString("nick_name"));

        type(profile, R.id.bank_no, "6225880012345678");
        // The "{}" answer lacks success, so nothing should happen.
        server.answerNextWith("user_profile", "{}");                // 回答没有 success：同请求失败
        profile.findViewById(R.id.submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The latest toast is still the earlier text, which shows the failed answer raised no new
        // toast.
        assertEquals("银行卡号不能为空", toast());
        profile.findViewById(R.id.submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("修改成功，银行信息审核中", toast());
        assertEquals("趣趣", server.user(1).getString("nick_name"));
        assertEquals("6225880012345678", server.user(1).getString("bank_no"));
        // Changing bank data sets is_bank to 1, which matches the "under review" toast.
        assertEquals(1, server.user(1).getIntValue("is_bank"));
        assertEquals("招商银行", text(profile, R.id.bank_name));
    }

    @Test // 绑定手机：从“我的”页进入，获取验证码，错误的验证码被拒，绑定成功
    public void bindPhoneFromMyPage() {
        // Uses the second seeded user, who has no mobile number bound.
        logIn("qushi02", "123456");
        MainActivity my = openMyPage();
        assertEquals("未绑定手机", text(my, R.id.bind_phone_str));
        UcMobileActivity bind = tapOpens(my, R.id.bind_phone, UcMobileActivity.class);
        type(bind, R.id.mobile, "13600136000");
        bind.findViewById(R.id.get_code).performClick();
        settle();
        String code = server.smsCode("13600136000");
        type(bind, R.id.mobile_code, code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("验证码错误", toast());
        // A wrong code leaves the server record without a mobile number.
        assertNull(server.user(2).getString("mobile"));

        type(bind, R.id.mobile_code, code);
        bind.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("绑定成功", toast());
        assertTrue(bind.isFinishing());
        assertEquals("13600136000", server.user(2).getString("mobile"));
        // The reload on resume clears the "not bound" label.
        main.pause().resume();
        settle();
        assertEquals("", text(my, R.id.bind_phone_str));
    }

    @Test // 收货地址：列表、新增（三级地区选择）、设为默认、修改（回答不对时留在本页）；下单时选地址带回
    public void addressBookAddEditDefaultAndPick() {
        logIn();
        MainActivity my = openMyPage();
        UcAddressListActivity book = tapOpens(my, R.id.address_book, UcAddressListActivity.class);
        ListView list = book.findViewById(R.id.address_list);
        // The seeded address book has two entries, and the first belongs to the expected name.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("张三", ((AddressModel) list.getAdapter().getItem(0)).getName());

        UcAddAddressActivity add = tapOpens(book, R.id.btnAdd, UcAddAddressActivity.class);
        type(add, R.id.address_name, "王五");
        type(add, R.id.address_phone, "13500135000");
        type(add, R.id.address_detail, "深南大道100号");
        add.findViewById(R.id.save).performClick();
        // The area is required and is checked locally before any request.
        assertEquals("所在地区不能为空", toast());
        ProvinceActivity province = tapOpens(add, R.id.area_selection, ProvinceActivity.class);
        Intent toProvince = started;
        ListView first = province.findViewById(R.id.first_list);
        // performItemClick takes a view, a position and an id. This picks positions 2, 1 and 2 in
        // the three lists, and the picker finishes itself after the third level.
        first.performItemClick(null, 2, 2);
        ListView second = province.findViewById(R.id.second_list);
        second.performItemClick(null, 1, 1);
        ListView third = province.findViewById(R.id.third_list);
        third.performItemClick(null, 2, 2);
        assertTrue(province.isFinishing());
        result(add, toProvince, province);
        // The field shows the chosen area text the picker returned.
        assertEquals("广东省  深圳市 南山区", text(add, R.id.area_selection));
        add.findViewById(R.id.radio_default).performClick();
        add.findViewById(R.id.save).performClick();
        settle();
        assertEquals("添加成功", toast());
        assertTrue(add.isFinishing());

        // Reopened from the My page so the list is loaded again from the server.
        book = tapOpens(my, R.id.address_book, UcAddressListActivity.class);
        list = book.findViewById(R.id.address_list);
        assertEquals(3, list.getAdapter().getCount());
        AddressModel added = (AddressModel) list.getAdapter().getItem(2);
        assertEquals("广东省 深圳市 南山区", added.getArea());
        // The new address was saved as default, and the address that was default before is no
        // longer.
        assertEquals(1, added.getIs_default());
        assertEquals(0, ((AddressModel) list.getAdapter().getItem(0)).getIs_default());

        // 修改第二个地址（不重选地区）
        View row = list.getAdapter().getView(1, null, list);
        // The row's edit button starts the edit screen with that address in the Intent, so its
        // fields come prefilled.
        row.findViewById(R.id.edit).performClick();
        Intent toEdit = shadowOf(book).getNextStartedActivity();
        UcAddAddressActivity edit = Robolectric.buildActivity(UcAddAddressActivity.class, toEdit).setup().get();
        assertEquals("李四", text(edit, R.id.address_name));
        type(edit, R.id.address_name, "李四四");
        // A failed save leaves the edit screen open, so the user can save again.
        server.answerNextWith("address_add", "{}");                 // 回答没有 success：留在本页
        edit.findViewById(R.id.save).performClick();
        settle();
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.save).performClick();
        settle();
        assertEquals("修改成功", toast());

        // 提交订单时选地址：点一行，地址带回调用的界面
        book = Robolectric.buildActivity(UcAddressListActivity.class).setup().get();
        settle();
        list = book.findViewById(R.id.address_list);
        AddressModel edited = (AddressModel) list.getAdapter().getItem(1);
        assertEquals("李四四", edited.getName());
        assertEquals("北京市 北京市 朝阳区", edited.getArea());
        list.performItemClick(null, 1, 1);
        assertTrue(book.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        // The picked address comes back as a parcelable extra under address.
        AddressModel picked = shadowOf(book).getResultIntent().getParcelableExtra("address");
        assertEquals(edited.getId(), picked.getId());
        assertEquals("李四四", picked.getName());
    }

    @Test // 意见反馈：空内容被拒，发送后清空，服务器收到
    public void feedbackSendsText() {
        FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Empty text is rejected locally, and nothing reaches the server.
        fb.findViewById(R.id.feedback_submit).performClick();
        assertEquals("内容不能为空", toast());
        assertTrue(server.feedback().isEmpty());
        type(fb, R.id.feedback_name_edit, "希望多上些水果");
        fb.findViewById(R.id.feedback_submit).performClick();
        settle();
        assertEquals("感谢您的反馈，我们会尽快处理", toast());
        // After a successful send the field is cleared and the server holds exactly one entry.
        assertEquals("", text(fb, R.id.feedback_name_edit));
        assertEquals("[希望多上些水果]", server.feedback().toString());
    }

    @Test // 回答不是 JSON（网关的网页）时同网络错误（注册、资料的加载不提示），页面不崩溃，服务器不变
    public void gatewayPageAnswersActLikeNetError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String netError = login.getString(R.string.net_error);
        type(login, R.id.username, "13800138000");
        type(login, R.id.password, "123456");
        // As used here, toastAfterGatewayPage answers the named endpoint with a gateway page, runs
        // the action and returns the latest toast, or null if there was none.
        assertEquals(netError, toastAfterGatewayPage("login", login.findViewById(R.id.login)::performClick));
        assertFalse(login.isFinishing());

        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.username, "13700137000");
        type(reg, R.id.mobile_code, "123456");
        type(reg, R.id.password, "abcdef");
        type(reg, R.id.suer_password, "abcdef");
        // Registration shows no toast for this failure, does not close and creates no account.
        assertNull(toastAfterGatewayPage("register_mobile", reg.findViewById(R.id.register)::performClick));
        assertFalse(reg.isFinishing());
        assertNull(server.user(3));

        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        type(reset, R.id.mobile, "13800138000");
        assertEquals(netError, toastAfterGatewayPage("send_verify_sms_code", reset.findViewById(R.id.get_code)::performClick));
        // After the failed attempt, a normal request gets a real code for the next step.
        reset.findViewById(R.id.get_code).performClick();
        settle();
        type(reset, R.id.mobile_code, server.smsCode("13800138000"));
        assertEquals(netError, toastAfterGatewayPage("verify_useruame", reset.findViewById(R.id.next_step)::performClick));
        assertEquals(View.GONE, reset.findViewById(R.id.layout_two).getVisibility());
        reset.findViewById(R.id.next_step).performClick();
        settle();
        type(reset, R.id.register_password, "65432");
        type(reset, R.id.register_repeat_password, "65432");
        // Submitting the new password also goes through the verify_useruame endpoint. The form
        // stays on step two and the stored password is unchanged.
        assertEquals(netError, toastAfterGatewayPage("verify_useruame", reset.findViewById(R.id.submit_find)::performClick));
        assertEquals(View.VISIBLE, reset.findViewById(R.id.layout_two).getVisibility());
        assertEquals("123456", server.user(1).getString("password"));

        logIn("qushi02", "123456");
        UcMobileActivity bind = Robolectric.buildActivity(UcMobileActivity.class).setup().get();
        type(bind, R.id.mobile, "13600136000");
        assertEquals(netError, toastAfterGatewayPage("send_verify_sms_code", bind.findViewById(R.id.get_code)::performClick));
        // The button goes back to its first label, so the user can request a code again.
        assertEquals("获取验证码", text(bind, R.id.get_code));           // 可再次获取
        type(bind, R.id.mobile_code, "123456");
        assertEquals(netError, toastAfterGatewayPage("bind_mobile", bind.findViewById(R.id.submit)::performClick));
        assertFalse(bind.isFinishing());
        assertNull(server.user(2).getString("mobile"));

        // 地址列表建好时加载两次（onCreate、onResume）：一次是网关的网页
        assertEquals(netError, toastAfterGatewayPage("address_list", Robolectric.buildActivity(UcAddressListActivity.class)::setup));
        ActivityController<UcProfileActivity> profile = Robolectric.buildActivity(UcProfileActivity.class);
        // The failed profile load shows no toast and leaves the fields empty.
        assertNull(toastAfterGatewayPage("user", profile::setup));
        assertEquals("", text(profile.get(), R.id.user_name));

        FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(fb, R.id.feedback_name_edit, "希望多上些水果");
        assertEquals(netError, toastAfterGatewayPage("feedback", fb.findViewById(R.id.feedback_submit)::performClick));
        // On failure the text is kept so it can be sent again, and the server receives nothing.
        assertEquals("希望多上些水果", text(fb, R.id.feedback_name_edit));
        assertTrue(server.feedback().isEmpty());
    }
}
