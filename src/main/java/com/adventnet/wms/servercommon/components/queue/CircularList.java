/*
 * Fixed-capacity ring buffer: put writes at head, take and poll read at tail, and each index wraps
 * to 0 when it reaches qSize. Head equals tail both when the ring is empty and when it is full, so
 * flip tells the two apart: put sets it when head wraps, take and poll clear it when tail wraps,
 * and size, isFull and isEmpty all read it. The array and the three positions have getters and
 * setters, so the ring state can be read out and restored.
 */
package com.adventnet.wms.servercommon.components.queue;

import com.adventnet.wms.common.util.CommonWMSUtil;
import com.adventnet.wms.servercommon.serialization.FSTUtil;

import java.io.Serializable;

public class CircularList implements Serializable
{
    private int qSize;
    private Object objs[];
    /**
     * True while head has wrapped and tail has not yet caught up with it.
     */
    private boolean flip ;
    private int tail ;
    private int head ;

    /**
     * qSize must be at least 1, because put stores into objs[head] without checking bounds.
     */
    public CircularList(int qSize)
    {
        this.qSize = qSize;
        objs = new Object[qSize];
        tail = 0;
        head = 0;
        flip = false;
    }

    /**
     * With qSize 3, three puts fill slots 0, 1 and 2, wrap head to 0 and set flip, so a fourth put
     * returns false and drops obj.
     */
    public boolean put(Object obj )
    {
        if(!isFull())
        {
            objs[head] = obj;
            head++;
            if(head == qSize)
            {
                head = 0;
                flip = true;
            }
            return true;
        }
        return false;
    }

    public Object take()
    {
        if(!isEmpty())
        {
            Object data = objs[tail];
            // Nulling the slot releases the reference; poll does not, and leaves it in the array.
            objs[tail] = null;
            tail++;
            if(tail == qSize)
            {
                tail = 0;
                flip = false;
            }
            return data;
        }
        return null;
    }

    public Object poll()
    {
        if(!isEmpty())
        {
            Object data = objs[tail];
            tail++;
            if(tail == qSize)
            {
                tail = 0;
                flip = false;
            }
            return data;
        }
        return null;
    }

    public Object peek()
    {
        if(!isEmpty())
        {
            return objs[tail];
        }
        return null;
    }

    /**
     * With flip set, head has wrapped, so the count is qSize minus the gap: qSize 5, tail 3, head
     * 1 gives 5 - 2 = 3 items, in slots 3, 4 and 0.
     */
    public int size()
    {
        if(!flip)
        {
            return head - tail;
        }
        return qSize - Math.abs(head - tail);
    }

    public boolean isFull()
    {
        if(head == tail && flip)
        {
            return true;
        }
        return false;
    }

    public boolean isEmpty()
    {
        if(head == tail && !flip)
        {
            return true;
        }
        return false;
    }

    public void removeAllElements()
    {
        for(int i=0;i<qSize;i++)
        {
            objs[i] = null;
        }
        resetRing();
    }

    /**
     * Nulls slots in place without moving head or tail, so size still counts them and take can
     * return null for them.
     */
    @Deprecated
    public int removeAllUnSerializableElements()
    {
        int unSerializableElements = 0;
        for(int i=0;i<qSize;i++)
        {
            if(objs[i] != null && !CommonWMSUtil.isSerializable(objs[i]))
            {
                objs[i] = null;
                unSerializableElements++;
            }
        }
        return unSerializableElements;
    }

    /**
     * Any type other than "FST" uses the same check as the deprecated overload; a null type throws
     * from the switch.
     */
    public int removeAllUnSerializableElements(String serializationType) {
        int unSerializableElements = 0;
        switch (serializationType) {
            case "FST":
                for (int i = 0; i < qSize; i++) {
                    if (objs[i] != null && !FSTUtil.isSerializable(objs[i])) {
                        objs[i] = null;
                        unSerializableElements++;
                    }
                }
                break;
            default:
                for (int i = 0; i < qSize; i++) {
                    if (objs[i] != null && !CommonWMSUtil.isSerializable(objs[i])) {
                        objs[i] = null;
                        unSerializableElements++;
                    }
                }
                break;
        }
        return unSerializableElements;
    }

    public void resetRing()
    {
        tail = 0;
        head = 0;
        flip = false;
    }

    /**
     * Values are stored unchecked, so they must match the array contents and lie within
     * 0..qSize-1.
     */
    public void setRingPositions(int head, int tail, boolean flip)
    {
        this.head = head;
        this.tail = tail;
        this.flip = flip;
    }

    public Object[] getQueue(){
        return objs;
    }
    public int getHead(){
        return head;
    }
    public int getTail(){
        return tail;
    }
    public boolean getFlip(){
        return flip;
    }

    public void setHead(int head)
    {
        this.head =head;
    }
    public void setTail(int tail)
    {
        this.tail = tail;
    }
    public void setFlip(boolean flip)
    {
        this.flip = flip;
    }
}
