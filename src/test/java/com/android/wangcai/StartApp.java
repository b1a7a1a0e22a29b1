/*
 * Runs the app from the launcher through the first-run scan to the main screen against the stub
 * backend, saving a screenshot at each stop. It fills the inbox, then drives each screen by idling
 * or polling the main looper until the screen's state is ready before shot() draws its decor view
 * to a PNG. The steps must run in this order, because each activity is built from the intent its
 * predecessor started.
 */
package com.android.wangcai;

import static com.android.wangcai.StubServerRule.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.wangcai.activity.SmsScanActivity;
import com.android.wangcai.activity.WelcomeActivity;
import com.android.wangcai.database.MatchRuleDao;
import com.android.wangcai.util.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;

/**
 * Starts the app (not a test: its name is outside surefire's default includes). Run it with
 * {@code mvn -q test -Dtest=StartApp}: the backend stand-in starts, the launcher WelcomeActivity
 * opens on a phone whose inbox holds a few bank SMS, and every screen the app then shows (welcome,
 * first-run SMS scan, main screen) is written as a PNG to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public StubServerRule server = new StubServerRule();
    private File dir;

    @Test
    public void start() throws Exception {
        // The build writes the resource apk into target/; the screens go beside it.
        Properties config = new Properties();
        config.load(StartApp.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
        // The screens directory is derived from the resource apk path in Robolectric's test
        // config, so its location follows the build's output directory.
        dir = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screens");
        dir.mkdirs();
        // Must come before the add() calls, since install() clears the inbox.
        SmsInbox.install();
        // Dates are set relative to now, 120, 96, 72, 48 and 1 hours back, so the scan sees recent
        // messages in a fixed order; the last one is not from a bank sender.
        long now = System.currentTimeMillis();
        SmsInbox.add("95588", "您尾号1234卡10月5日14:20网上银行支出(消费)256.00元，余额3,421.50元。【工商银行】", now - 120 * SmsInbox.HOUR);
        SmsInbox.add("1065795555", "您尾号5678的招行信用卡10月06日12:30消费人民币88.50元，可用额度9,911.50元。【招商银行】", now - 96 * SmsInbox.HOUR);
        SmsInbox.add("95555", "您尾号5678的信用卡本期账单金额1,234.56元，最低还款123.46元，到期还款日11月25日。【招商银行】", now - 72 * SmsInbox.HOUR);
        SmsInbox.add("95533", "您尾号9012卡10月8日工资收入8,000.00元，余额11,421.50元。【建设银行】", now - 48 * SmsInbox.HOUR);
        SmsInbox.add("13800138000", "晚上一起吃饭吗？", now - SmsInbox.HOUR);
        Application app = RuntimeEnvironment.getApplication();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shot(welcome, "1-welcome");
        // The welcome screen moves on only after the backend has handed out a device id and newer
        // match rules, so both are awaited first.
        waitFor(() -> PreferenceStore.hasDeviceId(app) && MatchRuleDao.getInstance(app).queryVersion() > 1);
        // Lets the welcome screen's delayed start of the next screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        SmsScanActivity scan = Robolectric.buildActivity(SmsScanActivity.class, next).setup().get();
        // Gives the scan half a second to start before its outcome is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View entry = scan.findViewById(R.id.entry_app_btn);
        View noResult = scan.findViewById(R.id.scan_no_res_layout);
        // The scan ends by showing either the entry button or the no-result layout; either one
        // means it is done.
        waitFor(() -> entry.getVisibility() == View.VISIBLE || noResult.getVisibility() == View.VISIBLE);
        shot(scan, "2-sms-scan");

        (entry.getVisibility() == View.VISIBLE ? entry : scan.findViewById(R.id.entry_app_no_res)).performClick();
        next = shadowOf(scan).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(main, next).setup().get();
        waitFor(() -> true);
        shot(home, "3-main");
    }

    private void shot(Activity activity, String name) throws Exception {
        // Runs pending layout and posted work so the shot shows the screen's current state.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size; a view of zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
