/*
 * Holds the parsed form of a JSON reply: a list of records, and each record carries a few summary
 * strings plus a nested list of experiment entries. The SerializedName annotations mark these
 * types for Gson, which fills the fields by reflection by matching JSON keys to field names. The
 * getters and setters serve code that reads or builds these objects after parsing. The outer class
 * adds only the data list to what it inherits from BaseResponse, and each nested instance keeps
 * its own values with no shared state.
 */
package com.fc.a4_8_thursday.Bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SamperBean extends BaseResponse implements Serializable {

    /**
     * Filled from the JSON key data. It stays null when the reply has no such key, so callers must
     * check for null before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One element of the data array. No field here carries a SerializedName, so each JSON key must
     * match a field name exactly to be read.
     */
    public static class DataBean {

        private String userId;
        private String sample;
        private String expinStratime;
        /**
         * Read from the key expinfoStatus at this level. Bean reads a key with the same name one
         * level deeper, into a field with a different Java name.
         */
        private String expinfoStatus;
        /**
         * Each element of the nested bean array becomes a Bean. An absent key leaves this null
         * rather than an empty list.
         */
        private List<Bean> bean;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getSample() {
            return sample;
        }

        public void setSample(String sample) {
            this.sample = sample;
        }

        /**
         * Kept exactly as the string sent in the reply. No date parsing happens in this class.
         */
        public String getExpinStratime() {
            return expinStratime;
        }

        public void setExpinStratime(String expinStratime) {
            this.expinStratime = expinStratime;
        }

        public String getExpinfoStatus() {
            return expinfoStatus;
        }

        public void setExpinfoStatus(String expinfoStatus) {
            this.expinfoStatus = expinfoStatus;
        }



        public List<Bean> getBean() {
            return bean;
        }

        public void setBean(List<Bean> bean) {
            this.bean = bean;
        }

        /**
         * One experiment entry. Fields typed Object take whatever JSON value arrives: under Gson's
         * default handling a number comes back as a Double, a string as a String, a nested object
         * as a map and null as null, so readers must check the runtime type before casting.
         */
        public static class Bean implements Serializable {

            /**
             * Primitive int fields stay 0 when the key is absent or its value is JSON null, so a 0
             * here cannot be told apart from a missing value.
             */
            private int expinfoId;
            private int expinfoInstId;
            private Object expInfoInstHostId;
            private String expinfoSolvent;
            private String expinfoPulseseq;
            private String expinfoSample;
            /**
             * Start and end times stay as raw strings, so any sorting or arithmetic on them must
             * parse them first.
             */
            private String expinfoStartTime;
            /**
             * Declared int like the ids, so the JSON value must be a whole number; a fractional
             * value such as 1.5 makes Gson fail the whole parse.
             */
            private int expinfoRemain;
            private String expinfoEndTime;
            private Object expinfoTotalScan;
            private Object expinfoAlreadyScan;
            private Object expinfoNmrfilePath;
            private Object expinfoInfilePath;
            /**
             * Maps the JSON key expinfoStatus onto a Java field named expinfoStatusX. The field
             * can be renamed freely, but changing the annotation value breaks the mapping.
             */
            @SerializedName("expinfoStatus")
            private String expinfoStatusX;
            private String expinfoUser;
            private Object expinfoUploadTime;

            public int getExpinfoId() {
                return expinfoId;
            }

            public void setExpinfoId(int expinfoId) {
                this.expinfoId = expinfoId;
            }

            public int getExpinfoInstId() {
                return expinfoInstId;
            }

            public void setExpinfoInstId(int expinfoInstId) {
                this.expinfoInstId = expinfoInstId;
            }

            public Object getExpInfoInstHostId() {
                return expInfoInstHostId;
            }

            public void setExpInfoInstHostId(Object expInfoInstHostId) {
                this.expInfoInstHostId = expInfoInstHostId;
            }

            public String getExpinfoSolvent() {
                return expinfoSolvent;
            }

            public void setExpinfoSolvent(String expinfoSolvent) {
                this.expinfoSolvent = expinfoSolvent;
            }

            public String getExpinfoPulseseq() {
                return expinfoPulseseq;
            }

            public void setExpinfoPulseseq(String expinfoPulseseq) {
                this.expinfoPulseseq = expinfoPulseseq;
            }

            public String getExpinfoSample() {
                return expinfoSample;
            }

            public void setExpinfoSample(String expinfoSample) {
                this.expinfoSample = expinfoSample;
            }

            public String getExpinfoStartTime() {
                return expinfoStartTime;
            }

            public void setExpinfoStartTime(String expinfoStartTime) {
                this.expinfoStartTime = expinfoStartTime;
            }

            public int getExpinfoRemain() {
                return expinfoRemain;
            }

            public void setExpinfoRemain(int expinfoRemain) {
                this.expinfoRemain = expinfoRemain;
            }

            public String getExpinfoEndTime() {
                return expinfoEndTime;
            }

            public void setExpinfoEndTime(String expinfoEndTime) {
                this.expinfoEndTime = expinfoEndTime;
            }

            public Object getExpinfoTotalScan() {
                return expinfoTotalScan;
            }

            public void setExpinfoTotalScan(Object expinfoTotalScan) {
                this.expinfoTotalScan = expinfoTotalScan;
            }

            public Object getExpinfoAlreadyScan() {
                return expinfoAlreadyScan;
            }

            public void setExpinfoAlreadyScan(Object expinfoAlreadyScan) {
                this.expinfoAlreadyScan = expinfoAlreadyScan;
            }

            public Object getExpinfoNmrfilePath() {
                return expinfoNmrfilePath;
            }

            public void setExpinfoNmrfilePath(Object expinfoNmrfilePath) {
                this.expinfoNmrfilePath = expinfoNmrfilePath;
            }

            public Object getExpinfoInfilePath() {
                return expinfoInfilePath;
            }

            public void setExpinfoInfilePath(Object expinfoInfilePath) {
                this.expinfoInfilePath = expinfoInfilePath;
            }

            /**
             * Named after the Java field, not the JSON key: callers read the expinfoStatus value
             * through getExpinfoStatusX.
             */
            public String getExpinfoStatusX() {
                return expinfoStatusX;
            }

            public void setExpinfoStatusX(String expinfoStatusX) {
                this.expinfoStatusX = expinfoStatusX;
            }

            public String getExpinfoUser() {
                return expinfoUser;
            }

            public void setExpinfoUser(String expinfoUser) {
                this.expinfoUser = expinfoUser;
            }

            public Object getExpinfoUploadTime() {
                return expinfoUploadTime;
            }

            public void setExpinfoUploadTime(Object expinfoUploadTime) {
                this.expinfoUploadTime = expinfoUploadTime;
            }
        }
        /**
         * Has the same fields and JSON keys as Bean except expinfoNmrfilePath, which is a String
         * here and an Object in Bean. The data list is read through Bean, so choosing this type
         * instead changes how that one key is parsed.
         */
        public static class ExpInfoBean {

            private int expinfoId;
            private int expinfoInstId;
            private Object expInfoInstHostId;
            private String expinfoSolvent;
            private String expinfoPulseseq;
            private String expinfoSample;
            private String expinfoStartTime;
            private int expinfoRemain;
            private String expinfoEndTime;
            private Object expinfoTotalScan;
            private Object expinfoAlreadyScan;
            /**
             * As a String, Gson reads a JSON string or number here as text, and a nested object or
             * array in this key fails the parse. The Object field in Bean accepts any of these.
             */
            private String expinfoNmrfilePath;
            private Object expinfoInfilePath;
            /**
             * The same key-to-field renaming as in Bean.
             */
            @SerializedName("expinfoStatus")
            private String expinfoStatusX;
            private String expinfoUser;
            private Object expinfoUploadTime;

            public int getExpinfoId() {
                return expinfoId;
            }

            public void setExpinfoId(int expinfoId) {
                this.expinfoId = expinfoId;
            }

            public int getExpinfoInstId() {
                return expinfoInstId;
            }

            public void setExpinfoInstId(int expinfoInstId) {
                this.expinfoInstId = expinfoInstId;
            }

            public Object getExpInfoInstHostId() {
                return expInfoInstHostId;
            }

            public void setExpInfoInstHostId(Object expInfoInstHostId) {
                this.expInfoInstHostId = expInfoInstHostId;
            }

            public String getExpinfoSolvent() {
                return expinfoSolvent;
            }

            public void setExpinfoSolvent(String expinfoSolvent) {
                this.expinfoSolvent = expinfoSolvent;
            }

            public String getExpinfoPulseseq() {
                return expinfoPulseseq;
            }

            public void setExpinfoPulseseq(String expinfoPulseseq) {
                this.expinfoPulseseq = expinfoPulseseq;
            }

            public String getExpinfoSample() {
                return expinfoSample;
            }

            public void setExpinfoSample(String expinfoSample) {
                this.expinfoSample = expinfoSample;
            }

            public String getExpinfoStartTime() {
                return expinfoStartTime;
            }

            public void setExpinfoStartTime(String expinfoStartTime) {
                this.expinfoStartTime = expinfoStartTime;
            }

            public int getExpinfoRemain() {
                return expinfoRemain;
            }

            public void setExpinfoRemain(int expinfoRemain) {
                this.expinfoRemain = expinfoRemain;
            }

            public String getExpinfoEndTime() {
                return expinfoEndTime;
            }

            public void setExpinfoEndTime(String expinfoEndTime) {
                this.expinfoEndTime = expinfoEndTime;
            }

            public Object getExpinfoTotalScan() {
                return expinfoTotalScan;
            }

            public void setExpinfoTotalScan(Object expinfoTotalScan) {
                this.expinfoTotalScan = expinfoTotalScan;
            }

            public Object getExpinfoAlreadyScan() {
                return expinfoAlreadyScan;
            }

            public void setExpinfoAlreadyScan(Object expinfoAlreadyScan) {
                this.expinfoAlreadyScan = expinfoAlreadyScan;
            }

            public String getExpinfoNmrfilePath() {
                return expinfoNmrfilePath;
            }

            public void setExpinfoNmrfilePath(String expinfoNmrfilePath) {
                this.expinfoNmrfilePath = expinfoNmrfilePath;
            }

            public Object getExpinfoInfilePath() {
                return expinfoInfilePath;
            }

            public void setExpinfoInfilePath(Object expinfoInfilePath) {
                this.expinfoInfilePath = expinfoInfilePath;
            }

            public String getExpinfoStatusX() {
                return expinfoStatusX;
            }

            public void setExpinfoStatusX(String expinfoStatusX) {
                this.expinfoStatusX = expinfoStatusX;
            }

            public String getExpinfoUser() {
                return expinfoUser;
            }

            public void setExpinfoUser(String expinfoUser) {
                this.expinfoUser = expinfoUser;
            }

            public Object getExpinfoUploadTime() {
                return expinfoUploadTime;
            }

            public void setExpinfoUploadTime(Object expinfoUploadTime) {
                this.expinfoUploadTime = expinfoUploadTime;
            }
        }
    }
}
