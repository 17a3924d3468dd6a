// Stand-in for Google Play services' places AutocompleteFilter: which kinds of place
// autocomplete may answer with. The app passes none (null), so the stand-in has no options.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private AutocompleteFilter() {
    }
}
