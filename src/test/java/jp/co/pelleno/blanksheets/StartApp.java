/*
 * Launches MemoActivity under Robolectric with native graphics, draws its window into a bitmap and
 * writes it to target/launcher.png, printing the file's absolute path. main runs this single test
 * through JUnitCore, prints each failure's trace to stderr and exits with 0 on success or 1
 * otherwise.
 */
package jp.co.pelleno.blanksheets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start under Robolectric, the app's host here: launches MemoActivity as the launcher does and
 * writes the screen to target/launcher.png. Run by mvn -q test-compile exec:exec@start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launch() throws IOException {
        MemoActivity act = Robolectric.buildActivity(MemoActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        View root = act.getWindow().getDecorView();
        // setup has already laid out the decor view, so its size gives the bitmap's size; a zero
        // width or height would make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File file = new File("target/launcher.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file);
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
