/*
 * Releases the drawables held by a view tree, depth first. Each view's background is cleared, each
 * ImageView's image is cleared, and each container's children are handled before the container
 * lets them go.
 */
package com.quarira.transkey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases drawables held by a view hierarchy.
 */
public class RecycleUtils 
{
	public static void recursiveRecycle(View view)
	{
		if(view == null)
		{
			return;
		}
		
		view.setBackgroundDrawable(null);
		
		if(view instanceof ViewGroup)
		{
			ViewGroup g = ((ViewGroup)view);
			// Children are visited before removeAllViews, because removing them first would leave
			// nothing to recurse into.
			for(int i = 0, length = g.getChildCount(); i < length; i++)
			{
				recursiveRecycle(g.getChildAt(i));
			}
			
			// AdapterView throws UnsupportedOperationException from removeAllViews, so its
			// children stay attached.
			if(!(view instanceof AdapterView))
			{
				g.removeAllViews();
			}
		}
		
		if(view instanceof ImageView)
		{
			ImageView image = ((ImageView)view);
			image.setImageDrawable(null);
		}
		
	}
	
	/**
	 * don't let anyone instantiate this class
	 */
	private RecycleUtils()
	{
		
	}

}
