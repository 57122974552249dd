/*
 * Iterates the records of scroll-paged results. The first page comes from reflectively invoking
 * the method whose name is the called method's name with "Iterator" removed, and each later page
 * comes from passing the previous page's scroll token to the audit API's scroll call. hasNext
 * drains the current page's record iterator before fetching another page, and reInitInternalItr
 * installs each new page. A null page, or a page without a scroll token, ends iteration.
 */
package com.adventnet.iam.iterators;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.ScrollVO;
import com.adventnet.iam.VO;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Iterator;

public class ScrollIterator <K extends VO> implements IAMIterator<VO> {

    private Object proxy = null;
    private Method apiMethod = null;
    private Object[] args = null;

    private ScrollVO<K> currentScrollVo = null;
    private Iterator<K> internalItr = null;
    private boolean hasNextScroll = true;

    public ScrollIterator() {
    }

    /**
     * Starts from an already fetched page, so the reflective first call is never made; a null page
     * gives an empty iterator.
     */
    public ScrollIterator(ScrollVO<K> scrollVo) {
        reInitInternalItr(scrollVo);
    }

    public ScrollIterator(Object proxy, Method method, Object args[]) throws Exception {
        init(proxy, method, args);
    }

    public IAMIterator<VO> init(Object proxy, Method method, Object[] args) throws Exception {
        String methodName = method.getName();
        // replaceAll removes every occurrence, so "getLogsIterator" looks up "getLogs" with the
        // same parameter types on the same declaring class.
        methodName = methodName.replaceAll("Iterator", "");
        Method apiMethod = method.getDeclaringClass().getDeclaredMethod(methodName, method.getParameterTypes());
        
        this.proxy = proxy;
        this.apiMethod = apiMethod;
        this.args = args;
        return this;
    }

    public boolean hasNext() {
        if(hasNextInInternalItr()) {
            return true;
        }

        ScrollVO<K> scrollVoRes = null;

        try {
            // No page has been fetched yet, so the first page comes from the resolved API method
            // with the original arguments.
            if (hasNextScroll && currentScrollVo == null) {
                scrollVoRes = (ScrollVO) invoke(args);
            } else if (hasNextScroll) {
                if (currentScrollVo.hasScroll()) {
                    String scroll = currentScrollVo.getScroll();
                    scrollVoRes = (ScrollVO)IAMProxy.getInstance().getAuditAPI().scroll(scroll);
                } else {
                    // No scroll token left; scrollVoRes stays null, and reInitInternalItr(null)
                    // also ends scrolling.
                    hasNextScroll = false;
                }
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        reInitInternalItr(scrollVoRes);
        return hasNextInInternalItr();
    }

    public K next() {
        if(hasNext()) {
            return internalItr.next();
        }
        return null;
    }

    private boolean hasNextInInternalItr() {
        if(internalItr != null) {
            return internalItr.hasNext();
        }
        return false;
    }

    private void reInitInternalItr(ScrollVO<K> sVo) {
        // The previous page is dropped before the new one is installed, so a null argument leaves
        // no current page or record iterator.
        currentScrollVo = null;
        internalItr = null;

        if(sVo != null) {
            currentScrollVo = sVo;
            if (currentScrollVo.getRecord() != null) {
                internalItr = currentScrollVo.getRecord().iterator();
            }
        } else {
            hasNextScroll = false;
        }
    }

    /**
     * Falls back to IAMProxy.getInstance() when no proxy was given; an InvocationHandler receives
     * this iterator as its proxy argument.
     */
    private Object invoke(Object[] args) throws Throwable {
        if(proxy == null) {
            proxy = IAMProxy.getInstance();
        }

        if(proxy instanceof InvocationHandler) {
            return ((InvocationHandler)proxy).invoke(this, apiMethod, args);
        }

        return apiMethod.invoke(proxy, args);
    }
}
