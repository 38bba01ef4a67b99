package com.dravera.ie.pascal.library.ui.models.dialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable model of one device (part number) of a device set. Devices are told apart by an
 * internal id, because several devices may share their values, e.g. after a duplication.
 */
public class Device {

	/**
	 * The counter is shared by all devices. Ids are unique only between two calls of
	 * resetNextDeviceInternalId.
	 */
	private static int nextDeviceInternalId;

	private final int internalId;

	private final DeviceSet deviceSet;

	private boolean editable = true;

	private String partNumber = "";

	private String revision = "";

	private String iconFileName = "";

	private final LocalizedText name;

	private final LocalizedText group;

	private final LocalizedText docFileName;

	private final LocalizedText description;

	private boolean archive;

	private boolean deviceValid = true;

	private String storedId;

	private final List<UseCase> useCases = new ArrayList<>();

	/**
	 * New editable device of the given set, without use cases.
	 */
	public Device(DeviceSet deviceSet) {
		// Post-increment, so the first device after a reset gets id 0.
		this.internalId = nextDeviceInternalId++;
		this.deviceSet = deviceSet;
		this.name = new LocalizedText();
		this.group = new LocalizedText();
		this.docFileName = new LocalizedText();
		this.description = new LocalizedText();
	}

	/**
	 * Editable duplicate of the given device in the same set: a new internal id, the same values
	 * (so the same identifier until part number or revision change) and copies of its use cases.
	 */
	public Device(Device original) {
		// A duplicate gets a new id. It keeps editable and deviceValid at true, and its storedId
		// stays null, so it counts as a new device.
		this.internalId = nextDeviceInternalId++;
		this.deviceSet = original.deviceSet;
		this.partNumber = original.partNumber;
		this.revision = original.revision;
		this.iconFileName = original.iconFileName;
		this.name = new LocalizedText(original.name.getText());
		this.group = new LocalizedText(original.group.getText());
		this.docFileName = new LocalizedText(original.docFileName.getText());
		this.description = new LocalizedText(original.description.getText());
		this.archive = original.archive;
		for (UseCase useCase : original.useCases) {
			// Each copied use case is owned by this device, so editing it leaves the original's
			// use cases untouched.
			useCases.add(new UseCase(this, useCase));
		}
	}

	/**
	 * Restarts the internal ids; called when a dialog closes.
	 */
	public static void resetNextDeviceInternalId() {
		// After a reset, ids start again at 0, so devices created before the reset can share ids
		// with new ones.
		nextDeviceInternalId = 0;
	}

	public int getInternalId() {
		return internalId;
	}

	/**
	 * Returns the device set the device belongs to.
	 */
	public DeviceSet getDevice() {
		// Despite its name, this returns the owning device set, not a device.
		return deviceSet;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Returns the identifier derived from part number and revision: the part number, followed by
	 * a blank and the revision when there is one.
	 */
	public String getIdentifier() {
		// Example: part number "4711" with revision "B" gives "4711 B". Revision "" gives "4711",
		// and a null part number counts as "".
		String identifier = partNumber != null ? partNumber : "";
		if (revision != null && !revision.isEmpty()) {
			identifier += " " + revision;
		}
		return identifier;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public LocalizedText getName() {
		return name;
	}

	public LocalizedText getGroup() {
		return group;
	}

	public LocalizedText getDocFileName() {
		return docFileName;
	}

	public LocalizedText getDescription() {
		return description;
	}

	public boolean isArchive() {
		return archive;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	public List<UseCase> getUseCases() {
		return useCases;
	}

	/**
	 * True when every use case has at least one constraint.
	 */
	public boolean areUseCasesConfigured() {
		// A device without use cases counts as configured.
		for (UseCase useCase : useCases) {
			if (!useCase.isConfiguredUseCase()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the id of the stored device this device was loaded from; null for a new device,
	 * also for a duplicate.
	 */
	public String getStoredId() {
		return storedId;
	}

	public void setStoredId(String storedId) {
		this.storedId = storedId;
	}

	public boolean isDeviceValid() {
		return deviceValid;
	}

	public void setDeviceValid(boolean deviceValid) {
		this.deviceValid = deviceValid;
	}
}
