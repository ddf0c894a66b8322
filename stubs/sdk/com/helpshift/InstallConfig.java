// Stand-in for the Helpshift SDK's InstallConfig: the install options.
package com.helpshift;

public class InstallConfig {
	private final boolean enableLogging;
	private final int notificationIcon;

	private InstallConfig(Builder b) {
		enableLogging = b.enableLogging;
		notificationIcon = b.notificationIcon;
	}

	/**
	 * Only logging and notification icon; Helpshift's builder offers more options.
	 */
	public static class Builder {
		private boolean enableLogging;
		private int notificationIcon;

		public Builder setEnableLogging(boolean enableLogging) { this.enableLogging = enableLogging; return this; }
		public Builder setNotificationIcon(int notificationIcon) { this.notificationIcon = notificationIcon; return this; }
		public InstallConfig build() { return new InstallConfig(this); }
	}
}
