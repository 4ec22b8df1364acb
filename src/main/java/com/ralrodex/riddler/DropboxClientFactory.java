/*
 * Builds a Dropbox API v2 client for the given access token, using a fixed client identifier and
 * the en_US locale.
 */
package com.ralrodex.riddler;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * get an instance of {@link DbxClientV2}
 */
public class DropboxClientFactory
{

    private static final String CLIENT_VERSION = "RiddlerPS/2";

    public static DbxClientV2 createClient(final String accessToken) {
        DbxRequestConfig requestConfig = new DbxRequestConfig(CLIENT_VERSION, "en_US");
        return new DbxClientV2(requestConfig, accessToken);
    }

}
