/*
 * Starts MainActivity through Robolectric's full lifecycle and prints the action-bar title and
 * three status texts, each labelled with its resource entry name. It then lays the window out at
 * 1080 by 1920, draws it into a bitmap and writes that bitmap as a PNG. NATIVE graphics mode is
 * what makes the drawing produce real pixels.
 */
package com.quavozo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.quavozo.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone would (run by name: mvn -q test -Dtest=StartApp), prints what the start
 * screen shows and saves its screenshot to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> true);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.hintTouch, R.id.txtLastQuickScanVal, R.id.txtNumberOfRiskyAppsVal}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) activity.findViewById(id)).getText());
        }
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 1080 by 1920 whatever size it asks for. Laying it
        // out with the same bounds makes the drawing fill the bitmap, which has the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, so the target folder must
        // already exist there, or opening the stream fails. Try-with-resources closes the file
        // even when compressing throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so Android ignores the quality argument of 100 for this format.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
