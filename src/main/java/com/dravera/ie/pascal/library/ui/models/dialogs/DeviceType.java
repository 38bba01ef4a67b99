package com.dravera.ie.pascal.library.ui.models.dialogs;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Device type of a use case and its parameters. One object holds the parameters of all four
 * types, so switching the type keeps what was entered for another one.
 */
public class DeviceType {

	/**
	 * The device types in the order of the type combo (after its "choose" item): PL/SIL, MTTF,
	 * B10/BIC, fault exclusion.
	 */
	public enum DeviceTypeEnum {
		DeviceType1,
		DeviceType2,
		DeviceType3,
		DeviceType4
	}

	/**
	 * Performance levels; toString() is the combo text. The constants are named like those of
	 * the stored model's PL enum.
	 */
	public enum PL {
		PL_NA("n.a."),
		PL_A("a"),
		PL_B("b"),
		PL_C("c"),
		PL_D("d"),
		PL_E("e");

		private final String text;

		PL(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * SIL claim limits; getSil() is the combo text. The constants are named like those of the
	 * stored model's SILCL enum.
	 */
	public enum SIL {
		SIL_NA("n.a."),
		SIL_1("1"),
		SIL_2("2"),
		SIL_3("3");

		private final String sil;

		SIL(String sil) {
			this.sil = sil;
		}

		public String getSil() {
			return sil;
		}
	}

	private final UseCase useCase;

	private DeviceTypeEnum deviceTypeEnum;

	private String pl;

	private String silCl;

	private String pfhd;

	private String tmt;

	private String rdf;

	private String choice;

	/**
	 * Value per choice text (MTTFd, lambdaD, MTTF, MTBF, B10d, B10).
	 */
	private final Map<String, String> choiceValues = new HashMap<>();

	/**
	 * Package-private, so only classes of this package, such as UseCase, create device types.
	 */
	DeviceType(UseCase useCase) {
		this.useCase = useCase;
	}

	DeviceType(UseCase useCase, DeviceType source) {
		this.useCase = useCase;
		this.deviceTypeEnum = source.deviceTypeEnum;
		this.pl = source.pl;
		this.silCl = source.silCl;
		this.pfhd = source.pfhd;
		this.tmt = source.tmt;
		this.rdf = source.rdf;
		this.choice = source.choice;
		// The map is copied, so choice values edited on the copy do not reach the source.
		this.choiceValues.putAll(source.choiceValues);
	}

	/**
	 * Returns the type of the given type-combo index; null for index 0 ("choose").
	 */
	public static DeviceTypeEnum getDeviceTypeBySelectionIndex(int index) {
		// Index 1 gives DeviceType1. Indexes 0 and below give null, and an index above 4 throws
		// ArrayIndexOutOfBoundsException.
		return index > 0 ? DeviceTypeEnum.values()[index - 1] : null;
	}

	/**
	 * Returns the value of the device type's current choice.
	 */
	public static String getChoiceValue(DeviceType deviceType) {
		// Null when the current choice has no value. A null choice looks up the null key, which
		// HashMap allows.
		return deviceType.choiceValues.get(deviceType.choice);
	}

	/**
	 * Sets the value of the current choice.
	 */
	public void setChoiceValue(String value) {
		// With a null choice, the value is stored under the null key.
		choiceValues.put(choice, value);
	}

	public UseCase getUseCase() {
		return useCase;
	}

	public DeviceTypeEnum getDeviceTypeEnum() {
		return deviceTypeEnum;
	}

	/**
	 * Sets the type. A type with choices (MTTF, B10/BIC) whose current choice is not one of its
	 * own gets its first choice.
	 */
	public void setDeviceTypeEnum(DeviceTypeEnum deviceTypeEnum) {
		this.deviceTypeEnum = deviceTypeEnum;
		// getEnum(null) returns null, so a type with no choice yet gets the first one. Switching
		// MTTF, then B10/BIC, then back to MTTF ends at MTTFd, while the values entered per choice
		// remain in the map.
		if (isMTTF() && DeviceType2.DeviceType2Choices.getEnum(choice) == null) {
			choice = DeviceType2.DeviceType2Choices.values()[0].toString();
		} else if (isBIC() && DeviceType3.DeviceType3Choices.getEnum(choice) == null) {
			choice = DeviceType3.DeviceType3Choices.values()[0].toString();
		}
	}

	/**
	 * Returns the type-combo index of the type; 0 when none is chosen.
	 */
	public int getDeviceTypeComboIndex() {
		// Inverse of getDeviceTypeBySelectionIndex: DeviceType1 gives 1.
		return deviceTypeEnum != null ? deviceTypeEnum.ordinal() + 1 : 0;
	}

	public boolean isPLSIL() {
		return deviceTypeEnum == DeviceTypeEnum.DeviceType1;
	}

	public boolean isMTTF() {
		return deviceTypeEnum == DeviceTypeEnum.DeviceType2;
	}

	public boolean isBIC() {
		return deviceTypeEnum == DeviceTypeEnum.DeviceType3;
	}

	public boolean isFaultExclusion() {
		return deviceTypeEnum == DeviceTypeEnum.DeviceType4;
	}

	/**
	 * Returns the PL combo text (a {@link PL}'s toString()), or null.
	 */
	public String getPl() {
		return pl;
	}

	public void setPl(String pl) {
		this.pl = pl;
	}

	/**
	 * Returns the SIL CL combo text (a {@link SIL}'s getSil()), or null.
	 */
	public String getSilCl() {
		return silCl;
	}

	public void setSilCl(String silCl) {
		this.silCl = silCl;
	}

	public String getPfhd() {
		return pfhd;
	}

	public void setPfhd(String pfhd) {
		this.pfhd = pfhd;
	}

	/**
	 * Returns the mission time.
	 */
	public String getTmt() {
		return tmt;
	}

	public void setTmt(String tmt) {
		this.tmt = tmt;
	}

	public String getRdf() {
		return rdf;
	}

	public void setRdf(String rdf) {
		this.rdf = rdf;
	}

	/**
	 * Returns the combo text of the current choice (a DeviceType2Choices or DeviceType3Choices
	 * text).
	 */
	public String getChoice() {
		return choice;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	/**
	 * Equal when type and the parameters the type shows are equal, numbers by their value ("2.5E-8"
	 * as typed, "0.000000025" as read from a library); the owning use case is not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DeviceType)) {
			return false;
		}
		DeviceType other = (DeviceType) obj;
		// Fault exclusion compares PL and SIL CL like PL/SIL. PFHD is compared only for PL/SIL,
		// and mission time for every type.
		boolean plSil = isPLSIL() || isFaultExclusion();
		// RDF, the choice and its value are compared only for MTTF and B10/BIC.
		boolean choices = isMTTF() || isBIC();
		return deviceTypeEnum == other.deviceTypeEnum
				&& (!plSil || Objects.equals(pl, other.pl) && Objects.equals(silCl, other.silCl))
				&& (!isPLSIL() || sameNumber(pfhd, other.pfhd)) && sameNumber(tmt, other.tmt)
				&& (!choices || Objects.equals(rdf, other.rdf) && Objects.equals(choice, other.choice)
						&& sameNumber(getChoiceValue(this), getChoiceValue(other)));
	}

	@Override
	public int hashCode() {
		// Only the type is hashed, because "2.5E-8" and "0.000000025" are equal here but have
		// different string hashes.
		return Objects.hashCode(deviceTypeEnum);
	}

	/**
	 * Equal texts, or texts of the same number.
	 */
	private static boolean sameNumber(String text, String other) {
		try {
			// Double.valueOf trims surrounding whitespace and reads "2.5E-8" and "0.000000025" as
			// the same double. Double.equals treats NaN as equal to NaN, and 0.0 as unequal to
			// -0.0.
			return Objects.equals(text, other)
					|| text != null && other != null && Double.valueOf(text).equals(Double.valueOf(other));
		} catch (NumberFormatException e) {
			// Different texts where at least one is not a number are unequal.
			return false;
		}
	}
}
