package com.solrodex.smap.support;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies fixed basic-auth credentials for downloadFileWithAuth, to the host it downloads from
 * only; the client field is kept but not read here.
 */
class CredentialAuthenticator extends Authenticator {
    final NetworkClient client;
    final String host;

    CredentialAuthenticator(NetworkClient client, String host) {
        this.client = client;
        this.host = host;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // A challenge from any other host gets no credentials.
        if (!host.equalsIgnoreCase(getRequestingHost())) {
            return null;
        }
        String stImgId = "YOUR_BASIC_AUTH_USER";
        String stImgPass = "YOUR_BASIC_AUTH_PASSWORD";
        return new PasswordAuthentication(stImgId, stImgPass.toCharArray());
    }

}
