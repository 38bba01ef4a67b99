/*
 * Defines the library model in code. Three enums, fourteen classes and their features are built
 * into one EPackage, then a factory is attached and the package is registered. All classes are
 * created before any feature, so a feature can point to a class listed later. The helper methods
 * append each feature to its owner, and that append order fixes the feature IDs.
 */
package com.dravera.ie.pascal.library;

import com.dravera.ie.pascal.library.impl.LibraryFactoryImpl;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * The EMF package of the library model. It is built in code when this class is loaded and
 * registered in {@link EPackage.Registry#INSTANCE} under {@link #eNS_URI}, so XMI resources find it
 * without plug-in registration. Its factory ({@link LibraryFactory#eINSTANCE}) creates the classes
 * of the {@code impl} package, also when a resource is loaded.
 * <p>
 * The order of the features of {@code Device} and {@code DeviceType} gives their feature IDs, which
 * the library search relies on; do not reorder them.
 */
public final class LibraryPackage {

	/**
	 * Serves as the key of the registry entry and as the namespace of the XMI files; files written
	 * under another URI would not resolve to this package.
	 */
	public static final String eNS_URI = "http://www.dravera.com/ie/pascal/library/1.0";

	/**
	 * Created empty; its field initialiser runs before the static block, which then fills it.
	 */
	public static final EPackage eINSTANCE = EcoreFactory.eINSTANCE.createEPackage();

	static {
		eINSTANCE.setName("library");
		eINSTANCE.setNsPrefix("library");
		eINSTANCE.setNsURI(eNS_URI);

		// The EEnums reuse the Java enum constants as literal instances, so loaded values are PL,
		// SILCL and ValidationType objects.
		EEnum pl = enumType("PL", PL.class, PL.values());
		EEnum silcl = enumType("SILCL", SILCL.class, SILCL.values());
		EEnum validationType = enumType("ValidationType", ValidationType.class, ValidationType.values());

		EClass deviceLibrary = type("DeviceLibrary");
		EClass manufacturer = type("Manufacturer");
		EClass deviceSet = type("DeviceSet");
		EClass device = type("Device");
		EClass useCases = type("UseCases");
		EClass useCase = type("UseCase");
		EClass parameter = type("Parameter");
		EClass deviceType = type("DeviceType");
		EClass language = type("Language");
		EClass languageKeys = type("LanguageKeys");
		EClass languageDef = type("LanguageDef");
		EClass languageText = type("LanguageText");
		EClass languageInformation = type("LanguageInformation");
		EClass constraintDef = type("ConstraintDef");
		// LanguageInformation gets the texts map of LanguageText through this supertype.
		languageInformation.getESuperTypes().add(languageText);

		EClassifier string = EcorePackage.Literals.ESTRING;
		EClassifier bool = EcorePackage.Literals.EBOOLEAN;
		EClassifier integer = EcorePackage.Literals.EINT;
		// EDOUBLE_OBJECT maps to Double and so allows null for values that are not given; the int
		// and boolean types have defaults instead.
		EClassifier number = EcorePackage.Literals.EDOUBLE_OBJECT;

		child(deviceLibrary, "manufacturer", manufacturer, false);

		attribute(manufacturer, "name", string);
		attribute(manufacturer, "dbFileName", string);
		attribute(manufacturer, "version", string);
		attribute(manufacturer, "url", string);
		attribute(manufacturer, "iconFileName", string);
		child(manufacturer, "information", languageInformation, false);
		attribute(manufacturer, "editable", bool);
		attribute(manufacturer, "validationType", validationType);
		child(manufacturer, "language", language, false);
		child(manufacturer, "constraints", constraintDef, true);
		child(manufacturer, "devices", deviceSet, false);

		child(deviceSet, "device", device, true);

		// Device feature IDs follow this order: id 0, name 1, description 2, partNumber 3, and so
		// on up to useCases 9.
		attribute(device, "id", string);
		child(device, "name", languageText, false);
		child(device, "description", languageText, false);
		attribute(device, "partNumber", string);
		attribute(device, "revision", string);
		child(device, "group", languageText, false);
		attribute(device, "iconFileName", string);
		child(device, "document", languageText, false);
		attribute(device, "archive", bool);
		child(device, "useCases", useCases, false);

		child(useCases, "useCase", useCase, true);

		child(useCase, "id", languageText, false);
		attribute(useCase, "internalArchitecture", integer);
		attribute(useCase, "input", bool);
		attribute(useCase, "logic", bool);
		attribute(useCase, "output", bool);
		attribute(useCase, "category", string);
		child(useCase, "description", languageText, false);
		// An upper bound of -1 makes constraints a list of strings rather than one string.
		attribute(useCase, "constraints", string).setUpperBound(-1);
		child(useCase, "parameter", parameter, false);

		child(parameter, "deviceType", deviceType, false);

		// Feature IDs run 0 to 17 in this order, and each unit attribute takes the ID after its
		// value: lambdaD 6 and lambdaDUnit 7, mttf 8 and mttfUnit 9.
		attribute(deviceType, "pl", pl);
		attribute(deviceType, "silcl", silcl);
		attribute(deviceType, "pfhd", number);
		attribute(deviceType, "kind", integer);
		attribute(deviceType, "mttfd", number);
		attribute(deviceType, "choice", string);
		attribute(deviceType, "lambdaD", number);
		unit(deviceType, "lambdaDUnit", "1/h");
		attribute(deviceType, "mttf", number);
		unit(deviceType, "mttfUnit", "years");
		attribute(deviceType, "mtbf", number);
		unit(deviceType, "mtbfUnit", "years");
		attribute(deviceType, "b10d", number);
		unit(deviceType, "b10dUnit", "cycles");
		attribute(deviceType, "b10", number);
		unit(deviceType, "b10Unit", "cycles");
		attribute(deviceType, "rdf", string);
		attribute(deviceType, "missionTime", number);

		child(language, "languageKeys", languageKeys, false);
		child(languageKeys, "languageDef", languageDef, true);
		attribute(languageDef, "languageKey", string);
		// Containing EMF's string-to-string map entries turns texts into the EMap that getTexts
		// returns.
		child(languageText, "texts", EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, true);

		attribute(constraintDef, "key", string);
		attribute(constraintDef, "level", integer);
		child(constraintDef, "text", languageText, false);

		// The factory is set before registration, so a resource that finds the package through the
		// registry always has a factory to create objects.
		eINSTANCE.setEFactoryInstance(new LibraryFactoryImpl());
		EPackage.Registry.INSTANCE.put(eNS_URI, eINSTANCE);
	}

	private LibraryPackage() {
	}

	/**
	 * Adds the class to the package; its features are added later by attribute and child.
	 */
	private static EClass type(String name) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eINSTANCE.getEClassifiers().add(eClass);
		return eClass;
	}

	private static EEnum enumType(String name, Class<?> instanceClass, Enumerator[] values) {
		EEnum eEnum = EcoreFactory.eINSTANCE.createEEnum();
		eEnum.setName(name);
		eEnum.setInstanceClass(instanceClass);
		// Name, value and literal are copied from each constant; the literal text is what XMI
		// stores.
		for (Enumerator value : values) {
			EEnumLiteral literal = EcoreFactory.eINSTANCE.createEEnumLiteral();
			literal.setName(value.getName());
			literal.setValue(value.getValue());
			literal.setLiteral(value.getLiteral());
			literal.setInstance(value);
			eEnum.getELiterals().add(literal);
		}
		eINSTANCE.getEClassifiers().add(eEnum);
		return eEnum;
	}

	private static EAttribute attribute(EClass owner, String name, EClassifier type) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(type);
		// Appending makes the new feature the owner's last one, so it takes the next feature ID.
		owner.getEStructuralFeatures().add(attribute);
		return attribute;
	}

	/** A fixed unit text: not changeable, always its default. */
	private static void unit(EClass owner, String name, String text) {
		EAttribute attribute = attribute(owner, name, EcorePackage.Literals.ESTRING);
		// The literal is parsed by the String type, so an unset unit reads as its text, for
		// example years for mttfUnit.
		attribute.setDefaultValueLiteral(text);
		attribute.setChangeable(false);
	}

	private static void child(EClass owner, String name, EClass type, boolean many) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		// With containment the parent owns the child and saves it inside its own element, and the
		// child belongs to only one container at a time.
		reference.setContainment(true);
		// An upper bound of -1 means unbounded, a list; 1 means a single child.
		reference.setUpperBound(many ? -1 : 1);
		owner.getEStructuralFeatures().add(reference);
	}
}
