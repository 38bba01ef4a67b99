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
     * arrays hold the visible items.
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Function elements have no context menu.
        if (receiver instanceof FunctionElement) {
            return false;
        }
        String[] visibleMenuItems = null;
        if (receiver instanceof ManufacturerElement) {
            visibleMenuItems = new String[] {"isDeleteVisible", "isPasteVisible", "isPropertiesVisible"};
        } else if (receiver instanceof UseCaseElement) {
            visibleMenuItems = new String[] {"isCopyVisible", "isPropertiesVisible"};
        } else if (receiver instanceof Group) {
            visibleMenuItems = new String[] {"isPasteVisible"};
        } else {
            visibleMenuItems = new String[] {"isDeleteVisible", "isCopyVisible", "isPasteVisible", "isCutVisible",
                    "isPropertiesVisible"};
        }
        for (String visibleItem : visibleMenuItems) {
            if (visibleItem.equals(property)) {
                return true;
            }
        }
        return false;
    }
}
