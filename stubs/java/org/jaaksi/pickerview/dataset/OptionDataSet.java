/*
 * Stand-in for the picker library's OptionDataSet (org.jaaksi.pickerview), which no registry here
 * serves: one option of an OptionPicker, with its text, its value and its next-level options.
 */
package org.jaaksi.pickerview.dataset;

import java.util.List;

public interface OptionDataSet {
    List<? extends OptionDataSet> getSubs();

    CharSequence getCharSequence();

    String getValue();
}
