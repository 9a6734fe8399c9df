/*
 * Launches one activity the way the launcher would, optionally after unpacking the archive named
 * by the content system property. It follows at most one activity that this activity starts, then
 * writes a PNG of the final window under target. The activity comes from the activity property or,
 * when that is empty, from the package's launch intent. Native graphics mode makes drawing the
 * decor view produce real pixels.
 */
package com.fenletix.payAndNonRenew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenletix.payAndNonRenew.persistence.ContentStoreProvider;
import com.fenletix.payAndNonRenew.persistence.ContentUnpacker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts an activity as the launcher would (the manifest's launcher, or -Dactivity=class name),
 * follows the screen it opens at start, and saves a PNG of the window under target/.
 * With -Dcontent=archive.zip the content store holds that archive first.
 * Run: mvn test -Dtest=Start [-Dactivity=...]; not named like a test, so the test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        String content = System.getProperty("content", "");
        if (!content.isEmpty()) {
            ContentStoreProvider.init(RuntimeEnvironment.getApplication());
            ContentUnpacker.unpack(RuntimeEnvironment.getApplication(), new File(content), ContentStoreProvider.getInstance());
        }
        // An empty activity property uses the package manager's launch intent. Otherwise an
        // explicit MAIN/LAUNCHER intent is built for the named class.
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(RuntimeEnvironment.getApplication(), name);
        // The class is loaded by the name in the intent's component; asSubclass throws if it is
        // not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Idling runs posted work, so an activity started from a posted task is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed, so a chain of starts stops at the second activity.
        if (next != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "start-" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + "; screenshot: " + png);
    }
}
