/*
 * Names config entries with typed key objects instead of bare strings. config_t looks values up by
 * key.name, so changing a key's string makes the value stored under the old name unreachable.
 */
package com.selvirio.rewardy.infra;

/**
 * The keys of the SDK's stored config (read and written through util.config), and the listener
 * type that reacts to their changes.
 */
final class conf
{
    /**
     * key does not override equals or hashCode, so two keys with the same name are different
     * objects; config_t goes by the name alone.
     */
    static final key DEBUG = new key("debug");
    static final key DISPATCH_CONF = new key("dispatch_conf");
    static final key FORCE_IDLE = new key("force_idle");
    static final key INEXACT_ALARM = new key("inexact_alarm");
    static final key JVM_GC = new key("jvm_gc");
    static final key MOBILE_CONF = new key("mobile_conf");
    static final key PROXYJS_CONF = new key("proxyjs_conf");
    static final key RESET = new key("reset");
    static final key RESET_MARK = new key("reset_mark");
    static final key RESET_VALUE = new key("reset_value");
    static final key ZAGENTS_CONF = new key("zagents_conf");

    private conf() { }

    /**
     * One config entry; its name is the stored name.
     */
    static final class key
    {
        /**
         * The name under which config_t stores the value, in memory or in SharedPreferences.
         */
        final String name;

        key(String name)
        {
            this.name = name;
        }

        /**
         * Lets a key be joined into log text as its stored name.
         */
        @Override
        public String toString()
        {
            return this.name;
        }
    }

    /**
     * Told about changed keys. Both forms do nothing unless overridden: the one-argument form
     * gets the key, the two-argument form the key and its new value.
     */
    abstract static class listener
    {
        public void on_changed(Object key) { }

        public void on_changed(Object key, Object value) { }
    }
}
