/*
 * Event holding one account string, which stays null until setAccount is called.
 */
package cn.valririo.www.otto;

public class RegisiterEvent {
    private String account;

    public RegisiterEvent() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
