// Stand-in for Minecraft 1.21.1 (net.minecraft.CrashReportCategory): a titled list of crash report details.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReportCategory {
    private final String title;
    public final Map<String, String> details = new LinkedHashMap<>();

    public CrashReportCategory(String title) {
        this.title = title;
    }

    public CrashReportCategory setDetail(String name, Object value) {
        details.put(name, String.valueOf(value));
        return this;
    }
}
