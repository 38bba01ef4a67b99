/*
 * Typed accessors for the safety data of a device type, each a by-name read or write of an EMF
 * feature through LibraryObjectImpl. MTTFD, lambdaD, MTTF, MTBF, B10d and B10 have getters only,
 * so this class never writes them, though eSet still can.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.DeviceType;
import com.dravera.ie.pascal.library.PL;
import com.dravera.ie.pascal.library.SILCL;

import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link DeviceType}.
 */
public class DeviceTypeImpl extends LibraryObjectImpl implements DeviceType {

	public DeviceTypeImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public PL getPL() {
		// The feature names are lower case ("pl", "silcl") while the accessor names are upper
		// case; the string passed must match the EClass feature name exactly.
		return get("pl");
	}

	@Override
	public void setPL(PL value) {
		set("pl", value);
	}

	@Override
	public SILCL getSILCL() {
		return get("silcl");
	}

	@Override
	public void setSILCL(SILCL value) {
		set("silcl", value);
	}

	@Override
	public Double getPFHD() {
		return get("pfhd");
	}

	@Override
	public void setPFHD(Double value) {
		set("pfhd", value);
	}

	@Override
	public int getKind() {
		// T of get is inferred as Integer, and the result is unboxed to int.
		return get("kind");
	}

	@Override
	public void setKind(int value) {
		set("kind", value);
	}

	@Override
	public Double getMTTFD() {
		return get("mttfd");
	}

	@Override
	public String getChoice() {
		return get("choice");
	}

	@Override
	public void setChoice(String value) {
		set("choice", value);
	}

	@Override
	public Double getLambdaD() {
		return get("lambdaD");
	}

	@Override
	public Double getMTTF() {
		return get("mttf");
	}

	@Override
	public Double getMTBF() {
		return get("mtbf");
	}

	@Override
	public Double getB10d() {
		return get("b10d");
	}

	@Override
	public Double getB10() {
		return get("b10");
	}

	@Override
	public String getRDF() {
		return get("rdf");
	}

	@Override
	public void setRDF(String value) {
		set("rdf", value);
	}

	@Override
	public Double getMissionTime() {
		return get("missionTime");
	}

	@Override
	public void setMissionTime(Double value) {
		set("missionTime", value);
	}}
