package com.selvanix.core.api;

import android.content.Context;

/**
 * Signs request texts for the API client; the app that uses the client gives its own.
 */
public interface RequestSigner {

    String getSignedData(Context context, String toSign);
}
