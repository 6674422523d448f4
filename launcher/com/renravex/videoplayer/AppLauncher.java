/*
 * Drives the app inside Robolectric from a plain main method: main runs the one JUnit test, and
 * launch builds the splash activity, optionally from a VIEW link. It then keeps idling the main
 * looper through runUntilStarted and builds each started activity of this package, for up to ten
 * hops. Last, printTexts walks the reached screen's views. The steps share state only through
 * Robolectric's shadow of the application, whose queue of started intents getNextStartedActivity
 * drains one intent per call.
 */
package com.renravex.videoplayer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as the launcher does: RacaPlayerSplashActivity, or a
 * VIEW intent with the link given as -Dlink=...; -Dgrant=true grants the app's permissions first.
 * It runs the main looper, follows each screen that is started and prints the screen it reached
 * and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppLauncher {

    public static void main(String[] args) {
        // runClasses runs launch in Robolectric's sandbox and collects failures instead of
        // throwing them, so each failure's trace is printed here.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit code is 0 when the test passed and 1 on any failure, so a calling script can
        // tell the two apart.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the system property "grant" is the text "true",
        // ignoring case. The grant comes before the activity is built, so the first permission
        // check already sees it.
        if (Boolean.getBoolean("grant")) {
            Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent intent = new Intent(app, RacaPlayerSplashActivity.class);
        String link = System.getProperty("link");
        // Without a non-empty link the intent stays explicit, with no action or data.
        if (link != null && !link.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        // setup() drives create, start, postCreate and resume, so the splash flow started in
        // onPostCreate has already begun here.
        Activity activity = Robolectric.buildActivity(RacaPlayerSplashActivity.class, intent).setup().get();
        System.out.println("Started: " + activity.getClass().getSimpleName());
        // The bound of ten hops stops a chain of screens that keep starting one another; each hop
        // follows one started intent.
        for (int step = 0; step < 10; step++) {
            Intent next = runUntilStarted(app);
            // The loop ends when nothing was started within the 10 s budget, when the intent has
            // no component, or when its component lies in another package; any non-null intent
            // that ends it is printed.
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                if (next != null) {
                    System.out.println("Hands on to another app: " + next);
                }
                break;
            }
            activity = startActivity(next);
            System.out.println("Started: " + activity.getClass().getSimpleName());
        }
        System.out.println("Screen reached: " + activity.getClass().getSimpleName());
        // Texts are read from the whole decor view, so views outside the content layout are
        // printed too.
        printTexts(activity.getWindow().getDecorView(), "  ");
        // getLatestDialog is the last dialog created anywhere in the run, so it is printed only if
        // it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
    }

    @SuppressWarnings("unchecked")
    static Activity startActivity(Intent intent) {
        try {
            // The class name comes from the intent's component, which launch has already checked
            // is non-null and in this package.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown unchecked, so the test fails with it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, giving background work time, until a screen is started or 10 s of
     * the app's time have passed.
     */
    static Intent runUntilStarted(Application app) {
        // 100 rounds of 100 ms of looper time make up the 10 s budget.
        for (int i = 0; i < 100; i++) {
            // idleFor advances the main looper's clock and runs each task that falls due within
            // it, so posted delays fire as the rounds go by.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                // This real sleep gives background threads time to post their results back; looper
                // time alone does not advance them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on.
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    private static void printTexts(View view, String indent) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in depth-first
                // order.
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
