// Stand-in for the game's JSON reading (Gson), for the data and lang files the host loads: objects become maps, arrays
// lists, strings strings, numbers doubles, true/false booleans.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    public static Object parse(String text) {
        return new Json(text).value();
    }

    private Object value() {
        char c = next();
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            if (next() == '}') return map;
            i--;
            do {
                next();
                String key = string();
                next();
                map.put(key, value());
            } while (next() == ',');
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            if (next() == ']') return list;
            i--;
            do list.add(value()); while (next() == ',');
            return list;
        }
        if (c == '"') return string();
        int from = --i;
        while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        String word = s.substring(from, i);
        return word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : Double.valueOf(word);
    }

    /** The string after an opening quote, with its escapes. */
    private String string() {
        StringBuilder out = new StringBuilder();
        for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
            if (c == '\\') {
                c = s.charAt(i++);
                c = switch (c) {
                    case 'n' -> '\n';
                    case 'r' -> '\r';
                    case 't' -> '\t';
                    case 'u' -> (char) Integer.parseInt(s.substring(i, i += 4), 16);
                    default -> c;
                };
            }
            out.append(c);
        }
        return out.toString();
    }

    /** The next character that is not white space. */
    private char next() {
        while (Character.isWhitespace(s.charAt(i))) i++;
        return s.charAt(i++);
    }
}
