/*
 * Holds a login made of an account name, a password, a master flag and a token object, and
 * isCorrect judges whether these pieces are enough to use without logging in again. The token
 * comes only through its setter, so a freshly constructed account always fails isCorrect until
 * setValririoTocken supplies one with an access token.
 */
package cn.valririo.www.mo;

public class ValririoAccount {
    private String account;
    private ValririoTocken valririoTocken;
    private String password;
    private boolean isMaster;

    public ValririoAccount() {
    }

    public ValririoAccount(String account, String password, boolean isMaster) {
        this.account = account;
        this.password = password;
        this.isMaster = isMaster;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public ValririoTocken getValririoTocken() {
        return valririoTocken;
    }

    public void setValririoTocken(ValririoTocken valririoTocken) {
        this.valririoTocken = valririoTocken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(boolean isMaster) {
        this.isMaster = isMaster;
    }

    /**
     * 账号、密码和令牌都在时，这份登录信息才可用；否则需要重新登录。
     */
    public boolean isCorrect() {
        // Empty account or password strings fail the check, but the token's access string is only
        // checked for null, and neither its refresh value nor its expiry string is examined.
        return account != null && !account.isEmpty() && password != null && !password.isEmpty()
                && valririoTocken != null && valririoTocken.getAccessToken() != null;
    }
}
