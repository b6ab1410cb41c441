/*
 * Runtime entry point: every context type string yields a new adapubContext, while initialize and
 * dispose do nothing.
 */
package com.lannedor.ane.adapubfun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class adapubExtension implements FREExtension 
{

	@Override
	public FREContext createContext(String type) 
	{
		return new adapubContext();
	}

	@Override
	public void dispose() 
	{
		
	}

	@Override
	public void initialize() 
	{
		
	}

}
