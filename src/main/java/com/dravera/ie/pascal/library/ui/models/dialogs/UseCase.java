package com.dravera.ie.pascal.library.ui.models.dialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Editable model of one use case of a device: its constraints (one slot per level, index level -
 * 1), functions, category, description and device type parameters.
 */
public class UseCase {

	/**
	 * Name of a use case without constraints.
	 */
	private static final String NO_CONSTRAINTS_ID = "#ConstraintsNotAvailable";

	/**
	 * Safety category of a use case.
	 */
	public enum Category {
		B("B"),
		C1("1"),
		C2("2"),
		C3("3"),
		C4("4");

		private final String category;

		Category(String category) {
			this.category = category;
		}

		/**
		 * Returns the combo text.
		 */
		public String getCategory() {
			return category;
		}

		/**
		 * Returns the category whose combo text is the given text, or null if none matches.
		 */
		public static Category getByCategory(String category) {
			for (Category value : values()) {
				if (value.category.equals(category)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * Shared by all use cases: each new or copied use case takes the current value and raises it
	 * by one. Ids are unique only until resetNextUsecaseInternalId starts them again at 0.
	 */
	private static int nextUsecaseInternalId;

	private final int internalId;

	private final Device device;

	private final Function function;

	private Category category;

	private final LocalizedText description;

	private final DeviceType deviceType;

	private final List<Constraint> constraints = new ArrayList<>();

	private boolean usecaseValid = true;

	/**
	 * New empty use case of the given device.
	 */
	public UseCase(Device device) {
		this.internalId = nextUsecaseInternalId++;
		this.device = device;
		this.function = new Function();
		this.description = new LocalizedText();
		this.deviceType = new DeviceType(this);
	}

	/**
	 * Copy of the given use case for the given device (device duplication), with a new internal
	 * id.
	 */
	UseCase(Device device, UseCase source) {
		this.internalId = nextUsecaseInternalId++;
		this.device = device;
		this.function = new Function(source.function);
		this.category = source.category;
		this.description = new LocalizedText(source.description.getText());
		this.deviceType = new DeviceType(this, source.deviceType);
		// The constraint rows themselves are shared with the source, but the list is new, so
		// adding or removing slots in one use case leaves the other unchanged.
		this.constraints.addAll(source.constraints);
	}

	/**
	 * Restarts the internal ids; called when a dialog closes.
	 */
	public static void resetNextUsecaseInternalId() {
		nextUsecaseInternalId = 0;
	}

	public int getInternalId() {
		return internalId;
	}

	public Device getDevice() {
		return device;
	}

	/**
	 * Returns the use case name: the texts of its selected constraints in level order, separated
	 * by ", ", or "#ConstraintsNotAvailable" when none is selected. Level slots left empty
	 * (placeholders) are skipped.
	 */
	public String getId() {
		StringBuilder id = new StringBuilder();
		for (Constraint constraint : constraints) {
			// A null key marks the placeholder of an empty level. It adds neither text nor a
			// separator. Example: slots [A, placeholder, C] give "A text, C text".
			if (constraint.getKey() != null) {
				if (id.length() > 0) {
					id.append(", ");
				}
				// A constraint without text, such as a key that has no definition, is named by its
				// key.
				id.append(constraint.getText() != null ? constraint.getText() : constraint.getKey());
			}
		}
		return id.length() > 0 ? id.toString() : NO_CONSTRAINTS_ID;
	}

	public Function getFunction() {
		return function;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public LocalizedText getDescription() {
		return description;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public List<Constraint> getConstraints() {
		return constraints;
	}

	/**
	 * Removes every selected constraint.
	 */
	public void resetContraintsList() {
		constraints.clear();
	}

	/**
	 * True when at least one constraint (not a placeholder of an empty level) is selected.
	 */
	public boolean isConfiguredUseCase() {
		for (Constraint constraint : constraints) {
			if (constraint.getKey() != null) {
				return true;
			}
		}
		return false;
	}

	public boolean isUsecaseValid() {
		return usecaseValid;
	}

	public void setUsecaseValid(boolean usecaseValid) {
		this.usecaseValid = usecaseValid;
	}

	/**
	 * Equal when functions, category, constraints and device type parameters are equal; internal
	 * ids and owning devices are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UseCase)) {
			return false;
		}
		UseCase other = (UseCase) obj;
		// Category is an enum, so == is enough here, and a null category equals only null. The
		// description is not compared, so use cases that differ only in description are equal.
		return function.equals(other.function) && category == other.category
				&& constraints.equals(other.constraints) && deviceType.equals(other.deviceType);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so equal use cases get the same hash.
		return Objects.hash(function, category, constraints, deviceType);
	}
}
