/*
 * Read-only project description carried through sync, exposed by getters only, so values arrive by
 * deserialization or reflection. The @Expose(serialize = false) marks work only when Gson is built
 * to honour @Expose; then projectId and dateTime are read but never written, and unmarked fields
 * are skipped both ways.
 */
package cn.valririo.www.sync;

import cn.garravan.valririo.sync.entity.Entity;

import com.google.gson.annotations.Expose;

public class ProjectInfo extends Entity {
    @Expose(serialize = false)
    private int projectId;

    @Expose(serialize = false)
    private String dateTime;
    private String projectNo;
    private Integer projectType;
    private String tel;
    private Integer projectStatus;
    private String projectName;

    public int getProjectId() {
        return projectId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getProjectNo() {
        return projectNo;
    }

    public Integer getProjectType() {
        return projectType;
    }

    public String getTel() {
        return tel;
    }

    public Integer getProjectStatus() {
        return projectStatus;
    }

    public String getProjectName() {
        return projectName;
    }
}
