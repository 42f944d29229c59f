/*
 * Keeps an in-memory list of drugs, sorted by name, read from a JSON file in app storage.
 * initialize runs on a worker thread: it first tries to download a fresh copy and overwrite the
 * file if the response is a JSON object. It then parses the file's records array into Drug objects
 * with Gson. Every public method synchronizes on the single instance, so readers never see a
 * half-built list. Until a file has been read, getDrugs returns an empty list and getDrug returns
 * null.
 */
package com.qualadex.android.fdb;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.Utils;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * The drug reference (the sync service's "fdb_drugs" list): {@link #initialize} runs at the app's
 * start, refreshes the local copy from the service when the device is online and reads it, so the
 * drug screens work offline with the last copy.
 */
public class FdbData {

    private static final String URL = "https://sync-service.example/api/v3/fdb_drugs";
    private static final String FILE_NAME = "fdb_drugs.json";

    /**
     * Created lazily by getInstance; there is one per process.
     */
    private static FdbData sInstance;

    /**
     * Always replaced as a whole and never changed in place, so a failed parse keeps the last good
     * list.
     */
    private ArrayList<Drug> mDrugs = new ArrayList<>();

    /**
     * A drug of the reference: its names, class and monograph text (markup).
     */
    public static class Drug {
        @Expose
        private int id;

        @Expose
        private String name;

        @Expose
        private String generic_name;

        @Expose
        private String drug_class;

        @Expose
        private String content;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getGenericName() {
            return generic_name;
        }

        public String getDrugClass() {
            return drug_class;
        }

        public String getContent() {
            return content;
        }
    }

    private FdbData() {
    }

    public static synchronized FdbData getInstance() {
        if (sInstance == null) {
            sInstance = new FdbData();
        }
        return sInstance;
    }

    /**
     * Downloads the drug list when online (keeping it as the local copy) and reads the local copy.
     */
    @WorkerThread
    public synchronized void initialize(@NonNull Context context) {
        Debug.v();
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            // The download has its own try, so a failure there still falls through to reading the
            // existing file.
            try {
                if (Utils.isNetworkAvailable(context)) {
                    Response response = new NetworkClient.Builder(context).setUrl(URL).buildAndRunSynchronously();
                    Debug.v("status: %d", response.status);
                    // The file is overwritten only by a successful response that parses as a JSON
                    // object. A malformed body throws here, the inner catch handles it, and the
                    // old file stays.
                    if (response.successful && JsonParser.parseString(response.content).isJsonObject()) {
                        Files.write(file.toPath(), response.content.getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException | RuntimeException e) {
                Debug.w("Drug list not downloaded: " + e);
            }
            if (file.exists()) {
                JsonElement page = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                // Expects an object holding a records array. Any other shape ends in a
                // RuntimeException, which the outer catch logs, and mDrugs stays unchanged.
                JsonArray records = page.getAsJsonObject().getAsJsonArray("records");
                ArrayList<Drug> drugs = new ArrayList<>();
                Gson gson = new Gson();
                for (JsonElement record : records) {
                    drugs.add(gson.fromJson(record, Drug.class));
                }
                // Sorts case-insensitively by name, with a null name sorting first as the empty
                // string. Example: "Benadryl", null and "aspirin" sort as null, aspirin, Benadryl.
                drugs.sort(Comparator.comparing(drug -> drug.getName() != null ? drug.getName().toLowerCase() : ""));
                mDrugs = drugs;
            }
        } catch (IOException | RuntimeException e) {
            Debug.w("Drug list not read: " + e);
        }
        Debug.v("drugs: %d", mDrugs.size());
    }

    /**
     * @return the drugs by name.
     */
    @NonNull
    public synchronized ArrayList<Drug> getDrugs() {
        // Returns a copy, so callers can sort or filter without touching the shared list; the Drug
        // objects themselves are shared.
        return new ArrayList<>(mDrugs);
    }

    @Nullable
    public synchronized Drug getDrug(int id) {
        // A linear scan; if ids repeat, the first match in name order wins.
        for (Drug drug : mDrugs) {
            if (drug.getId() == id) {
                return drug;
            }
        }
        return null;
    }
}
