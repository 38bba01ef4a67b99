package com.dravera.ie.pascal.ui.propertytesters;

import com.dravera.ie.pascal.library.ui.models.view.FunctionElement;
import com.dravera.ie.pascal.library.ui.models.view.Group;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;
import com.dravera.ie.pascal.library.ui.models.view.UseCaseElement;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester for library content tree item visibility check. The items which should not be
 * visible would be removed from context menu. The property tester are defined in
 * org.eclipse.core.expressions.definitions/definition. These objects would be passed to test method
 * which has logic to return true or false on the visibility of menu items.
 */
public class LibraryElementVisibility extends PropertyTester {

    /**
     * Returns true when property names a menu entry listed for the receiver's type, so these
     * arrays hold the visible items despite the variable name.
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Function elements have no context menu.
        if (receiver instanceof FunctionElement) {
            return false;
        }
        String[] menuItemsToRemove = null;
        if (receiver instanceof ManufacturerElement) {
            menuItemsToRemove = new String[] {"isDeleteVisible", "isPasteVisible", "isPropertiesVisible"};
        } else if (receiver instanceof UseCaseElement) {
            menuItemsToRemove = new String[] {"isCopyVisible", "isPropertiesVisible"};
        } else if (receiver instanceof Group) {
            menuItemsToRemove = new String[] {"isPasteVisible"};
        } else {
            menuItemsToRemove = new String[] {"isDeleteVisible", "isCopyVisible", "isPasteVisible", "isCutVisible",
                    "isPropertiesVisible"};
        }
        for (String itemToRemove : menuItemsToRemove) {
            if (itemToRemove.equals(property)) {
                return true;
            }
        }
        return false;
    }
}
