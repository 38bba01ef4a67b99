package com.dravera.ie.pascal.library.ui.filter;

import com.dravera.ie.pascal.library.ui.models.dialogs.Constraint;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Viewer filter that keeps the constraints whose level matches the selected group
 */
public class ConstraintsFilter extends ViewerFilter {

	private int selectedGroup;

	/**
	 * Returns the selected group.
	 * 
	 * @return the selectedGroup
	 */
	public int getSelectedGroup() {
		return selectedGroup;
	}

	/**
	 * @param selectedGroup
	 *            the selectedGroup to set
	 */
	public void setSelectedGroup(int selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Every element in the viewer must be a Constraint, otherwise this cast throws.
		int level = ((Constraint) element).getLevel();

		// Only exact level equality is kept; with the default selectedGroup of 0 only level 0
		// constraints show until a group is set.
		if (level == getSelectedGroup()) {
			return true;
		} else {
			return false;
		}
	}

}
