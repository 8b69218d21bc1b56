// Stand-in for Brigadier (com.mojang.brigadier.suggestion.Suggestions): a list of completion texts.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> suggestions;

    public Suggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    public List<String> getList() {
        return suggestions;
    }
}
