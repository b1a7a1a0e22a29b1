package com.android.wangcai.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsShot {
    @Test
    public void shots() throws Exception {
        shot(Robolectric.buildActivity(AddBankCardActivity.class).setup().get(), "add");
        shot(Robolectric.buildActivity(ChooseRepaymentDateActivity.class, new Intent().putExtra("repaymentDate", -20)).setup().get(), "rep");
    }
    private void shot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        bmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("/tmp/cards/" + name + ".png"));
    }
}
