/*
 * Holds an access token, a refresh token and the access token's expiry time as three strings. The
 * expiry is stored as text and never parsed or compared here, and ValririoAccount.isCorrect reads
 * only the access token.
 */
package cn.valririo.www.mo;

public class ValririoTocken {
    private String accessToken;
    private String refreshToken;
    private String accessTokenExpiresAt;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessTokenExpiresAt() {
        return accessTokenExpiresAt;
    }

    public void setAccessTokenExpiresAt(String accessTokenExpiresAt) {
        this.accessTokenExpiresAt = accessTokenExpiresAt;
    }
}
