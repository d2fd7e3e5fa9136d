package com.selnofen.core.security;

/**
 * Holds a client key store: its Base64 content and its password.
 */
public interface ICert {

	String getCert();

	char[] getKeyStore();
}
