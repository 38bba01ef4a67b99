/*
 * Drives isValidToExecute through a handler whose five answers are fixed in its constructor,
 * covering the licence check, the count check and neither.
 */
package com.dravera.ie.pascal.license.handler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.license.manager.LicenseManager;
import com.dravera.ie.pascal.license.manager.LicenseType;

import org.junit.Test;

/**
 * The licence gate: without a full licence a function that needs one is refused; a function
 * without checks always runs. The message goes to the log here, as no workbench runs.
 */
public class LicenseCommandHandlerTest {

	@Test
	public void functionNeedingAFullLicenseIsRefused() {
		// Precondition: the licence manager must not report a full licence, or the refusal would
		// not follow.
		assertNotEquals(LicenseType.FULL, LicenseManager.getInstance().getLicense());
		assertFalse(new Handler(true, false, false).isValidToExecute());
	}

	@Test
	public void functionAtItsCountLimitIsRefused() {
		// The licence check is off here, so only the reached limit refuses.
		assertFalse(new Handler(false, true, true).isValidToExecute());
	}

	@Test
	public void functionWithoutChecksRuns() {
		// The limit is reached but the count is not checked, so it is ignored and the function
		// runs.
		assertTrue(new Handler(false, false, true).isValidToExecute());
	}

	/**
	 * isErrorWindow returns false and so picks an information dialog, which is used only when a
	 * workbench runs.
	 */
	private static class Handler extends LicenseCommandHandler {

		private final boolean licenseCheck;
		private final boolean countCheck;
		private final boolean maxCountReached;

		Handler(boolean licenseCheck, boolean countCheck, boolean maxCountReached) {
			this.licenseCheck = licenseCheck;
			this.countCheck = countCheck;
			this.maxCountReached = maxCountReached;
		}

		@Override
		public boolean isLicenseCheckRequired() {
			return licenseCheck;
		}

		@Override
		public boolean isCountCheckRequired() {
			return countCheck;
		}

		@Override
		public boolean hasMaxCountReached() {
			return maxCountReached;
		}

		@Override
		public String getMessageToDisplay() {
			return "A full license is required.";
		}

		@Override
		public boolean isErrorWindow() {
			return false;
		}
	}
}
