/*
 * Holds a face search reply read by field name: a Data block with group ids and candidates, each
 * candidate being a person id with a confidence.
 */
package cn.valririo.www.http.faceDetect;

import java.util.List;

/**
 * 人脸识别服务的应答
 */
public class ValririoApiRespond {

    public static class Data {
        private List<String> group_ids;
        private List<Candidate> candidates;

        public List<String> getGroup_ids() {
            return group_ids;
        }

        public List<Candidate> getCandidates() {
            return candidates;
        }

        public static class Candidate {
            private String person_id;
            /**
             * A float as sent by the service; no range is enforced here.
             */
            private float confidence;

            public String getPerson_id() {
                return person_id;
            }

            public float getConfidence() {
                return confidence;
            }
        }
    }
}
