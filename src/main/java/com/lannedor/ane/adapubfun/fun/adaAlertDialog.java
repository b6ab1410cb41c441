/*
 * Shows a dialog built from the first two arguments as title and message, with a single positive
 * button. Failures, such as a missing argument, are only logged, and the call returns null.
 */
package com.lannedor.ane.adapubfun.fun;

import android.app.AlertDialog;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class adaAlertDialog implements FREFunction 
{

	public String TAG = "little";
	public String ERRORTAG = "little-error";
	
	public FREContext context;
	
	@Override
	public FREObject call(FREContext specifiedContext, FREObject[] args) 
	{
		context = specifiedContext;
		
		try
		{
		    FREObject o = args[0];
		    String title = o.getAsString();
		    
		    o = args[1];
		    String message = o.getAsString();

			AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());
			builder.setTitle(title);
			builder.setMessage(message);
						
			// A null listener means pressing the button just dismisses the dialog.
			builder.setPositiveButton("\u7ead\ue1bc\u757e",null);
			builder.show();			
		}
		catch(Exception e)
		{
		    Log.i(ERRORTAG, "" + e.getMessage());
		}
		
		return null;
	}
}
