/*
 * Activity subclass whose only addition is pubMoveTaskToBack, which sends its whole task to the
 * background; passing true lets this work even when the activity is not the task root.
 */
package com.lannedor.ane.adapubfun.fun;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class adaActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	public void pubMoveTaskToBack()
	{
        Log.i("ACTIVITY", "pubMoveTaskToBack");
        moveTaskToBack(true);
	}
}
