/*
 * Gives a device typed access to its features, each getter and setter passing a feature name to
 * LibraryObjectImpl's get or set, which work on EMF's reflective storage of the instance. Name,
 * description, group and document are LanguageText objects holding one text per language, while
 * id, part number, revision and icon file name are plain strings.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.UseCases;

import org.eclipse.emf.ecore.EClass;

/**
 * The model class of {@link Device}.
 */
public class DeviceImpl extends LibraryObjectImpl implements Device {

	public DeviceImpl(EClass eClass) {
		super(eClass);
	}

	@Override
	public String getId() {
		// Within one library, device ids are what paste compares when it rejects or skips a
		// duplicate device.
		return get("id");
	}

	@Override
	public void setId(String value) {
		set("id", value);
	}

	@Override
	public LanguageText getName() {
		return get("name");
	}

	@Override
	public void setName(LanguageText value) {
		set("name", value);
	}

	@Override
	public LanguageText getDescription() {
		return get("description");
	}

	@Override
	public void setDescription(LanguageText value) {
		set("description", value);
	}

	@Override
	public String getPartNumber() {
		return get("partNumber");
	}

	@Override
	public void setPartNumber(String value) {
		set("partNumber", value);
	}

	@Override
	public String getRevision() {
		return get("revision");
	}

	@Override
	public void setRevision(String value) {
		set("revision", value);
	}

	@Override
	public LanguageText getGroup() {
		return get("group");
	}

	@Override
	public void setGroup(LanguageText value) {
		set("group", value);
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
	public LanguageText getDocument() {
		return get("document");
	}

	@Override
	public void setDocument(LanguageText value) {
		set("document", value);
	}

	@Override
	public boolean isArchive() {
		// T of get is inferred as Boolean, and the stored value is unboxed to the primitive return
		// type.
		return get("archive");
	}

	@Override
	public void setArchive(boolean value) {
		set("archive", value);
	}

	@Override
	public UseCases getUseCases() {
		// The use case list inside this object is what pasting use cases onto a part number
		// extends.
		return get("useCases");
	}

	@Override
	public void setUseCases(UseCases value) {
		set("useCases", value);
	}}
