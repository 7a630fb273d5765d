/*
 * Small list helpers that wrap one item, map each element through a function, and keep the
 * elements a predicate accepts, each returning a new ArrayList in input order.
 */
package net.zenvevik.android.utils;

import java.util.ArrayList;
import java.util.List;

public class FunctionalUtils 
{
	public static <T> List<T> singleItemList(T item)
	{
		List<T> result = new ArrayList<T>(1);
		result.add(item);
		return result;
	}
	
	public static <TInput, TOutput> List<TOutput> apply(List<TInput> list, Delegates.Function1<TInput, TOutput> func)
	{
		List<TOutput> result = new ArrayList<TOutput>();
		
		for (TInput v : list)
			result.add(func.run(v));
		
		return result;
	}
	
	public static <TInput> List<TInput> filter(List<TInput> list, Delegates.Function1<TInput, Boolean> func)
	{
		List<TInput> result = new ArrayList<TInput>();
		
		// A null Boolean from func throws when unboxed.
		for (TInput v : list)
			if (func.run(v))
				result.add(v);
		
		return result;
	}
}
