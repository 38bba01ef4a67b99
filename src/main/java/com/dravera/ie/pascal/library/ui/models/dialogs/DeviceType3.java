package com.dravera.ie.pascal.library.ui.models.dialogs;

/**
 * Device type 3 (B10/BIC): holds the choice of the cycle value given for it.
 */
public final class DeviceType3 {

	private DeviceType3() {
	}

	/**
	 * The values a device of type 3 can be given by; toString() is the combo text.
	 */
	public enum DeviceType3Choices {
		/**
		 * The first constant is the default choice set by DeviceType.setDeviceTypeEnum, so
		 * reordering changes the default.
		 */
		B10d("B10d"),
		B10("B10");

		private final String text;

		DeviceType3Choices(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * Returns the choice whose combo text is the given text, or null if none matches.
		 */
		public static DeviceType3Choices getEnum(String text) {
			for (DeviceType3Choices choice : values()) {
				if (choice.text.equals(text)) {
					// A null or unknown text returns null, which DeviceType.setDeviceTypeEnum
					// reads as "no valid choice yet".
					return choice;
				}
			}
			return null;
		}
	}
}
