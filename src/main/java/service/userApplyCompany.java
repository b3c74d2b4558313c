/*
 * Wraps a company name as a single-level picker option whose displayed text and value are the same
 * string.
 */
package service;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

public class userApplyCompany implements OptionDataSet {

    private String value;
    public userApplyCompany(String value) {
        this.value = value;
    }

    @Override
    public List<userApplyCompany> getSubs() {
        // Null: there is no nested option level.
        return null;
    }

    @Override
    public CharSequence getCharSequence() {
        return value; // 若想在选项中展示Title && Value，可以返回自己拼接的String
    }

    @Override
    public String getValue() {
        return value;
    }
}
