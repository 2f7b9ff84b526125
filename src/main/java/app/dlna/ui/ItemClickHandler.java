/*
 * Handles a tap on a list item. It finds the Activity behind the tapped view's context and passes
 * it, the context and the tapped position to SoapTransportSender.setTransportUri.
 */
package app.dlna.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.AdapterView;

public class ItemClickHandler  implements AdapterView.OnItemClickListener
{
	
	public void onItemClick(AdapterView<?> parent, View view, int posi, long id)
	{
		
		int position=posi;
		
		// The view's context is used directly when it is an Activity; otherwise the
		// unwrapping loop below looks for one.
		Activity act1 = view.getContext() instanceof Activity ? (Activity) view.getContext() : null;

        Context context1 = view.getContext();
        // Wrappers are removed one base context at a time until an Activity appears or the context
        // is no longer a ContextWrapper. If no Activity is found, act1 stays null.
        while ((!(context1 instanceof Activity)) && (context1 instanceof ContextWrapper)) 
        {
            context1 = ((ContextWrapper) context1).getBaseContext();
            if (context1 instanceof Activity) {
                act1 = (Activity) context1;
                break;
            }
        }
     
        final Activity act=act1;
        final Context con=context1;
        
        SoapTransportSender sts=new SoapTransportSender();
        sts.setTransportUri((Activity)act,(Context)con,position);
	}

}
