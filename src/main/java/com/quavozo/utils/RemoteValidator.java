package com.quavozo.utils;

/**
 * Has no members; the behaviour lives in the listeners RemoteValidator$1 and RemoteValidator$2.
 */
public final class RemoteValidator {
}
