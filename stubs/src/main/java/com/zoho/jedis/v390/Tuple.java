// Stand-in for the relocated Jedis 3.9.0 Tuple (a sorted-set member and its score). Jedis 3.9.0 and
// the 4.4.8 that other parts need (com.zoho.jedis.v448) share a package and cannot sit on one
// classpath, so this hands on to Jedis 4.4.8's redis.clients.jedis.resps.Tuple.
package com.zoho.jedis.v390;

public class Tuple extends redis.clients.jedis.resps.Tuple
{
	public Tuple(String element, Double score)
	{
		super(element, score);
	}

	public Tuple(byte[] element, Double score)
	{
		super(element, score);
	}
}
