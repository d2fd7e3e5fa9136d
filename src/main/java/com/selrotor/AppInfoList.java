package com.selrotor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements an {@link IAppInfoList}; two lists are equal when they hold equal apps in the same order.
 */
class AppInfoList implements IAppInfoList, Serializable
{
	private static final long serialVersionUID = 1L;

	private final ArrayList<IAppInfo> infos;

	AppInfoList(final int capacity)
	{
		infos = new ArrayList<IAppInfo>(capacity);
	}

	final void addInfo(final IAppInfo info)
	{
		infos.add(info);
	}

	@Override
	public List<IAppInfo> getInfos()
	{
		return Collections.unmodifiableList(infos);
	}

	@Override
	public boolean equals(final Object other)
	{
		return this == other || (other instanceof AppInfoList && infos.equals(((AppInfoList) other).infos));
	}

	@Override
	public int hashCode()
	{
		return infos.hashCode();
	}
}
