package com.selvanix.core.client;

import java.util.Comparator;

/**
 * The order of the parameter names in the api_sig text: by their characters.
 */
class ApiSigComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }
}
