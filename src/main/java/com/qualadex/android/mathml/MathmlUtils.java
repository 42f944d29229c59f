/*
 * Helpers for MathML in content. extractMathmIntoList parses text values, finds each math element
 * and records its MD5 name and its URL-encoded markup for the rendering server that
 * getMahtmServerUrl gives. getColoredImage later recolors the rendered SVG to the text color. The
 * class holds only static methods and cannot be created.
 */
package com.qualadex.android.mathml;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Utils;

import org.jsoup.nodes.Element;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Finds the MathML formulas in synced content, so that they can be rendered as images where the
 * web view cannot show MathML.
 */
public final class MathmlUtils {

    private MathmlUtils() {
    }

    /**
     * @return the rendering server of the environment ("production" or another); it takes the
     * formula as the "content" query parameter.
     */
    @NonNull
    public static String getMahtmServerUrl(@NonNull String environment) {
        return "https://api.example/api/v3/mathml/" + environment;
    }

    /**
     * Adds a {@link MathmlImage} for each &lt;math&gt; element of a text value of the content.
     */
    public static void extractMathmIntoList(@NonNull Map.Entry<String, Object> value, @NonNull ArrayList<MathmlImage> mathmlImages) {
        // The substring check avoids parsing values that hold no math; values that are not
        // strings, such as numbers, are skipped.
        if (value.getValue() instanceof String && ((String) value.getValue()).contains("<math")) {
            for (Element math : Utils.createJsoupDocument((String) value.getValue()).select("math")) {
                MathmlImage image = new MathmlImage();
                // Name and content come from the same serialized markup, so one formula always
                // maps to one name; two identical formulas add two entries with the same name.
                image.name = getMD5Hash(math.toString());
                image.url_content = Uri.encode(math.toString());
                mathmlImages.add(image);
            }
        }
    }

    /**
     * @return the MD5 of the text as 32 lower case hex digits.
     */
    @NonNull
    public static String getMD5Hash(@NonNull String text) {
        try {
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // A byte formats as its unsigned value, so -1 becomes "ff" and 10 becomes "0a";
                // the 16 digest bytes give 32 digits.
                hash.append(String.format("%02x", b));
            }
            return hash.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the rendered formula (SVG markup) drawn in the text color: its "currentColor" and
     * black strokes and fills take the color; as it is when either is missing.
     */
    @Nullable
    public static String getColoredImage(@Nullable String content, @Nullable String color) {
        if (content == null || color == null) {
            return content;
        }
        // The match ignores case: fill="#000" with color "#336699" becomes fill="#336699", and
        // "$1" keeps whether the attribute was fill or stroke. Other colors, and other spellings
        // of black, are left as they are.
        return content.replace("currentColor", color)
                .replaceAll("(?i)(fill|stroke)=\"(black|#000000|#000)\"", "$1=\"" + color + "\"");
    }
}
