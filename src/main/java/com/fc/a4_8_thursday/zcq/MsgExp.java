/*
 * Maps a response whose data array holds samples, each with its user, start time, status and a
 * nested list of experiment entries. Each entry holds solvent, pulse sequence, scan counts, start
 * and end times, status, sample and a file path, all as strings. Nothing in these classes sets the
 * fields. Any of them, the lists included, is null when the source leaves it out.
 */
package com.fc.a4_8_thursday.zcq;

import java.io.Serializable;
import java.util.List;

public class MsgExp {
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String sample;
        private String sampleUser;
        private String sampleStartTime;
        private String sampleStatus;
        /**
         * No empty list is created here, so code that iterates it must handle null for a sample
         * without experiments.
         */
        private List<ExpinfoListDTO> expinfoList;

        public String getSample() {
            return sample;
        }

        public String getSampleUser() {
            return sampleUser;
        }

        public String getSampleStartTime() {
            return sampleStartTime;
        }

        public String getSampleStatus() {
            return sampleStatus;
        }

        public List<ExpinfoListDTO> getExpinfoList() {
            return expinfoList;
        }

        /**
         * Only this nested class implements Serializable, and all its fields are Strings. A single
         * entry can therefore be passed whole as an Intent extra, while the sample class cannot.
         */
        public static class ExpinfoListDTO implements Serializable {
            private String expinfoExperiment;
            private String expinfoSolvent;
            private String expinfoStartTime;
            private String expinfoStatus;
            private String expinfoPulseseq;
            private String expinfoSample;
            /**
             * Both scan counts are strings and must be parsed before any arithmetic, e.g. 16
             * already scanned of 64 in total gives 25 percent.
             */
            private String expinfoTotalScan;
            private String expinfoAlreadyScan;
            private String expinfoEndTime;
            private String expinfoNmrfilePath;

            public String getExpinfoExperiment() {
                return expinfoExperiment;
            }

            public String getExpinfoSolvent() {
                return expinfoSolvent;
            }

            public String getExpinfoStartTime() {
                return expinfoStartTime;
            }

            public String getExpinfoStatus() {
                return expinfoStatus;
            }

            public String getExpinfoPulseseq() {
                return expinfoPulseseq;
            }

            public String getExpinfoSample() {
                return expinfoSample;
            }

            public String getExpinfoTotalScan() {
                return expinfoTotalScan;
            }

            public String getExpinfoAlreadyScan() {
                return expinfoAlreadyScan;
            }

            public String getExpinfoEndTime() {
                return expinfoEndTime;
            }

            public String getExpinfoNmrfilePath() {
                return expinfoNmrfilePath;
            }
        }
    }
}
