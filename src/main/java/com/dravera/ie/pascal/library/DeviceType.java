package com.dravera.ie.pascal.library;

import org.eclipse.emf.ecore.EObject;

/**
 * The safety parameters of a use case, for all four device-type kinds. The order of its features
 * is fixed, the library search reads them by feature ID: 0 PL, 1 SIL CL, 2 PFHd, 3 kind, 4 MTTFd,
 * 5 choice, 6 lambdaD, 8 MTTF, 10 MTBF, 12 B10d, 14 B10, 16 RDF, 17 mission time; 7, 9, 11, 13
 * and 15 are the fixed unit texts of the value before them.
 */
public interface DeviceType extends EObject {

	/**
	 * An enum attribute; while unset it reads as the first literal of the enum.
	 */
	PL getPL();

	void setPL(PL value);

	SILCL getSILCL();

	void setSILCL(SILCL value);

	/** Probability of a dangerous failure per hour; null if not given. */
	Double getPFHD();

	void setPFHD(Double value);

	/** 0 = not chosen, 1 = PL/SIL, 2 = MTTF, 3 = B10, 4 = fault exclusion. */
	int getKind();

	/**
	 * kind is a plain int and reads 0 (not chosen) when unset, unlike the Double values, which
	 * read null.
	 */
	void setKind(int value);

	Double getMTTFD();

	/** The chosen reliability value (MTTFd, LambdaD, MTTF, MTBF, B10d or B10); null if none. */
	String getChoice();

	void setChoice(String value);

	Double getLambdaD();

	Double getMTTF();

	Double getMTBF();

	Double getB10d();

	Double getB10();

	/** Rate of dangerous failures as text (a value or a range). */
	String getRDF();

	void setRDF(String value);

	/** Mission time in years; null if not given. */
	Double getMissionTime();

	void setMissionTime(Double value);
}
