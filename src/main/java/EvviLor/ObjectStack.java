/*
 * Last-in-first-out stack of objects stored in a Vector, with the top at the end; pop and peek
 * throw CoreException 3501 when the stack is empty.
 */
package EvviLor;

import java.util.Vector;

public class ObjectStack
{
	private Vector items;

	public ObjectStack()
	{
		items = new Vector();
	}

	public void push(Object item)
	{
		items.add(item);
	}

	public Object pop()
	{
		if (isEmpty())
		{
			throw new CoreException(3501, "Stack is empty.");
		}

		Object obj = items.get(size() - 1);
		
		items.removeElementAt(size() - 1);
		
		return obj;
	}

	public Object peek()
	{
		if (isEmpty())
		{
			throw new CoreException(3501, "Stack is empty.");
		}

		Object obj = items.get(size() - 1);

		return obj;
	}

	public int size()
	{
		return items.size();
	}

	public boolean isEmpty()
	{
		return size() == 0;
	}

	public void clear()
	{
		items.clear();
	}

	/**
	 * getFromTop(0) is the top; a k at or beyond size() makes the Vector throw.
	 */
	public Object getFromTop(int k)
	{
		return items.get(size() - k - 1);
	}

	
	
}
