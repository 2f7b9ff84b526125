/*
 * Shows a search dialog on the UI thread and sends the typed text to a receiver, with the request
 * format chosen by the brand string. For "ONKYO", the text goes to CommandSender, wrapped between
 * the prefix and suffix in columns 5 and 6 of the productTable row selected by tn. For "FENTERIX",
 * it is escaped into an XML body and posted over HTTP to the host in column 3, and then a status
 * poll starts. Pressing Enter or search in the field, OK and Cancel each run their own path. The
 * builder and dialog are kept in fields so the field's key listener can dismiss the dialog created
 * later in the same run.
 */
package app.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.control.CommandSender;
import app.fenterix.NetAudioPoller;
import app.net.TextPoster;

import com.ixveren.myav.MyAV;

public class SourceSelector {
      /**
       * Assigned at the end of run(), after the listeners are attached. The editor listener
       * dismisses through this field, so it must be set before any key reaches the input, and it
       * is, because the dialog is shown only after this assignment.
       */
      AlertDialog dialog;
     String        query     = "";
     AlertDialog.Builder builder;
        /**
         * Request body for the FENTERIX path; ACCOUNTIDDATA is replaced with the escaped search
         * text, and every line ends with a bare carriage return.
         */
        String xmlTemplate="<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "\r" +
                        "<tx>" + "\r" +
                        "<cmd id=\"1\">SetNetAudio</cmd>" + "\r" +
                        "<accountid>ACCOUNTIDDATA</accountid>" + "\r" +
                        "<accountpassword></accountpassword>" + "\r" +
                        "</tx>" + "\r";

    // Escapes user text before it is placed inside the XML request.
    private static String escapeXml(String text)
    {
        // "&" is replaced first so entities added by later replacements are not escaped again:
        // "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * tn selects the productTable row for the ONKYO command and for the FENTERIX host, while the
     * status poll and the Cancel command use MyAV.currentLayout, so these can address different
     * rows. With a brand other than the two handled, the dialog still opens but OK and Enter send
     * nothing.
     */
    public void show(final ComponentActivity activ, final Context ctx, final int tn, final String brand)
    {
        // Building and showing the dialog must happen on the UI thread, so show() can be called
        // from any thread.
        activ.runOnUiThread(
        new Runnable()
                {
                    public void run()
                    {

                        builder = new AlertDialog.Builder(ctx);
                        builder.setTitle("Search ");


                        final EditText input = new EditText(ctx);
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        // A single-line field turns Enter into an editor action instead of a
                        // newline, which is what the listener below reacts to.
                        input.setSingleLine();

/*************** ENTER KEY *******************/
                        input.setOnEditorActionListener(
                                new TextView.OnEditorActionListener()
                                {
                                    @Override
                                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                                    {
                                                String  data            =""+v.getText();

                                                // Accepts an IME search or done action, or a
                                                // hardware Enter key-down. For IME actions the event
                                                // can be null, so the null check must come before
                                                // the event is read.
                                                if ((actionId == EditorInfo.IME_ACTION_SEARCH ||actionId==EditorInfo.IME_ACTION_DONE)||
                                                        (event != null && event.getAction() == event.ACTION_DOWN &&
                                                                event.getKeyCode() == event.KEYCODE_ENTER))
                                                {
                                                // The two brand checks are independent ifs, and
                                                // brand must be non-null or equals() throws.
                                                if (brand.equals("ONKYO"))
                                                {
                                                    // Example: with prefix P and suffix S in columns 5
                                                    // and 6 and the text "jazz", the full command is
                                                    // "PNKYjazzS", and "NKYjazz" is passed separately as
                                                    // the bare command.
                                                    CommandSender.send(activ, ctx, MyAV.productTable[tn][5] + "NKY"+ data + MyAV.productTable[tn][6],tn,"NKY"+ data,9999,null,null);
                                                }

                                                        /******* FENTERIX ****/
                                                        if (brand.equals("FENTERIX"))
                                                        {
                                                            // Escaping keeps the typed text from breaking the
                                                            // XML: "a&b" is placed in accountid as "a&amp;b".
                                                            String request=xmlTemplate.replace("ACCOUNTIDDATA",escapeXml(data));
                                                            TextPoster mTextPoster=new TextPoster();
                                                            // In the header string, ",@" separates each header
                                                            // name from its value, and "%@" separates the two
                                                            // headers.
                                                            mTextPoster.postText("http://" + MyAV.productTable[tn][3] + "/goform/AppCommand.xml", request, "Content-Type,@text/xml; charset=\"utf-8\"%@User-Agent,@CyberGarage-HTTP/1.1 DLNADOC/1.50",1000);
                                                            NetAudioPoller netA=new NetAudioPoller();
                                                            // The poll uses the current layout's row and its
                                                            // column 17, not the tn row used for the host above.
                                                            netA.fetchStatus( activ, ctx,  MyAV.currentLayout, MyAV.productTable[MyAV.currentLayout][17],"START");
                                                        }
                                                            // Toggle the soft keyboard.
                                                            InputMethodManager imm =  (InputMethodManager) activ.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                            // Returning true consumes the action, and the dialog
                                                            // is not dismissed, so it stays open for another
                                                            // search while the soft keyboard is toggled.
                                                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
                                                            return true;
                                                }
                                                // Any action or key event not matched above, such as
                                                // a key-up, closes the dialog and returns false so
                                                // default handling continues.
                                                dialog.dismiss();
                                                return false;
                                    }
                                });
/*********** OK ***************/
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The OK path builds the same requests as the Enter path; the
                                // positive button closes the dialog itself, and the keyboard is
                                // not toggled.
                                String value = input.getText().toString();

                                if (brand.equals("ONKYO"))
                                {
                                    CommandSender.send(activ, ctx, MyAV.productTable[tn][5] + "NKY"+ value + MyAV.productTable[tn][6],tn,"NKY"+ value,9999,null,null);
                                }
                                /******* FENTERIX ****/
                                if (brand.equals("FENTERIX"))
                                {
                                    String request=xmlTemplate.replace("ACCOUNTIDDATA",escapeXml(value));
                                    TextPoster mTextPoster=new TextPoster();
                                    mTextPoster.postText("http://" + MyAV.productTable[tn][3] + "/goform/AppCommand.xml", request, "Content-Type,@text/xml; charset=\"utf-8\"%@User-Agent,@CyberGarage-HTTP/1.1 DLNADOC/1.50",1000);


                                    NetAudioPoller netA=new NetAudioPoller();
                                    netA.fetchStatus( activ, ctx,  MyAV.currentLayout, MyAV.productTable[MyAV.currentLayout][17],"START");
                                }
                            }
                        });
/************** QUIT SEARCH **************/
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // For ONKYO, Cancel sends "NTCRETURN" addressed through
                                // currentLayout rather than tn; for other brands it only closes
                                // the dialog.
                                if (brand.equals("ONKYO"))
                                {
                                    CommandSender.send(activ, ctx, MyAV.productTable[MyAV.currentLayout][5] + "NTCRETURN"  + MyAV.productTable[MyAV.currentLayout][6],MyAV.currentLayout,"NTCRETURN",9999,null,null);
                                }
                                dialog.dismiss();
                            }
                        });

                        // The input is set as the dialog content before create(), so the dialog
                        // built next contains it.
                        builder.setView(input);

                        dialog = builder.create();
                        dialog.show();
                    }
                });

    }
}
