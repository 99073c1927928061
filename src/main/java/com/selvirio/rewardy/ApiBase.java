/*
 * Shared helpers for the API classes: the device identifier every request carries, and turning a
 * set of key/value pairs into a query URL. Callers build a set of pairs, can extend it with
 * mergePairs, and pass it to toQueryUrl.
 */
package com.selvirio.rewardy;

import android.util.Pair;

import com.selvirio.rewardy.infra.zerr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

abstract class ApiBase
{

    static String uuid;
    private static final zerr.comp logger = Diagnostics.createComponent("api");

    /**
     * Returns a new set and leaves the passed one unchanged; null is treated as empty, and a pair
     * equal to one already present collapses into it.
     */
    static HashSet mergePairs(HashSet pairs, Pair... added)
    {
	HashSet merged = new HashSet();
	if(pairs != null)
	{
	    merged.addAll(pairs);
	}
	Collections.addAll(merged, added);
	return merged;
    }

    /**
     * Order follows HashSet iteration, not insertion, and each part is UTF-8 URL-encoded, e.g.
     * path /is_linked with uuid "a b" gives /is_linked?uuid=a+b.
     */
    static String toQueryUrl(String path, HashSet params)
    {
	StringBuilder url = new StringBuilder(path);
	url.append("?");
	String key;
	String value;
	for(Iterator iterator = params.iterator(); iterator.hasNext();)
	{
	    Pair pair = (Pair)iterator.next();
	    key = (String)pair.first;
	    value = (String)pair.second;
	    try
	    {
		StringBuilder param = new StringBuilder();
		param.append(URLEncoder.encode(key, "UTF-8"));
		param.append("=");
		param.append(URLEncoder.encode(value, "UTF-8"));
		value = param.toString();
	    }
	    catch(UnsupportedEncodingException ex)
	    {
		logger.err("str2query failed: %s", zerr.e2s(ex));
		value = null;
	    }
	    // A pair that fails to encode is left out; & is written only when the iterator has more
	    // pairs.
	    if(value != null)
	    {
		url.append(value);
		if(iterator.hasNext())
		{
		    url.append("&");
		}
	    }
	}

	return url.toString();
    }
}
