package com.lannedor.ane.adapubfun.fun;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class adaGetCpuInfo implements FREFunction 
{
	public String TAG = "little";
	public String ERRORTAG = "little-error";
	
	public FREContext context;

	/**
	 * Returns JSON such as {"name":"...","pin":"...","CoresNum":"4"} or null on read failure.
	 */
	@Override
	public FREObject call(FREContext specifiedContext, FREObject[] args) 
	{
		
		context = specifiedContext;
		Log.i(TAG, "adaGetCpuInfo");
		
		FREObject frereturn = null;

		String cpuInfoFile = "/proc/cpuinfo";
		String[] cpuInfo = {"", ""};  
		
		try (FileReader fr = new FileReader(cpuInfoFile);
		      BufferedReader reader = new BufferedReader(fr, 8192))
		 {  
		      // Fields from index 2 onward of the first line form the name, with a trailing space.
		      String[] fields = reader.readLine().split("\\s+");  
		      for (int i = 2; i < fields.length; i++) 
		      {  
		    	  cpuInfo[0] += fields[i]+" ";  
		      }
			  
			  // Takes the third whitespace field of the second line; a shorter line leaves pin
			  // empty.
			  fields = reader.readLine().split("\\s+"); 
			  if (fields.length > 2) {
				  cpuInfo[1] += fields[2]; 
			  }
			  
		      // Values are not escaped, so a quote in cpuinfo would produce invalid JSON.
		      String resultS = "{"+"\"name\""+":"+"\""+cpuInfo[0]+"\""+","+"\"pin\""+":"+"\""+cpuInfo[1]+"\"" +","+"\"CoresNum\""+":"+"\""+getNumCores()+"\""+"}";
		      
		      Log.i(TAG, "cpuinfo:"+cpuInfo[0]+" "+cpuInfo[1]);
		      
		      try 
		      {
		          frereturn = FREObject.newObject(resultS);
		      }
		      catch (FREWrongThreadException e) 
		      {
		          e.printStackTrace();
		      }
		 } 
		 catch (IOException e) 
		 { 
		      e.printStackTrace();  
		 } 
		
		 return frereturn;
		
	}
	
	/**
	 * Counts cpu0..cpu9 entries, so ten or more cores are undercounted; when the directory cannot
	 * be listed, the catch falls back to 1.
	 */
	private int getNumCores() 
	{  
	    // Private Class to display only CPU devices in the directory listing  
	    class CpuFilter implements FileFilter 
	    {  
	        @Override  
	        public boolean accept(File pathname) 
	        {  
	            // Check if filename is "cpu", followed by a single digit number  
	            if(Pattern.matches("cpu[0-9]", pathname.getName())) 
	            {  
	                return true;  
	            }  
	            return false;
	        }         
	    }  

	    try 
	    {  
	        // Get directory containing CPU info  
	        File dir = new File("/sys/devices/system/cpu/");  
	        // Filter to only list the devices we care about  
	        File[] files = dir.listFiles(new CpuFilter());  
	        Log.d(TAG, "CPU Count: "+files.length);  
	        // Return the number of cores (virtual CPU devices)  
	        return files.length;  
	    } 
	    catch(Exception e) 
	    {  
	        // Print exception  
	        Log.d(TAG, "CPU Count: Failed.");  
	        e.printStackTrace();  
	        // Default to return 1 core  
	        return 1;  
	    }  
	} 	
	
}
