/*
 * Search reply with one Result per searched face, each holding candidate person ids and scores,
 * plus an Error holding a code and message.
 */
package cn.valririo.www.http.faceTencent;

import java.util.List;

/**
 * 腾讯云人脸搜索（SearchFaces）应答中的Response部分，字段名同接口
 */
public class SearchFacesResponse {
    public List<Result> Results;
    public String RequestId;
    public Error Error;

    public static class Result {
        public List<Candidate> Candidates;

        public static class Candidate {
            public String PersonId;
            public float Score;
        }
    }

    public static class Error {
        public String Code;
        public String Message;
    }
}
