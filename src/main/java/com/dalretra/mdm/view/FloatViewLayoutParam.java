package com.dalretra.mdm.view;

import java.io.Serializable;

// WIP issue 10
public class FloatViewLayoutParam implements Serializable {
	public static class Builder {
		public Builder(int screenWidth, int screenHeight, int width, int height) {
		}

		public Builder setX(int x) {
			return this;
		}

		public Builder setY(int y) {
			return this;
		}

		public FloatViewLayoutParam build() {
			return new FloatViewLayoutParam();
		}
	}
}
