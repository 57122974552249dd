/*
 * Turns a reflective API call into a lazily paged iterator of VOs. The constructor resolves a
 * paging counterpart of the called method, named by the UseVOIterator annotation or else by the
 * same name, and caches it across instances. The counterpart takes the same parameters when the
 * first argument is an array, which is deduplicated and sent in slices of at most limit elements.
 * Otherwise it takes the parameters plus two ints for offset and count. hasNext fetches a page
 * only when the current one is used up. Static helpers collect all results, build
 * annotation-chosen iterators and set the shared page size.
 */
package com.adventnet.iam.iterators;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VO;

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

public class VOIterator <K extends VO> implements Iterator<VO> {

	

	private static final Logger LOGGER = Logger.getLogger(VOIterator.class.getName());
    /**
     * Keyed by declaring class, method name, parameter count and parameter types, so each overload
     * has its own entry.
     */
    private static ConcurrentHashMap<String,Method> iteratorCache  = new ConcurrentHashMap<>(5);

    /**
     * Shared by every instance, both as the slice size in array mode and as the page size in
     * offset mode.
     */
    private static int limit = 1000; //configurable

    private Object proxy = null;

    private Method apiMethod = null;
    private Object[] args = null;

    private boolean isArray = false;
    /**
     * The first argument's elements without duplicates; its slices replace args[0] on each call.
     */
    private List<Object> argArrayList = null;

    private boolean hasNextInAPI = true;
    /**
     * In array mode this indexes argArrayList; in offset mode it counts the items returned so far.
     */
    private int start = 0;


    private Collection<K> valueList = null;
    private int currentPosIdx = 0;

    public VOIterator(Object proxy, Method method, Object[] args) throws Exception {
        this.proxy = proxy;
        this.args = args;

        // Duplicates are dropped while keeping the first occurrence's order.
        if(args != null && args.length > 0 && args[0] != null && args[0].getClass().isArray()) {
            isArray = true;
            Object[] array = (Object[])args[0];
            argArrayList = new ArrayList<Object>(array.length);
            for(Object o : array) {
                if(!argArrayList.contains(o)) {
                    argArrayList.add(o);
                }
            }
        }

        String methodName = method.getName();
        Class<?> declaringClass = method.getDeclaringClass();
        int plen = method.getParameterTypes() != null ? method.getParameterTypes().length : 0;

        // For a method getUsers(long), the key is the class's full name followed by
        // ".getUsers.1.[long]".
        String mtdKey = declaringClass.getName()+"."+methodName+"."+plen+"."+Arrays.toString(method.getParameterTypes());                   //No I18N

        if(iteratorCache.containsKey(mtdKey)) {
            apiMethod = iteratorCache.get(mtdKey);
        }

        if(apiMethod == null) {

            if(method.isAnnotationPresent(UseVOIterator.class)) {
                UseVOIterator annotation = method.getAnnotation(UseVOIterator.class);
                String itrMethod = annotation.name();

                if(IAMUtil.isValid(itrMethod)) {

                    // A value such as "pkg.Api.list" is split at the last dot into class "pkg.Api"
                    // and method "list". A name without a dot is looked up on the called method's
                    // declaring class.
                    if(itrMethod.contains(".")) {
                        int idx = itrMethod.lastIndexOf('.');
                        String className = itrMethod.substring(0, idx);
                        declaringClass = (Class<?>)Class.forName(className);
                        methodName = itrMethod.substring(idx+1);
                    } else {
                        methodName = itrMethod;
                    }
                }
            }

            Class<?>[] argsC = null;

            if(method.getParameterTypes() != null) {
                int len = method.getParameterTypes().length;
                Class<?>[] pTypes = method.getParameterTypes();

                // A signature (String) becomes (String, int, int) in offset mode, while array mode
                // keeps (String[]) unchanged.
                argsC = new Class[isArray ? len : (len+2)];
                for(int i=0;i<len;i++) {
                    argsC[i] = pTypes[i];
                }

                if(!isArray) {
                    argsC[len] = int.class;
                    argsC[len+1] = int.class;
                }
            }

            // A missing method throws NoSuchMethodException out of the constructor, and nothing is
            // cached for that key.
            apiMethod = declaringClass.getDeclaredMethod(methodName, argsC);
            iteratorCache.put(mtdKey, apiMethod);
        }
    }

    
    public boolean hasNext() {
        if(valueList != null && currentPosIdx < valueList.size()) {
            return true;
        }

        if(hasNextInAPI) {
            findNext();
            if(valueList != null && currentPosIdx < valueList.size()) {
                return true;
            }
        }
        // After an empty or null page this can still be true, so next may return null while more
        // pages remain.
        return hasNextInAPI;
    }

    
    public K next() {
        if(hasNext() && valueList != null && currentPosIdx < valueList.size()) {
            // The cast requires the API method to return a List.
            K result = ((List<K>)valueList).get(currentPosIdx);
            currentPosIdx++;
            return result;
        }
        return null;
    }

    private void findNext() {
        resetNextElements();
        try {
            valueList = isArray ? findNextForArray() : findNextForLimit();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }


    private void resetNextElements() {
        valueList = null;
        currentPosIdx = 0;
    }

    private Collection<K> findNextForArray() throws Throwable {
        int rem = (argArrayList.size()-start);
        int tmplimit = limit;
        // With limit 1000 and 2500 unique items, the slices are [0,1000), [1000,2000) and then
        // [2000,2500), because 500/1000 is 0. A limit of 0 would divide by zero.
        int toIdx = ((rem/tmplimit) > 0) ? (start+tmplimit) : argArrayList.size();

        int arrsize = (toIdx-start);
        Object[] tArgs = new Object[args.length];

        // Only the first argument is replaced by the slice; the other arguments are passed through
        // unchanged.
        tArgs[0] = argArrayList.subList(start, toIdx).toArray(new Object[arrsize]);
        for(int i=1;i<args.length;i++) {
            tArgs[i] = args[i];
        }

        Object response = invoke(tArgs);
        Collection<K> vos = null;
        if(response != null && response instanceof Collection) {
            vos = (Collection<K>)response;
        }

        if(toIdx >= argArrayList.size()) {
            hasNextInAPI = false;
        }
        start = toIdx;
        return vos;
    }

    private Object invoke(Object[] args) throws Throwable {
        if(proxy == null) {
            proxy = IAMProxy._getIAMInstance();
        }

        if(proxy instanceof InvocationHandler) {
            // The InvocationHandler receives this iterator as its proxy argument.
            return ((InvocationHandler)proxy).invoke(this, apiMethod, args);
        }

        return apiMethod.invoke(proxy, args);
    }

    private Collection<K> findNextForLimit() throws Throwable {
        int len = args != null ? args.length : 0;
        Object[] tArgs = new Object[len+2];

        if(IAMUtil.isValid(args)) {
            for(int i=0;i<len;i++) {
                tArgs[i] = args[i];
            }
        }

        // The offset is 0 on the first call and start+1 afterwards, so with limit 1000 and a full
        // first page the second call asks from 1001.
        tArgs[len] = (start == 0) ? start : start+1;
        int tmplimit = limit;
        tArgs[len+1] = tmplimit;

        Object response = invoke(tArgs);
        int tlen = 0;
        Collection<K> vos = null;
        if(response != null && response instanceof Collection) {
            vos = (Collection<K>)response;
            tlen = vos.size();
            start += tlen;
        }

        // A short page ends paging, while a full page triggers one more call that may come back
        // empty.
        if(tlen < tmplimit) {
            hasNextInAPI = false;
        }

        return vos;
    }

    
    public void remove() {
        throw new UnsupportedOperationException("VO Iterator : remove method is not supported"); //No I18N
    }
 
    /**
     * Gathers all non-null items and returns null rather than an empty collection. An IAMException
     * other than Z101, also one that arrives wrapped from the iteration, is rethrown. Anything else
     * is logged and gives null.
     */
    public static Collection<VO> iterateAndGetResults(InvocationHandler proxy, Method method, Object[] args)throws IAMException
    {
    	    try{
    	    	  VOIterator<VO> itr = new VOIterator<VO>(proxy, method, args);
    	    	  Collection<VO> c = new ArrayList<>();
		  while(itr.hasNext()){
		    VO next = itr.next();
		    if(next != null)
		    {
		    	c.add(next);
		    }
		  }
		  return c.size() > 0 ? c : null;
    	    }
    	    catch(Throwable ex)
    	    {
    	    	  Throwable cause = ex;
    	    	  // The walk stops at a cause that refers to itself, so a cyclic chain cannot loop
    	    	  // forever.
    	    	  while( !(cause instanceof IAMException) && cause.getCause() != null && cause.getCause() != cause )
    	    	  {
    	    	  	cause = cause.getCause();
    	    	  }
    	    	  if( cause instanceof IAMException && !IAMException.IAMErrorCode.Z101.equals(((IAMException)cause).getErrorCodeObj()) )
    	    	  {
    	    	  	throw (IAMException)cause;
    	    	  }
    	    	  LOGGER.log(Level.WARNING, "@@@@IAMPROXYITERATION: Exception @ iam proxy itration api :: {0} , Exception :: {1}",new Object[]{method.getName(),ex}); //No I18N
    	    }
    	    return null;
    }

    public static Iterator<VO> getIterator(Object proxy, Method method, Object[] args) throws Exception {
        Iterator<VO> itr = null;
        if(method.isAnnotationPresent(UseVOIterator.class)) {
            UseVOIterator annotation = method.getAnnotation(UseVOIterator.class);

            // For "class", the named class is built through the constructor that matches the
            // method's parameter types, using the call's arguments. For "iamiterator", it is built
            // with no arguments and then given init. Any other type, or no annotation, yields
            // null.
            if("class".equals(annotation.type())) {
                itr = (Iterator)Class.forName(annotation.name()).getConstructor(method.getParameterTypes()).newInstance(args);
            } else if("iamiterator".equals(annotation.type())) {
                IAMIterator<VO> iamItr = (IAMIterator)Class.forName(annotation.name()).newInstance();
                itr = iamItr.init(proxy, method, args);
            }
        }

        return itr;
    }

    /**
     * A new value affects the next page fetched by every live iterator.
     */
    public static synchronized void setMaxLimit(int l) {
        limit = l;
    }


    public static int getLimit(){
    	    return limit;
    }
    
    

    /**
     * Runtime retention is needed because both getIterator and the constructor read the annotation
     * through reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD})   
    public @interface UseVOIterator {
        // Read only by getIterator, which acts on "class" and "iamiterator".
        String type() ;
        // getIterator reads this as a class name, while the constructor reads it as a method name
        // or "Class.method".
        String name() ;
    }
}
