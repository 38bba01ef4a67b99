/*
 * Turns the library tree's current selection into detached DeviceSet models and puts them on the
 * SWT local selection transfer, where a drop target can read them. Both dragStart and dragSetData
 * rebuild the transfer from the viewer's selection, and dragFinished clears it. Each selected
 * DeviceSetElement, PartNumber or UseCaseElement is resolved through LibraryViewManager into
 * devices. Those devices are copied with EcoreUtil and wrapped in a new DeviceSet, which hangs
 * under a new manufacturer object holding the element's library name, version, manufacturer name
 * and a copy of its language. Selected elements of any other type are ignored.
 */
package com.dravera.ie.pascal.library.ui.views;

import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceSet;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LibraryFactory;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.models.view.UseCaseElement;
import com.dravera.ie.pascal.library.ui.util.FilterUtil;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;
import com.dravera.ie.pascal.library.util.ManufacturerModelUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * This class provides methods for the drag event performed for the
 * library view.
 */
public class LibraryDragSourceListener implements DragSourceListener {
/** The tree viewer. */
private final TreeViewer treeViewer;

/**
 * This is the standard constructor.
 * 
 * @param treeViewer The tree viewer.
 */
public LibraryDragSourceListener(TreeViewer treeViewer) {
    super();
    this.treeViewer = treeViewer;
  }

/**
 * This invokes when the drag operation is finished and clears
 * the transferred selection.
 * 
 * @param event The drag source event.
 */
@Override
public void dragFinished(DragSourceEvent event) {
    // LocalSelectionTransfer is a singleton, so clearing it after a drop or cancel stops the
    // copied models from lingering into the next drag.
    LocalSelectionTransfer.getTransfer().setSelection(null);
  }

/**
 * This invokes when the drag data is requested.
 * 
 * @param event The drag source event.
 */
@Override
public void dragSetData(DragSourceEvent event) {
    // Builds fresh copies from the viewer's selection again instead of reusing those made in
    // dragStart, so the data matches the selection at the moment of the request.
    setSelectionForTransfer(treeViewer.getSelection());
  }

/**
 * This invokes when the drag operation starts for library element.
 * 
 * @param event The drag source event.
 */
@Override
public void dragStart(DragSourceEvent event) {
    setSelectionForTransfer(treeViewer.getSelection());
  }

/**
 * This method is used to set the selection for transfer.
 * 
 * @param selection ISelection.
 */
private void setSelectionForTransfer(ISelection selection) {
    // A selection that is not a StructuredSelection leaves the transfer as it was.
    if (selection instanceof StructuredSelection) {
        StructuredSelection ss = (StructuredSelection) selection;
        // One element puts a single DeviceSet on the transfer, several put a list of them, and an
        // empty selection sets nothing.
        if (!ss.isEmpty() && (ss.size() == 1)) {
            setDataForSingleElementDrag(ss);
        } else if (!ss.isEmpty() && (ss.size() > 1)) {
            setDataForMultipleElementDrag(ss);
          }
      }
  }

/**
 * This method is used to set the data for a single element dragged.
 * 
 * @param ss StructuredSelection.
 */

private void setDataForSingleElementDrag(StructuredSelection ss) {
    Object firstElement = ss.getFirstElement();
    // DeviceSetElement and PartNumber share one path; getDeviceSetFromDevices chooses the lookup
    // type for each.
    if (firstElement instanceof DeviceSetElement || firstElement instanceof PartNumber) {
        DeviceSet deviceSet = getDeviceSetFromDevices(firstElement);
        // When nothing resolves, the transfer is not touched here, so any earlier content stays.
        if (deviceSet != null) {
            LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(deviceSet));
          }
      } else if (firstElement instanceof UseCaseElement) {
        DeviceSet deviceSet = getDeviceSetFromUsecaseElement(firstElement);
        if (deviceSet != null) {
            LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(deviceSet));
          }
      }
  }

/**
 * This method is used to set the data for multiple element dragged.
 * 
 * @param ss StructuredSelection.
 */
private void setDataForMultipleElementDrag(StructuredSelection ss) {
    Iterator<?> iterator = ss.iterator();
    // Each element gets its own DeviceSet. Elements that resolve to null or have another type are
    // skipped, so three selected elements with one failing lookup give a two-item selection.
    List<DeviceSet> listElements = new ArrayList<DeviceSet>();
    while (iterator.hasNext()) {
        Object element = iterator.next();
        DeviceSet deviceSet = null;
        if (element instanceof DeviceSetElement || element instanceof PartNumber) {
            deviceSet = getDeviceSetFromDevices(element);
            if (deviceSet != null) {
                listElements.add(deviceSet);
              }
          } else if (element instanceof UseCaseElement) {
            deviceSet = getDeviceSetFromUsecaseElement(element);
            if (deviceSet != null) {
                listElements.add(deviceSet);
              }
          }
      }
    // Unlike the single-element path, the transfer is always set here, even to an empty selection
    // when nothing resolved.
    LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(listElements));
  }

/**
 * This method retrieves the deviceset from use case element.
 * 
 * @param element Object.
 * @return deviceset DeviceSet.
 */
private DeviceSet getDeviceSetFromUsecaseElement(Object element) {
    UseCaseElement libraryElement = (UseCaseElement) element;
    ElementType elementType = ElementType.DEVICE;
    DeviceSet deviceSet = null;
    try {
        // The device is looked up by the element's device id, while the language is looked up by
        // its name.
        Object obj =
                LibraryViewManager.getInstance().getLibraryElement(libraryElement, elementType, libraryElement.getDeviceId());
        Language language =
                (Language) LibraryViewManager.getInstance().getLibraryElement(libraryElement, ElementType.LANGUAGE,
                        libraryElement.getName());
        EList<Device> list = new BasicEList<Device>();
        if (obj instanceof Device) {
            // Pruning a copy leaves the library's own device and its use cases unchanged.
            Device copyDevice = EcoreUtil.copy((Device) obj);
            // Matches are gathered first and removed after the loop, because removing inside the
            // for-each would disturb the iteration.
            List<UseCase> useCasesToRemove = new ArrayList<UseCase>();
            for (UseCase useCase : copyDevice.getUseCases().getUseCase()) {
                // Keeps only use cases whose id in the looked-up language equals the element's
                // name. For example, dragging the node named B from a device with use cases A, B
                // and C yields a device carrying only B.
                if (!useCase.getId(language).equals(libraryElement.getName())) {
                    useCasesToRemove.add(useCase);
                  }
              }
            copyDevice.getUseCases().getUseCase().removeAll(useCasesToRemove);
            list.add(copyDevice);
          }

        // The list holds at most one device here, so a DeviceSet is built only when the lookup
        // returned a Device.
        if (!list.isEmpty()) {
            deviceSet = LibraryFactory.eINSTANCE.createDeviceSet();
            deviceSet.getDevice().addAll(list);
            EObject manufacturer = ManufacturerModelUtil.createManufacturer();
            ManufacturerModelUtil.setDbFileName(manufacturer, libraryElement.getLibraryName());
            ManufacturerModelUtil.setVersion(manufacturer, libraryElement.getLibraryVersion());
            ManufacturerModelUtil.setManufacturerName(manufacturer, libraryElement.getManufacturerName());
            // A copy of the language is attached to the new manufacturer instead of the library's
            // own instance.
            ManufacturerModelUtil.setLanguage(manufacturer, EcoreUtil.copy(language));
            ManufacturerModelUtil.setDevices(manufacturer, deviceSet);
          }
      } catch (LibraryException e) {
        // A failed lookup is only printed; deviceSet then stays null and the caller skips this
        // element.
        e.printStackTrace();
      }
    return deviceSet;
  }

/**
 * This method retrieves the deviceset from the list of device elements.
 * 
 * @param element Object.
 * @return deviceset DeviceSet.
 */
private DeviceSet getDeviceSetFromDevices(Object element) {
    LibraryElement libraryElement = null;
    ElementType elementType = null;
    DeviceSet deviceSet = null;
    // Anything that is not a DeviceSetElement is cast to PartNumber, so callers must pass only
    // these two types.
    if (element instanceof DeviceSetElement) {
        libraryElement = (DeviceSetElement) element;
        elementType = ElementType.DEVICESET;
      } else {
        libraryElement = (PartNumber) element;
        elementType = ElementType.DEVICE;
      }

    try {
        // Both the element lookup and the language lookup use the element's name as the key.
        Object obj = LibraryViewManager.getInstance().getLibraryElement(libraryElement, elementType, libraryElement.getName());
        Language language =
                (Language) LibraryViewManager.getInstance().getLibraryElement(libraryElement, ElementType.LANGUAGE,
                        libraryElement.getName());
        EList<Device> list = new BasicEList<Device>();
        // The result may be a list of devices or a single Device, and both shapes are handled
        // whatever type was requested. Entries in a list that are not Devices are dropped.
        if (obj instanceof EList) {
            EList<?> elements = (EList<?>) obj;
            for (Iterator<?> iterator = elements.iterator(); iterator.hasNext();) {
                Object object = iterator.next();
                if (object instanceof Device) {
                    // An archived device is copied only while the ShowArchive filter is enabled. A
                    // set of four devices with one archived thus yields three copies when that
                    // filter is off.
                    if (!((Device) object).isArchive()
                            || FilterUtil.getInstance().isEnabled(LibraryElementType.ShowArchive.toString())) {
                        list.add(EcoreUtil.copy((Device) object));
                      }
                  }
              }
          } else if (obj instanceof Device) {
            // The same archive rule as above, applied to a single device.
            boolean isAddDevice = true;
            if (((Device) obj).isArchive()
                    && !FilterUtil.getInstance().isEnabled(LibraryElementType.ShowArchive.toString())) {
                isAddDevice = false;
              }
            if (isAddDevice) {
                list.add(EcoreUtil.copy((Device) obj));
              }
          }

        // If every device was filtered out, no DeviceSet is built and the method returns null.
        if (!list.isEmpty()) {
            deviceSet = LibraryFactory.eINSTANCE.createDeviceSet();
            deviceSet.getDevice().addAll(list);
            EObject manufacturer = ManufacturerModelUtil.createManufacturer();
            ManufacturerModelUtil.setDbFileName(manufacturer, libraryElement.getLibraryName());
            ManufacturerModelUtil.setVersion(manufacturer, libraryElement.getLibraryVersion());
            ManufacturerModelUtil.setManufacturerName(manufacturer, libraryElement.getManufacturerName());
            ManufacturerModelUtil.setLanguage(manufacturer, EcoreUtil.copy(language));
            ManufacturerModelUtil.setDevices(manufacturer, deviceSet);
          }
      } catch (LibraryException e) {
        e.printStackTrace();
      }
    return deviceSet;
  }
}
