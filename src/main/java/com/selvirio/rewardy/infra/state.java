/*
 * Holds one stats key name; the private constructor keeps the class from being made.
 */
package com.selvirio.rewardy.infra;

/**
 * Names of the entries the SDK publishes in util.stats.
 */
final class state
{
    /**
     * CPU use of this process, as CpuMonitor measures it.
     */
    static final String CPU_INFO = "cpu_info";

    private state() { }
}
