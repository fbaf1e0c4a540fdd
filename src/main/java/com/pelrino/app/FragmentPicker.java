/*
 * Dialog for picking a country, or a language of the chosen country, with the state kept on the
 * hosting ChannelActivity. The activity's is_country flag chooses the items: every country label,
 * or the locale labels of the country whose label equals selected_country. A click updates the
 * activity's selected_country or selected_language and the isSelected flags, then shows the text
 * through setText.
 */
package com.pelrino.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.pelrino.app.Models.SettingChannelModelLocale;
import com.pelrino.app.Models.SettingsChannelModel;

import java.util.ArrayList;
import java.util.List;

public class FragmentPicker extends DialogFragment {
	
	CharSequence[] char_list;
	String title;
	ChannelActivity activ;
	List<String> general_list;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		 	// No guard on this cast: any other host type throws ClassCastException here.
		 	activ = (ChannelActivity)getActivity();
		 	
		 	if (activ.is_country) {
		 		general_list = new ArrayList();
		 		// The list order matches settingsChannelList, so a clicked index maps straight
		 		// back to its country.
		 		for(SettingsChannelModel mcontent : activ.settingsChannelList) {
		 			general_list.add(mcontent.getTranslation_label(activ));	
		 		}
		 		char_list = new CharSequence[general_list.size()];
		 		char_list = general_list.toArray(char_list);
		 		title = "CHOOSE COUNTRY";
		 	} else { // language
		 		general_list = new ArrayList();
		 		for(SettingsChannelModel mcontent : activ.settingsChannelList) {
		 			// Every country whose translated label equals selected_country adds its
		 			// locales.
		 			if (mcontent.getTranslation_label(activ).equals(activ.selected_country)) {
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
					            	   if (activ.is_country) {
						            	   activ.selected_country = activ.settingsChannelList.get(which).getTranslation_label(activ);
						            	   for (SettingsChannelModel mcontent : activ.settingsChannelList) {
						            			mcontent.isSelected = false;   
						            	   }
						            	   // Only the clicked country stays selected; the loop
						            	   // below then sets the language field to that country's
						            	   // first locale.
						            	   activ.settingsChannelList.get(which).isSelected = true;
						            	   
						            	   activ.setText(general_list.get(which).toUpperCase().toString(), true);
						            	   
						            	   for(SettingsChannelModel mcontent : activ.settingsChannelList) {
						        		 			if (mcontent.isSelected) {
						        		 				activ.setText(mcontent.locales.get(0).getTranslation_label(activ), false);
						        		 			}
						        		 	}
					            	   } else { // language
					            		 for(SettingsChannelModel mcontent : activ.settingsChannelList) {
					        		 			if (mcontent.isSelected) {
					        		 				// The locale at the clicked index of the selected
					        		 				// country becomes the stored language.
					        		 				activ.selected_language = mcontent.locales
					        		 						.get(which).getTranslation_label(activ);
					        		 			}
					        		 	}  
					                    // The shown text is uppercased, while selected_language
					                    // keeps the label as returned.
					                    activ.setText(general_list.get(which).toUpperCase().toString(), false);
					               }  
					              			           }
			               });
	        // Create the AlertDialog object and return it
	        return  builder.create();
	    }
	
}
