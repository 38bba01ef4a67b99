/*
 * Declares one create method per class of the library model, plus the shared factory instance.
 */
package com.dravera.ie.pascal.library;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the objects of the library model.
 */
public interface LibraryFactory extends EFactory {

	/**
	 * Reading LibraryPackage.eINSTANCE runs its static block, which installs the factory, so this
	 * cast sees the installed factory.
	 */
	LibraryFactory eINSTANCE = (LibraryFactory) LibraryPackage.eINSTANCE.getEFactoryInstance();

	DeviceLibrary createDeviceLibrary();

	Manufacturer createManufacturer();

	DeviceSet createDeviceSet();

	Device createDevice();

	UseCases createUseCases();

	UseCase createUseCase();

	Parameter createParameter();

	DeviceType createDeviceType();

	Language createLanguage();

	LanguageKeys createLanguageKeys();

	LanguageDef createLanguageDef();

	LanguageText createLanguageText();

	LanguageInformation createLanguageInformation();

	ConstraintDef createConstraintDef();
}
