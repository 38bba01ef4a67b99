package com.dravera.ie.pascal.library.ui.views.provider;

import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.models.view.UseCaseElement;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels of the library trees: the node name (a library with its version), an image per node kind
 * from the workbench's shared images (those the workbench registers without the IDE plug-in), a
 * tooltip naming the node's library, and grey text for nodes that are cut to the clipboard.
 */
public class LibraryViewLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		LibraryElement libraryElement = (LibraryElement) element;
		if (libraryElement instanceof LibraryInformation) {
			// For example, a library "Safety" with version "1.2.0" shows as "Safety (1.2.0)".
			return libraryElement.getName() + " (" + libraryElement.getLibraryVersion() + ")";
		}
		// String.valueOf shows a null name as "null" instead of throwing.
		return String.valueOf(libraryElement.getName());
	}

	@Override
	public Image getImage(Object element) {
		// Shared images belong to the workbench and must not be disposed here.
		return PlatformUI.getWorkbench().getSharedImages().getImage(getImageKey((LibraryElement) element));
	}

	private String getImageKey(LibraryElement element) {
		switch (element.getElementType()) {
		case ManufacturerElement:
			return ISharedImages.IMG_ETOOL_HOME_NAV;
		case LibraryInformation:
			return ISharedImages.IMG_OBJ_FOLDER;
		case FunctionElement:
			return ISharedImages.IMG_TOOL_FORWARD;
		case Group:
			return ISharedImages.IMG_DEF_VIEW;
		case DeviceSetElement:
			return ISharedImages.IMG_OBJ_ELEMENT;
		case PartNumber:
			return ISharedImages.IMG_OBJ_FILE;
		default:
			// Covers UseCase and anything else not listed.
			return ISharedImages.IMG_OBJS_INFO_TSK;
		}
	}

	@Override
	public Color getForeground(Object element) {
		if (((LibraryElement) element).isCutMode()) {
			// Display.getCurrent() is null off the UI thread, so this must run there. System
			// colors are not disposed.
			return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		}
		// null keeps the viewer's normal text color.
		return null;
	}

	/**
	 * The node's text, then the device it belongs to and its manufacturer and library.
	 */
	@Override
	public String getToolTipText(Object element) {
		LibraryElement libraryElement = (LibraryElement) element;
		StringBuilder text = new StringBuilder(getText(element));
		if (libraryElement instanceof PartNumber) {
			text.append('\n').append(((PartNumber) libraryElement).getDeviceName());
		} else if (libraryElement instanceof UseCaseElement) {
			text.append('\n').append(((UseCaseElement) libraryElement).getDeviceName());
		}
		// Manufacturer nodes get no manufacturer line. Manufacturer and library nodes get no
		// library line. A part number shows text, device name, manufacturer, then library and
		// version.
		if (!(libraryElement instanceof ManufacturerElement)) {
			text.append('\n').append(LibraryMessages.ExportLibraryDialog_Select_Manufacturer).append(' ')
					.append(libraryElement.getManufacturerName());
		}
		if (!(libraryElement instanceof ManufacturerElement || libraryElement instanceof LibraryInformation)) {
			text.append('\n').append(LibraryMessages.ExportLibraryDialog_Select_Library).append(' ').append(libraryElement.getLibraryName())
					.append(" (").append(libraryElement.getLibraryVersion()).append(')');
		}
		return text.toString();
	}
}
