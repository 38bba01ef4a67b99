package com.dravera.ie.pascal.library.ui.models.dialogs;

import com.dravera.ie.pascal.library.constraints.model.Constraint;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Editable model of one library (manufacturer name, library name and version, header data, the
 * library's constraint definitions and its device set) used by the library and device dialogs.
 */
public class Manufacturer {

	/**
	 * Rule set a library is validated against.
	 */
	public enum ValidationType {
		PASCAL("Standard"),
		VDMA("VDMA 66413");

		private final String validation;

		ValidationType(String validation) {
			this.validation = validation;
		}

		/**
		 * Returns the combo text.
		 */
		public String getValidation() {
			return validation;
		}

		/**
		 * Returns the type whose combo text is the given text, or null if none matches.
		 */
		public static ValidationType getValidationType(String validation) {
			for (ValidationType type : values()) {
				// A null or unknown text returns null.
				if (type.validation.equals(validation)) {
					return type;
				}
			}
			return null;
		}
	}

	private String manufacturerName = "";

	private String dbFileName = "";

	private String version = "";

	/**
	 * Unlike the name fields, url and icon file name start as null.
	 */
	private String url;

	private String iconFileName;

	private final LocalizedText information;

	private final boolean editable;

	/**
	 * New libraries are validated against the standard rules unless changed.
	 */
	private ValidationType validationType = ValidationType.PASCAL;

	private DeviceSet deviceSet;

	private final List<Constraint> constraints;

	public Manufacturer(boolean editable) {
		this(editable, new ArrayList<>());
	}

	/**
	 * Keeps the given constraint list itself, so edits of the list reach the caller.
	 */
	public Manufacturer(boolean editable, List<Constraint> constraints) {
		this.editable = editable;
		// The list is kept as given, not copied.
		this.constraints = constraints;
		this.information = new LocalizedText();
		this.deviceSet = new DeviceSet();
		// The new set points back to this manufacturer.
		deviceSet.setManufacturer(this);
	}

	/**
	 * Snapshot of the given manufacturer. The header values are copied; the device set and the
	 * constraint list are shared, because the constraints are edited on the snapshot
	 * (ManageConstraintsDialog) while the edited manufacturer is the one saved.
	 */
	public Manufacturer(Manufacturer source) {
		this.manufacturerName = source.manufacturerName;
		this.dbFileName = source.dbFileName;
		this.version = source.version;
		this.url = source.url;
		this.iconFileName = source.iconFileName;
		this.information = new LocalizedText(source.information.getText());
		this.editable = source.editable;
		this.validationType = source.validationType;
		// The shared set still points back to the source manufacturer, not to this snapshot.
		this.deviceSet = source.deviceSet;
		this.constraints = source.constraints;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}

	/**
	 * Returns the library name.
	 */
	public String getDbFileName() {
		return dbFileName;
	}

	public void setDbFileName(String dbFileName) {
		this.dbFileName = dbFileName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public LocalizedText getInformation() {
		return information;
	}

	public boolean isEditable() {
		return editable;
	}

	public ValidationType getValidationType() {
		return validationType;
	}

	public void setValidationType(ValidationType validationType) {
		this.validationType = validationType;
	}

	public DeviceSet getDeviceSet() {
		return deviceSet;
	}

	public void setDeviceSet(DeviceSet deviceSet) {
		// Does not update the set's back-reference to its manufacturer; callers that need it call
		// setManufacturer on the set.
		this.deviceSet = deviceSet;
	}

	public List<Constraint> getConstraints() {
		return constraints;
	}

	/**
	 * Equal when the identity (manufacturer name, library name, version) is equal, so a
	 * properties dialog saves in place unless the identity was changed. Header values, devices
	 * and constraints are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Manufacturer)) {
			return false;
		}
		Manufacturer other = (Manufacturer) obj;
		// Compares only the identity, so a snapshot equals its source until one of the three
		// identity values changes.
		return Objects.equals(manufacturerName, other.manufacturerName)
				&& Objects.equals(dbFileName, other.dbFileName)
				&& Objects.equals(version, other.version);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares.
		return Objects.hash(manufacturerName, dbFileName, version);
	}
}
