package com.telrevex.cloud;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * README's start: runs the app from its launcher under Robolectric against the server stand-in,
 * lets it run screen by screen, and writes a PNG of each screen it shows to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity screen = Screens.launch();
        for (int i = 1; screen != null; i++) {
            File png = Screens.snapshot(screen, new File("target/start/" + i + "-" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("screen " + i + ": " + screen.getClass().getName() + " -> " + png);
            Screens.pass(3000);
            ViewPager guide = screen.findViewById(R.id.viewpager);
            if (guide != null) {
                // a user pages through the guide to its last page and presses its button
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                Screens.idle();
                screen.findViewById(R.id.btn_next).performClick();
            }
            screen = Screens.next(screen);
        }
    }
}
