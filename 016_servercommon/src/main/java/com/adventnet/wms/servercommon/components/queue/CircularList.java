/*
 * A fixed-capacity ring of object slots used as a first-in, first-out buffer. put writes at head
 * and take or poll read at tail, each index wrapping to 0 at qSize. The flip flag tells a full
 * ring from an empty one when the two indexes meet. The setters let a caller restore saved
 * positions.
 */
package com.adventnet.wms.servercommon.components.queue;

import java.io.Serializable;

public class CircularList implements Serializable
{
	private int qSize;
	private int head;
	private int tail;
	/**
	 * Set when head wraps and cleared when tail wraps, so while it is true head is at or behind
	 * tail; head == tail means full when it is set and empty when it is not.
	 */
	private boolean flip;
	private Object[] objs;

	public CircularList(int qSize)
	{
		this.qSize = qSize;
		this.objs = new Object[qSize];
		this.tail = 0;
		this.head = 0;
		this.flip = false;
	}

	public boolean put( Object obj )
	{
		if(!isFull())
		{
			objs[head]=obj;
			head++;
			if ( head == qSize )
			{
				head=0;
				flip=true;
			}
			return true;	
		}
		else
		{
			return false;
		}
	}

	public Object take(){

		if(!isEmpty())
		{
			Object data = objs[tail];
			objs[tail]=null;
			tail++;
			if ( tail == qSize )
			{
				tail=0;
				flip=false;
			}
			return data;
		}
		else
		{
			return null;
		}

	}

	/**
	 * Reads and advances like take but leaves the reference in its slot until put overwrites it or
	 * removeAllElements runs.
	 */
	public Object poll(){

		if(!isEmpty())
		{
			Object data = objs[tail];
			tail++;
			if ( tail == qSize )
			{
				tail=0;
				flip = false;
			}
			return data;
		}
		else
		{
			return null;
		}

	}

	/**
	 * With qSize 4 and four puts, head wraps to 0 with flip set, giving 4 - |0 - 0| = 4; one take
	 * moves tail to 1, giving 4 - 1 = 3.
	 */
	public int size()
	{
		if( flip==false )
		{
			return head-tail;
		}
		else
		{
			return  (qSize- Math.abs(head-tail));    
		}
	}

	public boolean isFull()
	{
		if( head == tail && flip==true )
		{
			return true;
		}
		else
		{
			return false;
		}     
	}

	public boolean isEmpty()
	{
		if( head == tail  && flip==false )
		{
			return true;
		}
		else
		{
			return false;
		} 
	}

	public void removeAllElements( )
	{
		for(int i=0;i<qSize;i++)
		{
			objs[i]=null;
		}
	}
	
	public void resetRing()
	{
		tail		=	0;
		head		=	0;
		flip		=	false;
	}

	public void setRingPositions(int head,int tail,boolean flip)
	{
		this.head		=	head;
		this.tail		=	tail;
		this.flip		=	flip;
	}

	public Object[] getQueue()
	{
		return this.objs;
	}

	public int getHead()
	{
		return this.head;
	}

	public int getTail()
	{
		return this.tail;
	}

	public boolean getFlip()
	{
		return this.flip;
	}


	public void setHead(int head)
	{
		this.head = head;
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
