/*
 * Runs the app as a user would and prints what each screen shows. It makes no assertions, so it
 * fails only if a step throws, for example on a missing view. Both the launcher class and the
 * audio screen class come from intents rather than from names in the code. host.run() after each
 * step lets the host's pending work finish before printing. printAudioScreen reads the attached
 * rows' titles and descriptions, plus the control bar's title and times and whether Pause or Play
 * is shown.
 */
package com.mivorio.dev272448.app462108;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would: the launcher from the manifest's launcher intent, then the audio
 * screen through a tap on its entry. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        // The launcher class is resolved from the manifest's launcher intent, so this keeps
        // working if that activity changes.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ListView list = launcher.findViewById(R.id.list);
        System.out.println("Launcher: " + launcher.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }

        // Tapping entry 0 only records the intent it starts, so the next lines build that activity
        // by hand.
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        Activity audio = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        host.run();
        printAudioScreen(audio);

        System.out.println("Tapping the first track...");
        // The second print shows the control bar after the tap on the first track has been
        // handled.
        RecyclerView rows = audio.findViewById(R.id.recycler);
        rows.getChildAt(0).performClick();
        host.run();
        printAudioScreen(audio);
    }

    private static void printAudioScreen(Activity audio) {
        System.out.println("Audio screen: " + audio.getTitle());
        ViewGroup rows = audio.findViewById(R.id.recycler);
        // Only attached rows are printed, so a long list shows just what fits on screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("  " + text(row, R.id.title) + " - " + text(row, R.id.description));
        }
        // The control bar views are looked up from the window's decor view rather than from the
        // content view.
        System.out.println("Control bar: [" + text(audio.getWindow().getDecorView(), R.id.track_title) + "] "
                + text(audio.getWindow().getDecorView(), R.id.time_current) + " / "
                + text(audio.getWindow().getDecorView(), R.id.time_total)
                + (audio.findViewById(R.id.pause).getVisibility() == View.VISIBLE ? " (Pause shown)" : " (Play shown)"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
