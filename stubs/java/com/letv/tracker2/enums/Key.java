/*
 * Stand-in for the Letv tracker2 (Agnes) analytics SDK's property keys.
 */
package com.letv.tracker2.enums;

public enum Key {
    To
}
