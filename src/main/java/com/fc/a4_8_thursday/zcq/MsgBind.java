/*
 * Maps a response whose data array lists instruments, each with an id, host id, name and company
 * as strings. Nothing in the class sets these fields, so they stay null unless something outside
 * fills them, for instance by reflection.
 */
package com.fc.a4_8_thursday.zcq;

import java.util.List;

public class MsgBind {
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String instId;
        private String instHostId;
        private String instName;
        private String instCompany;

        public String getInstId() {
            return instId;
        }

        public String getInstHostId() {
            return instHostId;
        }

        public String getInstName() {
            return instName;
        }

        public String getInstCompany() {
            return instCompany;
        }
    }
}
