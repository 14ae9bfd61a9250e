/*
 * Starts the app through AppRunner into MainActivity on a fixed 360x640dp xhdpi screen, prints the
 * visible view tree and saves a PNG of the whole window for inspection by hand; only the start
 * itself is checked. Native graphics mode makes drawing produce real pixels, and the launch.log
 * system property sends Robolectric's log to standard output.
 */
package com.belvora.chemoo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvora.chemoo.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/** The start: `mvn -q test -Dtest=LaunchApp`. Prints MainActivity's view tree and writes target/launch.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws IOException {
        if (Boolean.getBoolean("launch.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        MainActivity main = AppRunner.start();
        // The condition never holds, so the main looper simply runs for the full nine seconds
        // (three times 3000 ms), letting late answers fill the screen.
        AppRunner.idleUntil(() -> false, 3000);
        View root = main.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/launch.png");
    }

    private static void print(View v, String indent) {
        // A hidden or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // Views with no id (-1) print without a name.
            id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException generatedId) {
            // an id made in code has no name
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // A ListView's adapter count includes its header and footer rows.
        String items = v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null
                ? " [" + ((android.widget.AdapterView<?>) v).getAdapter().getCount() + " items]" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text + items + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
