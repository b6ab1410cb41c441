/*
 * Reads an optional mode string from the first argument, falling back to "0" when it is absent or
 * unreadable. It then fetches the input method service from the host activity and checks whether
 * it is active; the call always returns null.
 */
package com.lannedor.ane.adapubfun.fun;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SoftKeyboardCotrol implements FREFunction
{

	private FREContext context;
    
    private String      TAG = "SoftKeyboardCotrol"; 
	
	@Override
	public FREObject call(FREContext specifiedContext, FREObject[] args) 
	{
		context = specifiedContext;
		
	    String _sMode = "0";                                                                    
	    
	    try
        {
            // A missing argument throws ArrayIndexOutOfBoundsException, which is only logged, so
            // the "0" default stays.
            FREObject sMode = args[0];
            _sMode = sMode.getAsString();                               
        }
        catch(Exception e)
        {
            Log.i(TAG, "" + e.getMessage());
        }		
		
		InputMethodManager imm = (InputMethodManager) context.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		if(imm.isActive())
		{
		    
		}
		
        return null; 
	}

	

}
