package com.dravera.ie.pascal.library.export;

/**
 * One message of an import or export result.
 */
public interface IResultMessage {

	MessageType getType();

	String getText();
}
