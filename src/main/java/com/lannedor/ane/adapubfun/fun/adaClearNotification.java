/*
 * Removes a posted notification whose id is the first argument, using the host activity's
 * NotificationManager. The ids are the ones passed to notify, such as the notifyId that
 * adaAlarmReceiver posts under. A missing or non-integer argument is only logged and nothing is
 * cleared; the call always returns null.
 */
package com.lannedor.ane.adapubfun.fun;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class adaClearNotification implements FREFunction 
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
            int notifyId = o.getAsInt();
            clearNotification(notifyId);
        } 
        catch (Exception e) 
        {
            Log.i(ERRORTAG, "" + e.getMessage());
        }
        
        return null;
    }
    
    private void clearNotification(int _id) 
    {
        NotificationManager notificationManager = (NotificationManager) context.getActivity().getSystemService(Context.NOTIFICATION_SERVICE); 
        // A negative id clears every notification
        if (_id < 0) 
        {
             notificationManager.cancelAll();
        } 
        else
        {
             // Cancelling an id with no posted notification does nothing.
             notificationManager.cancel(_id);
        }
    }

}
