/*
 * Renders the start activity to a PNG under Robolectric with native graphics on a phone-sized
 * screen. It starts FlipActivity when the start property names it and MainActivity otherwise, runs
 * the main looper, draws the decor view into a bitmap of the window's size and writes it out.
 */
package com.haibin.calendarviewproject;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.haibin.calendarviewproject.flip.FlipActivity;
import com.haibin.calendarviewproject.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: runs the launcher activity (or the one named by -Dstart) on a phone-sized
 * screen and saves its window as target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "MainActivity");
        // Any other name still starts MainActivity, but the file is saved under the given name.
        Class<? extends Activity> type = name.equals("FlipActivity") ? FlipActivity.class : MainActivity.class;
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs posted layout and startup work so the window has its size and content before
        // drawing.
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Relative to the working directory; the target directory must already exist, or
        // FileOutputStream throws.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
