package com.selnofen.core.network;

import com.android.volley.RetryPolicy;

/**
 * Carries the Volley retry policy of a request.
 */
public interface IRetryPolicy
{
    RetryPolicy getPolicy();
}
