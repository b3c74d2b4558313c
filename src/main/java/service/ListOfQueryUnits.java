/*
 * Maps a response holding an integer code and a data list of companies, each with an id and a name
 * as strings.
 */
package service;

import java.util.List;

public class ListOfQueryUnits {
    private int code;
    private List<Company> data;

    public int getCode() {
        return code;
    }

    public List<Company> getData() {
        return data;
    }

    public static class Company {
        private String companyId;
        private String companyName;

        public String getCompanyId() {
            return companyId;
        }

        public String getCompanyName() {
            return companyName;
        }
    }
}
