/*
 * Turns an item's name and component data into an extra text line when they mention a Kobbledpop
 * number that has a name in a bundled UTF-8 list. getTooltipLine calls getPopInfo, which pulls out
 * a zero-padded three-digit number with findPopNumber and looks it up in a map that is read once
 * from RESOURCE_PATH and cached in namesByNumber. Items with no number, or with a number that has
 * no listed name, yield an empty Optional.
 */
package com.valraria;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public final class KobbledpopChatNotifier {
    /**
     * Case-insensitive. Whitespace between the word and the number is required and the '#' is
     * optional. Only the first one to three digits are captured, so "Kobbledpop 1234" captures
     * "123".
     */
    private static final Pattern KOBBLEDPOP_PATTERN = Pattern.compile("Kobbledpop\\s+#?(\\d{1,3})", Pattern.CASE_INSENSITIVE);
    private static final String RESOURCE_PATH = "/data/valraria/funkopop_names.txt";
    /**
     * Null until the first lookup, then holds the loaded map. If the resource was missing or
     * unreadable it holds an empty map, and that empty result is kept rather than retried.
     */
    private static Map<String, String> namesByNumber;

    private KobbledpopChatNotifier() {
    }

    public static Optional<class_2561> getTooltipLine(class_1799 stack) {
        Optional<PopInfo> info = getPopInfo(stack);
        if (info.isEmpty()) {
            return Optional.empty();
        }

        PopInfo popInfo = info.get();
        // The line is "ValraRia: " plus the listed name, styled with class_124.field_1080; the
        // number itself is not shown.
        return Optional.of(class_2561.method_43470("ValraRia: " + popInfo.name()).method_27692(class_124.field_1080));
    }

    private static Map<String, String> getNamesByNumber() {
        if (namesByNumber == null) {
            namesByNumber = loadNamesByNumber();
        }

        return namesByNumber;
    }

    private static Optional<PopInfo> getPopInfo(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }

        // Searches the item name together with its component data for the pop number
        String combined = stack.method_7964().getString() + "\n" + String.valueOf(stack.method_57353());
        // The name text comes first in the combined string, so a number found in the name wins
        // over one in the component data.
        Optional<String> number = findPopNumber(combined);
        if (number.isEmpty()) {
            return Optional.empty();
        }

        String name = getNamesByNumber().get(number.get());
        if (name == null || name.isBlank()) {
            return Optional.empty();
        }

        return Optional.of(new PopInfo(number.get(), name));
    }

    private static Optional<String> findPopNumber(String text) {
        Matcher matcher = KOBBLEDPOP_PATTERN.matcher(text);
        if (!matcher.find()) {
            return Optional.empty();
        }

        int pokedexNumber = Integer.parseInt(matcher.group(1));
        // Normalised to the same key form that readNames stores, so "#7" and "007" both become
        // "007". parseInt cannot fail here because the group holds one to three digits.
        return Optional.of(String.format(Locale.ROOT, "%03d", pokedexNumber));
    }

    private static Map<String, String> loadNamesByNumber() {
        try (InputStream input = KobbledpopChatNotifier.class.getResourceAsStream(RESOURCE_PATH)) {
            if (input == null) {
                return Map.of();
            }

            return readNames(input);
        } catch (IOException exception) {
            exception.printStackTrace();
            return Map.of();
        }
    }

    private static Map<String, String> readNames(InputStream input) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int commaIndex = line.indexOf(',');
                // Skips lines with no comma, with the comma first (empty number) or with the comma
                // last (empty name). Only the first comma splits, so a name such as "A, B" keeps
                // its own comma.
                if (commaIndex <= 0 || commaIndex >= line.length() - 1) {
                    continue;
                }

                String number = line.substring(0, commaIndex).trim();
                String name = line.substring(commaIndex + 1).trim();
                if (number.matches("\\d{1,3}") && !name.isBlank()) {
                    // Keys are padded, so "7" and "007" collide, and a later line with the same
                    // key replaces the earlier name.
                    result.put(String.format(Locale.ROOT, "%03d", Integer.parseInt(number)), name);
                }
            }
        }

        return result;
    }

    @Environment(EnvType.CLIENT)
    private record PopInfo(String number, String name) {
    }
}
