package com.selnofen.core.security;

import com.selnofen.core.Exceptions.SecureUtilityException;

/**
 * Symmetric encryption of strings (Base64 text) and raw bytes.
 */
public interface ISecureUtility {

	String encrypt(String data) throws SecureUtilityException;

	String decrypt(String data) throws SecureUtilityException;

	byte[] encrypt(byte[] data) throws SecureUtilityException;

	byte[] decrypt(byte[] data) throws SecureUtilityException;
}
