package com.velnotro.parking.httplib.entity;

/**
 * Login / refresh result. toString() gives the access token.
 */
public class TSToken {
    private String token;
    private String refreshToken;

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String toString() {
        return token == null ? "" : token;
    }
}
