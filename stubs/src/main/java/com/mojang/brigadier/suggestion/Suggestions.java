// Stand-in for Brigadier (Minecraft's command library): the tab completions offered.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {
}
