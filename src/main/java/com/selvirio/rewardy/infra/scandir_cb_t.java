/*
 * Callback type taking three path strings and a caller-supplied argument, returning an int.
 */
package com.selvirio.rewardy.infra;

public interface scandir_cb_t
{
    int cb(String path, String fname, String fpath, Object arg);

}
