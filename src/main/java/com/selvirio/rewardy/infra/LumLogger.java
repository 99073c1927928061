/*
 * Reports an event and its status as a VER-type error report whose id joins a fixed prefix, the
 * tag and the event.
 */
package com.selvirio.rewardy.infra;

class LumLogger
{
    private String tag;

    LumLogger(String tag)
    {
        this.tag = tag;
    }

    void log(String event, String status)
    {
        String id = String.format("lum_sdk_android_%s_%s", tag, event);
        util.perrTyped(5, id, status, "", ReportType.VER);
    }

}
