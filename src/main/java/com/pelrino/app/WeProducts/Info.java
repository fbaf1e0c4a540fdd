package com.pelrino.app.WeProducts;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrino.app.ConnectionManager.ConnectionManager;
import com.pelrino.app.Models.DetailStyleImages;
import com.pelrino.app.Models.DetailStyleLocalisationLocale;
import com.pelrino.app.Models.DetailStyleModel;
import com.pelrino.app.Models.DetailStyleOptions;
import com.pelrino.app.Models.DetailStyleWashing;
import com.pelrino.app.MyActivity;
import com.pelrino.app.R;
import com.pelrino.app.utils.SetFont;
import com.pelrino.app.utils.TranslationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Product information over the product pager: the texts of the shown product in the current
 * locale and its washing instructions. The helpers below also serve LocateIt and Share, which
 * are opened from the same menu.
 */
public class Info extends Fragment {

    private MyActivity activ;
    private TextView info_title;
    private LinearLayout info_descriptions;
    private TextView washing_title;
    private TextView washing_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_info, container, false);
        activ = (MyActivity) getActivity();
        info_title = (TextView) view.findViewById(R.id.info_title);
        info_descriptions = (LinearLayout) view.findViewById(R.id.info_descriptions);
        washing_title = (TextView) view.findViewById(R.id.washing_title);
        washing_text = (TextView) view.findViewById(R.id.washing_text);
        SetFont.setFontFrankGothicXcmpr(activ, info_title);
        SetFont.setFontGothamMedium(activ, washing_title);
        SetFont.setFontGothamBook(activ, washing_text);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DetailStyleModel dsm = getShownProduct(activ);
        info_title.setText(getCommercialName(dsm));

        // Every text of the current locale except the name, in the server's order. A style without
        // such texts shows its style description.
        List<String> texts = new ArrayList<String>();
        if (dsm.style_locales != null) {
            for (DetailStyleLocalisationLocale dsll : dsm.style_locales) {
                if (dsll.locale.equals(ConnectionManager.raw_demandware_locale) && !dsll.localedesc.equals("CommercialName")
                        && !dsll.content.equals("")) {
                    texts.add(dsll.content);
                }
            }
        }
        if (texts.size() == 0 && dsm.styleDescription != null) {
            texts.add(dsm.styleDescription);
        }
        for (String text : texts) {
            TextView tv = new TextView(activ);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(0, 0, 0, 20);
            tv.setText(text);
            SetFont.setFontGothamBook(activ, tv);
            info_descriptions.addView(tv);
        }

        // A null care flag is unknown and gets no line. Without any line the section is hidden.
        washing_title.setText(label(activ, "label_info_washing", "WASHING INSTRUCTIONS"));
        DetailStyleWashing washing = dsm.washing;
        StringBuilder lines = new StringBuilder();
        if (washing != null) {
            addWashingLine(lines, label(activ, "label_info_washing_dry_clean", "Dry clean"), washing.washingDryClean);
            addWashingLine(lines, label(activ, "label_info_washing_iron", "Iron"), washing.iron);
            addWashingLine(lines, label(activ, "label_info_washing_dry", "Tumble dry"), washing.dry);
        }
        if (lines.length() == 0) {
            washing_title.setVisibility(View.GONE);
            washing_text.setVisibility(View.GONE);
        } else {
            washing_text.setText(lines.toString());
        }
    }

    private void addWashingLine(StringBuilder lines, String name, Boolean allowed) {
        if (allowed == null) {
            return;
        }
        if (lines.length() > 0) {
            lines.append("\n");
        }
        lines.append(name).append(": ").append(TranslationHelper.getTranslationValueForLabel(activ, allowed ? "label_yes" : "label_no"));
    }

    /**
     * The product the pager showed when the menu was used: ProductViewPager records its index in
     * curent_selected_category_index.
     */
    static DetailStyleModel getShownProduct(MyActivity activ) {
        return activ.detailStyleModelList.get(activ.curent_selected_category_index);
    }

    /**
     * The colour option selected for the shown product.
     */
    static DetailStyleOptions getShownOption(MyActivity activ) {
        DetailStyleModel dsm = getShownProduct(activ);
        return dsm.options.get(activ.curent_product_selected_color.get(activ.curent_selected_category_index));
    }

    /**
     * The URL of the image the user was on: the images of the selected colour in sort order,
     * indexed by curent_image_to_focus_index, or the first of them if that index is past the end.
     * Null when the colour has no image.
     */
    static String getShownImage(MyActivity activ) {
        DetailStyleModel dsm = getShownProduct(activ);
        DetailStyleOptions dso = getShownOption(activ);
        // The model's images are already sorted by sort_order.
        List<String> urls = new ArrayList<String>();
        for (DetailStyleImages dsi : dsm.images) {
            if (dsi.colour_id == dso.colourid) {
                urls.add(dsi.image);
            }
        }
        if (urls.size() == 0) {
            return null;
        }
        int index = activ.curent_image_to_focus_index;
        return urls.get(index >= 0 && index < urls.size() ? index : 0);
    }

    /**
     * The CommercialName text for the current locale, as WeScannerProducViewer shows it; the
     * style description when there is none.
     */
    static String getCommercialName(DetailStyleModel dsm) {
        String name = dsm.styleDescription;
        if (dsm.style_locales != null) {
            for (DetailStyleLocalisationLocale dsll : dsm.style_locales) {
                if (dsll.locale.equals(ConnectionManager.raw_demandware_locale) && dsll.localedesc.equals("CommercialName")) {
                    name = dsll.content;
                }
            }
        }
        return name;
    }

    /**
     * A label the translations do not have keeps the given text, as AccountView keeps its layout
     * text for an untranslated label.
     */
    static String label(MyActivity activ, String key, String untranslated) {
        String text = TranslationHelper.getTranslationValueForLabel(activ, key);
        return text.equals(key) ? untranslated : text;
    }

    /**
     * Shared by the three screens over the product pager: the title replaces the pager's bar
     * while the screen is shown, and the content no longer runs under the bar.
     */
    static void showOverPager(MyActivity activ, String title) {
        activ.overlayTrickActionBar(false);
        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.VISIBLE);
        activ.actionbar_text.setText(title.toUpperCase());
        activ.actionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the bar back as ProductViewPager.onResume left it, since the pager below is not
     * resumed again when this screen is removed.
     */
    static void backToPager(MyActivity activ) {
        activ.overlayTrickActionBar(true);
        activ.logo.setVisibility(View.GONE);
        activ.selector.setVisibility(View.GONE);
        activ.actionbar_text.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        showOverPager(activ, TranslationHelper.getTranslationValueForLabel(activ, "label_info_matrix"));
    }

    @Override
    public void onPause() {
        super.onPause();
        backToPager(activ);
    }
}
