/*
 * Builds the rate-the-app dialog and stores the answer in Launcher.alias_sp under "rateapp". The
 * value is true when the store page opens, and false when the user declines or the store link
 * cannot be launched.
 */
package com.facebook.home.aliaswow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Toast;

public class MyDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		 alertDialogBuilder.setTitle("AliasHome");
		 alertDialogBuilder.setIcon(R.drawable.app_icon_final);
		 alertDialogBuilder.setMessage("Hey! If you appreciate our effort then a Like on play store will motivate us to even deliver better.");
		 
		 alertDialogBuilder.setPositiveButton("Oh! Sure",new DialogInterface.OnClickListener()
		 {
			public void onClick(DialogInterface dialog,int which) 
			{
				try
				{
					 // The market URI opens this app's store listing. rateapp is written as true
					 // before startActivity, and the catch resets it to false if launching throws,
					 // for example when nothing handles the URI.
					 Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.facebook.home.aliaswow"));
					 Launcher.alias_sp.edit().putBoolean("rateapp", true).commit();
					 startActivity(localIntent);
				}
				catch(Exception e)
				{
					Log.i("myDialogFragment","Exceptrion"+e.toString());
					Launcher.alias_sp.edit().putBoolean("rateapp", false).commit();
					Toast.makeText(getActivity(), "Sorry, Playstore URL not found", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}});
		 alertDialogBuilder.setNegativeButton("Not now please",new DialogInterface.OnClickListener()
		 {
			public void onClick(DialogInterface dialog, int which) 
			{
				// Declining stores false and only closes the dialog.
				Launcher.alias_sp.edit().putBoolean("rateapp", false).commit();
				dialog.dismiss();
			}
		});
		 return alertDialogBuilder.create();
	  }

}
