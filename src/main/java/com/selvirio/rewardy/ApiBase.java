package com.selvirio.rewardy;

import android.util.Pair;

import com.selvirio.rewardy.infra.zerr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Shared state and helpers for the HTTP APIs. uuid is written by SplashActivity and
 * DeviceApi.init.
 */
abstract class ApiBase
{

    static String uuid;
    private static final zerr.comp logger = Diagnostics.createComponent("api");

    /**
     * Returns a new set with the pairs added. The input set is never modified and may be null, and
     * equal pairs collapse into one.
     */
    static HashSet mergePairs(HashSet hashset, Pair... apair)
    {
	HashSet hashset1 = new HashSet();
	if(hashset != null)
	{
	    hashset1.addAll(hashset);
	}
	Collections.addAll(hashset1, apair);
	return hashset1;
    }

    /**
     * Builds "path?k=v&k2=v2" with UTF-8 form encoding. HashSet order is unspecified, so parameter
     * order can vary. An empty set yields "path?", and a pair that fails to encode is dropped.
     */
    static String toQueryUrl(String s, HashSet hashset)
    {
	StringBuilder stringbuilder1 = new StringBuilder(s);
	stringbuilder1.append("?");
	String s1;
	String s2;
	for(Iterator iterator1 = hashset.iterator(); iterator1.hasNext();)
	{
	    Pair pair = (Pair)iterator1.next();
	    s1 = (String)pair.first;
	    s2 = (String)pair.second;
	    try
	    {
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append(URLEncoder.encode(s1, "UTF-8"));
		stringbuilder.append("=");
		stringbuilder.append(URLEncoder.encode(s2, "UTF-8"));
		s2 = stringbuilder.toString();
	    }
	    catch(UnsupportedEncodingException unsupportedencodingexception)
	    {
		logger.err("str2query failed: %s", zerr.e2s(unsupportedencodingexception));
		s2 = null;
	    }
	    if(s2 != null)
	    {
		stringbuilder1.append(s2);
		if(iterator1.hasNext())
		{
		    stringbuilder1.append("&");
		}
	    }
	}

	return stringbuilder1.toString();
    }
}
