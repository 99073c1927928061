/*
 * Wraps a wget transfer so that, after the base handler runs, the ResultCallback gets 0 on success
 * and -1 on failure.
 */
package com.selvirio.rewardy.infra;

final class WgetCallback extends wget
{
    final ResultCallback callback;

    WgetCallback(String url, wget.option[] opts, ResultCallback callback)
    {
        super(url, opts);

        this.callback = callback;
    }

    @Override
    public void onFailed(wget.connection conn)
    {
        super.onFailed(conn);

        this.callback.onResult(-1);
    }

    @Override
    public void onSucceeded(wget.connection conn)
    {
        super.onSucceeded(conn);

        this.callback.onResult(0);
    }

}
