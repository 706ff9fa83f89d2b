/*
 * Wraps a held order together with a message type, an account and a mark number, and records at
 * construction whether the store uses table areas. The S_ constants are the values for type, and
 * the HANGACTION_ constants are the values for hangAction.
 */
package cn.valririo.www.mo;

import cn.valririo.www.config.GlobalState;

import java.io.Serializable;

public class SocketHangOrderTicket implements Serializable {
    private static final long serialVersionUID = -736088843777800453L;

    public static final int S_HANG_ORDER = 0;
    public static final int S_FETCH_ORDER = 1;
    public static final int S_ADD_HANG_ORDER = 2;
    public static final transient int S_SERVING = 3;
    public static final transient int S_CHANGE_PRODUCT = 4;
    public static final transient int S_DEL_ORDER = 5;
    public static final transient int S_HALT = -9999;

    private SocketHangOrder data;
    private int type;
    private String account;
    /**
     * The constructor always overwrites this default with its markNO argument, including null.
     */
    private String markNO = "0";
    /**
     * Not set by the constructor, so it starts at 0, which equals HANGACTION_SINGLE.
     */
    private int hangAction;
    private int versionType;

    public static int VERSIONTYPE_TABLE = 1;
    public static int VERSIONTYPE_PAIHAO = 0;

    public static int HANGACTION_SINGLE = 0;//挂单
    public static int HANGACTION_SPLIT = 1;//拆单
    public static int HANGACTION_COMBINE = 2;//合单

    public SocketHangOrderTicket(SocketHangOrder orders, int type, String markNO, String account) {
        this.data = orders;
        this.type = type;
        this.markNO = markNO;
        this.account = account;
        // Chosen once from GlobalState.sdkRestaurantAreas, which must be non-null. With, say, 3
        // areas it is VERSIONTYPE_TABLE (1), and with none it is VERSIONTYPE_PAIHAO (0). Later
        // changes to the areas do not update it.
        this.versionType = GlobalState.sdkRestaurantAreas.size() > 0 ? VERSIONTYPE_TABLE : VERSIONTYPE_PAIHAO;
    }

    public SocketHangOrder getData() {
        return data;
    }

    public void setData(SocketHangOrder data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to a SocketHangOrder whose uid matches the wrapped order's uid; another
        // ticket or any other object gives false. A null data field makes this throw a
        // NullPointerException.
        if (o instanceof SocketHangOrder) {
            return data.getUid() == ((SocketHangOrder) o).getUid();
        }

        return false;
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
