/*
 * Lists the app's languages from resource arrays and works out the current language from the
 * device locale through LanguageUtils. Tapping a row does not change the language inside the app;
 * it opens the system locale settings screen instead. The adapter is built with this view, and
 * languageNames and currentLanguage are package-visible fields.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.utils.LanguageUtils;

import java.util.Locale;

public class LanguageSetting extends RelativeLayout implements AdapterView.OnItemClickListener {
    public static final String TAG = LanguageSetting.class.getSimpleName();

    String currentLanguage;
    String[] languageNames;
    private String[] languageCodes;
    private ListView languageList;
    private LanguageAdapter languageAdapter;
    private LanguageChangeListener listener;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The tapped position is not used; every row opens the same system settings screen.
        Intent intent = new Intent("android.settings.LOCALE_SETTINGS");
        getContext().startActivity(intent);
    }

    public LanguageSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLanguageChangedListener(LanguageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            // The device locale is joined as language_country, for example "fr_CA", before
            // resolveLanguage is applied.
            String tempLanguage = new StringBuilder(String.valueOf(Locale.getDefault().getLanguage()))
                    .append("_").append(Locale.getDefault().getCountry()).toString();
            currentLanguage = LanguageUtils.resolveLanguage(getContext(), tempLanguage);
            
            // Names and codes are read as two separate string arrays from resources.
            languageNames = getResources().getStringArray(
                    R.array.language_names);
            languageCodes = getResources().getStringArray(
                    R.array.language_codes);

            languageAdapter = new LanguageAdapter(this);
            languageList = (ListView) findViewById(R.id.lv_languages);
            languageList.setAdapter(languageAdapter);
            languageList.setOnItemClickListener(this);
        }
    }
}
