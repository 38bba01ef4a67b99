package com.dravera.ie.pascal.ui.propertytesters;

import com.dravera.ie.pascal.library.ui.models.view.PartNumber;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Property tester for the archive command. The command is visible only for part numbers that are
 * editable and not archived yet.
 */
public class ArchiveCommandVisibility extends PropertyTester {
    /**
     * Ignores property, args and expectedValue, so every property under this tester gets the same
     * answer; any receiver that is not a PartNumber yields false.
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof PartNumber) {
            PartNumber part = (PartNumber) receiver;
            if (!part.isArchived() && part.isEditable()) {
                return true;
            }
        }
        return false;
    }
}
