package com.garvelor.patient;

import android.app.Activity;

import com.yishabeila.gsd.ExampleGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the stand-in server, launches the app from its manifest,
 * lets each screen settle (the welcome screen, the guide on a first run), then prints the texts on
 * screen and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppDriver d = new AppDriver();
        System.out.println("stand-in server: " + AppDriver.server().url());
        d.launch();
        System.out.println("screen: " + d.texts());
        // The welcome screen stays 2.5 s; the guide (a first run) or the login screen comes next.
        Activity main = d.current;
        d.waitFor("the screen after the welcome", 15000, () -> main.isFinishing() || d.texts().contains("忘记密码？"));
        if (d.top() == d.current && d.current.isFinishing()) {
            Activity guide = d.follow();
            if (guide instanceof ExampleGuideActivity) {
                while (!guide.isFinishing()) {
                    System.out.println("screen: " + d.texts());
                    AppDriver.clickButton(guide);
                    d.idle(500);
                }
                d.follow();
                d.waitForText("忘记密码？");
            }
        }
        d.idle(1000);
        System.out.println("screen: " + d.texts());
        File png = new File("target/start.png");
        d.screenshot(png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
