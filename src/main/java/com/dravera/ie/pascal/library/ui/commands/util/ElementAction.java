/*
 * Holds an action id and the type of the selected element for one action; a null type is what
 * ActionUtil reads as nothing selected.
 */
package com.dravera.ie.pascal.library.ui.commands.util;

import com.dravera.ie.pascal.library.service.ElementType;

public class ElementAction {

	private final String actionId;
	private final ElementType elementType;

	public ElementAction(String actionId, ElementType elementType) {
		this.actionId = actionId;
		this.elementType = elementType;
	}

	public String getActionId() {
		return actionId;
	}

	public ElementType getElementType() {
		return elementType;
	}
}
