// Stand-in for hjq MultiLanguages' LocaleContract: the locales the app offers.
package com.hjq.language;

import java.util.Locale;

public final class LocaleContract {
    private LocaleContract() {}

    // English (language_id "2")
    public static Locale getEnglishLocale() {
        return Locale.ENGLISH;
    }

    // Portuguese (Brazil), the default (language_id "6" and any other value)
    public static Locale getPortugueseLocale() {
        return new Locale("pt", "BR");
    }
}
