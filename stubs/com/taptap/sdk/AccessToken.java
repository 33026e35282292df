// Stand-in for the TapTap login SDK's access token (a sign-in service, not rebuilt here).
package com.taptap.sdk;

public class AccessToken {
    public final String token;

    public AccessToken(String token) {
        this.token = token;
    }
}
