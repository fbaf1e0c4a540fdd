/*
 * Dialog for picking a country, or a language of the chosen country, with the result written into
 * the host activity's current EditProfileView fragment. onCreateDialog reads the fragment's
 * is_country flag to build the items: every country label, or the locale labels of the country
 * whose label equals selected_country. The click handler updates the fragment's selection fields
 * and isSelected flags and shows the choice through setText, with true for country text and false
 * for language text.
 */
package com.pelrino.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelrino.app.Models.SettingChannelModelLocale;
import com.pelrino.app.Models.SettingsChannelModel;
import com.pelrino.app.WeAccount.EditProfileView;

import java.util.ArrayList;
import java.util.List;

public class EditProfilePicker extends DialogFragment {
	
	CharSequence[] char_list;
	String title;
	MyActivity activ;
	EditProfileView frag;
	List<String> general_list;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		 	// current fragment of the hosting activity
		 	
			try {
				// If the host or its current fragment is another type, the cast throws, a toast is
				// shown, and null is returned in place of a dialog.
				activ = (MyActivity)getActivity();
				frag = (EditProfileView)activ.getThisFrag();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Wrong activity.", Toast.LENGTH_LONG).show();
				return null;
			}
		 	

			if (frag.is_country) {
				// Item indices match settingsChannelList indices, which the click handler relies
				// on when it calls get(which).
				general_list = new ArrayList();
				for (SettingsChannelModel mcontent : frag.settingsChannelList) {
					general_list.add(mcontent.getTranslation_label(activ));	
				}
		 		char_list = new CharSequence[general_list.size()];
		 		char_list = general_list.toArray(char_list);
		 		title = "CHOOSE COUNTRY";
		 	} else { // language
		 		general_list = new ArrayList();
		 		for(SettingsChannelModel mcontent : frag.settingsChannelList) {
		 			// Countries are matched by translated label, so if two share a label, the
		 			// locales of both are listed.
		 			if (mcontent.getTranslation_label(activ).equals(frag.selected_country)) {
		 				for (SettingChannelModelLocale mcontentlocale : mcontent.locales) {
		 					general_list.add(mcontentlocale.getTranslation_label(activ));
		 				}
		 			}
		 		}
		 		char_list = new CharSequence[general_list.size()];
		 		char_list = general_list.toArray(char_list);
		 		title = "CHOOSE LANGUAGE";
		 	}
	 	
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle(title)
			               .setItems(char_list, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
					            	   // The flag is read again at click time, so the branch
					            	   // follows the fragment's state when the item is tapped.
					            	   if (frag.is_country) {
						            	   frag.selected_country = frag.settingsChannelList.get(which).getTranslation_label(activ);
						            	   for (SettingsChannelModel mcontent : frag.settingsChannelList) {
						            			mcontent.isSelected = false;   
						            	   }
						            	   // Exactly one country ends up selected, and the next
						            	   // loop shows its first locale as the default language;
						            	   // a country with no locales throws there.
						            	   frag.settingsChannelList.get(which).isSelected = true;
						            	   
						            	   frag.setText(general_list.get(which).toUpperCase().toString(), true);
						            	   
						            	   for(SettingsChannelModel mcontent : frag.settingsChannelList) {
						        		 			if (mcontent.isSelected) {
						        		 				frag.setText(mcontent.locales.get(0).getTranslation_label(activ), false);
						        		 			}
						        		 	}
					            	   } else { // language
					            		 // which indexes the locales of the country marked
					            		 // selected, the same list that was shown when
					            		 // selected_country named that country.
					            		 for(SettingsChannelModel mcontent : frag.settingsChannelList) {
					        		 			if (mcontent.isSelected) {
					        		 				frag.selected_language = mcontent.locales
					        		 						.get(which).getTranslation_label(activ);
					        		 			}
					        		 	}  
					                    // The field shows the uppercased label, while
					                    // selected_language keeps the label as returned.
					                    frag.setText(general_list.get(which).toUpperCase().toString(), false);
					               }  
					              			           }
			               });
	        // Create the AlertDialog object and return it
	        return  builder.create();
	    }
	
}
