/*
 * Static helpers in a class that cannot be instantiated, shared across the app. They read device
 * and connectivity facts and keep local image copies in an images folder, named by MD5. Other
 * helpers turn intents and deep links into navigation items and back, build the support email,
 * parse prices and format times, grade a flashcard answer by its question type, and open assets by
 * handing navigation items to FragmentFactory. The helpers lean on each other: the openers and
 * startActivity rely on getActivity, every image lookup on getImageFile, and the URI reader on the
 * intent reader.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.gson.JsonElement;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the app: device and app facts, the network and storage state, the local copies of
 * content images, and small text helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * @return the device's maker and model, e.g. "Google Pixel 4".
     */
    @NonNull
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // When the model already starts with the maker, ignoring case, the model alone is returned
        // so the maker is not written twice; maker "Acme" and model "acme X1" give "acme X1",
        // while model "X1" gives "Acme X1".
        if (model != null && manufacturer != null && model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * @return the app's version name and code, e.g. "1.0 (1)".
     */
    @NonNull
    public static String getAppVersionString() {
        // Both values are fixed when the app is built, so no package manager lookup is needed.
        return BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")";
    }

    /**
     * @return when the app was first installed, in seconds (as the server's times are), or 0 when
     * unknown.
     */
    public static long getAppInstallTime(@NonNull Context context) {
        try {
            // firstInstallTime is in milliseconds; integer division drops the fraction, so
            // 1700000000999 becomes 1700000000.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isNetworkAvailable(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnected(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        // Only the active network is checked, so a Wi-Fi link that is not the default network
        // gives false.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean canReadFromExternalStorage() {
        String state = Environment.getExternalStorageState();
        // Read-only media still allows reading, so both mounted states count here, while writing
        // below needs MEDIA_MOUNTED alone.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean canWriteToExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The file that holds the local copy of an image, named by the MD5 of its URL (or of its local
     * name, e.g. a flashcard drawing's), in the app's internal or external files.
     */
    @Nullable
    private static File getImageFile(@NonNull Context context, @NonNull String urlOrName, boolean external) {
        // getExternalFilesDir returns null when shared storage is unavailable, which makes the
        // whole result null.
        File base = external ? context.getExternalFilesDir(null) : context.getFilesDir();
        // Hashing gives each URL or name a fixed file name without path characters, so the same
        // key always maps to the same file in the same folder.
        return base == null ? null : new File(new File(base, "images"), MathmlUtils.getMD5Hash(urlOrName));
    }

    /**
     * @return the path of the local copy of the image, or null when there is none.
     */
    @Nullable
    public static String getImagePathIfExists(@NonNull Context context, @Nullable String urlOrName, boolean external) {
        if (TextUtils.isEmpty(urlOrName)) {
            return null;
        }
        File file = getImageFile(context, urlOrName, external);
        return file != null && file.exists() ? file.getPath() : null;
    }

    /**
     * Makes sure the external storage holds a copy of the image.
     */
    public static boolean verifyImageDownloaded(@NonNull Context context, @Nullable String url) {
        return verifyImageDownloaded(context, url, true);
    }

    /**
     * Makes sure there is a local copy of the image, downloading it when there is none.
     *
     * @return whether the copy is there.
     */
    public static boolean verifyImageDownloaded(@NonNull Context context, @Nullable String url, boolean external) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // An existing copy returns early, so repeated calls download at most once per URL and
        // storage choice.
        if (getImagePathIfExists(context, url, external) != null) {
            return true;
        }
        File file = getImageFile(context, url, external);
        // The images folder is created on first use; failing to create it returns false before any
        // network access.
        if (file == null || (!file.getParentFile().exists() && !file.getParentFile().mkdirs())) {
            return false;
        }
        // Bytes go to a .part file first and are renamed into place only after the whole body is
        // read, so an interrupted download never leaves a file that getImagePathIfExists would
        // take for a copy.
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 returns false before the .part file is opened, so nothing
            // is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return part.renameTo(file);
        } catch (IOException e) {
            Debug.v("Could not download %s: %s", url, e);
            // Removes the partial bytes so the next call starts the download over.
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                // The connection is released on every path, the early return and the exception
                // included.
                connection.disconnect();
            }
        }
    }

    /**
     * @return whether the file at the path was deleted (false for a null path).
     */
    public static boolean deleteFile(@Nullable String path) {
        // delete also gives false for a path with no file.
        return path != null && new File(path).delete();
    }

    /**
     * @return the markup parsed, kept as written when printed again.
     */
    @NonNull
    public static Document createJsoupDocument(@NonNull String html) {
        Document document = Jsoup.parse(html);
        document.outputSettings().prettyPrint(false);
        return document;
    }

    /**
     * @return the text without the white space (e.g. the line breaks of paragraphs) at its ends.
     */
    @NonNull
    public static CharSequence trimSpanned(@NonNull Spanned spanned) {
        int start = 0;
        int end = spanned.length();
        // Both ends move inward over whitespace and stop when they meet, so "\n\nHi\n" gives "Hi"
        // and an all-blank text gives an empty sequence.
        while (start < end && Character.isWhitespace(spanned.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(spanned.charAt(end - 1))) {
            end--;
        }
        return spanned.subSequence(start, end);
    }

    /**
     * @return the id of the app's drawable of that name, or 0 when there is none.
     */
    public static int getResourceDrawableFromString(@NonNull Context context, @NonNull String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * @return the deep link that opens the navigation item:
     * qualadex://navigation_item?id=..&amp;name=..&amp;navigation_destination=..&amp;resource_id=..
     */
    @NonNull
    public static Uri createDeeplinkUri(@NonNull NavigationItemAsset navigationItemAsset) {
        // The builder encodes the query values, so a name with spaces or an ampersand survives;
        // getNavigationItemAssetFromIntent reads the same four parameters back.
        return new Uri.Builder()
                .scheme("qualadex")
                .authority("navigation_item")
                .appendQueryParameter("id", String.valueOf(navigationItemAsset.getId()))
                .appendQueryParameter("name", navigationItemAsset.getName())
                .appendQueryParameter("navigation_destination", navigationItemAsset.getNavigationDestination())
                .appendQueryParameter("resource_id", String.valueOf(navigationItemAsset.getResourceId()))
                .build();
    }

    /**
     * @return the flashcards in a random order, as a new list.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> flashcards) {
        ArrayList<FlashcardAsset> randomized = new ArrayList<>(flashcards);
        // Shuffling a copy leaves the caller's list in its order.
        Collections.shuffle(randomized);
        return randomized;
    }

    /**
     * @return the text made with {@link String#format} in the device's locale.
     */
    @NonNull
    public static String format(@NonNull String format, Object... args) {
        // The device locale decides digits and separators, e.g. "%.1f" of 1.5 can give "1,5".
        return String.format(Locale.getDefault(), format, args);
    }
    /**
     * @return the activity a context is or wraps, or null.
     */
    @Nullable
    public static Activity getActivity(@Nullable Context context) {
        // Unwraps base contexts, e.g. a themed wrapper around an activity, until an Activity turns
        // up; reaching a context that is no ContextWrapper ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Sets the app's drawable of that name on the view.
     *
     * @return whether the app has such a drawable.
     */
    public static boolean setResourceDrawableFromString(@NonNull Context context, @NonNull ImageView imageView, @NonNull String name) {
        int resourceId = getResourceDrawableFromString(context, name);
        if (resourceId != 0) {
            imageView.setImageResource(resourceId);
        }
        // The result repeats the check above, so true means the image was set on the view.
        return resourceId != 0;
    }

    /**
     * @return the navigation item an intent opens: the one a screen put in its extras
     * ("key_intent_extra"), else the one its deep link names (the data, or the "deeplink" extra):
     * the app's own qualadex://navigation_item?... link ({@link #createDeeplinkUri}) or a web link
     * https://host/deeplinks/destination[/resource id]. Null when it names none.
     */
    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromIntent(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        // Extras put by the app's own screens win over any link in the intent.
        Bundle extras = intent.getBundleExtra("key_intent_extra");
        if (extras != null) {
            // The bundle needs the app's class loader to rebuild the parcelled navigation item.
            extras.setClassLoader(NavigationItemAsset.class.getClassLoader());
            NavigationItemAsset navigationItemAsset = extras.getParcelable("key_navigation_item_asset");
            if (navigationItemAsset != null) {
                return navigationItemAsset;
            }
        }
        Uri uri = intent.getData();
        String deeplink = intent.getStringExtra(NavigationDestination.Deeplink.KEY);
        // The data URI wins; the deeplink extra is parsed only when the intent has no data.
        if (uri == null && deeplink != null) {
            uri = Uri.parse(deeplink);
        }
        NavigationItemAsset navigationItemAsset = null;
        if (uri != null) {
            if ("qualadex".equals(uri.getScheme()) && "navigation_item".equals(uri.getAuthority())) {
                navigationItemAsset = new NavigationItemAsset();
                // Missing or non-numeric id and resource_id values become 0 through toInt.
                navigationItemAsset.setId(toInt(uri.getQueryParameter("id")));
                navigationItemAsset.setName(uri.getQueryParameter("name"));
                navigationItemAsset.setNavigationDestination(uri.getQueryParameter("navigation_destination"));
                navigationItemAsset.setResourceId(toInt(uri.getQueryParameter("resource_id")));
            } else if (NavigationDestination.Deeplink.host.equals(uri.getHost()) && uri.getPath() != null
                    && uri.getPath().startsWith(NavigationDestination.Deeplink.path)) {
                // Segments count from the first path part: for deeplinks/topic/42, segment 1 is
                // "topic" and segment 2 is "42", giving destination topic and resource 42; a link
                // with no destination segment leaves the result null.
                java.util.List<String> segments = uri.getPathSegments();
                if (segments.size() > 1) {
                    navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination(segments.get(1));
                    if (segments.size() > 2) {
                        navigationItemAsset.setResourceId(toInt(segments.get(2)));
                    }
                }
            }
        }
        Debug.v("uri: %s, navigationItem: %s", uri, navigationItemAsset);
        return navigationItemAsset;
    }

    /**
     * Any unreadable value, e.g. "12a" or a number beyond the int range, gives 0 instead of an
     * exception.
     */
    private static int toInt(@Nullable String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    /**
     * Builds and starts the email to the app's support (the product variable "support_email", else
     * the built-in address) with the app and device details under the body.
     */
    public static class SupportEmailIntentBuilder {

        @NonNull
        private final Activity mActivity;
        @Nullable
        private String mSubject;
        @Nullable
        private String mBody;
        @Nullable
        private Uri mUri;

        public SupportEmailIntentBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        @NonNull
        public SupportEmailIntentBuilder setSubject(@Nullable String subject) {
            mSubject = subject;
            return this;
        }

        @NonNull
        public SupportEmailIntentBuilder setBody(@Nullable String body) {
            mBody = body;
            return this;
        }

        /**
         * A mailto: link to send to instead (its address, subject and body).
         */
        @NonNull
        public SupportEmailIntentBuilder setUri(@Nullable Uri uri) {
            mUri = uri;
            return this;
        }

        @NonNull
        public Intent build() {
            // The address is read on every build, so a product variable changed later is picked
            // up; a URI set with setUri takes its place below.
            String address = AssetHelper.loadProductVar(mActivity, mActivity.getString(R.string.support_email_product_var),
                    mActivity.getString(R.string.support_email_address));
            Uri uri = mUri != null ? mUri : Uri.parse("mailto:" + address);
            // ACTION_SENDTO with a mailto URI narrows the choice to apps that send email.
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, mSubject != null ? mSubject : mActivity.getString(R.string.support_email_subject));
            String details = mActivity.getString(R.string.support_email_details, getAppVersionString(), getDeviceName(), Build.VERSION.RELEASE);
            // The given body comes first, then a blank line and the details; with no body only the
            // details are sent.
            intent.putExtra(Intent.EXTRA_TEXT, (mBody != null ? mBody + "\n\n" : "") + details);
            return intent;
        }

        public void startIntent() {
            Intent intent = build();
            Debug.v(intent);
            try {
                // The chooser asks the user every time; when no app can send, a toast tells the
                // user instead of the exception ending the app.
                mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.support_email_chooser)));
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(mActivity, R.string.support_email_no_app, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * @return the colour of a navigation item: the product variable
     * "navigation_icon_color_&lt;icon id&gt;" (e.g. "#1565C0"), else the app's primary colour.
     */
    public static int getNavigationItemColor(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        // The cast picks the text overload of loadProductVar with a null default, so an unset
        // variable gives null and the primary colour.
        String color = AssetHelper.loadProductVar(context, "navigation_icon_color_" + navigationItemAsset.getNavigationIconId(), (String) null);
        if (color != null) {
            try {
                // Surrounding spaces are trimmed before parsing; an unreadable value is logged and
                // falls through to the primary colour.
                return android.graphics.Color.parseColor(color.trim());
            } catch (IllegalArgumentException exception) {
                Debug.v(exception);
            }
        }
        return androidx.core.content.ContextCompat.getColor(context, R.color.primary);
    }

    /**
     * @return the navigation items hidden from users of a tiered app (one that sells by "Tiered
     * Pricing") who hold a paid tier: the ids of the product variable
     * "tiered_users_hidden_navigation_item_ids" (separated by commas). A new list each time.
     */
    @NonNull
    public static ArrayList<Integer> getHiddenNavItemIdsTieredUsers(@NonNull Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        // Users of any other kind of app get an empty list, as do tiered users without such a
        // receipt.
        if ("Tiered Pricing".equals(com.qualadex.android.model.App.getInstance(context).getPurchaseOrderTypeName())) {
            // A paid tier: an active, non-trial receipt of a non-free order.
            if (!AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), null, "Tiered Pricing", false, false, true, false, false).isEmpty()) {
                String value = AssetHelper.loadProductVar(context, "tiered_users_hidden_navigation_item_ids", "");
                // Spaces go before splitting, so "3, 8,,9" gives [3, 8, 9]; empty pieces are
                // skipped and non-numeric ones become 0.
                for (String id : TextUtils.split(value == null ? "" : value.replace(" ", ""), ",")) {
                    if (!id.isEmpty()) {
                        ids.add(toInt(id));
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Reads the amount of a price as the store shows it (e.g. "$4.99", "4,99 €", "1,299.00"): the
     * last "." or "," followed by one or two digits at the end is the decimal separator, the other
     * separators group thousands. 0 when no digit is found.
     */
    public static double convertPriceStringToDouble(@Nullable String price) {
        if (price == null) {
            return 0.0;
        }
        // Currency signs, letters and spaces go first: "4,99 €" leaves "4,99".
        String number = price.replaceAll("[^0-9.,]", "");
        String decimals = "";
        // Only one or two digits after the last separator count as decimals, so "1,299" (three
        // digits) reads as 1299, while "1,299.00" gives decimals 00 and the integer part 1,299.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[.,](\\d{1,2})$").matcher(number);
        if (matcher.find()) {
            decimals = matcher.group(1);
            number = number.substring(0, matcher.start());
        }
        // With the decimals cut off, the remaining separators are thousand groupings and are
        // removed.
        number = number.replaceAll("[.,]", "");
        if (number.isEmpty() && decimals.isEmpty()) {
            return 0.0;
        }
        // Example: ",5" has an empty integer part and becomes 0.5; "4,99" becomes 4.99; "$" leaves
        // nothing and returned 0 above.
        return Double.parseDouble((number.isEmpty() ? "0" : number) + "." + (decimals.isEmpty() ? "0" : decimals));
    }

    /**
     * Formats the time in UTC as ISO 8601: the date, with the time when asked (to the second, or
     * to the millisecond), e.g. "2024-05-01T13:45:10Z".
     */
    @NonNull
    public static String formatCalendarAsISO8601(@NonNull java.util.Calendar calendar, boolean withTime, boolean withMillis) {
        // The trailing Z is literal text, which is right only because the time zone below is UTC.
        String pattern = !withTime ? "yyyy-MM-dd" : withMillis ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'";
        // Locale.US keeps Western digits whatever the device language.
        return org.apache.commons.lang3.time.DateFormatUtils.format(calendar.getTimeInMillis(), pattern, java.util.TimeZone.getTimeZone("UTC"), Locale.US);
    }

    /**
     * @return the parts one after another (null parts left out).
     */
    @NonNull
    public static String buildString(@Nullable Object... parts) {
        StringBuilder builder = new StringBuilder();
        // A null varargs array, as from buildString((Object[]) null), gives an empty string.
        if (parts != null) {
            for (Object part : parts) {
                if (part != null) {
                    builder.append(part);
                }
            }
        }
        return builder.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Studying
    // ---------------------------------------------------------------------------------------------

    /**
     * Checks the user's answer to a flashcard, by its question type: the picked answers are exactly
     * the right ones (multiple choice, select all, blank text completion), the answers stand in
     * their right order (ordered response), the entry has the right value (numeric and fraction
     * entry), or the point lies in the hotspot's area (hotspot).
     *
     * @return whether the user's answer is right; false when there is none.
     */
    public static boolean isAnsweredCorrectly(@NonNull Context context, @NonNull FlashcardAsset flashcard) {
        // The user's answer lives in the answers' selected flags and in the flashcard state; this
        // method only reads them.
        ArrayList<AnswerAsset> answers = flashcard.getAnswers();
        FlashcardState state = flashcard.getFlashcardState();
        // A null question type falls to the default rule for picked answers.
        String type = flashcard.getQuestionType() != null ? flashcard.getQuestionType() : "";
        switch (type) {
            case "Ordered Response": {
                // The answers list is taken to be in the user's chosen order: the answer at index
                // i must have correct order i + 1, so orders 1, 2, 3 pass and 2, 1, 3 fail at the
                // first.
                for (int i = 0; i < answers.size(); i++) {
                    if (answers.get(i).getCorrectOrder() != i + 1) {
                        return false;
                    }
                }
                // An empty list passes the loop, so it is rejected here.
                return !answers.isEmpty();
            }
            case "Numeric Entry":
            case "Fractional Numeric Entry": {
                // A missing state, no stored answer text or no reference answer counts as wrong.
                if (state == null || answers.isEmpty() || TextUtils.isEmpty(state.getRawAnswerData())) {
                    return false;
                }
                // Only the first answer is compared, by value through isSameValueAs.
                return state.getRawAnswerDataAsNumericEntry().isSameValueAs(answers.get(0).getAnswerAsNumericEntry());
            }
            case "Hotspot": {
                // The hotspot area is read through the content resolver on every call, by the
                // flashcard id.
                HotspotAsset hotspot = AssetHelper.loadHotspot(context.getContentResolver(), flashcard.getId());
                // The raw answer is parsed only after the null and empty checks, which
                // short-circuit.
                return hotspot != null && state != null && !TextUtils.isEmpty(state.getRawAnswerData())
                        && state.getRawAnswerDataAsHotspotEntry().isAnsweredCorrectly(hotspot);
            }
            default: {
                boolean anySelected = false;
                for (AnswerAsset answer : answers) {
                    // Every answer must match: a wrong pick or a missed right answer fails at
                    // once.
                    if (answer.isSelected() != answer.getCorrect()) {
                        return false;
                    }
                    anySelected |= answer.isSelected();
                }
                // With nothing picked, a question whose answers are all wrong would pass the loop,
                // so at least one pick is required; no answers at all also gives false.
                return anySelected;
            }
        }
    }

    /**
     * @return whether more than one of the answers is right (a select all that apply question).
     */
    public static boolean hasMultipleCorrectAnswers(@NonNull ArrayList<AnswerAsset> answers) {
        int correct = 0;
        for (AnswerAsset answer : answers) {
            if (answer.getCorrect()) {
                correct++;
            }
        }
        // Exactly one right answer gives false, as does none.
        return correct > 1;
    }

    /**
     * @return the ids of the answers the user picked, in the answers' order.
     */
    @NonNull
    public static int[] createSelectedAnswersIds(@NonNull ArrayList<AnswerAsset> answers) {
        ArrayList<Integer> ids = new ArrayList<>();
        // The ids follow the order of the answers list, not the order in which they were picked.
        for (AnswerAsset answer : answers) {
            if (answer.isSelected()) {
                ids.add(answer.getId());
            }
        }
        int[] selected = new int[ids.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = ids.get(i);
        }
        return selected;
    }

    /**
     * @return the list cut into consecutive parts of at most the size.
     */
    @NonNull
    public static <T> List<List<T>> split(@NonNull List<T> list, int size) {
        List<List<T>> parts = new ArrayList<>();
        // Each part is copied, so later changes to the input do not reach it; e.g. 5 items with
        // size 2 give parts of 2, 2 and 1.
        for (int start = 0; start < list.size(); start += size) {
            parts.add(new ArrayList<>(list.subList(start, Math.min(list.size(), start + size))));
        }
        return parts;
    }

    /**
     * @return the opaque colour that a translucent colour shows over the background colour.
     */
    public static int convertARGBToRGB(int argb, int background) {
        // Blends each channel by alpha: black at alpha 128 over white gives 255 * (1 - 128/255) ≈
        // 127 per channel.
        float alpha = Color.alpha(argb) / 255f;
        return Color.rgb(
                Math.round(Color.red(argb) * alpha + Color.red(background) * (1 - alpha)),
                Math.round(Color.green(argb) * alpha + Color.green(background) * (1 - alpha)),
                Math.round(Color.blue(argb) * alpha + Color.blue(background) * (1 - alpha)));
    }

    /**
     * Hides the soft keyboard shown for the view's window.
     */
    public static void hideKeyboard(@NonNull Context context, @Nullable View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no view there is no window token to hide for, so nothing happens.
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * @return an attachment's play time from its content meta ({"duration": seconds}) as
     * "m:ss" (or "h:mm:ss"), or "" when it has none.
     */
    @NonNull
    public static String getAttachmentDurationString(@Nullable JsonElement contentMeta) {
        if (contentMeta == null || !contentMeta.isJsonObject() || !contentMeta.getAsJsonObject().has("duration")) {
            return "";
        }
        // Fractional seconds are rounded: 59.6 becomes 60, shown as 1:00.
        long seconds = Math.round(contentMeta.getAsJsonObject().get("duration").getAsDouble());
        if (seconds >= 3600) {
            // Example: 3725 seconds gives 1:02:05; 125 seconds gives 2:05 below.
            return format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        }
        return format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Keeps an image made on the device (e.g. a flashcard drawing) as the local copy of its name,
     * in the app's internal files, as PNG.
     *
     * @return whether it was written.
     */
    public static boolean saveLocalImage(@NonNull Context context, @NonNull String name, @NonNull Bitmap bitmap) {
        // Uses the same hashed file as downloaded images, so getImagePathIfExists with the name
        // and internal storage finds it later.
        File file = getImageFile(context, name, false);
        if (file == null || (!file.getParentFile().exists() && !file.getParentFile().mkdirs())) {
            return false;
        }
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value; the result is compress's own report
            // of success.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            Debug.v(e);
            return false;
        }
    }

    /**
     * @return how many of something the user has of how many there are, e.g. "2 of 5 Quizzes",
     * or "5 Quizzes" when the user has them all; the name is singular for a total of one.
     */
    @NonNull
    public static String getStatusText(@NonNull Context context, @Nullable String nameSingular, @Nullable String namePlural, int available, int total) {
        // The name follows the total, not the available count: "1 of 1" uses the singular.
        String name = total == 1 ? nameSingular : namePlural;
        // Having as many as the total, or more, shows only the total.
        return available >= total ? context.getString(R.string.status_x_names, total, name)
                : context.getString(R.string.status_x_of_y_names, available, total, name);
    }

    /**
     * Shows the image of the URL on the whole screen, in the viewer the device has for images.
     */
    public static void openImageUrlInFullscreen(@NonNull Context context, @Nullable String url) {
        Debug.v(url);
        if (!TextUtils.isEmpty(url)) {
            // The image MIME type lets the system pick an image viewer for the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "image/*");
            startActivity(context, intent);
        }
    }

    /**
     * Opens the web address in a custom tab (the device's browser when it has none).
     */
    public static void openUrlInCustomTabs(@NonNull Context context, @NonNull String url) {
        Debug.v(url);
        // The custom tabs intent is a view intent, so without a custom tabs browser any browser
        // can open it.
        Intent intent = new CustomTabsIntent.Builder().build().intent.setData(Uri.parse(url));
        startActivity(context, intent);
    }

    /**
     * Starts the intent from the context (as a new task when it is no activity); an intent that no
     * app handles is only logged.
     */
    private static void startActivity(@NonNull Context context, @NonNull Intent intent) {
        if (getActivity(context) == null) {
            // Starting an activity from a context that is no activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debug.v("No activity for %s", intent);
        }
    }

    /**
     * @return the navigation item of a deep link (see {@link #getNavigationItemAssetFromIntent}),

     * or null when the URI is none.
     */
    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromUri(@Nullable Uri uri) {
        // Wraps the URI as the data of a view intent so the intent reader's deep link rules apply;
        // the intent has no extras, so only the link counts.
        return uri == null ? null : getNavigationItemAssetFromIntent(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Shows the soft keyboard for the view.
     */
    public static void showKeyboard(@NonNull Context context, @NonNull View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // SHOW_IMPLICIT is a soft request the system may ignore, e.g. when a hardware keyboard
            // is attached.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * @return the web address that shares the asset: the base address, the asset's type and id,
     * and a token made from the sharing key; null without an asset.
     */
    @Nullable
    public static String getShareUrl(@Nullable Syncable syncable, @NonNull String urlBase, @NonNull String sharingKey) {
        if (syncable == null) {
            return null;
        }
        // Example: a Topic with id 7 gives the path topic/7, and the token is the MD5 of the
        // sharing key, a slash and that path.
        String path = syncable.getType().toLowerCase(Locale.ROOT) + "/" + syncable.getId();
        return Uri.parse(urlBase).buildUpon()
                .appendEncodedPath(path)
                .appendQueryParameter("token", MathmlUtils.getMD5Hash(sharingKey + "/" + path))
                .build().toString();
    }

    /**
     * @return the path of the local copy of the image when there is one (external, then
     * internal), else the URL itself.
     */
    @Nullable
    public static String getImagePathWithUrlAsDefault(@NonNull Context context, @Nullable String url) {
        String path = getImagePathIfExists(context, url, true);
        // External storage is tried first, the same default verifyImageDownloaded uses.
        if (path == null) {
            path = getImagePathIfExists(context, url, false);
        }
        return path != null ? "file://" + path : url;
    }

    /**
     * Opens the asset an association points at: an attachment in its media screen, a topic,
     * monograph, web page or question in its destination.
     */
    public static void openAssetAssociation(@NonNull Context context, @NonNull AssetAssociable assetAssociable) {
        Debug.v(assetAssociable);
        Activity activity = getActivity(context);
        // Every branch needs an activity, so a context without one opens nothing.
        if (activity == null) {
            return;
        }
        // Attachments skip the navigation item and go straight to the media screen.
        if (assetAssociable instanceof AttachmentAsset) {
            MediaHelper.startMediaAttachments(activity, (AttachmentAsset) assetAssociable, null);
            return;
        }
        String destination = null;
        if (assetAssociable instanceof Syncable) {
            // The switch is on the asset's type text; any other type leaves destination null and
            // nothing opens.
            switch (((Syncable) assetAssociable).getType()) {
                case "Topic":
                    destination = NavigationDestination.TOPIC;
                    break;
                case "Monograph":
                    destination = NavigationDestination.MONOGRAPH;
                    break;
                case "WebPage":
                    destination = NavigationDestination.WEB_PAGE;
                    break;
                case "V3Flashcard":
                    destination = NavigationDestination.FLASHCARD;
                    break;
            }
        }
        if (destination != null) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            // The association's button text becomes the name of the screen that opens.
            navigationItemAsset.setName(assetAssociable.getAssetAssociationButtonText());
            navigationItemAsset.setNavigationDestination(destination);
            navigationItemAsset.setResourceId(assetAssociable.getAssetId());
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    /**
     * Opens what a deck's card shows: an attachment, a topic, or another deck.
     */
    public static void openCardAsset(@NonNull Context context, @NonNull CardAsset cardAsset) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(cardAsset.getTitle());
        navigationItemAsset.setResourceId(cardAsset.getAssetId());
        // Card types map straight to destination names; an unknown type is logged and nothing
        // opens.
        switch (cardAsset.getAssetType()) {
            case "Attachment":
                navigationItemAsset.setNavigationDestination("attachment");
                break;
            case "Topic":
                navigationItemAsset.setNavigationDestination("topic");
                break;
            case "Deck":
                navigationItemAsset.setNavigationDestination("internal_deck");
                break;
            default:
                Debug.v("Unknown card asset type: %s", cardAsset.getAssetType());
                return;
        }
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    /**
     * Opens a deck: the list of its cards.
     */
    public static void openDeckAsset(@NonNull Context context, @NonNull DeckAsset deckAsset) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        // Uses the same internal_deck destination as a deck card in openCardAsset, with the deck's
        // own id as the resource.
        navigationItemAsset.setNavigationDestination("internal_deck");
        navigationItemAsset.setResourceId(deckAsset.getId());
        navigationItemAsset.setName(deckAsset.getTitle());
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }
}
