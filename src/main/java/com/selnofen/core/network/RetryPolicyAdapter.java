package com.selnofen.core.network;

import com.android.volley.RetryPolicy;

/**
 * Wraps a Volley retry policy as an {@link IRetryPolicy}.
 */
public class RetryPolicyAdapter<P extends RetryPolicy> implements IRetryPolicy
{
    private final P policy;

    public RetryPolicyAdapter(P policy)
    {
        this.policy = policy;
    }

    @Override
    public P getPolicy()
    {
        return policy;
    }
}
