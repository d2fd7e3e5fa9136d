package com.selrotor;

import java.util.List;

/**
 * A list of installed applications.
 */
interface IAppInfoList
{
	List<IAppInfo> getInfos();
}
