/*
 * Drives the app through its login screen into the rates screen under Robolectric, printing each
 * screen's visible texts and saving a 320 by 480 PNG of each under target/screens. run signs in,
 * waits until the rates list has rows, then hands each activity to show. show lays the window's
 * decor view out at a fixed size and draws it into a bitmap. The mdpi qualifier makes one dp one
 * pixel, so the 320dp by 480dp screen fills the bitmap exactly. print walks the same view tree
 * depth first.
 */
package cytalor.trader;

import cytalor.testutil.App;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a person would: LoginPanel, sign in, the rates screen. Prints each screen's
 * texts and writes a screenshot of each to target/screens. Not a test: run it as the README says,
 * with the stand-in servers running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        App.service();
        show("login", App.launch());
        // Passing -Duser and -Dpassword picks another account; without them act_test and 2000 are
        // used.
        Activity rates = App.login(System.getProperty("user", "act_test"), System.getProperty("password", "2000"));
        ListView list = (ListView) rates.findViewById(R.id.SimpleListView);
        // The list fills only after sign-in, so the screenshot waits for at least one row rather
        // than catching an empty list.
        App.waitFor("the rates", () -> list.getCount() > 0);
        show("rates", rates);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        print(root);
        // Measure and layout both run before draw, at the same 320 by 480 pixels as the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 480);
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs leaves an existing directory as it is; a PNG of the same name is overwritten on
        // each run.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A view that is not VISIBLE is skipped with its whole subtree. Any TextView, including
     * subclasses such as buttons and edit boxes, is printed only when its text is not empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
