/*
 * Starts the app through AppHost, and if the screen system property is set, runs that navigation
 * item and settles. It then prints the action bar title, one line per row of every visible list
 * under the content frame, and the latest dialog's title and message if that dialog is still
 * showing. Last, it measures and lays out the whole window at 720 by 1280 pixels, draws it into an
 * ARGB bitmap and writes it as a PNG. The NATIVE graphics mode makes Robolectric render that draw
 * call into real pixels.
 */
package com.selrilix.anime;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Starts the app the way its host does and prints what it shows; not a test, it asserts nothing.
 * Run: mvn -q test -Dtest=AppLauncher [-Dscreen=0..3 for a navigation item], screenshot in
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity activity = AppHost.startApp();
        String screen = System.getProperty("screen");
        if (screen != null) {
            // Asking for the decor view makes the window install its view hierarchy before the
            // menu action replaces the screen.
            activity.getWindow().getDecorView();
            // The property is parsed as the menu item id, so a value that is not a number throws
            // NumberFormatException and ends the run.
            MainActivity.navigationView.getMenu().performIdentifierAction(Integer.parseInt(screen), 0);
            AppHost.settle();
        }
        System.out.println("Title: " + activity.getActionBar().getTitle());
        printLists(activity.findViewById(R.id.content_frame));
        // The latest dialog is null when none was ever built, and it is still returned after being
        // dismissed, so both checks are needed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle()
                    + " - " + org.robolectric.Shadows.shadowOf(dialog).getMessage());
        }
        View root = activity.getWindow().getDecorView();
        // Exact measure specs and a layout at the origin give the decor view a fixed 720 by 1280
        // size, so draw has bounds to fill without a real window.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Depth-first walk. A visible ListView prints every adapter item, including rows that are off
     * screen, because each row is built fresh with getView, and the list's own children are not
     * searched. Any other ViewGroup is searched child by child.
     */
    private static void printLists(View view) {
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("Row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Joins the text of every visible TextView in the subtree in child order, each followed by a
     * space, so a row with two visible labels A and B gives "A B ". Visibility is checked only on
     * TextViews, so the texts inside a hidden ViewGroup are still included.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
