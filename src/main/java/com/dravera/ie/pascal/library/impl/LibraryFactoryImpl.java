/*
 * Turns EClasses of the library package into this package's model classes, both for resources that
 * load a library reflectively and for the typed create methods. The typed methods look their
 * EClass up by name in the factory's EPackage and hand it to create(EClass), whose switch
 * dispatches on the class's simple name. createFromString unwraps enum literals so attributes hold
 * enum constants rather than EEnumLiteral objects.
 */
package com.dravera.ie.pascal.library.impl;

import com.dravera.ie.pascal.library.ConstraintDef;
import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.DeviceSet;
import com.dravera.ie.pascal.library.DeviceType;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.LanguageInformation;
import com.dravera.ie.pascal.library.LanguageKeys;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.LibraryFactory;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.Parameter;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.UseCases;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The factory of the library package: creates the model classes of this package for each EClass,
 * for the typed create methods and for resources loading a library.
 */
public class LibraryFactoryImpl extends EFactoryImpl implements LibraryFactory {

	/**
	 * Dispatch is by EClass name only, so each case string must equal the classifier name in the
	 * model; the EClass is passed on so the instance gets the features that class defines.
	 */
	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getName()) {
		case "DeviceLibrary":
			return new DeviceLibraryImpl(eClass);
		case "Manufacturer":
			return new ManufacturerImpl(eClass);
		case "DeviceSet":
			return new DeviceSetImpl(eClass);
		case "Device":
			return new DeviceImpl(eClass);
		case "UseCases":
			return new UseCasesImpl(eClass);
		case "UseCase":
			return new UseCaseImpl(eClass);
		case "Parameter":
			return new ParameterImpl(eClass);
		case "DeviceType":
			return new DeviceTypeImpl(eClass);
		case "Language":
			return new LanguageImpl(eClass);
		case "LanguageKeys":
			return new LanguageKeysImpl(eClass);
		case "LanguageDef":
			return new LanguageDefImpl(eClass);
		case "LanguageText":
			return new LanguageTextImpl(eClass);
		// LanguageInformation has its own class, which inherits the text map of LanguageTextImpl.
		case "LanguageInformation":
			return new LanguageInformationImpl(eClass);
		case "ConstraintDef":
			return new ConstraintDefImpl(eClass);
		default:
			// Any EClass name not listed ends creation with this exception, so a new model class
			// needs a case here.
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/** Gives the Java enum constant for an enum literal read from a resource. */
	@Override
	public Object createFromString(EDataType eDataType, String value) {
		Object result = super.createFromString(eDataType, value);
		// EEnumLiteral.getInstance gives the Enumerator that the literal stands for; any other
		// result of super, including null, is returned unchanged.
		return result instanceof EEnumLiteral ? ((EEnumLiteral) result).getInstance() : result;
	}

	private EObject create(String eClassName) {
		// getEClassifier returns an EClassifier, so the cast assumes the name denotes a class
		// rather than a data type; each caller passes one of the names the switch handles.
		return create((EClass) getEPackage().getEClassifier(eClassName));
	}

	@Override
	public DeviceLibrary createDeviceLibrary() {
		// Each typed creator casts the new EObject to its interface, which holds because the
		// switch maps that name to the matching Impl class.
		return (DeviceLibrary) create("DeviceLibrary");
	}

	@Override
	public Manufacturer createManufacturer() {
		return (Manufacturer) create("Manufacturer");
	}

	@Override
	public DeviceSet createDeviceSet() {
		return (DeviceSet) create("DeviceSet");
	}

	@Override
	public Device createDevice() {
		return (Device) create("Device");
	}

	@Override
	public UseCases createUseCases() {
		return (UseCases) create("UseCases");
	}

	@Override
	public UseCase createUseCase() {
		return (UseCase) create("UseCase");
	}

	@Override
	public Parameter createParameter() {
		return (Parameter) create("Parameter");
	}

	@Override
	public DeviceType createDeviceType() {
		return (DeviceType) create("DeviceType");
	}

	@Override
	public Language createLanguage() {
		return (Language) create("Language");
	}

	@Override
	public LanguageKeys createLanguageKeys() {
		return (LanguageKeys) create("LanguageKeys");
	}

	@Override
	public LanguageDef createLanguageDef() {
		return (LanguageDef) create("LanguageDef");
	}

	@Override
	public LanguageText createLanguageText() {
		return (LanguageText) create("LanguageText");
	}

	@Override
	public LanguageInformation createLanguageInformation() {
		return (LanguageInformation) create("LanguageInformation");
	}

	@Override
	public ConstraintDef createConstraintDef() {
		return (ConstraintDef) create("ConstraintDef");
	}
}
