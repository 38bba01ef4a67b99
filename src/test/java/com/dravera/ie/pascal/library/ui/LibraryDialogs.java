package com.dravera.ie.pascal.library.ui;

import com.dravera.ie.pascal.library.ConstraintDef;
import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.DeviceType;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.LibraryFactory;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.PL;
import com.dravera.ie.pascal.library.Parameter;
import com.dravera.ie.pascal.library.SILCL;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.ValidationType;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives the dialogs in a test as a user would: a small stored library to open them on, widgets
 * found by their test name (or, where they have none, by the dialog's field), and selections that
 * notify the dialog's listeners.
 */
public final class LibraryDialogs {

	private static final LibraryFactory F = LibraryFactory.eINSTANCE;

	private LibraryDialogs() {
	}

	/**
	 * A Standard library in the program language with the constraints SINGLE and DUAL (level 1)
	 * and MONITOR (level 2) and the device set "Safety relay" of SR-1 and SR-2, each with one
	 * PL/SIL use case "Dual channel".
	 */
	public static DeviceLibrary library(String manufacturerName, String libraryName, boolean editable) {
		DeviceLibrary library = F.createDeviceLibrary();
		Manufacturer header = F.createManufacturer();
		library.setManufacturer(header);
		header.setName(manufacturerName);
		header.setDBFileName(libraryName);
		header.setVersion("1.0.0");
		header.setEditable(editable);
		header.setValidationType(ValidationType.PASCAL);
		Language language = F.createLanguage();
		language.setLanguageKeys(F.createLanguageKeys());
		LanguageDef languageDef = F.createLanguageDef();
		// Texts use only the program language key, so dialogs show them without any fallback.
		languageDef.setLanguageKey(LanguageModelUtil.getPAScalLanguageKey());
		language.getLanguageKeys().getLanguageDef().add(languageDef);
		header.setLanguage(language);
		header.setInformation(F.createLanguageInformation());
		header.getConstraints().add(constraint("SINGLE", 1, "Single channel"));
		header.getConstraints().add(constraint("DUAL", 1, "Dual channel"));
		header.getConstraints().add(constraint("MONITOR", 2, "With start monitoring"));
		header.setDevices(F.createDeviceSet());
		header.getDevices().getDevice().add(device("SR-1"));
		header.getDevices().getDevice().add(device("SR-2"));
		return library;
	}

	private static ConstraintDef constraint(String key, int level, String text) {
		ConstraintDef constraint = F.createConstraintDef();
		constraint.setKey(key);
		constraint.setLevel(level);
		constraint.setText(text(text));
		return constraint;
	}

	private static Device device(String partNumber) {
		Device device = F.createDevice();
		device.setId(partNumber);
		device.setPartNumber(partNumber);
		// The revision is empty, not unset.
		device.setRevision("");
		device.setName(text("Safety relay"));
		device.setUseCases(F.createUseCases());
		UseCase useCase = F.createUseCase();
		useCase.setId(text("Dual channel"));
		useCase.getConstraints().add("DUAL");
		useCase.setLogic(true);
		useCase.setCategory("4");
		Parameter parameter = F.createParameter();
		DeviceType deviceType = F.createDeviceType();
		deviceType.setKind(1);
		// This is the PL/SIL use case: PL e, SIL 3 and a PFHD of 2.3E-9.
		deviceType.setPL(PL.PL_E);
		deviceType.setSILCL(SILCL.SIL_3);
		deviceType.setPFHD(2.3E-9);
		parameter.setDeviceType(deviceType);
		useCase.setParameter(parameter);
		device.getUseCases().getUseCase().add(useCase);
		return device;
	}

	private static LanguageText text(String value) {
		LanguageText text = F.createLanguageText();
		text.getTexts().put(LanguageModelUtil.getPAScalLanguageKey(), value);
		return text;
	}

	/**
	 * The value of a field of the object, also a private one of a superclass.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField sees only the class's own fields, so the loop walks up the
		// superclasses. The first match wins, so a subclass field hides one of the same name
		// higher up.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		// Thrown only after every class up to Object has been searched.
		throw new NoSuchFieldException(name);
	}

	/**
	 * The control below the root that carries that test name (data "name"), or null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Control> T named(Composite root, String name) {
		// Depth first: a control is checked before its children, and the first match in creation
		// order wins.
		for (Control child : root.getChildren()) {
			// name.equals lets controls with no data be skipped; the name itself must not be null.
			if (name.equals(child.getData("name"))) {
				return (T) child;
			}
			if (child instanceof Composite) {
				Control found = named((Composite) child, name);
				if (found != null) {
					return (T) found;
				}
			}
		}
		return null;
	}

	/**
	 * The first control of that type below the root, in creation order, or null.
	 */
	public static <T extends Control> T find(Composite root, Class<T> type) {
		for (Control child : root.getChildren()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Composite) {
				T found = find((Composite) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The button of that dialog button id below the root (JFace keeps the id as the button's data),
	 * or null.
	 */
	public static Button button(Composite root, int id) {
		for (Control child : root.getChildren()) {
			// Integer.valueOf(id).equals compares by value and is false for a null data, unlike ==
			// on boxed values.
			if (child instanceof Button && Integer.valueOf(id).equals(child.getData())) {
				return (Button) child;
			}
			// A match inside the subtree is returned before later siblings are looked at.
			if (child instanceof Composite && button((Composite) child, id) != null) {
				return button((Composite) child, id);
			}
		}
		return null;
	}

	/**
	 * The push button with that text below the root, or null.
	 */
	public static Button button(Composite root, String text) {
		for (Control child : root.getChildren()) {
			// The text must equal the button's label exactly, including any '&' mnemonic.
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite && button((Composite) child, text) != null) {
				return button((Composite) child, text);
			}
		}
		return null;
	}

	/**
	 * The open shell of a window of that type (JFace keeps the window as the shell's data), or
	 * null.
	 */
	public static Shell shellOf(Class<?> windowType) {
		for (Shell shell : Display.getDefault().getShells()) {
			// Disposed shells are skipped even if their window type matches.
			if (windowType.isInstance(shell.getData()) && !shell.isDisposed()) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Chooses the item of the combo as a user would.
	 */
	public static void choose(Combo combo, String item) {
		// The item must be in the combo: indexOf gives -1 then, and select ignores an out-of-range
		// index.
		combo.select(combo.indexOf(item));
		// select does not send a Selection event, so listeners are notified explicitly.
		combo.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Presses a push button, or toggles a check box.
	 */
	public static void press(Button button) {
		// setSelection sends no event either. The check box is toggled first so the listener sees
		// the new state; a push button keeps its state.
		if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		button.notifyListeners(SWT.Selection, null);
	}

}
