/*
 * Static helpers that build, show and return Android dialogs. Every alert and list helper first
 * returns null without showing anything when the context is an Activity that is finishing;
 * otherwise it configures an AlertDialog.Builder or a plain Dialog, shows it and hands it back so
 * callers can dismiss it later. Titles and messages come either as resource ids or as strings, and
 * buttons either use the app_ok and app_cancel strings or caller-supplied labels. The shorter list
 * overloads all funnel into the six-argument list version. showProgressDlg brackets a
 * ProgressDialog with MMAppMgr.activate(true) and activate(false).
 */
package com.taldario.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taldario.android.privilege.R;
import com.tencent.mm.sdk.MMAppMgr;

/**
 * Holds only static methods; the private constructor below keeps it from being instantiated.
 */
public final class DDAlert {
    
	private DDAlert() {
		
	}
	
    /**
     * Resource-id alert with a single OK button whose listener just cancels the dialog; returns
     * null if the Activity is finishing.
     */
    public static AlertDialog showAlert(Context context, int message, int title) {
    	AlertDialog dialog = null;
    	// Only Activity contexts are checked; showing a dialog on a finishing Activity's window
    	// can fail, while other contexts skip the check entirely.
    	if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel() closes the dialog; no OnCancelListener is set here, so nothing else
                // runs.
                dialog.cancel();
            }
        });
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * Both button labels are resource ids. A null listener still lets the button close the dialog,
     * as AlertDialog buttons dismiss after any click.
     */
    public static AlertDialog showAlert(Context context, int message, int title, int positiveStrId, int negativeStrId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negiveListener) {
    	AlertDialog dialog = null;
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveStrId, positiveListener);
        builder.setNegativeButton(negativeStrId, negiveListener);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * OK button only, with the caller's listener; the icon, title and message come from resource
     * ids.
     */
    public static AlertDialog showAlert(Context context, int message, int title, DialogInterface.OnClickListener listener) {
    	AlertDialog dialog = null;
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.app_ok, listener);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * OK and cancel buttons use the app_ok and app_cancel labels, each with its own caller
     * listener.
     */
    public static AlertDialog showAlert(Context context, int message, int title, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negiveListener) {
    	AlertDialog dialog = null;
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.app_ok, positiveListener);
        builder.setNegativeButton(R.string.app_cancel, negiveListener);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    
    /**
     * Callback for the list dialog; whichButton is the item index after the title-row adjustment
     * made in the click handler.
     */
    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }
    /**
     * Custom-view dialog with no buttons; the listener fires only when the dialog is cancelled,
     * for example by back press.
     */
    public static AlertDialog showAlert(Context context, String title, View view, DialogInterface.OnCancelListener listener) {
    	AlertDialog dialog = null;
    	if (context instanceof Activity) {
    		Activity activity = (Activity) context;
    		if (activity.isFinishing()) {
    			return dialog;
    		}
    	}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(title);
    	builder.setView(view);
    	builder.setOnCancelListener(listener);
    	dialog = builder.create();
    	dialog.show();
    	return dialog;
    }
    
    /**
     * Custom view plus an OK button; there is no icon, unlike the message-based overloads.
     */
    public static AlertDialog showAlert(Context context, String title,
            View view,
            DialogInterface.OnClickListener listener) {
    	AlertDialog dialog = null;
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(R.string.app_ok, listener);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * Custom view with caller-supplied labels for both buttons.
     */
    public static AlertDialog showAlert(Context context, String title,
            View view, String positiveTxt, String negiveTxt, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negiveListener) {
    	AlertDialog dialog = null;
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(positiveTxt, positiveListener);
        builder.setNegativeButton(negiveTxt, negiveListener);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * String version of the first overload: icon, title, message and an OK button that cancels.
     */
    public static AlertDialog showAlert(Context context, String message,
            String title) {
    	AlertDialog dialog = null;
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * String message and title with the caller's OK listener.
     */
    public static AlertDialog showAlert(Context context, String message,
            String title, DialogInterface.OnClickListener listener) {
    	AlertDialog dialog = null;
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.app_ok, listener);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * String message and title with OK and cancel buttons labelled from resources.
     */
    public static AlertDialog showAlert(Context context, String message,
            String title, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negiveListener) {
    	AlertDialog dialog = null;
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.app_ok, positiveListener);
        builder.setNegativeButton(R.string.app_cancel, negiveListener);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * The label precedes the view in the parameter list, which is what separates this from the
     * (title, view, listener) overload.
     */
    public static AlertDialog showAlert(Context context, String title, String positiveTxt, 
            View view, 
            DialogInterface.OnClickListener listener) {
    	AlertDialog dialog = null;
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(
        		positiveTxt,
        		listener);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * Sets both a message and a view. cancelListener is final so the anonymous cancel handler
     * below can capture it.
     */
    public static AlertDialog showAlert(Context context, String title, String message, 
            View view,
            DialogInterface.OnClickListener listener,
            final DialogInterface.OnClickListener cancelListener) {
    	AlertDialog dialog = null;
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(view);
        builder.setPositiveButton(
        		R.string.app_ok,
        		listener);
        builder.setNegativeButton(R.string.app_cancel, cancelListener);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			// Routes a back-press or outside cancel into the negative listener with which set to
			// 0, so that listener handles both exits.
			@Override
			public void onCancel(DialogInterface dialog) {
				// The cancel path is guarded, so a null cancelListener is allowed.
				if (cancelListener != null) {
					cancelListener.onClick(dialog, 0);
				}
			}
		});
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * Fully string-based alert: message, title and both button labels supplied by the caller.
     */
    public static AlertDialog showAlert(Context context, String message,
            String title, String positiveTxt, String negiveTxt, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negiveListener) {
    	AlertDialog dialog = null;
        if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return dialog;
			}
		}
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveTxt, positiveListener);
        builder.setNegativeButton(negiveTxt, negiveListener);
        dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * Same list dialog, with no cancel listener; an outside touch closes it only when cancelable.
     */
    public static Dialog showAlert(Context context, String title, String[] items, String defaultStr, boolean cancelable, OnAlertSelectId alertDo) {
    	// The delegate always enables outside-touch cancel, so it is overridden here afterwards;
    	// the null check covers the finishing-Activity case.
    	Dialog dialog = showAlert(context, title, items, defaultStr, alertDo, null);
    	if (dialog != null) {
    		dialog.setCanceledOnTouchOutside(cancelable);
    	}
    	return dialog;
    }
    /**
     * Same list dialog without a cancel listener; an outside touch always closes it.
     */
    public static Dialog showAlert(Context context, String title, String[] items, String defaultStr, OnAlertSelectId alertDo) { 
    	return showAlert(context, title, items, defaultStr, alertDo, null);
    }
    /**
     * Builds a bottom-sheet style list dialog: AlertAdapter fills the ListView from the title,
     * items, default string and cancel label, and a click reports an index, then dismisses.
     */
    public static Dialog showAlert(Context context, String title, String[] items, String defaultStr, OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener) { 
    	if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return null;
			}
		}
    	// The cancel label is resolved here and handed to AlertAdapter rather than set as a dialog
    	// button.
    	String cancelStr = context.getString(R.string.app_cancel);
    	Dialog dialog = new Dialog(context, R.style.DataSheet);
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout menu = (LinearLayout) inflater.inflate(R.layout.alert_dialog_menu_layout, null);
        // A minimum width far beyond any screen lets the menu take the full width the window
        // allows.
        menu.setMinimumWidth(10000);
        final ListView list_view = (ListView)menu.findViewById(R.id.content_list);
        AlertAdapter mAdapter=new AlertAdapter(context, title, items, defaultStr, cancelStr);
        list_view.setAdapter(mAdapter);
        list_view.setDividerHeight(0);
        // The listener needs a final reference to the dialog so it can dismiss it from inside the
        // click handler.
        final Dialog dlg=dialog;
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
               
            	// With a non-empty title the adapter's first row is treated as the title, so
            	// positions shift down by one: tapping position 3 reports 2. Position 0, or any
            	// position with no title, is passed unchanged, so tapping the title row also
            	// reports 0.
            	if(title!=null&&title.equals("")==false&&position-1>=0)
            	{
            		alertDo.onClick(position-1);
                    dlg.dismiss();
                    list_view.requestFocus();
            	}
            	else
            	{
            		alertDo.onClick(position);
                    dlg.dismiss();
                    list_view.requestFocus();
            	}
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is anchored to the bottom edge at x 0, with a y offset of -1000.
        params.x = 0;
        params.y = -1000;
        params.gravity = Gravity.BOTTOM;
        // Pushes the edited layout params to the dialog's window before it is shown.
        dialog.onWindowAttributesChanged(params);
        // The six-argument overload above overrides this value afterwards.
        dialog.setCanceledOnTouchOutside(true);

        // A null cancelListener leaves any default cancel handling in place.
        if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}


        // The content view must be set before show() so the list is laid out in the first frame.
        dialog.setContentView(menu);
        dialog.show();
        return dialog;
    }
    
    /**
     * Unlike the alert helpers, there is no finishing-Activity check. activate(true) runs before
     * the dialog appears, and activate(false) runs only from the cancel callback, after the
     * caller's listener; a dismiss that is not a cancel does not reach it.
     */
    public static ProgressDialog showProgressDlg(final Context context, final String title, final String message, final boolean indeterminate, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        MMAppMgr.activate(true);
        return ProgressDialog.show(context, title, message, indeterminate ,cancelable,
                new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        // The caller's listener is optional and runs before MMAppMgr is
                        // deactivated.
                        if (cancelListener != null) cancelListener.onCancel(dialog);
                        MMAppMgr.activate(false);
                    }});
    }
  

}
