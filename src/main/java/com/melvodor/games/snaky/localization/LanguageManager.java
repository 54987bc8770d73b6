/*
 * Keeps I18N bundles keyed by language code and tracks which code is current. A code must be
 * registered with loadLanguage before setCurrentLanguage accepts it, and getCurrentBundle looks up
 * whatever code is current.
 */
package com.melvodor.games.snaky.localization;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

public class LanguageManager {
    private ObjectMap<String,I18NBundle> languages;
    private String currentLanguage;

    public LanguageManager(){
        languages = new ObjectMap<String,I18NBundle>();
        // Null is ignored by setCurrentLanguage, so currentLanguage stays null until a loaded code
        // is chosen.
        setCurrentLanguage(null);
    }

    /**
     * Bundles are read as UTF-8; a null or empty argument skips loading without notice, and a
     * repeated code replaces the earlier bundle.
     */
    public void loadLanguage(String languageCode, FileHandle internalPath, Locale locale){
        if (languageCode != null && !languageCode.isEmpty() &&
                internalPath != null && locale != null)
            languages.put(languageCode, I18NBundle.createBundle(internalPath,locale,"UTF-8"));
    }

    public String getCurrentLanguage(){
        return currentLanguage;
    }

    /**
     * Unknown or null codes are ignored and keep the previous choice.
     */
    public void setCurrentLanguage(String languageCode){
        if (languageCode != null && languages.containsKey(languageCode)){
            currentLanguage = languageCode;
        }
    }

    public I18NBundle getCurrentBundle(){
        return languages.get(currentLanguage);
    }
}
