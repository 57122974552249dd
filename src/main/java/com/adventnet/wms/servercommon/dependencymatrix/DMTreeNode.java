/*
 * A named node of a counter tree: every constructor links the new node into its parent's child
 * map, and leaf nodes hold the count, execution time and last touch time that DMTree reads.
 * Children sit in a LinkedHashMap keyed by name. Lookups try the map unlocked first and re-check
 * while synchronized on it, the same monitor DMTree holds when copying children. Updates take the
 * read side of a ReentrantReadWriteLock, so many threads can add at once.
 * getCountAndResetIfAllowed takes the write side, so zeroing the count waits for increments in
 * flight.
 */
package com.adventnet.wms.servercommon.dependencymatrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMTreeNode {

    private static final Logger LOGGER = Logger.getLogger(DMTreeNode.class.getName());

    private final String name;
    private final String description;
    private DMTreeNode parentNode;
    /**
     * The name is the key, so names must be unique among siblings. DMTree also locks this map
     * while copying its entries.
     */
    private final LinkedHashMap<String, DMTreeNode> childNodes = new LinkedHashMap<>();
    /**
     * Display order for children, only stored and handed out; nothing here checks it against the
     * actual child names.
     */
    private List<String> uiOrderForChildren = null;
    private final Object uiOrderListLockObject = new Object();

    /**
     * Fixed at construction. A leaf never accepts children, and only leaves have their counters
     * reported in DMTree snapshots.
     */
    private boolean isLeafNode = false;

    private final ReentrantReadWriteLock countReadWriteLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock executionTimeReadWriteLock = new ReentrantReadWriteLock();

    private final AtomicLong count = new AtomicLong(0);
    private final AtomicLong executionTime = new AtomicLong(0);
    private final AtomicLong lastTouchTime = new AtomicLong(0);

    /**
     * When false, the reads that would reset return the running total instead, so the counters
     * keep growing across minutes.
     */
    private boolean resetAllowed = true;



    /**
     * Creates a non-leaf node with no description. If the parent is a leaf or already has a child
     * of this name, the new node keeps its parent reference but cannot be reached from the parent.
     */
    public DMTreeNode(String uniqueNodeName, DMTreeNode parentNode) {
        this.name = uniqueNodeName;
        this.description = null;
        this.parentNode = parentNode;
        if (parentNode != null) {
            this.parentNode.addChild(this);
        }
    }

    public DMTreeNode(String uniqueNodeName, String description, DMTreeNode parentNode) {
        this.name = uniqueNodeName;
        this.description = description;
        this.parentNode = parentNode;
        if (parentNode != null) {
            this.parentNode.addChild(this);
        }
    }

    public DMTreeNode(String uniqueNodeName, String description, DMTreeNode parentNode, boolean isLeafNode) {
        this.name = uniqueNodeName;
        this.description = description;
        this.parentNode = parentNode;
        this.isLeafNode = isLeafNode;
        if (parentNode != null) {
            this.parentNode.addChild(this);
        }
    }

    /**
     * The only constructor that can turn off resetting; the others leave resetAllowed true.
     */
    public DMTreeNode(String uniqueNodeName, String description, DMTreeNode parentNode, boolean isLeafNode, boolean isResetAllowed) {
        this.name = uniqueNodeName;
        this.description = description;
        this.parentNode = parentNode;
        this.isLeafNode = isLeafNode;
        this.resetAllowed = isResetAllowed;
        if (parentNode != null) {
            this.parentNode.addChild(this);
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLeafNode() {
        return this.isLeafNode;
    }

    public boolean isResetAllowed() {
        return resetAllowed;
    }

    /**
     * Leaves report false without looking at the map.
     */
    public boolean hasChildNodes() {
        if (isLeafNode) {
            return false;
        } else {
            return !childNodes.isEmpty();
        }
    }

    public LinkedHashMap<String, DMTreeNode> getChildNodes() {
        return childNodes;
    }

    /**
     * A hit on the unlocked check returns at once. A miss is re-checked under the map's lock so a
     * child just added by another thread is not reported missing.
     */
    public boolean hasChild(String key) {
        try {
            if (isLeafNode) {
                return false;
            } else {
                if(childNodes.containsKey(key)){
                    return true;
                }
                synchronized (childNodes) {
                    return childNodes.containsKey(key);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> failed to add child [key : " + key + "] to --> " + this + " -->", e);
            return false;
        }
    }

    /**
     * Check, lock, check again: a second node with the same name is ignored and the first one
     * stays. Called only from the constructors.
     */
    private void addChild(DMTreeNode node) {
        try {
            if (!isLeafNode && !childNodes.containsKey(node.getName())) {
                synchronized (childNodes) {
                    if (!childNodes.containsKey(node.getName())) {
                        childNodes.put(node.getName(), node);
                        LOGGER.info("DEPENDENCY_MATRIX --> added child [child : " + node + "] to --> " + this);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> failed to add child [child : " + node + "] to --> " + this + " -->", e);
        }
    }

    private void removeChild(String key) {
        try {
            if (!isLeafNode && childNodes.containsKey(key)){
                synchronized (childNodes) {
                    childNodes.remove(key);
                }
            }
        } catch(Exception e){
            LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> failed to remove child [childkey : " + key + "] from --> " + this + " --> ", e);
        }
    }

    /**
     * Returns true also when there was no parent. Afterwards the node and its subtree are no
     * longer reached from this parent, though their counters can still be updated.
     */
    public boolean removeSelfFromParent() {
        try{
            if(parentNode!=null){
                parentNode.removeChild(this.getName());
            }
            parentNode = null;
            return true;
        } catch(Exception e){
            LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> failed to remove self [self : " + this + "] from parent --> "+ parentNode + " --> ", e);
            return false;
        }
    }


    /**
     * Returns null for leaves, for unknown names and on any exception.
     */
    public DMTreeNode getChild(String nodeName) {
        try {
            if (!isLeafNode) {
                if(!childNodes.containsKey(nodeName)){
                    synchronized (childNodes){
                        if(!childNodes.containsKey(nodeName)){
                            return null;
                        }
                    }
                }
                return childNodes.get(nodeName);
            }
            return null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "DEPENDENCY_MATRIX --> failed to get child [nodeName : " + nodeName + "] from --> " + this + " --> ", e);
        }
        return null;
    }


    public long getLastTouchTime() {
        return this.lastTouchTime.get();
    }

    public long getCount() {
        return this.count.get();
    }

    public long getExecutionTime() {
        return this.executionTime.get();
    }

    /**
     * Does not touch lastTouchTime; only the incrementCount methods set it.
     */
    public void addToExecutionTime(long time) {
        try {
            executionTimeReadWriteLock.readLock().lock();
            this.executionTime.addAndGet(time);
        } catch(Exception e) {}
        finally {
            executionTimeReadWriteLock.readLock().unlock();
        }
    }

    /**
     * The write lock waits until every incrementCount holding the read lock has finished, so no
     * increment falls between reading the value and zeroing it.
     */
    protected long getCountAndResetIfAllowed() {
        if (resetAllowed) {
            try {
                countReadWriteLock.writeLock().lock();
                return this.count.getAndSet(0);
            } catch (Exception e) {}
            finally {
                countReadWriteLock.writeLock().unlock();
            }
        }
        return this.count.get();
    }

    public long getExecutionTimeAndResetIfAllowed() {
        if (resetAllowed) {
            try {
                executionTimeReadWriteLock.readLock().lock();
                return this.executionTime.getAndSet(0);
            } catch (Exception e) {}
            finally {
                executionTimeReadWriteLock.readLock().unlock();
            }
        }
        return this.executionTime.get();
    }

    /**
     * lastTouchTime is set before the lock is taken and is never reset.
     */
    public void incrementCount() {
        try {
            lastTouchTime.getAndSet(System.currentTimeMillis());
            countReadWriteLock.readLock().lock();
            this.count.incrementAndGet();
        } catch (Exception e) {}
        finally {
            countReadWriteLock.readLock().unlock();
        }
    }

    public void incrementCount(long n) {
        try {
            lastTouchTime.getAndSet(System.currentTimeMillis());
            countReadWriteLock.readLock().lock();
            this.count.addAndGet(n);
        } catch (Exception e) {}
        finally {
            countReadWriteLock.readLock().unlock();
        }
    }

    public List<String> getUiOrderForChildren() {
        return uiOrderForChildren;
    }

    /**
     * Copies the given names into a new list; leaves and null input are ignored.
     */
    public void setUiOrderForChildren(String... order) {
        if(isLeafNode || order == null){
            return;
        }
        synchronized (uiOrderListLockObject) {
            uiOrderForChildren = new ArrayList<>();
            Collections.addAll(uiOrderForChildren, order);
        }
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up in snapshots.
     */
    public void setUiOrderForChildren(List<String> order){
        if(isLeafNode || order == null){
            return;
        }
        synchronized (uiOrderListLockObject) {
            uiOrderForChildren = order;
        }
    }

    @Override
    public String toString(){
        StringBuilder sb=new StringBuilder();
        sb.append("parent : ").append(parentNode==null?"null":parentNode.name).append(" - name: ").append(this.name)
                .append(" - title: ").append(this.description)
                .append(" - count -> ").append(count.get()).append(" - hasChildren -> ").append(hasChildNodes());
        return sb.toString();
    }
}
