package com.selrilix.anime.adapters;

import java.util.HashMap;

/**
 * Receives the current genre selection after each checkbox change.
 */
public interface SelectionListener {
    void onSelectionChanged(HashMap<String, String> selection);
}
