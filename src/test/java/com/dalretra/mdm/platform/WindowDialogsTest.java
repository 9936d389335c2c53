/*
 * Robolectric tests that drive the tmbWindow plugin's alert, toast, confirm, action sheet and
 * progress dialog calls on a freshly launched MDMActivity. They check the result through
 * Robolectric's dialog, toast and activity shadows, and through the javascript callback URL read
 * back from TestApp.lastUrl. Most calls are made on the test thread, and latestDialog then idles
 * the main looper so that posted UI work has run before the newest dialog is read. The progress
 * dialogs run an endless animation, so they are shown through onBridgeThread, which steps the
 * looper one task at a time instead of idling it.
 */
package com.dalretra.mdm.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretra.culture.R;
import com.dalretra.mdm.TestApp;
import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.plugin.WindowPlugin;
import com.dalretra.mdm.view.CusProgressDialog;
import com.dalretra.mdm.view.CusProgressDialog3D;
import com.dalretra.mdm.view.MDMAlertButtonDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WindowDialogsTest {

    /**
     * Set again by setUp before every test, so no dialog or callback state carries over through
     * these fields.
     */
    private MDMActivity activity;
    private WindowPlugin window;

    @Before
    public void setUp() {
        // launch returns a holder whose get gives the running activity; getNextStartedActivity is
        // later read from this activity's shadow.
        activity = TestApp.launch().get();
        // The plugin is looked up by the name the page uses, and the cast fails at once if that
        // name maps to another type.
        window = (WindowPlugin) TestApp.plugin("tmbWindow");
    }

    private static Dialog latestDialog() {
        // Zero-duration idling runs only the tasks already due, which is enough for a dialog the
        // plugin posted to show. Without it, getLatestDialog could still return the dialog from
        // the previous call.
        TestApp.idle(Duration.ZERO);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws if the id is absent from the dialog's layout or is not a TextView, which makes a
     * layout change fail loudly.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void alertShowsTitleMessageAndButtonInBothForms() {
        window.alert("T", "M", "Fine");
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("T", shadowOf(dialog).getTitle());
        assertEquals("M", shadowOf(dialog).getMessage());
        assertEquals("Fine", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The one-argument form must supply its own button text; the assertion below expects "ok".
        window.alert("only");
        dialog = (AlertDialog) latestDialog();
        // The first alert must have been closed when the second one showed, so at most one alert
        // is visible at a time.
        assertFalse(ShadowAlertDialog.getShownDialogs().get(0).isShowing());
        assertEquals("only", shadowOf(dialog).getMessage());
        assertEquals("ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void toastTypesShowAToastOrATimedDialogAndCloseToastClosesIt() {
        window.toast("toast", 1, "hi", 1000);
        TestApp.idle(Duration.ZERO);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // The "alert" type with duration 0 gives an MDMAlertButtonDialog with no timeout; only
        // closeToast ends it.
        window.toast("alert", 1, "warn", 0);
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof MDMAlertButtonDialog && dialog.isShowing());
        assertEquals("warn", text(dialog, R.id.tv_info));
        window.closeToast();
        TestApp.idle(Duration.ZERO);
        assertFalse(dialog.isShowing());
        // The "custom" type closes itself after the given 500 ms: idling 600 ms passes that delay,
        // while idling zero does not.
        window.toast("custom", 1, "soon", 500);
        dialog = latestDialog();
        assertTrue(dialog.isShowing());
        TestApp.idle(Duration.ofMillis(600));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmButtonsGiveTheirIndex() {
        // Two labels fill both buttons, and the second label goes on button_cancel.
        window.confirm("T", "M", new String[] {"Yes", "No"});
        Dialog dialog = latestDialog();
        assertEquals("T", text(dialog, R.id.tv_title));
        assertEquals("M", text(dialog, R.id.tv_info));
        Button second = (Button) dialog.findViewById(R.id.button_cancel);
        assertEquals("No", second.getText().toString());
        // The click runs synchronously, so the callback is already the last URL; its third
        // argument is the index of the clicked label, 1.
        second.performClick();
        assertEquals("javascript:tmbWindow.cbConfirm(0, 0, 1)", TestApp.lastUrl());
        assertFalse(dialog.isShowing());
        // With a single label the cancel button is hidden (GONE), and the confirm button reports
        // index 0.
        window.confirm("T", "M", new String[] {"Yes"});
        dialog = latestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.button_cancel).getVisibility());
        Button first = (Button) dialog.findViewById(R.id.button_confim);
        assertEquals("Yes", first.getText().toString());
        first.performClick();
        assertEquals("javascript:tmbWindow.cbConfirm(0, 0, 0)", TestApp.lastUrl());
    }

    @Test
    public void actionSheetChoiceCallsBackAndOpensTheUrl() {
        // The first argument is the URL opened after a choice, not a title.
        window.actionSheet("http://127.0.0.1/m", "Cancel", new String[] {"A", "B"});
        ShadowAlertDialog sheet = shadowOf((AlertDialog) latestDialog());
        assertEquals("B", sheet.getItems()[1].toString());
        sheet.clickOnItem(1);
        // The chosen row index reaches the page as the string '1'.
        assertEquals("javascript:tmbWindow.cbActionSheet('', 2, '1')", TestApp.lastUrl());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/m", intent.getDataString());
    }

    @Test
    public void progressDialogsShowWithTheirSizeAndDismiss() throws Exception {
        // called on the bridge thread as a page does, shown by the UI thread's next task; the main
        // looper is not idled while the endless turning runs
        onBridgeThread(() -> window.showProgressDialog("", "40", "30", "0"));
        // This reads the shadow directly rather than through latestDialog, because idling would
        // keep running the repeating animation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CusProgressDialog && dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The second argument ("40") becomes the image's pixel width.
        assertEquals(40, dialog.findViewById(R.id.progressImg).getLayoutParams().width);
        assertTrue(dialog.findViewById(R.id.progressImg).getAnimation() != null);
        window.dismissProgressDialog();
        assertFalse(dialog.isShowing());
        // a bad width is logged, the dialog still shows with the page's image, cancelable as by default
        File png = new File(activity.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        window.showProgressDialog(png.getPath(), "wide", "30", "0");
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && shadowOf(dialog).isCancelable());
        assertTrue(((ImageView) dialog.findViewById(R.id.progressImg)).getDrawable() instanceof BitmapDrawable);
        window.dismissProgressDialog();
        // The 3D form takes two images, then width, height and a flag; the height "60" lands on
        // progressImg2.
        onBridgeThread(() -> window.showProgressDialog3D("a.png", "b.png", "50", "60", "1"));
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CusProgressDialog3D && dialog.isShowing());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dialog.findViewById(R.id.progressImg2).getLayoutParams();
        assertEquals(60, lp.height);
        assertTrue(dialog.findViewById(R.id.progressImg1).getAnimation() != null);
        window.dismissProgressDialog3D();
        assertFalse(dialog.isShowing());
    }

    /** Makes a plugin call on a thread of its own, as a page's bridge does, then runs UI tasks until a dialog shows. */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        // The dialog already on record, so the loop can spot a newly shown one by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        Thread bridge = new Thread(call);
        bridge.start();
        // join makes sure the plugin call has finished posting its work before the UI tasks are
        // run.
        bridge.join();
        // At most 20 single tasks are run, stopping as soon as a new dialog appears. If none
        // shows, this returns quietly and the caller's assertions fail instead.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == before; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
