/*
 * Exercises the popover API of the tmbWindow plugin the way a page calls it, after setUp launches
 * the app and fetches WindowPlugin from the top WebView. The helper open creates a popover and
 * looks it up by name on the top page. The helper pull feeds a down, move and up touch sequence
 * into a PullToRefreshWebView. The tests cover placing, loading, moving, raising, scripting,
 * history and closing of popovers. They also cover the pull header and footer with their states
 * and resets, and the animation builder that collects parts between beginAnimition and
 * commitAnimition.
 */
package com.dalretra.mdm.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretra.culture.R;
import com.dalretra.mdm.TestApp;
import com.dalretra.mdm.plugin.WindowPlugin;
import com.dalretra.mdm.pojo.PopoverVO;
import com.dalretra.mdm.view.PullToRefreshWebView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** tmbWindow popovers, their bounce and animation, called as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PopoverTest {

    private WindowPlugin window;

    @Before
    public void setUp() {
        TestApp.launch();
        window = (WindowPlugin) TestApp.plugin("tmbWindow");
    }

    private PopoverVO open(String name, int x, int y) {
        // As the tests use them, the arguments are: name, a load type ("0" loads the url, "1" the
        // data string), url, data, x, y, width, height, then two values always passed as 0 and
        // "0".
        window.openPopover(name, "0", "pop.html", "", x, y, 100, 200, 0, "0");
        // Called only to idle the looper, so the popover exists and has loaded before getPopover
        // runs.
        TestApp.lastUrl();
        return TmbWindow.getPopover(name, TmbWindow.getTopWebPage());
    }

    /** Drags from y 0 to y and lets go; returns the pull area's height before letting go. */
    private static int pull(PullToRefreshWebView view, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        // Read before ACTION_UP, while the area is still stretched: child 0 is the header for
        // downward pulls, child 2 the footer for upward (negative y) ones.
        int height = view.getChildAt(y > 0 ? 0 : 2).getLayoutParams().height;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y, 0));
        return height;
    }

    @Test
    public void openPopoverLoadsUrlOrDataAtItsFrameInTopWindow() {
        PopoverVO pop = open("pop", 10, 20);
        // The relative url resolves against the asset www folder.
        assertEquals("file:///android_asset/www/pop.html", TestApp.lastUrl(pop.popWebView));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pop.pullToRefreshWebView.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(100, params.width);
        assertEquals(200, params.height);
        // The popover is added to the top page's layout, not to the activity's root layout.
        assertSame(TmbWindow.getTopPageLayout(), pop.pullToRefreshWebView.getParent());

        window.openPopover("data", "1", "", "<p>hi</p>", 0, 0, 50, 50, 0, "0");
        TestApp.lastUrl();
        PopoverVO data = TmbWindow.getPopover("data", TmbWindow.getTopWebPage());
        // With type "1" the data string is loaded with www as base URL, so relative links in it
        // resolve as they would in a page.
        assertEquals("<p>hi</p>", shadowOf(data.popWebView).getLastLoadDataWithBaseURL().data);
        assertEquals("file:///android_asset/www/", shadowOf(data.popWebView).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void popoverFrameFrontScriptHistoryAndClose() {
        PopoverVO pop = open("pop", 10, 20);
        open("other", 0, 0);
        window.setPopoverFrame("pop", 5, 6, 70, 80);
        window.bringToFront("pop");
        window.evaluatePopoverScript("", "pop", "show(1)");
        assertEquals("javascript:show(1)", TestApp.lastUrl(pop.popWebView));
        RelativeLayout layout = TmbWindow.getTopPageLayout();
        // bringToFront makes the popover the last child, which RelativeLayout draws on top of
        // "other".
        assertSame(pop.pullToRefreshWebView, layout.getChildAt(layout.getChildCount() - 1));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pop.pullToRefreshWebView.getLayoutParams();
        assertEquals(5, params.leftMargin);
        assertEquals(6, params.topMargin);
        assertEquals(70, params.width);
        assertEquals(80, params.height);

        // Two history entries give goBack and goForward something to act on; the shadow's counters
        // record each call.
        shadowOf(pop.popWebView).pushEntryToHistory("file:///android_asset/www/a.html");
        shadowOf(pop.popWebView).pushEntryToHistory("file:///android_asset/www/b.html");
        window.historyBack("", "pop");
        window.historyForward("", "pop");
        assertEquals(1, shadowOf(pop.popWebView).getGoBackInvocations());
        assertEquals(1, shadowOf(pop.popWebView).getGoForwardInvocations());

        window.closePopover("pop");
        // Unknown names are ignored: neither closing nor reframing "nope" throws or touches the
        // remaining popover.
        window.closePopover("nope");
        window.setPopoverFrame("nope", 0, 0, 1, 1);
        TestApp.lastUrl();
        assertNull(pop.pullToRefreshWebView.getParent());
        assertNull(TmbWindow.getPopover("pop", TmbWindow.getTopWebPage()));
        // Only "other" is left on the top page.
        assertEquals(1, TmbWindow.getTopPopovers().size());
    }

    @Test
    public void bounceViewPullTellsPageAndResets() {
        PullToRefreshWebView view = open("pop", 0, 0).pullToRefreshWebView;
        // Type "0" is the header throughout: the bounce view is shown, styled, and set to report
        // its state changes.
        window.showBounceView("pop", "0", "#ff0000");
        window.setBounceParams("pop", "0",
                "{\"textColor\":\"#0000ff\",\"releaseToReloadText\":\"let go\",\"loadingText\":\"loading\"}");
        window.notifyBounceEvent("pop", "0", "1");
        // A 400 px drag stretches the header to at least 60 px, the height a refreshing area
        // holds, so releasing reports state 2.
        assertTrue(pull(view, 400) >= 60);
        assertEquals("javascript:tmbWindow.onBounceStateChange(0,2)", TestApp.lastUrl());
        TextView text = (TextView) view.findViewById(R.id.pull_to_refresh_text);
        assertEquals("loading", text.getText().toString());
        // Text and colour come from the setBounceParams JSON; 0xff0000ff is opaque #0000ff.
        assertEquals(0xff0000ff, text.getCurrentTextColor());

        window.resetBounceView("pop", "0");
        // resetBounceView collapses the header to height 0.
        assertEquals(0, view.getChildAt(0).getLayoutParams().height);
        window.hiddenBounceView("pop", "0");
        // Once hidden, a pull no longer stretches the header at all.
        assertEquals(0, pull(view, 400));
    }

    @Test
    public void pullStateRules() {
        PullToRefreshWebView view = open("pop", 0, 0).pullToRefreshWebView;
        String before = TestApp.lastUrl();
        // no bounce until asked for
        assertEquals(0, pull(view, 400));
        // a bounce without notifying springs back and tells nothing
        window.setBounce("pop", "1");
        assertTrue(pull(view, 400) > 0);
        assertEquals(0, view.getChildAt(0).getLayoutParams().height);
        // before was read before any bounce was set, so an unchanged last URL means no script was
        // sent.
        assertEquals(before, TestApp.lastUrl());
        // a short pull only reports pulling, then springs back
        window.notifyBounceEvent("pop", "0", "1");
        // 40 px stays below the release point, so only state 0, pulling, is reported.
        pull(view, 40);
        assertEquals("javascript:tmbWindow.onBounceStateChange(0,0)", TestApp.lastUrl());
        assertEquals(0, view.getChildAt(0).getLayoutParams().height);
        // a cancelled header tells nothing of a full pull
        window.notifyBounceEvent("pop", "0", "0");
        pull(view, 400);
        // Still the state-0 script from the short pull: with header reports off, the full pull
        // sends nothing new.
        assertEquals("javascript:tmbWindow.onBounceStateChange(0,0)", TestApp.lastUrl());
        // the footer reports under its own type and stays until its own reset
        window.notifyBounceEvent("pop", "1", "1");
        pull(view, -400);
        assertEquals("javascript:tmbWindow.onBounceStateChange(1,2)", TestApp.lastUrl());
        view.onComplete("0");
        // onComplete("0") finishes only the header, so the footer, still refreshing, keeps its 60
        // px.
        assertEquals(60, view.getChildAt(2).getLayoutParams().height);
        // a refreshing area ignores new pulls
        pull(view, -40);
        assertEquals(60, view.getChildAt(2).getLayoutParams().height);
        view.onComplete("1");
        assertEquals(0, view.getChildAt(2).getLayoutParams().height);
        // After its reset the footer responds again: a 40 px drag gives a 20 px footer, half the
        // finger's travel.
        assertEquals(20, pull(view, -40));
    }

    @Test
    public void animationIsStartedOnThePopover() {
        PullToRefreshWebView view = open("pop", 10, 20).pullToRefreshWebView;
        // Each make call adds one part, and the setters apply to the set; commitAnimition attaches
        // the result to the named popover's view.
        window.beginAnimition();
        window.setAnimitionDelay(100);
        window.setAnimitionDuration(500);
        window.setAnimitionRepeatCount(2);
        window.setAnimitionAutoReverse(1);
        window.makeTranslation("pop", 30, 40);
        window.makeTranslation("pop", 0, 0f, 0, 50f, 0, 0f, 0, 10f);
        // This translation names an unknown popover and is not added, so the set holds five parts:
        // two translations, then scale, rotation and alpha at index 3 and 4.
        window.makeTranslation("nope", 30, 40);
        window.makeScale(2f, 2f, 1f);
        window.makeRotate(90, 5, 6, 0);
        window.makeAlpha(0.5f);
        window.commitAnimition("pop");
        AnimationSet set = (AnimationSet) view.getAnimation();
        assertEquals(5, set.getAnimations().size());
        assertEquals(500, set.getDuration());
        assertEquals(100, set.getStartOffset());
        assertEquals(2, set.getRepeatCount());
        assertTrue(set.getFillBefore());
        // the move is relative to where the popover stands: it ends 30, 40 px away
        Animation move = set.getAnimations().get(0);
        // initialize gives the part its own size, matching the popover's 100 × 200, and a 320 ×
        // 470 parent; it must run before getTransformation.
        move.initialize(100, 200, 320, 470);
        move.setStartTime(0);
        Transformation end = new Transformation();
        move.getTransformation(1, end);
        float[] values = new float[9];
        // getValues copies the 3 × 3 matrix row by row; MTRANS_X and MTRANS_Y are its translation
        // entries.
        end.getMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, values[Matrix.MTRANS_Y], 0.01f);
        // the rotation ends at 90 degrees, the fade at alpha 0.5
        end = new Transformation();
        set.getAnimations().get(3).getTransformation(1, end);
        end.getMatrix().getValues(values);
        // A 90 degree rotation puts sin 90° = 1 into the MSKEW_Y entry.
        assertEquals(1f, values[Matrix.MSKEW_Y], 0.01f);
        set.getAnimations().get(4).getTransformation(1, end);
        assertEquals(0.5f, end.getAlpha(), 0.01f);
        // the host initializes the set when it draws the popover: each part repeats, running back
        set.initialize(100, 200, 320, 470);
        for (Animation animation : set.getAnimations()) {
            assertEquals(2, animation.getRepeatCount());
            assertEquals(Animation.REVERSE, animation.getRepeatMode());
        }
    }
}
