/*
 * Field names copy the reply's keys exactly, capitalization included, because parsing matches keys
 * to fields by name.
 */
package cn.valririo.www.http.faceTencent;

import java.util.List;

/**
 * 腾讯云人员库列表（GetGroupList）应答中的Response部分，字段名同接口
 */
public class GroupListResponse {
    public List<GroupInfo> GroupInfos;
    public Integer GroupNum;
    public String RequestId;

    public static class GroupInfo {
        public String GroupId;
        public String GroupName;
    }
}
