/*
 * Holds three independent flags compared by value; the package-private copy constructor lets
 * package code copy a Function so each copy changes on its own.
 */
package com.dravera.ie.pascal.library.ui.models.dialogs;

import java.util.Objects;

/**
 * Functions (input, logic, output) a use case serves.
 */
public class Function {

	private boolean input;

	private boolean logic;

	private boolean output;

	Function() {
	}

	Function(Function source) {
		this.input = source.input;
		this.logic = source.logic;
		this.output = source.output;
	}

	public boolean isInput() {
		return input;
	}

	public void setInput(boolean input) {
		this.input = input;
	}

	public boolean isLogic() {
		return logic;
	}

	public void setLogic(boolean logic) {
		this.logic = logic;
	}

	public boolean isOutput() {
		return output;
	}

	public void setOutput(boolean output) {
		this.output = output;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Function)) {
			return false;
		}
		Function other = (Function) obj;
		// Equal only when all three flags match, e.g. input-only differs from input plus output;
		// hashCode uses the same fields so hashed collections agree.
		return input == other.input && logic == other.logic && output == other.output;
	}

	@Override
	public int hashCode() {
		return Objects.hash(input, logic, output);
	}
}
