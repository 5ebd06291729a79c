package com.selvanix.core.exception;

/**
 * The server no longer accepts the client's token: the user must sign in again.
 */
public class ApiException extends Exception {
}
