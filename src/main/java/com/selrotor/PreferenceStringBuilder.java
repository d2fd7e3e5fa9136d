package com.selrotor;

import com.selnofen.core.Exceptions.CaughtExceptionManager;
import com.selnofen.core.util.ContextHelper;

/**
 * Builds the settings string of the report: one digit per setting, 1 for on. The first digit is
 * the tracking state, the others are the answers of {@link PermissionChecker}.
 */
final class PreferenceStringBuilder
{
	private static final int CHECK_COUNT = 3;

	private final ContextHelper contextHelper;

	PreferenceStringBuilder(final ContextHelper contextHelper)
	{
		this.contextHelper = contextHelper;
	}

	final String build(final boolean tracking)
	{
		final StringBuilder settings = new StringBuilder(CHECK_COUNT + 1);
		settings.append(tracking ? '1' : '0');
		for (int check = 0; check < CHECK_COUNT; check++)
		{
			settings.append(isOn(check) ? '1' : '0');
		}
		return settings.toString();
	}

	// A check that fails counts as off.
	private boolean isOn(final int check)
	{
		try
		{
			switch (check)
			{
				case 0:
					return PermissionChecker.canUsePermission(contextHelper);
				case 1:
					return PermissionChecker.hasPackagePermission(contextHelper);
				default:
					return PermissionChecker.isPermissionGranted(contextHelper);
			}
		}
		catch (final Throwable t)
		{
			CaughtExceptionManager.handleException(t);
			return false;
		}
	}
}
