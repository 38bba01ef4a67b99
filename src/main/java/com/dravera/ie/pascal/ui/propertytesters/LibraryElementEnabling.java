package com.dravera.ie.pascal.ui.propertytesters;

import com.dravera.ie.pascal.common.util.WorkbenchUtil;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.FunctionElement;
import com.dravera.ie.pascal.library.ui.models.view.Group;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.models.view.UseCaseElement;
import com.dravera.ie.pascal.library.ui.views.LibraryView;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Property tester for library commands and the Edit menu commands, Cut, Copy, Paste, Delete and Add
 * device set. Enable/disable these commands for current selection on Library content tree. This is
 * also can used to enable/disable the commands in {@link LibraryView}.
 */
public class LibraryElementEnabling extends PropertyTester {

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Property names are compared with equals on property, so a null property throws here; an
        // unknown name falls through to false.
        if (property.equals("isPasteEnabled")) {
            return testIsPasteEnabled(receiver);
        } else if (property.equals("isCopyEnabled") || property.equals("isCutEnabled")) {
            return testIsCopyCutEnabled(receiver, property);
        } else if (property.equals("isExpandEnabled") || property.equals("isCollapseEnabled")) {
            return testIsExpandCollapseEnabled(receiver);
        } else if (property.equals("isDeleteEnabled")) {
            return testIsDeleteEnabled(receiver);
        } else if (property.equals(ILibraryPropertyTester.IS_ADD_DEVICE_SET_ENABLED)) {
            return testIsAddDeviceSetEnabled();
        } else if (property.equals(ILibraryPropertyTester.IS_EXPORT_VDMA_ENABLED)) {
            return testIsExportEnabled();
        } else if (property.equals(ILibraryPropertyTester.IS_EXPORT_SISTEMA_ENABLED)) {
            return testIsExportEnabled();
        } else if (property.equals(ILibraryPropertyTester.IS_EXPORT_PASCAL_ENABLED)) {
            return testIsExportEnabled();
        }
        return false;
    }

    /**
     * When the Library view is not active, or its selection is empty or not a LibraryInformation,
     * export stays enabled; only a non-editable first selected library disables it.
     */
    private boolean testIsExportEnabled() {
        if(isLibraryViewActive()) {
            // The cast relies on isLibraryViewActive just having seen a LibraryView as the active
            // part.
            LibraryView view = (LibraryView) WorkbenchUtil.getActivePartFromWorkbench();
            ISelection selection = view.getTreeViewer().getSelection();
            if (!selection.isEmpty() && selection instanceof TreeSelection) {
                TreeSelection treeSelection = (TreeSelection) selection;
                Object firstElement = treeSelection.getFirstElement();
                if (firstElement != null && firstElement instanceof LibraryInformation) {
                    return ((LibraryElement) firstElement).isEditable();
                }
            }
        }
        return true;
    }

    /**
     * Tests whether collapse and expand commands are enabled.
     *
     * @param receiver
     *            the element in the Tree.
     */
    private boolean testIsExpandCollapseEnabled(Object receiver) {
        if (receiver instanceof LibraryElement) {
            LibraryElement libraryElement = (LibraryElement) receiver;
            return libraryElement.hasChildren();
        }
        return false;
    }

    /**
     * Tests whether Delete command is enabled.
     *
     * @param receiver
     *            the element in the Tree.
     */
    private boolean testIsDeleteEnabled(Object receiver) {
        // A list receiver is enabled only if it is non-empty, all entries have exactly the same
        // runtime class (subclasses count as different), and each entry passes the single-element
        // check. An empty list gives false.
        if (receiver instanceof List<?>) {
            String objectType = null;
            List<?> dtoList = (List<?>) receiver;
            if (!dtoList.isEmpty()) {
                for (Object object : dtoList) {
                    // Comparing against the class of the first entry makes mixed selections, such
                    // as a library plus a part number, disable Delete.
                    if (objectType != null && !objectType.equals(object.getClass().getName())) {
                        return false;
                    }
                    objectType = object.getClass().getName();
                    if (!isDeleteEnabled(object)) {
                        return false;
                    }

                }
                return true;
            }
            return false;
        } else {
            return isDeleteEnabled(receiver);
        }
    }

    private boolean isDeleteEnabled(Object receiver) {
        // Function, Group and UseCase elements cannot be deleted.
        if (receiver instanceof LibraryElement && !(receiver instanceof FunctionElement) && !(receiver instanceof Group)
                && !(receiver instanceof UseCaseElement)) {
            // Libraries and manufacturers can be deleted regardless of editability; other
            // deletable elements need isEditable.
            if (receiver instanceof LibraryInformation) {
                return true;
            }
            if (receiver instanceof ManufacturerElement) {
                return true;
            }
            return ((LibraryElement) receiver).isEditable();
        }
        return false;
    }

    /**
     * Check if the active part is {@link LibraryView}.
     *
     * @return True if active part is library view.
     */
    private boolean isLibraryViewActive() {
        IWorkbenchPart activePart = WorkbenchUtil.getActivePartFromWorkbench();
        if (activePart != null && activePart instanceof LibraryView) {
            return true;
        }
        return false;
    }

    /**
     * Only the first selected element in the Library view counts. Device sets, part numbers and
     * use cases never allow adding a device set. A manufacturer allows it if any of its libraries
     * is editable, and any other element type allows it.
     */
    private boolean testIsAddDeviceSetEnabled() {
        IWorkbenchPart activePart = WorkbenchUtil.getActivePartFromWorkbench();
        if (activePart != null && activePart instanceof LibraryView) {
            LibraryView view = (LibraryView) activePart;
            ISelection selection = view.getTreeViewer().getSelection();
            if (!selection.isEmpty() && selection instanceof TreeSelection) {
                TreeSelection treeSelection = (TreeSelection) selection;
                Object firstElement = treeSelection.getFirstElement();
                if (firstElement != null) {
                    if (firstElement instanceof DeviceSetElement || firstElement instanceof PartNumber
                            || firstElement instanceof UseCaseElement) {
                        return false;
                    } else if (firstElement instanceof LibraryInformation) {
                        return ((LibraryElement) firstElement).isEditable();
                    } else if (firstElement instanceof ManufacturerElement) {
                        ManufacturerElement manufacturerElement = (ManufacturerElement) firstElement;
                        for (LibraryInformation libInfo : manufacturerElement.getLibraryInfoList()) {
                            if (libInfo.isEditable()) {
                                return true;
                            }
                        }
                    } else {
                        // Reached by element types without a specific rule, for example a Group.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Test Cut and Copy are enabled.
     *
     * @param receiver
     *            the current selection
     * @param property
     *            to check either Cut or/and copy enablement
     * @return false if the selection contains elements of different types, a {@link FunctionElement},
     *         {@link Group} or {@link ManufacturerElement}, an unavailable {@link UseCaseElement}, a
     *         {@link UseCaseElement} to cut or a not editable {@link LibraryElement}; otherwise true.
     */
    private boolean testIsCopyCutEnabled(Object receiver, String property) {
        // Same list rule as Delete: non-empty and all one runtime class, otherwise false.
        if (receiver instanceof List<?>) {
            String objectType = null;
            List<?> dtoList = (List<?>) receiver;
            if (!dtoList.isEmpty()) {
                for (Object object : dtoList) {
                    if (objectType != null && !objectType.equals(object.getClass().getName())) {
                        return false;
                    }
                    objectType = object.getClass().getName();
                    if (!isCopyCutEnabled(object, property)) {
                        return false;
                    }

                }
                return true;
            }
            return false;
        } else {
            return isCopyCutEnabled(receiver, property);
        }
    }

    private boolean isCopyCutEnabled(Object receiver, String property) {
        if (receiver instanceof LibraryElement) {
            // FunctionElement, Group and manufacturer elements cannot be copied
            if (receiver instanceof FunctionElement || receiver instanceof Group || receiver instanceof ManufacturerElement) {
                return false;
            } else if (receiver instanceof UseCaseElement) {
                UseCaseElement useCaseElement = (UseCaseElement) receiver;
                // A use case with this marker name is a placeholder and cannot be copied or cut.
                // No use case can be cut: paste has no cut path for use cases.
                if (useCaseElement.getName().equals("#ConstraintsNotAvailable") || property.equals("isCutEnabled")) {
                    return false;
                }
            }
            // Cut and copy are enabled only for editable elements.
            if (property.equals("isCutEnabled") || property.equals("isCopyEnabled")) {
                return ((LibraryElement) receiver).isEditable();
            }
        }
        return true;
    }

    /**
     * Test whether a paste action is allowed for the clipboard elements and the receiver in the
     * {@link LibraryView}.
     *
     * @param receiver
     *            the current selection
     * @return true if the clipboard element can be a child of the tree selection element
     *         (Manufacturer -> Library Information -> Device Set -> Part Number -> Use Case, or
     *         Group -> Device Set).
     */
    private boolean testIsPasteEnabled(Object receiver) {
        // The local selection transfer acts as the clipboard. The cast assumes a
        // StructuredSelection was stored, and a different selection type throws here.
        StructuredSelection clipBoardSelection = (StructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
        if (clipBoardSelection != null && !clipBoardSelection.isEmpty()) {
            Object objectClipBoard = clipBoardSelection.getFirstElement();
            // Only the first clipboard element is checked. Pasting a library under a manufacturer
            // does not require editability, while every other parent must be editable.
            if (receiver instanceof ManufacturerElement && objectClipBoard instanceof LibraryInformation) {
                return true;
            } else if (receiver instanceof LibraryInformation && ((LibraryInformation) receiver).isEditable()
                    && objectClipBoard instanceof DeviceSetElement) {
                return true;
            } else if (receiver instanceof DeviceSetElement && ((DeviceSetElement) receiver).isEditable()
                    && objectClipBoard instanceof PartNumber) {
                return true;
            } else if (receiver instanceof PartNumber && ((PartNumber) receiver).isEditable()
                    && objectClipBoard instanceof UseCaseElement) {
                return true;
            } else if (receiver instanceof Group && ((Group) receiver).isEditable() && objectClipBoard instanceof DeviceSetElement) {
                return true;
            }
        }
        return false;
    }
}
