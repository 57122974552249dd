package com.adventnet.iam.iterators;

import com.adventnet.iam.VO;

import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Interface for the VO iterators which are initialised with the proxy, the api method and its arguments
 *
 */

public interface IAMIterator<K extends VO> extends Iterator<VO>
{
	/**
	 * Sets up the iterator for one api call and returns it for chaining.
	 */
	public IAMIterator<K> init(Object proxy,Method method,Object[] args) throws Exception;
}
