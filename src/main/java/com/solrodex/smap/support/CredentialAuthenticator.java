package com.solrodex.smap.support;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies fixed basic-auth credentials for downloadFileWithAuth; the client field is kept but not
 * read here.
 */
class CredentialAuthenticator extends Authenticator {
    final NetworkClient client;

    CredentialAuthenticator(NetworkClient client) {
        this.client = client;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Same user and password for every challenge, whatever host or realm.
        String stImgId = "YOUR_BASIC_AUTH_USER";
        String stImgPass = "YOUR_BASIC_AUTH_PASSWORD";
        return new PasswordAuthentication(stImgId, stImgPass.toCharArray());
    }

}
