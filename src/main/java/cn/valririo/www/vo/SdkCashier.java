/*
 * Models a cashier account: login and contact fields, frontend and backend access ints, an enable
 * flag and the list of per-permission grants. Identity rests on uid alone through equals and
 * hashCode. hasAuth answers permission checks from the in-memory grant list, while
 * getLowestDiscount and getLowestPrice query CashierExtDao on every call. deepCopy copies the
 * strings but shares the grant list.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncCashierExt;
import cn.valririo.www.database.CashierExtDao;
import cn.valririo.www.util.ListUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SdkCashier implements Serializable {
    private static final long serialVersionUID = -4287354360953391141L;

    private long uid;
    private String jobNumber;
    private String password;
    private String name;
    private String tel;
    private int authFrontend;
    private int authBackend;
    private int enable;
    private String createdDatetime;
    private String updatedDatetime;
    /**
     * May be null or empty; hasAuth then reports every permission as missing.
     */
    private List<SdkCashierAuth> sdkCashierAuths;

    /**
     * Leaves jobNumber, password and name null. deepCopy must not run on such an object until they
     * are set, since new String(null) throws NullPointerException.
     */
    public SdkCashier(long uid) {
        this.uid = uid;
    }

    public SdkCashier(long uid, List<SdkCashierAuth> sdkCashierAuths, String jobNumber, String password, String name, String tel, int authFrontend, int authBackend, int enable, String createdDatetime, String updatedDatetime) {
        this.uid = uid;
        this.sdkCashierAuths = sdkCashierAuths;
        this.jobNumber = jobNumber;
        this.password = password;
        this.name = name;
        this.tel = tel;
        this.authFrontend = authFrontend;
        this.authBackend = authBackend;
        this.enable = enable;
        this.createdDatetime = createdDatetime;
        this.updatedDatetime = updatedDatetime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<SdkCashierAuth> getSdkCashierAuths() {
        return sdkCashierAuths;
    }

    public void setSdkCashierAuths(List<SdkCashierAuth> sdkCashierAuths) {
        this.sdkCashierAuths = sdkCashierAuths;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getAuthFrontend() {
        return authFrontend;
    }

    public void setAuthFrontend(int authFrontend) {
        this.authFrontend = authFrontend;
    }

    public int getAuthBackend() {
        return authBackend;
    }

    public void setAuthBackend(int authBackend) {
        this.authBackend = authBackend;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getUpdatedDatetime() {
        return updatedDatetime;
    }

    public void setUpdatedDatetime(String updatedDatetime) {
        this.updatedDatetime = updatedDatetime;
    }


    /**
     * Matches only objects whose class is exactly SdkCashier, so subclass instances are never
     * equal. It then compares uid alone, so two cashiers with the same uid but different names are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != SdkCashier.class) {
            return false;
        }

        return ((SdkCashier) obj).uid == uid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into 32 bits, consistent with equals: uid 4294967298 (2^32 + 2)
        // gives 2 ^ 1 = 3.
        return (int) (uid ^ (uid >>> 32));
    }

    /**
     * Strings get fresh copies, and tel may be null. The datetime strings and the grant list are
     * the same references as in the original, so adding to or removing from the copy's list also
     * changes the original's.
     */
    public SdkCashier deepCopy() {
        SdkCashier sdkCashier = new SdkCashier(this.uid);
        sdkCashier.setJobNumber(new String(jobNumber));
        sdkCashier.setPassword(new String(password));
        sdkCashier.setName(new String(name));
        sdkCashier.setTel(tel != null ? new String(tel) : null);
        sdkCashier.setAuthFrontend(authFrontend);
        sdkCashier.setAuthBackend(authBackend);
        sdkCashier.setEnable(enable);
        sdkCashier.setCreatedDatetime(createdDatetime);
        sdkCashier.setUpdatedDatetime(updatedDatetime);
        sdkCashier.setSdkCashierAuths(sdkCashierAuths);
        return sdkCashier;
    }

    /**
     * Scans grants in list order, and the first grant whose permission uid equals authUid decides:
     * it counts only when its enable is exactly 1. A later grant for the same uid is never
     * reached. Each entry's getSdkAuth() must be non-null.
     */
    public boolean hasAuth(long authUid) {
        if (sdkCashierAuths == null || sdkCashierAuths.size() <= 0) {
            return false;
        }

        for (SdkCashierAuth sdkCaAuth : sdkCashierAuths) {
            if (authUid == sdkCaAuth.getSdkAuth().getUid()) {
                return sdkCaAuth.getEnable() == 1;
            }
        }

        return false;
    }


    /**
     * Runs a fresh query on each call, binding uid as a decimal string to cashierUid, and reads
     * the lowest discount from the first returned row. It returns null when ListUtil reports the
     * list empty.
     */
    public Integer getLowestDiscount() {
        CashierExtDao cashierExtDao = CashierExtDao.getInstance();
        ArrayList<SyncCashierExt> exts = cashierExtDao.queryCashierExts("cashierUid=?", new String[]{ uid + ""});
        if (ListUtil.isNotEmpty(exts)) {
            return exts.get(0).getLowestDiscount();
        }

        return null;
    }

    /**
     * Same query as getLowestDiscount, taking getLowestDiscountPrice from the first row, or null
     * when there are no rows.
     */
    public BigDecimal getLowestPrice() {
        CashierExtDao cashierExtDao = CashierExtDao.getInstance();
        ArrayList<SyncCashierExt> exts = cashierExtDao.queryCashierExts("cashierUid=?", new String[]{ uid + ""});
        if (ListUtil.isNotEmpty(exts)) {
            return exts.get(0).getLowestDiscountPrice();
        }

        return null;
    }

}
