/*
 * Parses percent text with the default locale's ICU percent format, so "50%" yields 0.5 as a
 * Number.
 */
package service;

import android.icu.text.NumberFormat;

import java.io.Serializable;
import java.text.ParseException;

public class StringChange{

    public Serializable StringChangeS(String percentText) {

        NumberFormat nf = NumberFormat.getPercentInstance();
        Number m = null;
        try {
            m = nf.parse(percentText);
            System.out.println(m);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when parsing fails.
        return m;
    }
}
