/*
 * Orders function elements by type so that INPUT, LOGIC and OUTPUT appear in that order, and any
 * other type sorts ahead of them with id 0. Pairs that are not both FunctionElement fall back to
 * ViewerSorter's default comparison.
 */
package com.dravera.ie.pascal.library.ui.util;

import com.dravera.ie.pascal.library.ui.models.view.FunctionElement;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class LibraryViewSorter extends ViewerSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if(e1!=null && e1 instanceof FunctionElement && e2!=null && e2 instanceof FunctionElement){
			Integer sortIdOne = getSortId(e1);
			Integer sortIdTwo = getSortId(e2);
			return sortIdOne.compareTo(sortIdTwo);
		} 
		return super.compare(viewer, e1, e2);
	}

	/**
	 * Maps a type to its rank. For example, LOGIC gets 2 and OUTPUT gets 3, so LOGIC sorts first.
	 */
	private Integer getSortId(Object element) {
		FunctionElement functionElement = (FunctionElement) element;
		
		int sortId=0;
		
		switch (functionElement.getType()) {
        
		case INPUT:
			sortId=1;
			break;

		case LOGIC:
			sortId=2;
			break;

		case OUTPUT:
			sortId=3;
			break;
		
        default:
            break;
		}
		
		return sortId;
	}

}
