/*
 * Sorts media buckets by display name with a Collator for the default locale, so the order follows
 * that locale's text rules rather than raw character codes.
 */
package com.ralnoro.iwawahome2.ui;

import com.ralnoro.iwawahome2.beans.MediaBucket;

import java.text.Collator;
import java.util.Comparator;

class BucketNameComparator implements Comparator{
	private final Collator collator;

	public BucketNameComparator(){
		collator = Collator.getInstance();
	}

	public int compare(Object first, Object second)
	{
		// Both arguments are cast, so anything other than a MediaBucket throws ClassCastException.
		return compareByName((MediaBucket)first, (MediaBucket)second);
	}

	public int compareByName(MediaBucket bucket, MediaBucket bucket1)
	{
		return collator.compare(bucket.getBucketDisplayName(), bucket1.getBucketDisplayName());
	}
}
