package com.dorbefen.locationmanager;

// Stand-in for the hidden-string transform of Constants: it hands its input back, it decodes nothing.
public class StringTransformer {
    /**
     * Returns its argument unchanged, so callers get back exactly the text they pass in.
     */
    static String transform(String text) {
        return text;
    }
}
