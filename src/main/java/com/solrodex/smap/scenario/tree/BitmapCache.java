/*
 * Keeps up to 10 bitmaps in one list shared by plain and scaled loads. Each lookup scans every
 * entry to find the key, the largest and smallest lastUsed stamps, and the last index holding the
 * smallest stamp. A miss loads through BitmapLoader, then either appends the bitmap or overwrites
 * the entry with the smallest stamp, recycling its old bitmap. A hit restamps the entry above all
 * the others.
 */
package com.solrodex.smap.scenario.tree;

import android.graphics.Bitmap;

import com.solrodex.smap.scenario.resources.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class BitmapCache
{
	private List<CacheEntry>	entries	= null;
	
	public Bitmap loadBitmap(String path)
	{
		Bitmap result = null;
		
		if (entries == null)
		{
			entries = new ArrayList<CacheEntry>();
		}
		int foundIndex = -1;
		// leastRecentTime ends as the largest stamp seen and mostRecentTime as the smallest; both
		// stay -1 when the list is empty.
		long leastRecentTime = -1;
		long mostRecentTime = -1;
		int leastRecentIndex = -1;
		
		for (int i = 0; i < entries.size(); ++i)
		{
			if (path.equals(entries.get(i).getKey()))
			{
				foundIndex = i;
			}
			long time = entries.get(i).getLastUsed();
			if (leastRecentTime == -1)
			{
				leastRecentTime = time;
			}
			else if (leastRecentTime < time)
			{
				leastRecentTime = time;
			}
			
			if (mostRecentTime == -1)
			{
				mostRecentTime = time;
			}
			else if (mostRecentTime > time)
			{
				mostRecentTime = time;
			}
			
			// This runs after the minimum is updated, so leastRecentIndex ends at the last index
			// holding the smallest stamp; stamps {3,5,3} give index 2.
			if (mostRecentTime == time)
			{
				leastRecentIndex = i;
			}
		}
		
		if (foundIndex < 0)
		{
			/* New bitmap, insert it */
			result = BitmapLoader.getInstance().loadBitmap(path);
			// A new entry is stamped one above the largest stamp, so on an empty list it gets -1 +
			// 1 = 0.
			if (entries.size() < 10)
			{
				entries.add(new CacheEntry(path, result, leastRecentTime + 1));
			}
			else
			{
				/* Replace the least recently used entry */
				entries.get(leastRecentIndex).clear();
				// With ten entries stamped 0 to 9, the entry stamped 0 is overwritten and
				// restamped 10. clear has already recycled its bitmap, so setBitmap has nothing
				// left to recycle.
				entries.get(leastRecentIndex).setBitmap(result);
				entries.get(leastRecentIndex).setKey(path);
				entries.get(leastRecentIndex).setLastUsed(leastRecentTime + 1);
			}
		}
		else
		{
			/* Already there, bump it */
			long time = leastRecentTime + 1;
			// No entry can hold the value time, so a hit is always restamped to the largest stamp
			// + 2; with a largest stamp of 9 it gets 11.
			if (entries.get(foundIndex).getLastUsed() != time)
			{
				entries.get(foundIndex).setLastUsed(time + 1);
			}
			result = entries.get(foundIndex).getBitmap();
		}
		
		return result;
	}
	
	/**
	 * Uses the same scan and replacement as loadBitmap on the same list. The lookup matches on key
	 * alone, so a hit returns the stored bitmap whatever scaleFactor is given.
	 */
	public Bitmap loadBitmapScaled(String key, float scaleFactor)
	{
		Bitmap result = null;
		if (entries == null)
		{
			entries = new ArrayList<CacheEntry>();
			
		}
		int foundIndex = -1;
		long leastRecentTime = -1;
		long mostRecentTime = -1;
		int leastRecentIndex = -1;
		for (int i = 0; i < entries.size(); ++i)
		{
			/*
			 * Find existing bitmap and also store most/least recently used and
			 * its location
			 */
			if (key.equals(entries.get(i).getKey())) foundIndex = i;
			long time = entries.get(i).getLastUsed();
			if (leastRecentTime == -1) leastRecentTime = time;
			else if (leastRecentTime < time) leastRecentTime = time;
			
			if (mostRecentTime == -1) mostRecentTime = time;
			else if (mostRecentTime > time) mostRecentTime = time;
			if (mostRecentTime == time) leastRecentIndex = i;
		}
		
		if (foundIndex < 0)
		{
			/* New bitmap, insert it */
			result = BitmapLoader.getInstance().loadBitmapScaled(key, scaleFactor);
			if (entries.size() < 10)
				entries.add(new CacheEntry(key, result, leastRecentTime + 1));
			else
			{
				/* Replace the least recently used entry */
				entries.get(leastRecentIndex).clear();
				entries.get(leastRecentIndex).setBitmap(result);
				entries.get(leastRecentIndex).setKey(key);
				entries.get(leastRecentIndex).setLastUsed(leastRecentTime + 1);
			}
		}
		else
		{
			/* Already there, bump it */
			long time = leastRecentTime + 1;
			if (entries.get(foundIndex).getLastUsed() != time)
				entries.get(foundIndex).setLastUsed(time + 1);
			result = entries.get(foundIndex).getBitmap();
		}
		
		return result;
	}
	
	public class CacheEntry
	{
		private long	lastUsed	= 0;
		private Bitmap	bitmap		= null;
		private String	key			= null;
		
		public CacheEntry(String key, Bitmap bitmap, long index)
		{
			lastUsed = index;
			this.bitmap = bitmap;
			this.key = key;
		}
		
		public long getLastUsed()
		{
			return lastUsed;
		}
		
		public void setLastUsed(long lastUsed)
		{
			this.lastUsed = lastUsed;
		}
		
		public void setBitmap(Bitmap bitmap)
		{
			// Recycles the bitmap being replaced, so a bitmap returned earlier for an evicted key
			// must not be used again.
			if (this.bitmap != null) this.bitmap.recycle();
			this.bitmap = null;
			this.bitmap = bitmap;
		}
		
		public void setKey(String key)
		{
			this.key = key;
		}
		
		public Bitmap getBitmap()
		{
			return bitmap;
		}
		
		public String getKey()
		{
			return key;
		}
		
		public void clear()
		{
			if (this.bitmap != null)
			{
				this.bitmap.recycle();
				this.bitmap = null;
				System.gc();
			}
			this.key = null;
			this.lastUsed = 0;
		}
	}
}
