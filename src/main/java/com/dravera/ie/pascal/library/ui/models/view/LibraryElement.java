package com.dravera.ie.pascal.library.ui.models.view;

import com.dravera.ie.pascal.common.ICutable;
import com.dravera.ie.pascal.common.IExpandable;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A node of the library tree. Every node knows the library it belongs to (manufacturer, library
 * name, version) so it can be resolved in the stored libraries. Two nodes are equal when they stand
 * for the same thing in the same library, so nodes of separately built trees (search results, the
 * view tree) can be matched. The natural order is the order of the library view.
 */
public abstract class LibraryElement implements ICutable, IExpandable, Comparable<LibraryElement> {

	/** Same collator as the view's sorter, so the order matches the tree. */
	private static final Collator COLLATOR = Collator.getInstance();

	private final String name;
	private final String manufacturerName;
	private final String libraryName;
	private final String libraryVersion;
	private final boolean editable;
	/**
	 * Only addChild sets the parent. A node put into this list directly keeps its old parent, or
	 * null.
	 */
	private final List<LibraryElement> children = new ArrayList<LibraryElement>();
	private LibraryElement parent;
	private boolean cutMode;
	private boolean expanded;

	protected LibraryElement(String name, String manufacturerName, String libraryName, String libraryVersion,
			boolean editable) {
		this.name = name;
		this.manufacturerName = manufacturerName;
		this.libraryName = libraryName;
		this.libraryVersion = libraryVersion;
		this.editable = editable;
	}

	/**
	 * @return the kind of this node
	 */
	public abstract LibraryElementType getElementType();

	public String getName() {
		return name;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	/**
	 * @return the library (data base file) name, null for a manufacturer
	 */
	public String getLibraryName() {
		return libraryName;
	}

	/**
	 * @return the library version, null for a manufacturer
	 */
	public String getLibraryVersion() {
		return libraryVersion;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * @return the node above this one in its tree, null for a root
	 */
	public LibraryElement getParent() {
		return parent;
	}

	/**
	 * @return the nodes shown below this one
	 */
	public List<LibraryElement> getChildren() {
		return children;
	}

	/**
	 * Appends a node shown below this one and makes this node its parent.
	 */
	public void addChild(LibraryElement child) {
		children.add(child);
		// The child is not removed from a former parent's list. A node added under two parents
		// appears in both lists but records only the last one.
		child.parent = this;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public void setCutMode(boolean cutMode) {
		this.cutMode = cutMode;
	}

	public boolean isCutMode() {
		return cutMode;
	}

	@Override
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * What tells this node apart from the other nodes of its kind in one library; the name unless
	 * a subclass says otherwise.
	 */
	protected Object getKey() {
		return name;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		// The class must match exactly, not through instanceof. A Group and a DeviceSetElement
		// with the same name and library are never equal.
		if (object == null || object.getClass() != getClass()) {
			return false;
		}
		LibraryElement other = (LibraryElement) object;
		// Null fields compare equal to null. Manufacturer roots have no library name or version,
		// so they match by name alone.
		return Objects.equals(manufacturerName, other.manufacturerName) && Objects.equals(libraryName, other.libraryName)
				&& Objects.equals(libraryVersion, other.libraryVersion) && Objects.equals(getKey(), other.getKey());
	}

	@Override
	public int hashCode() {
		// Hashes the element type where equals compares the class. Equal nodes share a class and
		// so a type, which keeps hash and equals consistent.
		return Objects.hash(getElementType(), manufacturerName, libraryName, libraryVersion, getKey());
	}

	/**
	 * Orders by name as the view does, then by library version (the versions of one library).
	 */
	@Override
	public int compareTo(LibraryElement other) {
		// Null names and versions sort as empty text, before any other. Versions compare as text,
		// so "10" sorts before "9".
		int result = COLLATOR.compare(Objects.toString(name, ""), Objects.toString(other.name, ""));
		if (result == 0) {
			result = COLLATOR.compare(Objects.toString(libraryVersion, ""), Objects.toString(other.libraryVersion, ""));
		}
		return result;
	}
}
