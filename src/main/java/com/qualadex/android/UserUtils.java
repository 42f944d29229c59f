/*
 * Account helpers that send login, registration, password and progress-reset requests through
 * NetworkClient's builder, checking email and password locally first and failing the caller's
 * callback with a string resource when the input is rejected. Most requests attach a
 * PostExecuteTask whose success method parses the reply, saves the user through AssetHelper or
 * marks an active user, and can flip response.successful or set response.message to turn a reply
 * into a failure; the failed methods only rewrite the message. Logout and progress reset end by
 * relaunching the launch activity through resetActivity. Two methods stash the active user as JSON
 * in default shared preferences and write it back after an app reset, and another checks image
 * downloads on a background thread.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.user.UserLogin;
import com.qualadex.android.model.user.UserPasswordReset;
import com.qualadex.android.model.user.UserRegistration;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserUtils {

    /**
     * Default shared preferences key under which saveUserDataForAppReset stores the serialized
     * user and restoreUserForAppReset reads it and then removes it.
     */
    private static final String SHARED_PREFS_DATA_RESET_USER = "prefs_active_user_data";

    /**
     * Accepts any one of three credential kinds: a Facebook token, an admin login token, or an
     * email plus password where the trimmed email matches the platform email pattern. Otherwise no
     * request is sent and the callback, if given, fails with the invalid email or password
     * message.
     */
    public static void startSession(@NonNull Context context, @NonNull UserAsset user, @Nullable final NetworkClient.Callback callback) {
        // Password and Facebook token are masked as *** in the log, while a null value is logged
        // as null, so the log shows which credentials are absent without exposing them.
        Debug.v("email: %s, password: %s, facebook token: %s, callback: ", user.getEmail(), user.getPassword() == null ? null : "***", user.getFacebookAuthenticationToken() == null ? null : "***", callback);

        if (!TextUtils.isEmpty(user.getFacebookAuthenticationToken()) || !TextUtils.isEmpty(user.getAdminLoginToken()) ||
                (!TextUtils.isEmpty(user.getEmail()) && !TextUtils.isEmpty(user.getPassword()) &&
                        android.util.Patterns.EMAIL_ADDRESS.matcher(user.getEmail().trim()).matches())) {
            NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
                @Override
                public void success(Response response) {
                    // A null parse result means the body did not map to a user, so the response is
                    // marked unsuccessful and nothing is saved or made active.
                    UserAsset newUser = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);

                    Debug.v(newUser);

                    if (newUser == null) {
                        response.successful = false;
                        return;
                    }

                    Debug.v("Successfully started session.");

                    // For Facebook logins the reply's id is checked: an id of 0 turns the response
                    // into a failure with the Facebook-specific message. On success the token from
                    // the request's user is copied onto the parsed user so it is stored with it.
                    if (!TextUtils.isEmpty(user.getFacebookAuthenticationToken())) {
                        // Verify successful login.
                        if (newUser.getId() == 0) {
                            response.message = context.getString(R.string.ua_message_unable_to_log_in_with_facebook_account);
                            response.successful = false;
                            return;
                        }

                        newUser.setFacebookAuthenticationToken(user.getFacebookAuthenticationToken());
                    }

                    // Saves the parsed user, marks its id as the active user, then downloads that
                    // user's purchase receipt states.
                    AssetHelper.saveUser(context, newUser);
                    UserHelper.setActiveUser(context, newUser.getId());

                    // Download the purchase receipts of the signed in user.
                    SyncUtils.downloadStates(context, newUser, PurchaseReceiptAsset.class);
                }

                @Override
                public void failed(Response response) {
                    // Every failed session request gets the same invalid email or password message
                    // whatever the server sent, unlike the other requests, which prefer the
                    // server's error through getResponseErrorMessage.
                    response.message = context.getString(R.string.ua_message_email_or_password_is_not_valid);
                }
            };

            // The login body carries all four credential values as they are on the user, so the
            // unused ones may be null or empty.
            UserLogin userLogin = new UserLogin(user.getEmail(), user.getPassword(), user.getFacebookAuthenticationToken(), user.getAdminLoginToken());
            Debug.v("userLogin: %s", user.getEmail());
            new NetworkClient.Builder(context)
                    .setMethod(NetworkClient.Method.POST)
                    .setUrl("https://api.example/api/v3/sessions")
                    .setUserAsset(user)
                    .setRequestBody(userLogin.toString())
                    .setPostExecuteTask(postExecuteTask)
                    .setCallback(callback)
                    .buildAndExecute();
        } else {
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
        }
    }

    /**
     * Registration needs email and password; the same trimmed email pattern check as startSession
     * applies, and if it fails the callback is failed without a request.
     */
    public static void registerUser(@NonNull Context context, @NonNull UserAsset userAsset, @Nullable final NetworkClient.Callback callback) {
        Debug.v();

        if (!TextUtils.isEmpty(userAsset.getEmail()) && !TextUtils.isEmpty(userAsset.getPassword()) &&
                android.util.Patterns.EMAIL_ADDRESS.matcher(userAsset.getEmail().trim()).matches()) {
            NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
                @Override
                public void success(Response response) {
                    UserAsset newUser = AssetFactory.createAssetFromResponse(UserAsset.class, response.content);

                    Debug.v(newUser);

                    if (newUser == null) {
                        response.successful = false;
                        return;
                    }

                    // The submitted email is copied onto the parsed user before its states are
                    // downloaded.
                    newUser.setEmail(userAsset.getEmail());

                    // Fetches the new user's state from the server and takes the first downloaded
                    // asset as the user. If the download fails or returns nothing, the response
                    // becomes a failure with the registered-but-sign-in-failed message even though
                    // registration itself went through.
                    AssetData assetData = SyncUtils.downloadStates(context, newUser, UserAsset.class);

                    if (assetData.successful && assetData.assets.size() > 0) {
                        UserAsset downloadedUserAsset = (UserAsset) assetData.assets.get(0);

                        if (downloadedUserAsset != null) {
                            // Set the user's password.
                            downloadedUserAsset.setPassword(userAsset.getPassword());

                            // We just signed the user in, set the active user id.
                            UserHelper.setActiveUser(context, downloadedUserAsset.getId());
                        }
                    } else {
                        response.message = context.getString(R.string.ua_message_user_registered_successfully_signin_failed);
                        response.successful = false;
                    }
                }

                @Override
                public void failed(Response response) {
                    // Uses the first server error string when the body has one, else the generic
                    // registration failure message.
                    response.message = getResponseErrorMessage(response, context.getString(R.string.ua_message_user_unable_to_register));
                }
            };

            // Only first name, email and password from the asset are sent in the registration
            // body.
            UserRegistration userRegistration = new UserRegistration(userAsset.getFirstName(), userAsset.getEmail(), userAsset.getPassword());
            Debug.v("userRegistration: %s", userAsset.getEmail());
            new NetworkClient.Builder(context)
                    .setMethod(NetworkClient.Method.POST)
                    .setUrl("https://api.example/api/v3/registrations")
                    .setRequestBody(userRegistration.toString())
                    .setUserAsset(userAsset)
                    .setPostExecuteTask(postExecuteTask)
                    .setCallback(callback)
                    .buildAndExecute();
        } else {
            if (callback != null) {
                callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
            }
        }
    }

    /**
     * Requests a reset password token for the user; on success the token is stored on the user and
     * saved, which is what updatePassword later reads.
     */
    public static void changePassword(@NonNull final Context context, @NonNull final UserAsset userAsset, @Nullable final NetworkClient.Callback callback) {
        Debug.v(userAsset);

        NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
            @Override
            public void success(Response response) {
                // The reply must be a JSON object with a non-empty reset_password_token; any other
                // shape or an empty token leaves the user unchanged and marks the response
                // unsuccessful.
                JsonElement element = JsonParser.parseString(response.content);

                if (element.isJsonObject()) {
                    JsonElement tokenElement = element.getAsJsonObject().get("reset_password_token");
                    String resetPasswordToken = tokenElement.getAsString();

                    if (!TextUtils.isEmpty(resetPasswordToken)) {
                        userAsset.setResetPasswordToken(resetPasswordToken);
                        AssetHelper.saveUser(context, userAsset);
                        return;
                    }
                }

                response.successful = false;
            }

            @Override
            public void failed(Response response) {
                response.message = getResponseErrorMessage(response, context.getString(R.string.ua_message_user_unable_to_reset_password));
            }
        };
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://api.example/api/v3/passwords")
                .setUserAsset(userAsset)
                .setPostExecuteTask(postExecuteTask)
                .setCallback(callback)
                .buildAndExecute();
    }

    /**
     * Second step after changePassword: sends the stored reset token with the new password via
     * PUT. If either the token or the new password is empty, no request is sent and the callback,
     * if given, fails with the reset-password message.
     */
    public static void updatePassword(@NonNull final Context context, @NonNull final UserAsset userAsset, @NonNull String newPassword, @Nullable NetworkClient.Callback callback) {
        Debug.v(userAsset);

        if (!TextUtils.isEmpty(userAsset.getResetPasswordToken()) && !TextUtils.isEmpty(newPassword)) {
            NetworkClient.PostExecuteTask postExecuteTask = new NetworkClient.PostExecuteTask() {
                @Override
                public void success(Response response) {
                    // A non-empty authentication_token in the reply replaces the user's token and
                    // the reset token is cleared before saving, so the reset token is not kept
                    // once it has been used; any other reply fails with the no-token message.
                    JsonElement element = JsonParser.parseString(response.content);

                    if (element.isJsonObject()) {
                        JsonElement tokenElement = element.getAsJsonObject().get("authentication_token");
                        String authenticationToken = tokenElement.getAsString();

                        if (!TextUtils.isEmpty(authenticationToken)) {
                            userAsset.setAuthenticationToken(authenticationToken);

                            // We set the new authentication token, remove the reset password token.
                            userAsset.setResetPasswordToken(null);

                            AssetHelper.saveUser(context, userAsset);
                            return;
                        }
                    }

                    response.message = context.getString(R.string.api_user_account_no_token_returned);
                    response.successful = false;
                }

                @Override
                public void failed(Response response) {
                    response.message = getResponseErrorMessage(response, context.getString(R.string.ua_message_user_unable_to_reset_password));
                }
            };

            UserPasswordReset userPasswordReset = new UserPasswordReset(userAsset.getResetPasswordToken(), newPassword);

            Debug.v("userPasswordReset");
            new NetworkClient.Builder(context)
                    .setMethod(NetworkClient.Method.PUT)
                    .setUrl("https://api.example/api/v3/passwords")
                    .setRequestBody(userPasswordReset.toString())
                    .setPostExecuteTask(postExecuteTask)
                    .setCallback(callback)
                    .buildAndExecute();

        } else if (callback != null) {
            callback.failed(new Response(context.getString(R.string.ua_message_user_unable_to_reset_password)));
        }
    }

    /**
     * Sends a reset email request for an address that passes the same trimmed email check; no
     * PostExecuteTask is attached, so the reply reaches the caller's callback without the message
     * rewriting the other requests do.
     */
    public static void sendResetEmail(@NonNull Context context, String email, @Nullable NetworkClient.Callback callback) {
        Debug.v(email);

        if (!TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            UserPasswordReset userPasswordReset = new UserPasswordReset(email);
            Debug.v("userPasswordReset: %s", userPasswordReset);
            new NetworkClient.Builder(context)
                    .setMethod(NetworkClient.Method.POST)
                    .setUrl("https://api.example/api/v3/send_reset_email")
                    .setRequestBody(userPasswordReset.toString())
                    .setCallback(callback)
                    .buildAndExecute();
        } else if (callback != null) {
            callback.failed(new Response(context.getString(R.string.ua_message_email_or_password_is_not_valid)));
        }
    }

    /**
     * Returns the first entry of an errors array in a JSON object body, so a body like
     * {"errors":["Email taken"]} gives Email taken. A non-object body, a missing or empty array,
     * or an empty first string falls back to unknownErrorMessage, which may itself be null.
     */
    @Nullable
    private static String getResponseErrorMessage(@NonNull Response response, @Nullable String unknownErrorMessage) {
        JsonReader reader = new JsonReader(new StringReader(response.content));
        // Lenient mode lets the reader accept bodies that are not strict JSON.
        reader.setLenient(true);
        String errorMessage = null;
        JsonElement element = JsonParser.parseReader(reader);

        if (element.isJsonObject()) {
            @Nullable
            JsonArray array = element.getAsJsonObject().getAsJsonArray("errors");

            if (array != null && array.size() != 0) {
                errorMessage = array.get(0).getAsString();
            }
        }

        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = unknownErrorMessage;
        }

        return errorMessage;
    }

    /**
     * Does nothing when no active user can be loaded. Otherwise pending local changes are uploaded
     * first, and only in the upload's completion handler is the authentication token cleared, so
     * the sign-out steps follow the upload rather than racing it.
     */
    public static void logout(@NonNull Context context) {
        Debug.v();

        final UserAsset activeUser = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        if (activeUser != null) {
            /**
             * Upload all local changes of the current user before logging the user out.
             */
            SyncUtils.uploadStates(context, activeUser, false, (result) -> {
                Debug.v();

                // Clearing the token and saving keeps the stored user record on the device while
                // removing its authentication token.
                activeUser.setAuthenticationToken(null);
                AssetHelper.saveUser(context, activeUser);

                // The Facebook logout runs only when the SDK is initialized; the session opened by
                // startSession is otherwise untouched here.
                if (FacebookSdk.isInitialized()) {
                    // Facebook: should only be called if facebook is initialized.
                    LoginManager.getInstance().logOut();
                }

                // Report the logout result code to analytics.
                HashMap<String, String> analyticsProperties = new HashMap<>();
                analyticsProperties.put(context.getString(R.string.property_result_code), String.valueOf(203));
                Analytics.getInstance().identify(analyticsProperties);

                // Passes true so the relaunched activity receives the auto-login-disabled extra.
                resetActivity(context, true);
            });
        }
    }

    /**
     * Starts the server reset through resetUser, then deletes local states keyed by the user's id
     * as a string with 0L as the second argument; the delete call is made whatever the server's
     * outcome.
     */
    public static void clearProgress(@NonNull Context context, @NonNull View view, @NonNull UserAsset activeUser) {
        Debug.v("user: %s", activeUser);

        // Reset the user's progress on the api.
        resetUser(context, view, activeUser);

        // Now clear the user's local states.
        SyncUtils.deleteStates(context, String.valueOf(activeUser.getId()), 0L);
    }

    /**
     * Posts a progress reset for the user and reports the outcome as a long snackbar on the given
     * view.
     */
    private static void resetUser(@NonNull Context context, @NonNull View view, @NonNull UserAsset user) {
        Debug.v("Resetting user on api..");

        NetworkClient.Callback callback = new NetworkClient.Callback() {
            @Override
            public void success(Response response) {
                Debug.v("Resetting user success: %s", response);

                // On success relaunches the launch activity with auto-login left enabled, shows
                // the success snackbar, tracks the reset event and updates the last reset time.
                resetActivity(context, false);

                // Show reset success message.
                Snackbar infoSnackbar = Snackbar.make(view, context.getString(R.string.your_progress_has_been_reset), Snackbar.LENGTH_LONG);
                infoSnackbar.show();

                // Send event analytics.
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put(context.getString(R.string.property_status), context.getString(R.string.value_success));
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_reset_your_progress, eventProperties);
                Analytics.getInstance().updateLastResetAt();
            }

            @Override
            public void failed(Response response) {
                // On failure only the snackbar and the tracked event are sent; updateLastResetAt
                // is not called and no relaunch happens.
                Debug.v("Resetting user error: %s", response);

                // Show reset failed message.
                Snackbar infoSnackbar = Snackbar.make(view, context.getString(R.string.could_not_reset_progress), Snackbar.LENGTH_LONG);
                infoSnackbar.show();

                // Send event analytics.
                HashMap<String, String> eventProperties = new HashMap<>();
                eventProperties.put(context.getString(R.string.property_status), context.getString(R.string.value_success));
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_reset_your_progress, eventProperties);
            }
        };
        new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.POST)
                .setUrl("https://api.example/api/v3/user/reset")
                .setUserAsset(user)
                .setCallback(callback)
                .buildAndExecute();

    }

    /**
     * Restarts the app's launch activity.
     *
     * @param context          - The context.
     * @param disableAutoLogin - Passed via {@link Intent#putExtra(String, boolean)} to tell whether
     *                         Smart Lock auto-login is disabled.
     */
    public static void resetActivity(@NonNull Context context, boolean disableAutoLogin) {
        Debug.v("disableAutoLogin: %b", disableAutoLogin);

        // Looks up the launch intent for a fixed package name; if that package has no launch
        // intent, nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.qualadex.cfp");

        if (intent != null) {
            // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK together
            // with it drops the existing task so the app starts from its launch screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_smart_lock_autologin_disabled", disableAutoLogin);
            context.startActivity(intent);
        }
    }

    /**
     * Save the data of the current active user to restore it after an app reset.
     *
     * @param context         - The context.
     * @param activeUserAsset - The current active user.
     */
    @SuppressLint("ApplySharedPref")
    public static void saveUserDataForAppReset(@NonNull Context context, @NonNull UserAsset activeUserAsset) {
        // Only fields marked with Gson's Expose annotation are written, so the saved JSON holds
        // that subset of the user.
        Debug.v();

        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        String userData = gson.toJson(activeUserAsset);

        // Store the user in the shared preferences so it can be restored later.
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, hence the suppressed lint warning, so the data is stored
        // before this method returns.
        defaultPreferences.edit().putString(SHARED_PREFS_DATA_RESET_USER, userData).commit();
    }

    /**
     * Restore the saved active user after an app reset and remove the saved data.
     *
     * @param context - The context.
     */
    @SuppressLint("ApplySharedPref")
    public static void restoreUserForAppReset(@NonNull Context context) {
        Debug.v();

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Nothing happens when no user was stashed.
        if (defaultPreferences.contains(SHARED_PREFS_DATA_RESET_USER)) {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

            // Uses the same Expose-only Gson settings as the save so the same fields round-trip. A
            // null result is not saved, but the key is removed either way, so a stash is restored
            // at most once.
            UserAsset activeUser = gson.fromJson(defaultPreferences.getString(SHARED_PREFS_DATA_RESET_USER, null), UserAsset.class);
            Debug.v("Restored user: %s", activeUser);

            if (activeUser != null) {
                AssetHelper.saveUser(context, activeUser);
            }

            defaultPreferences.edit().remove(SHARED_PREFS_DATA_RESET_USER).commit();
        }
    }

    /**
     * Goes through all given urls and makes sure their images are downloaded.
     *
     * @param context     - Context
     * @param contentUrls - Set of all content image urls.
     * @param callback    - True if all images were downloaded.
     */
    public static void downloadImageUrls(@NonNull Context context, @NonNull HashSet<String> contentUrls, @NonNull Callback callback) {
        // Checks images one at a time on a new single-thread executor and stops at the first one
        // that is not downloaded; an empty set reports true. The callback runs on that background
        // thread, not the caller's, and the executor is shut down after it returns.
        Debug.v();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean allDownloaded = true;

            for (String imageUrl : contentUrls) {
                // Make sure the image is downloaded.
                allDownloaded = Utils.verifyImageDownloaded(context, imageUrl, true);

                if (!allDownloaded) {
                    break;
                }
            }

            callback.onCompleted(allDownloaded);

            executor.shutdown();
        });
    }
}
