/*
 * Fetches the results of a Message-returning API in batches through a reflected companion method,
 * and hands them out one at a time. The constructor picks the mode. When the first argument is an
 * array, its elements are deduplicated and sent in slices of up to limit elements; otherwise the
 * companion method takes two extra int arguments, an offset and a batch size. The companion is the
 * same-named method, or the one named by the UseMessageIterator annotation, and is cached per
 * original method signature. The first batch is fetched in the constructor, and hasNext fetches
 * later batches once the current one is used up. iterateAndGetResults drains an iterator into a
 * single collection.
 */
package com.adventnet.iam.iterators;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.protobuf.Message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * MessageIterator is an implementation of {@link java.util.Iterator}. It is used to get the requested data in batches.
 * It is only for the APIs that retrieve and return Message Collection
 * Batches are fetched with limit and start index, or with chunks of the array argument, and java list is used to
 * store values temporarily.
 */
public class MessageIterator<K extends Message> implements Iterator<Message>
{
	private static final Logger LOGGER = Logger.getLogger(MessageIterator.class.getName());
	/**
	 * Shared across instances. The key holds the parameter types, so each overload has its own
	 * entry.
	 */
	private static ConcurrentHashMap<String, Method> iteratorCache = new ConcurrentHashMap<String, Method>(5);
	/**
	 * Batch size shared by all instances; each fetch reads it again, so setMaxLimit also affects
	 * iterators that are already running.
	 */
	private static int limit = 1000;
	private Object proxy = null;
	private Method apiMethod = null;
	private Object[] args = null;
	/**
	 * True when the first argument is an array; batches are then slices of that array instead of
	 * offset pages.
	 */
	private boolean isArray = false;
	private List<Object> argArrayList = null;
	/**
	 * Cleared when a batch shows that no more data is left.
	 */
	private boolean hasNextInAPI = true;
	private int start = 0;
	private Collection<K> valueList = null;
	private int currentPosIdx = 0;

	public MessageIterator(Object proxy,Method method, Object[] args) throws Exception{
		
		this.proxy = proxy;
		this.args = args;
		// Array mode: duplicates are dropped while the order of first appearance is kept.
		if(args != null && args.length > 0 && args[0] != null && args[0].getClass().isArray()){
			
			isArray = true;
			Object[] array = (Object[]) args[0];
			argArrayList = new ArrayList<Object>(array.length);
			for(Object o : array){
				
				if(!argArrayList.contains(o)) {
				
					argArrayList.add(o);
				}
			}
		}
		String methodName = method.getName();
		Class<?> declaringClass = method.getDeclaringClass();
		int plen = (method.getParameterTypes() != null) ? method.getParameterTypes().length : 0 ;
		// The key includes the parameter types, so overloads get separate entries; the cached
		// value is the resolved companion method, not the original.
		String mtdKey = declaringClass.getName()+"."+methodName+"."+plen+"."+Arrays.toString(method.getParameterTypes());
		if(iteratorCache.containsKey(mtdKey)){
			
			apiMethod = iteratorCache.get(mtdKey);
		}
		if(apiMethod == null){
			
			// The annotation's name can point to another method, either by plain name in the same
			// class or as a fully qualified class name followed by a dot and the method name.
			if(method.isAnnotationPresent(UseMessageIterator.class)){
				
				UseMessageIterator annotation = method.getAnnotation(UseMessageIterator.class);
				String itrMethod = annotation.name();
				if(IAMUtil.isValid(itrMethod)){
					
					if(itrMethod.contains(".")){
						
						int idx = itrMethod.lastIndexOf('.');
						String className = itrMethod.substring(0,idx);
						declaringClass = Class.forName(className);
						methodName = itrMethod.substring(idx+1);
					}
					else{
						
						methodName = itrMethod;
					}
					
				}
			}
			
			Class<?>[] pTypes,argsC = null;
			
			if(method.getParameterTypes() != null)
			{
				int len = method.getParameterTypes().length;
				pTypes = method.getParameterTypes();
				// Array mode reuses the original parameter types; limit mode appends two int
				// parameters for the offset and the batch size.
				argsC = new Class[isArray ? len : len+2];
				int i = 0;
				for(;i<len;i++)
				{
					argsC[i] = pTypes[i];
				}
				if(!isArray){
					
					argsC[len] = int.class;
					argsC[len+1] = int.class;
				}
			}
			apiMethod = declaringClass.getDeclaredMethod(methodName,argsC);
			iteratorCache.put(mtdKey,apiMethod); 
		}
		// The first batch is loaded eagerly, so API failures surface from the constructor as a
		// RuntimeException.
		findNext();
	}
	
	/**
	 * {@inheritDoc}
	 *
	 * @return boolean
	 */
	@Override
	public boolean hasNext() {
		
		if(valueList != null && (currentPosIdx < valueList.size())){
			
			return true;
		}
		else if(hasNextInAPI){
			
			// Fetches only after the buffer is used up and more data may remain.
			findNext();
			if(valueList != null && (currentPosIdx < valueList.size())){
				
				return true;
			}
		}
		// Can be true while the batch is empty, in which case next returns null;
		// iterateAndGetResults drops such nulls.
		return hasNextInAPI;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return K
	 */
	@Override
	@SuppressWarnings("unchecked")
	public K next() {
		
		if(hasNext())
		{
			if(valueList != null && currentPosIdx < valueList.size())
			{
				// The response collection is read by index, so it must be a List.
				K result = (K) ((List<K>) valueList).get(currentPosIdx);
				currentPosIdx++;
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Get the next values
	 */
	private void findNext(){
		
		resetNextElements();
		try {
			
			valueList = isArray ? findNextForArray() : findNextForLimit();
		}
		catch (Throwable e) {
			
			// Wraps checked and reflective failures so that Iterator methods can throw them.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Resets the fetched values and the current position
	 */
	private void resetNextElements(){
		
		valueList = null;
		currentPosIdx = 0;
	}
	
	
	@SuppressWarnings("unchecked")
	private Collection<K> findNextForArray() throws Throwable{
		
		
		int rem = argArrayList.size() - start;
		int tmplimit = limit;
		// Takes a full slice while at least limit elements remain, and the rest otherwise; with
		// 2500 elements and a limit of 1000, the slices are 0-1000, 1000-2000 and 2000-2500.
		int toIdx = ((rem/tmplimit) > 0 ) ? (start + tmplimit) : argArrayList.size();
		int arrsize = toIdx - start;
		Object[] tArgs = new Object[args.length];
		// Only the first argument is replaced; the others are passed unchanged.
		tArgs[0] = argArrayList.subList(start, toIdx).toArray(new Object[arrsize]);
		for(int i=1;i<args.length;i++){
			
			tArgs[i] = args[i];
		}
		Object response = this.invoke(tArgs);
		Collection<K> vos = null;
		if(response != null && response instanceof Collection){
			
			vos = (Collection<K>) response;
		}
		// The last slice ends the iteration, even when its response was null.
		if(toIdx >= argArrayList.size()){
			
			hasNextInAPI = false;
		}
		start = toIdx;
		return vos;
	}

	/**
	 * This method is for calling the actual source method.
	 *
	 * @param args the arguments that should be passed to the api method
	 * @return Object
	 */
	private Object invoke(Object[] args) throws Throwable
	{
		if(proxy == null)
		{
			proxy = IAMProxy._getIAMInstance();
		}
		
		if(proxy instanceof InvocationHandler)
		{
			return ((InvocationHandler) proxy).invoke(this, apiMethod, args);
		}
		return apiMethod.invoke(proxy,args);
		
	}
	
	@SuppressWarnings("unchecked")
	private Collection<K> findNextForLimit() throws Throwable{
		
		int len = args != null ? args.length : 0;
		Object[] tArgs = new Object[len+2];
		if(IAMUtil.isValid(args)) {
			
			for(int i=0;i<len;i++) {
				
				tArgs[i] = args[i];
			}
		}
		// The offset sent is 0 for the first batch and start+1 after that; with a limit of 1000,
		// the second call receives 1001 and 1000.
		tArgs[len] = start == 0 ? start : start+1;
		int tmplimit = limit;
		tArgs[len+1] = tmplimit;
		Object response = invoke(tArgs);
		int tlen = 0;
		Collection<K> vos = null;
		if(response != null && (response instanceof Collection)){
			
			vos = (Collection<K>) response;
			tlen = vos.size();
			start += tlen;
		}
		// A batch shorter than the limit, or a null or non-collection response, is taken as the
		// end.
		if(tlen<tmplimit){
			
			hasNextInAPI = false;
		}
		return vos;
	}

	@Override
	public void remove() {
		
		throw new UnsupportedOperationException("VO Iterator : remove method is not supported");
	}
	
	public static Collection<Message> iterateAndGetResults(InvocationHandler proxy,Method method, Object[] args) throws IAMException {
		
		try{
			
			MessageIterator<Message> itr = new MessageIterator<Message>(proxy, method, args);
			Collection<Message> c = new ArrayList<Message>();
			while (itr.hasNext()) {
	
				Message next = itr.next();
				if (next != null) {
	
					c.add(next);
				}
			}
			// An empty result is returned as null rather than as an empty collection.
			return (c.size() > 0) ? c : null;
		}
		catch(Throwable ex) {
			
			Throwable cause = ex;
			// Walks the cause chain, because reflection and findNext wrap the original exception;
			// the self-cause check stops the loop.
			while(!(cause instanceof IAMException) && cause.getCause() != null && cause.getCause() != cause) {
				cause = cause.getCause();
			}
			// Failures with no IAMException, or with the generic Z101 code, are logged and give
			// null; other IAM errors are rethrown to the caller.
			if(!(cause instanceof IAMException) || IAMException.IAMErrorCode.Z101.equals(((IAMException)cause).getErrorCodeObj()) ) {

				LOGGER.log(Level.WARNING, "@@@@IAMPROXYITERATION: Exception @ iam proxy itration api :: {0} , Exception :: {1}",new Object[]{method.getName(),ex});
				return null;
			}
			else {
				throw (IAMException)cause;
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public static Iterator<Message> getIterator(Method method, Object[] args) throws Exception{
		
		if(method.isAnnotationPresent(UseMessageIterator.class)){
			
			UseMessageIterator annotation = method.getAnnotation(UseMessageIterator.class);
			// With type "class", the annotation's name is a class whose constructor takes the
			// method's parameter types, and it is built with the call's arguments.
			if("class".equals(annotation.type())){
				
				return (Iterator<Message>) Class.forName(annotation.name()).getConstructor(method.getParameterTypes()).newInstance(args);
			}
		}
		// Null when the method has no annotation or its type is not "class".
		return null;
	}
	
	public synchronized static void setMaxLimit(int maxLimit) {
		
		limit = maxLimit;
	}
	
	public static int getLimit(){
		
		return limit;
	}

	/**
	 * Runtime retention lets the constructor and getIterator read the annotation through
	 * reflection; type selects class mode, and name gives the target method or class.
	 */
	@Target(value={ElementType.METHOD})
	@Retention(value=RetentionPolicy.RUNTIME)
	public @interface UseMessageIterator{

		String type(); 
		
		String name();
	}
}
