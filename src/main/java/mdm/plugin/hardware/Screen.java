/*
 * Finds the default display and caches its pixel size in static fields that getWidth and getHeight
 * return, so both read 0 until init has run.
 */
package mdm.plugin.hardware;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕信息，获取主显示屏的实际像素宽度与高度。
 */
public final class Screen {

  private static final String TAG = "MDM.Screen";
  private static final boolean DBG = true;

  private static int sWidth = 0;
  private static int sHeight = 0;

  public static final void init(Context context) {

    Display display = null;

    // 4.2 can get id 0 device.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      DisplayManager mgr = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
      // A null category returns all displays; the loop keeps the one with the default id, and if
      // none matches, display stays null.
      Display[] displays = mgr.getDisplays(null);
      for (Display dpy : displays) {
        if (dpy.getDisplayId() == Display.DEFAULT_DISPLAY) {
          display = dpy;
          break;
        }
      }
    } else {
      if (DBG) {
        Log.i(TAG, "Current version: " + android.os.Build.VERSION.SDK_INT);
      }

      // Below API 17 the context must be an Activity, since it is cast to obtain the window
      // manager.
      Activity activity = (Activity) context;
      WindowManager windowManager = activity.getWindowManager();
      display = windowManager.getDefaultDisplay();
      if (DBG) {
        Log.i(TAG, "Display id: " + display.getDisplayId());
      }
    }

    Point pt = new Point();
    // Real size, without subtracting system decoration areas; below API 17 only the usable size.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealSize(pt);
    } else {
      display.getSize(pt);
    }

    // Sizes are in pixels for the orientation at the time of the call, for example 1080 by 1920 on
    // a portrait phone of that resolution.
    sWidth = pt.x;
    sHeight = pt.y;
  }

  /** 获得屏幕的宽度 */
  public static final int getWidth() {
    return sWidth;
  }

  /** 获得屏幕的高度 */
  public static final int getHeight() {
    return sHeight;
  }
}
