package com.android.wangcai.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.wangcai.SmsInbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Throwaway: screenshots (not a test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsShots {
    @Test
    public void shots() throws Exception {
        SmsInbox.install();
        shot(Robolectric.buildActivity(SoftwareSettingActivity.class).setup().get(), "settings");
        shot(Robolectric.buildActivity(RepaymentReminderAcitivity.class).setup().get(), "repayment");
        shot(Robolectric.buildActivity(GracePeriodReminderActivity.class).setup().get(), "grace");
        shot(Robolectric.buildActivity(AboutUsActivity.class).setup().get(), "about");
        shot(Robolectric.buildActivity(BankSeriviceActivity.class).setup().get(), "banks");
        Intent i = new Intent().putExtra("name", "中国工商银行").putExtra("id", "1");
        BankServiceDetailActivity d = Robolectric.buildActivity(BankServiceDetailActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(d, "detail");
        d.findViewById(com.android.wangcai.R.id.bank_tab_sms_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shot(d, "detail_sms");
    }

    private static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("/work/build/settings/" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
