package com.dravera.ie.pascal.common.util;

/**
 * Home of the result type of the dialog validations.
 */
public final class DataValidator {

	private DataValidator() {
	}

	/**
	 * Outcome of a validation: whether the input is valid and, if not, the message to show.
	 */
	public static class Result {

		private final boolean valid;
		private final String message;

		/**
		 * @param message
		 *            the message to show; may be null
		 */
		public Result(boolean valid, String message) {
			// Validity and message are independent: a valid result may still carry a message, and
			// an invalid one may carry null.
			this.valid = valid;
			this.message = message;
		}

		public boolean isValid() {
			return valid;
		}

		public String getMessage() {
			return message;
		}
	}
}
