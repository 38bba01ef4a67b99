package com.dravera.ie.pascal.library;

/**
 * The multilingual description of a library.
 */
public interface LanguageInformation extends LanguageText {
}
