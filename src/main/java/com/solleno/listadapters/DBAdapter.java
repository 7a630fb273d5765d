/*
 * Records urls in an in-memory HashMap used as a set: isCached is true only for a url inserted
 * since the last deleteAll; the activity is ignored.
 */
package com.solleno.listadapters;

import android.app.Activity;

import java.util.HashMap;

class DBAdapter
{
  private HashMap<String, Object> dao = new HashMap<String, Object>();

  public DBAdapter(Activity activity)
  {
    
  }

  public void insert(String url)
  {
    dao.put(url,new Object());
  }

  public boolean isCached(String cacheFileName)
  {
    return dao.get(cacheFileName) != null;
  }

  public void deleteAll()
  {
    dao.clear();
  }
}
