/*
 * Kinds of report; LumLogger passes VER to util.perrTyped.
 */
package com.selvirio.rewardy.infra;

enum ReportType
{
    VER, INSTALL, NONE
}
