/*
 * Keeps items both in order, in a LinkedList, and by url, in a HashMap, so lookups at either end
 * or by url are quick.
 */
package com.solleno.listadapters;

import java.util.HashMap;
import java.util.LinkedList;

class CollectionHolder
{
private LinkedList<Item> list = new LinkedList<Item>();
private HashMap<String, Item> hash = new HashMap<String, Item>();

public CollectionHolder()
{
	
}

public void addLast(Item Item)
{
	list.addLast(Item);
	hash.put(Item.url, Item);
}

public void addFirst(Item Item)
{
	list.addFirst(Item);
	hash.put(Item.url, Item);
}
 
public Item get(String cacheFileName)
{
	return hash.get(cacheFileName);
}

public Item get(int index)
{
	// Any index other than 0 means the last item; remove follows the same rule and also drops the
	// item's url key.
	return index==0?list.getFirst():list.getLast();
}

public void remove(Item Item, int index)
{
	if (index == 0)
	{
		list.removeFirst();
	}
	else
	{
		list.removeLast();
	}
	
	hash.remove(Item.url);
}

public int size()
{
	return list.size();
}

public LinkedList<Item> getList() 
{
	return list;
}
}
