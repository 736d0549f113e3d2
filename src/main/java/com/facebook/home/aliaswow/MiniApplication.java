/*
 * Plain ImageView subclass that can be used in XML layouts through its attribute-set constructor;
 * it adds no behaviour.
 */
package com.facebook.home.aliaswow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MiniApplication extends ImageView
{
	public MiniApplication(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
