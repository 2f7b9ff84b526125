package com.ixveren.myav;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=Start): starts MyAV under Robolectric, prints what
 * its first screen holds and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        MyAV activity = AppStart.start();
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + root.getWidth() + "x" + root.getHeight() + ", currentLayout=" + MyAV.currentLayout
                + " (saved as target/start.png)\n" + AppStart.describe(root));
    }
}
