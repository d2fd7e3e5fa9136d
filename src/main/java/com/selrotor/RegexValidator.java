package com.selrotor;

import java.util.regex.Pattern;

/**
 * Checks that a text is a well-formed package name: dot-separated parts, each starting with a letter.
 */
final class RegexValidator
{
	private static final Pattern PACKAGE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)*");

	final boolean matches(final String value)
	{
		return value != null && PACKAGE_NAME.matcher(value).matches();
	}
}
