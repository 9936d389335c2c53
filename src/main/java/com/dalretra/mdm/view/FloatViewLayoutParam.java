/*
 * The Builder collects the screen area, window size and requested position, and the private
 * constructor clamps them once into final fields, so every instance already fits on screen.
 */
package com.dalretra.mdm.view;

import java.io.Serializable;

/**
 * 悬浮窗的位置与大小（像素），作为Intent参数传给悬浮窗服务。
 * 大小不超过屏幕可用区域，位置使悬浮窗整个留在该区域内。
 */
public class FloatViewLayoutParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public final int x;
	public final int y;
	public final int width;
	public final int height;

	/**
	 * Size is clamped first and the position against the room left: screen 1080×1920, size 400×300
	 * and x 900 give width 400 and x = min(900, 680) = 680, while a negative x becomes 0.
	 */
	private FloatViewLayoutParam(Builder builder) {
		width = Math.min(builder.width, builder.screenWidth);
		height = Math.min(builder.height, builder.screenHeight);
		x = Math.max(0, Math.min(builder.x, builder.screenWidth - width));
		y = Math.max(0, Math.min(builder.y, builder.screenHeight - height));
	}

	public static class Builder {
		private final int screenWidth;
		private final int screenHeight;
		private final int width;
		private final int height;
		/**
		 * Position stays 0 when setX or setY is not called.
		 */
		private int x;
		private int y;

		/**
		 * @param screenWidth 屏幕可用宽度
		 * @param screenHeight 屏幕可用高度
		 * @param width 悬浮窗宽度
		 * @param height 悬浮窗高度
		 */
		public Builder(int screenWidth, int screenHeight, int width, int height) {
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
			this.width = width;
			this.height = height;
		}

		public Builder setX(int x) {
			this.x = x;
			return this;
		}

		public Builder setY(int y) {
			this.y = y;
			return this;
		}

		public FloatViewLayoutParam build() {
			return new FloatViewLayoutParam(this);
		}
	}
}
