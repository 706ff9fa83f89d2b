/*
 * Carries the credentials, terminal mark, version type, action mode and operation type for an
 * order-hold request, and is Serializable. Construction reads global state twice. When account
 * auth is enabled, the constructor copies the current account and password. The versionType
 * initializer picks the table or PAIHAO version by whether any restaurant areas are loaded. Both
 * reads happen when the object is created, so GlobalState must be populated before an instance is
 * made. The S_ constants list the operation codes, and the HANGACTION_ constants list the action
 * modes.
 */
package cn.valririo.www.mo;

import cn.valririo.www.config.GlobalState;

import java.io.Serializable;

public class HangJob implements HangeJobImp, Serializable {

    private static final long serialVersionUID = -736088843777800453L;

    //暂时执行调单操作的 用户账号
    private String account;

    //密码
    private String password;

    //暂时执行调单操作的终端 的 终端标识
    private String markNO = "0";

    //标识发起请求的终端的版本类型
    private int versionType = GlobalState.sdkRestaurantAreas.size() > 0 ? VERSIONTYPE_TABLE : VERSIONTYPE_PAIHAO;

    /**
     * Holds one of the HANGACTION_ codes. It reads 0, the single mode, until set, and is protected
     * so subclasses can assign it directly.
     */
    protected int hangAction;

    //操作类型
    protected int type;

    /**
     * Static fields are never part of an instance's serialized form, so transient changes nothing
     * here. These two are also not final, so reassigning one would change the versionType picked
     * by every later constructor.
     */
    public static transient int VERSIONTYPE_PAIHAO = 0;

    public static transient int VERSIONTYPE_TABLE = 1;

    //operations flow
    public static final transient int S_ADD_HANG_ORDER = 2;
    public static final transient int S_CHANGE_PRODUCT = 4;
    public static final transient int S_DETECT = 7;
    public static final transient int S_DEL_ORDER = 5;
    public static final transient int S_EX_TABLE = 6;
    public static final transient int S_FETCH_ORDER = 1;
    public static final transient int S_HANG_ORDER = 0;
    /**
     * Sits far outside the other operation codes, which run from 0 through 8.
     */
    public static final transient int S_HALT = -9999;
    public static final transient int S_PAIED = 8;
    public static final transient int S_SERVING = 3;

    //操作模式（1：拆分;2:合并，0：单个）
    public static transient int HANGACTION_COMBINE = 2;
    public static transient int HANGACTION_SINGLE = 0;
    public static transient int HANGACTION_SPLIT = 1;

    /**
     * When accountAuthEnabled is true, valririoAccount must be non-null or this throws; otherwise
     * account and password stay null.
     */
    public HangJob() {
        if (GlobalState.accountAuthEnabled) {
            this.setAccount(GlobalState.valririoAccount.getAccount());
            this.password = GlobalState.valririoAccount.getPassword();
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }

    public int getHangAction() {
        return hangAction;
    }

    public void setHangAction(int hangAction) {
        this.hangAction = hangAction;
    }
}
