package com.dravera.ie.pascal.library.ui.models.dialogs;

/**
 * Device type 2 (MTTF): holds the choice of the reliability value given for it.
 */
public final class DeviceType2 {

	private DeviceType2() {
	}

	/**
	 * The values a device of type 2 can be given by; toString() is the combo text.
	 */
	public enum DeviceType2Choices {
		/**
		 * The first constant is the default choice set by DeviceType.setDeviceTypeEnum, so
		 * reordering changes the default.
		 */
		MTTFd("MTTFd"),
		LambdaD("\u03bbD"),
		MTTF("MTTF"),
		MTBF("MTBF");

		private final String text;

		DeviceType2Choices(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * Returns the choice whose combo text is the given text, or null if none matches.
		 */
		public static DeviceType2Choices getEnum(String text) {
			for (DeviceType2Choices choice : values()) {
				// choice.text.equals(null) is false, so a null text returns null.
				if (choice.text.equals(text)) {
					return choice;
				}
			}
			return null;
		}
	}
}
