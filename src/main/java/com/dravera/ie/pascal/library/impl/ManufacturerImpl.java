/*
 * Typed access to a manufacturer, the object below the library root that owns its devices,
 * language, constraints and settings; each accessor reads or writes an EMF feature by name through
 * LibraryObjectImpl. Name, version, URL and file names are strings, the editable flag and
 * validation type are single values, and constraints is a live list with no setter.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.ConstraintDef;
import com.dravera.ie.pascal.library.DeviceSet;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageInformation;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.ValidationType;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link Manufacturer}.
 */
public class ManufacturerImpl extends LibraryObjectImpl implements Manufacturer {

	public ManufacturerImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public String getName() {
		// Paste sets this name to rename a copied or moved library to its target manufacturer.
		return get("name");
	}

	@Override
	public void setName(String value) {
		set("name", value);
	}

	@Override
	public String getDBFileName() {
		return get("dbFileName");
	}

	@Override
	public void setDBFileName(String value) {
		set("dbFileName", value);
	}

	@Override
	public String getVersion() {
		return get("version");
	}

	@Override
	public void setVersion(String value) {
		set("version", value);
	}

	@Override
	public String getURL() {
		return get("url");
	}

	@Override
	public void setURL(String value) {
		set("url", value);
	}

	@Override
	public String getIconFileName() {
		return get("iconFileName");
	}

	@Override
	public void setIconFileName(String value) {
		set("iconFileName", value);
	}

	@Override
	public LanguageInformation getInformation() {
		return get("information");
	}

	@Override
	public void setInformation(LanguageInformation value) {
		set("information", value);
	}

	@Override
	public boolean isEditable() {
		// When this is false, pasting a copy into this manufacturer's library throws and a cut
		// does nothing; the stored Boolean is unboxed to boolean.
		return get("editable");
	}

	@Override
	public void setEditable(boolean value) {
		set("editable", value);
	}

	@Override
	public ValidationType getValidationType() {
		return get("validationType");
	}

	@Override
	public void setValidationType(ValidationType value) {
		set("validationType", value);
	}

	@Override
	public Language getLanguage() {
		// Supplies the Language that paste passes to LanguageModelUtil.getText and UseCase.getId
		// when comparing group names and use case ids.
		return get("language");
	}

	@Override
	public void setLanguage(Language value) {
		set("language", value);
	}

	@Override
	public EList<ConstraintDef> getConstraints() {
		return get("constraints");
	}

	@Override
	public DeviceSet getDevices() {
		// The DeviceSet returned holds the device list that paste reads and extends.
		return get("devices");
	}

	@Override
	public void setDevices(DeviceSet value) {
		set("devices", value);
	}}
