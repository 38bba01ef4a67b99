package com.dravera.ie.pascal.library;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * The use cases of a device.
 */
public interface UseCases extends EObject {

	/**
	 * There is no setter, so use cases are added and removed on the returned list.
	 */
	EList<UseCase> getUseCase();
}
