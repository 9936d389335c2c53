/*
 * Wraps a popover WebView in a vertical LinearLayout with a collapsible area above and below, and
 * intercepts touches in dispatchTouchEvent so that a drag past the page's top or bottom edge grows
 * that area instead of scrolling. Each area is a HeaderLayout that tracks its own height and
 * state; onPull picks one area per gesture, sizes it from the finger distance and, on release,
 * either holds it open as refreshing or collapses it. A held area stays open until onComplete is
 * called with its type, and the page is only told of changes when the notify flags allow.
 */
package com.dalretra.mdm.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalretra.mdm.platform.TmbWindow;
import com.dalretra.mdm.plugin.WindowPlugin;
import com.dalretra.mdm.util.JSUtil;

import mdm.plugin.util.common.LogUtil;
import mdm.plugin.util.engine.ResourcesUtil;

/**
 * Popover视图：中间为Popover的WebView，上下各有一个可拉出的弹动区域（页面头、页面脚）。
 * 允许通知时，拉动状态的变化以 tmbWindow.onBounceStateChange(类型, 状态) 告知顶层页面：
 * 类型 0 页面头 1 页面脚；状态 0 拉动中 1 松开可刷新 2 刷新中（保持到 onComplete）
 */
public class PullToRefreshWebView extends LinearLayout {
	private static final String TAG = "PullToRefreshWebView";
	/** 手指移动距离与拉出距离之比 */
	private static final int PULL_RESISTANCE = 2;
	/** 拉出这么高（dp）后松开即刷新 */
	private static final int REFRESH_HEIGHT_DP = 60;

	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;
	/**
	 * State of a collapsed, idle area; since setState ignores repeats, starting here means the
	 * first pull always reports.
	 */
	private static final int STATE_NONE = -1;

	/** 总开关；只打开它时（setBounce）两端都可拉出空白弹动区域 */
	public boolean isAllowForPull;
	/**
	 * Per-edge switches, on by default; they only matter while isAllowForPull is on.
	 */
	public boolean isAllowForPullDown = true;
	public boolean isAllowForPullUp = true;
	/**
	 * Besides the page callback, these flags gate refreshing: without them a release past the
	 * threshold collapses the area instead of holding it.
	 */
	public boolean isAllowNotify, isAllowNotifyDown, isAllowNotifyUp;
	public final HeaderLayout headerLayout;
	public final HeaderLayout footerLayout;

	private final WebView webView;
	private final int refreshHeight;
	/**
	 * Y of the last ACTION_DOWN, the origin for every move distance in the gesture.
	 */
	private float downY;
	/** 当前手势拉出的区域 */
	private HeaderLayout pulling;

	public PullToRefreshWebView(Context context, WebView webView) {
		super(context);
		setOrientation(VERTICAL);
		this.webView = webView;
		// Threshold in pixels: 60 dp at density 2.0 is 120 px, and with a resistance of 2 the
		// finger must travel 240 px.
		refreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);
		headerLayout = new HeaderLayout(TmbWindow.NOTIFY_HEADER_BOUNCE_EVENT, "mdm_pull_to_refresh_down_arrow");
		footerLayout = new HeaderLayout(TmbWindow.NOTIFY_FOOTER_BOUNCE_EVENT, "mdm_pull_to_refresh_up_arrow");
		// Both areas start at height 0 and the web view takes the remaining space by weight 1, so
		// a growing area shrinks the web view rather than pushing it off screen.
		addView(headerLayout.view, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerLayout.view, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Area contents start hidden, so a pull shows blank space until setHeaderVisible or
		// setFooterVisible is called.
		setHeaderVisible(false);
		setFooterVisible(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A consumed pull stops the event here; otherwise the WebView gets it as usual, and
		// ACTION_DOWN is always passed on.
		return onPull(ev) || super.dispatchTouchEvent(ev);
	}

	/**
	 * 页面到顶时下拉拉出页面头，到底时上拉拉出页面脚
	 * @return 手势被拉动消费时为true
	 */
	private boolean onPull(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = null;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Truncates toward zero, so 7 px down gives 3 and 7 px up gives -3.
			int distance = (int) (ev.getY() - downY) / PULL_RESISTANCE;
			// An area is chosen only once per gesture, on the first move pointing past an edge,
			// and the choice holds even if the finger turns back.
			if (pulling == null && isAllowForPull) {
				// canScrollVertically(-1) being false means the page is already at its top.
				if (distance > 0 && isAllowForPullDown && !webView.canScrollVertically(-1)) {
					pulling = headerLayout;
				}
				else if (distance < 0 && isAllowForPullUp && !webView.canScrollVertically(1)) {
					pulling = footerLayout;
				}
				// An area still refreshing is not pulled again; the gesture goes to the WebView
				// until onComplete resets the area.
				if (pulling != null && pulling.state == STATE_REFRESHING) {
					pulling = null;
				}
			}
			if (pulling == null) {
				return false;
			}
			// Moving back past the start clamps at 0 rather than growing the other area.
			int height = Math.max(0, pulling == headerLayout ? distance : -distance);
			pulling.setHeight(height);
			// Crossing refreshHeight switches between pull and release state, and setState ignores
			// repeats so the page only hears the changes.
			pulling.setState(height >= refreshHeight ? STATE_RELEASE : STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling == null) {
				return false;
			}
			// Only a release past the threshold with notify on holds the area at refreshHeight as
			// refreshing; every other case collapses it.
			if (pulling.state == STATE_RELEASE && pulling.isNotify()) {
				pulling.setHeight(refreshHeight);
				pulling.setState(STATE_REFRESHING);
			}
			else {
				pulling.reset();
			}
			pulling = null;
			return true;
		default:
			return false;
		}
	}

	public void setHeaderLabelColor(String c) {
		headerLayout.setLabelColor(c);
	}

	public void setFooterLabelColor(String c) {
		footerLayout.setLabelColor(c);
	}

	public void setHeaderBackColor(String c) {
		Integer color = parseColor(c);
		if (color != null) {
			headerLayout.view.setBackgroundColor(color);
		}
	}

	public void setFooterBackColor(String c) {
		Integer color = parseColor(c);
		if (color != null) {
			footerLayout.view.setBackgroundColor(color);
		}
	}

	/** 显示或隐藏页面头的内容，隐藏时拉出的只是空白 */
	public void setHeaderVisible(boolean v) {
		headerLayout.view.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
	}

	public void setFooterVisible(boolean v) {
		footerLayout.view.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 刷新完成，弹动区域收回到开始状态
	 * @param type 0 页面头 1 页面脚
	 */
	public void onComplete(String type) {
		// Types other than the two TmbWindow bounce constants are ignored.
		if (TmbWindow.NOTIFY_HEADER_BOUNCE_EVENT.equals(type)) {
			headerLayout.reset();
		}
		else if (TmbWindow.NOTIFY_FOOTER_BOUNCE_EVENT.equals(type)) {
			footerLayout.reset();
		}
	}

	/**
	 * Returns null for empty or unparseable input, so the color setters leave the current color
	 * unchanged.
	 */
	private static Integer parseColor(String c) {
		if (TextUtils.isEmpty(c)) {
			return null;
		}
		try {
			return Color.parseColor(c);
		} catch (IllegalArgumentException e) {
			LogUtil.i(TAG, "颜色值不合法：" + c);
			return null;
		}
	}

	/**
	 * 弹动区域（页面头或页面脚）：箭头、进度、状态文字和说明文字
	 */
	public class HeaderLayout {
		/**
		 * Extra line under the state text, hidden while empty; labels are read at each state
		 * change, so edits show from the next change on.
		 */
		public String levelLabel = "";
		public String pullLabel;
		public String releaseLabel;
		public String refreshingLabel;

		/**
		 * Passed to the page as the first callback argument.
		 */
		private final String type;
		private final View view;
		private final ImageView arrow;
		private final View progress;
		private final TextView text;
		private final TextView level;
		private int state = STATE_NONE;

		HeaderLayout(String type, String arrowName) {
			this.type = type;
			// Inflated with the outer view as parent only to get layout params, not attached; the
			// outer constructor adds it.
			view = LayoutInflater.from(getContext()).inflate(
					ResourcesUtil.getLayoutResIdentifier("mdm_pull_to_refresh_header"), PullToRefreshWebView.this, false);
			arrow = (ImageView) view.findViewById(ResourcesUtil.getIDResIdentifier("pull_to_refresh_image"));
			progress = view.findViewById(ResourcesUtil.getIDResIdentifier("pull_to_refresh_progress"));
			text = (TextView) view.findViewById(ResourcesUtil.getIDResIdentifier("pull_to_refresh_text"));
			level = (TextView) view.findViewById(ResourcesUtil.getIDResIdentifier("pull_to_lebel_text"));
			arrow.setImageResource(ResourcesUtil.getDrawResIdentifier(arrowName));
			pullLabel = getContext().getString(ResourcesUtil.getStringResIdentifier("mdm_pull_to_refresh_pull_label"));
			releaseLabel = getContext().getString(ResourcesUtil.getStringResIdentifier("mdm_pull_to_refresh_release_label"));
			refreshingLabel = getContext().getString(
					ResourcesUtil.getStringResIdentifier("mdm_pull_to_refresh_refreshing_label"));
		}

		private boolean isNotify() {
			// Needs both the master notify flag and the flag for this area's edge.
			return isAllowNotify && (this == headerLayout ? isAllowNotifyDown : isAllowNotifyUp);
		}

		private void setHeight(int height) {
			// Changes the height on the existing LinearLayout params, and requestLayout makes the
			// web view give up or take back that space.
			view.getLayoutParams().height = height;
			view.requestLayout();
		}

		private void setState(int newState) {
			if (state == newState) {
				return;
			}
			state = newState;
			// Release turns the arrow 180 degrees, and refreshing swaps the arrow for the progress
			// view.
			text.setText(STATE_REFRESHING == state ? refreshingLabel : STATE_RELEASE == state ? releaseLabel : pullLabel);
			level.setText(levelLabel);
			level.setVisibility(TextUtils.isEmpty(levelLabel) ? View.GONE : View.VISIBLE);
			arrow.setRotation(STATE_RELEASE == state ? 180 : 0);
			arrow.setVisibility(STATE_REFRESHING == state ? View.GONE : View.VISIBLE);
			progress.setVisibility(STATE_REFRESHING == state ? View.VISIBLE : View.GONE);
			// The call is built as the JS prefix, object and method name followed by (type,state),
			// so a header ready to release sends its type with state 1.
			if (isNotify()) {
				JSUtil.executeJS(JSUtil.JS_PREFIX + WindowPlugin.JS_OBJ + "."
						+ WindowPlugin.CB_ONBOUNCE_STATE_CHANGE + "(" + type + "," + state + ")");
			}
		}

		private void reset() {
			setHeight(0);
			// Sets state directly instead of through setState, so collapsing sends no callback and
			// the next pull reports again from pull state.
			state = STATE_NONE;
			text.setText(pullLabel);
			arrow.setRotation(0);
			arrow.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}

		private void setLabelColor(String c) {
			Integer color = parseColor(c);
			if (color != null) {
				text.setTextColor(color);
				level.setTextColor(color);
			}
		}
	}
}
