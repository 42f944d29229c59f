/*
 * Hosts a WebView that shows modules served by a local HTTP server on HKServices.port and links
 * the page to Java through a JavaScript interface registered as HumanKitAndroid. The page reports
 * module info, chapters, playback time, selection and images through that bridge, and the handlers
 * update the shared scene and timeline objects before forwarding events to the listener set by
 * setInterface. Every constructor runs init, which configures the WebView and hands it to
 * ScriptRunner, scene and timeline, so those objects script the same page. load builds the page
 * URL from stored UI options, while findModule queries a remote search service.
 */
package com.pelrivo.humansdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class HKHuman extends RelativeLayout {
    /**
     * Filled in from the page's module info message, and null if that message lacks the playPause
     * or scrubber key.
     */
    public Boolean hasPlayPause = false;
    public Boolean hasScrubber = false;
    private WebView mWebView;
    /**
     * Listener for page events; it must be set through setInterface before a module loads, because
     * the bridge callbacks invoke it directly.
     */
    private HKHumanInterface HKHumanInterface;
    /**
     * Read only by getModuleURL, so a change affects the next load call and not the page already
     * shown. setUIoptions stores the caller's map itself rather than a copy.
     */
    private HashMap<HumanUIOptions, Boolean> uiOptions = new HashMap<>();
    /**
     * Bound to the main looper, so callbacks posted through it reach the listener on the UI
     * thread.
     */
    private Handler runHandler = new Handler(Looper.getMainLooper());
    public HKScene scene = new HKScene();
    public HKTimeline timeline = new HKTimeline();
    public HKCamera camera = new HKCamera();

    /**
     * Page script calls its annotated methods on a WebView background thread rather than the main
     * thread, which is why listener calls are handed off elsewhere.
     */
    class JSInterface {
        Context mContext;
        WebView mWebView;

        JSInterface(Context c, WebView w) {
            mContext = c;
            mWebView = w;
        }

        @JavascriptInterface
        public void debugMessage(String message) {
        }

        @JavascriptInterface
        public String getBundleID() {
            // The package name is wrapped in single quotes, so a package a.b comes back as 'a.b'.
            return "'" + mContext.getPackageName() + "'";
        }

        @JavascriptInterface
        public void moduleInfo(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>() {}.getType();
            // Gson maps JSON strings to String and booleans to Boolean here, and the casts below
            // rely on that; an absent key yields null.
            Map<String, Object> moduleData = gson.fromJson(data, type);
            scene.title = (String)moduleData.get("title");
            // The title is also published to HKServices.moduleTitle for code outside this view.
            HKServices.moduleTitle = scene.title;
            scene.text = (String)moduleData.get("description");
            hasPlayPause = (Boolean)moduleData.get("playPause");
            hasScrubber = (Boolean)moduleData.get("scrubber");

            // The scene's disable flags are applied only here and in moduleLoaded, after the page
            // reports a module, so setting a flag on the scene has no effect on a page until then.
            if (scene.disableAnnotations)
                scene.hideAnnotations();
            if (scene.disableHiLite)
                scene.disableHighlight();
        }

        @JavascriptInterface
        public void moduleLoaded(){

            if (scene.disableLabels)
                scene.hideLabels();

            // The listener is called on a new single-thread executor, so it runs on neither the
            // JavaScript thread nor the main thread; listeners must post UI work themselves. Each
            // call creates a new executor that shuts down once its scheduled task has run.
            Runnable task = new Runnable() {
                public void run() {
                    HKHumanInterface.onModuleLoaded();
            }};

            ScheduledExecutorService worker =
                    Executors.newSingleThreadScheduledExecutor();
            worker.schedule(task, 1, TimeUnit.MILLISECONDS);
            worker.shutdown();
        }

        @JavascriptInterface
        public void timelineUpdate(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Double>>() {}.getType();
            Map<String, Double> d = gson.fromJson(data, type);
            // Gson reads every number as Double here, so the time key must be present before it is
            // narrowed to float.
            timeline.currentTime = d.get("time").floatValue();
        }



        @JavascriptInterface
        public void onObjectSelected(String info) {
            Runnable task = new Runnable() {
                public void run() {
                    HKHumanInterface.onObjectSelected(info);
                }};

            ScheduledExecutorService worker =
                    Executors.newSingleThreadScheduledExecutor();
            worker.schedule(task, 1, TimeUnit.MILLISECONDS);
            worker.shutdown();
        }

        @JavascriptInterface
        public void onObjectDeselected(String info) {

            Runnable task = new Runnable() {
                public void run() {
                    HKHumanInterface.onObjectDeselected(info);
                }};

            ScheduledExecutorService worker =
                    Executors.newSingleThreadScheduledExecutor();
            worker.schedule(task, 1, TimeUnit.MILLISECONDS);
            worker.shutdown();
        }

        @JavascriptInterface
        public void chaptersInfo(String data) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            // Each entry holds a number, a title and a description joined by five colons, and
            // missing trailing parts stay empty, so "2:::::Intro" gives number "2", title "Intro"
            // and description "".
            ArrayList<String> chapterArray = gson.fromJson(data, type);
            Integer count = 0;
            // Both collections are cleared first, so each message replaces the whole chapter set
            // rather than adding to it.
            timeline.chapters.clear();
            timeline.chapterList.clear();

            for (String chapter: chapterArray) {
                String[] items = chapter.split(":::::");

                String stepNumber = "";
                String stepTitle = "";
                String stepDescription = "";


                if (items.length > 0) {
                    stepNumber = items[0];
                }
                if (items.length > 1) {
                    stepTitle = items[1];
                }
                if (items.length > 2) {
                    stepDescription = items[2];
                }
                // count is the zero-based position in the message, so the third entry gets 2.
                HKChapter chap = new HKChapter(stepNumber, stepTitle, stepDescription, count);
                // chapters is keyed by number while chapterList keeps message order; a repeated
                // number replaces the earlier map entry but is listed twice.
                timeline.chapters.put(stepNumber, chap);
                timeline.chapterList.add(stepNumber);
                count++;
            }

        }

        @JavascriptInterface
        public void chapterTransition(String id) {
            Runnable task = new Runnable() {
                public void run() {
                    // Annotations and objects are fetched again before currentChapter changes and
                    // the listener is told; currentChapter becomes null when id matches no number
                    // from chaptersInfo.
                    scene.getAnnotations(); // to get new ones
                    scene.getObjects();
                    timeline.currentChapter = timeline.chapters.get(id);
                    HKHumanInterface.onChapterTransition(id);
                }};

            ScheduledExecutorService worker =
                    Executors.newSingleThreadScheduledExecutor();
            worker.schedule(task, 1, TimeUnit.MILLISECONDS);
            worker.shutdown();

        }

        @JavascriptInterface
        public void returnImage(String b64) {
            // Everything up to the first comma is dropped, so "data:image/png;base64,AAAA" decodes
            // only "AAAA"; with no comma, indexOf gives -1 and the whole string is decoded.
            byte[] decodedString = Base64.decode(b64.substring(b64.indexOf(",")  + 1), Base64.DEFAULT);
            // decodeByteArray returns null when the bytes are not a supported image, and that null
            // is passed on unchanged.
            Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            Runnable task = new Runnable() {
                public void run() {
                    HKHumanInterface.onScreenshot(image);
                }};

            // hand the image to the listener after a short delay
            runHandler.postDelayed(task, 30);
        }

        @JavascriptInterface
        public void timelineCompleted() {
            // Time is reset to zero before the listener is notified, so the listener already sees
            // the rewound position.
            timeline.currentTime = 0.0f;
            Runnable task = new Runnable() {
                public void run() {
                    HKHumanInterface.onAnimationComplete();
                }};

            // notify the listener after a short delay
            runHandler.postDelayed(task, 30);
        }

        @JavascriptInterface
        public void shareImage(String b64) {
            // The prefix is stripped the same way as in returnImage.
            byte[] decodedString = Base64.decode(b64.substring(b64.indexOf(",")  + 1), Base64.DEFAULT);
            Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            // save bitmap to cache, grant URI read permission, share
            Uri imageUri = saveToInternalStorage(image);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // NEW_TASK lets the chooser start from a Context that is not an Activity.
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            mContext.startActivity(Intent.createChooser(share, "Share"));
        }

        private Uri saveToInternalStorage(Bitmap bitmapImage){
            // The fixed name in the cache directory means each share overwrites the previous image
            // file.
            File pictureFile = new File(mContext.getCacheDir(), "shareImage.png");

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pictureFile);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The authority is the package name plus ".provider", so the app must declare a
            // FileProvider with that authority whose paths include the cache directory.
            return FileProvider.getUriForFile(
                    mContext,
                    mContext.getPackageName() + ".provider",
                    pictureFile);
        }
    }

    public HKHuman(Context context) {
        super(context);
        init(context);
    }

    /**
     * Blocking network call; it must not run on the main thread. On any failure it logs and
     * returns what was built so far, which may be empty or partial.
     */
    public HKModule[] findModule(String content){

        // indexOfArray counts filled slots, so the catch block can trim the array to the items
        // parsed before a failure.
        HKModule[] moduleArray = {};
        int indexOfArray = 0;
        try {
            // The search term is URL-encoded as UTF-8, and the current language code is appended.
            URL url = new URL("https://content-search.example/search?t=ICD:" + URLEncoder.encode(content, "UTF-8") +"&ol=" + HKServices.currentLanguage.code());

            HttpURLConnection conn = HttpUtil.Manager.getSecureConnection(url);

            // Set the appropriate HTTP method (GET is the default, so this is just for show)
            conn.setRequestMethod("GET");

            // Allow us to read from the response
            conn.setDoInput(true);


            // Connect to the remote server
            conn.connect();

            // Read the response code
            conn.getResponseCode();


            // Read in the entire JSON response from the server.
            InputStream in = conn.getInputStream();
            // For an error status, getInputStream above throws, so the method returns an empty
            // array.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String result = builder.toString();
            JSONObject jsonObject = new JSONObject(result);
            // A response without a results array throws here, which leaves moduleArray empty.
            JSONArray modArray = jsonObject.getJSONArray("results");

            moduleArray = new HKModule[modArray.length()];
            for(int i = 0; i < modArray.length(); i++){

                JSONObject item = modArray.getJSONObject(i);
                String title = item.getString("title");
                String id = item.getString("module_name");
                String description = item.getString("description");
                String url_thumb = item.getString("thumbnail_url");
                // getString throws when any of the four keys is missing, and that stops the loop;
                // for example, five results where the third lacks thumbnail_url leave indexOfArray
                // at 2 and give a two-item array.
                moduleArray[indexOfArray] = new HKModule(title, id, description,url_thumb);
                indexOfArray = indexOfArray + 1;


            }


        } catch (Exception e) {
            // If the error happens partway through the loop, the array is cut down to the items
            // read so far.
            Log.d("BDH", "Search content error: " + e.getMessage());
            moduleArray = Arrays.copyOf(moduleArray, indexOfArray);
        }
        // Regular expression to find numbers
        Pattern pattern = Pattern.compile("-?\\d+");

        //sort moduleArray by the number in each title
        Arrays.sort(moduleArray, new Comparator<HKModule>() {
            @Override
            public int compare(HKModule o1, HKModule o2) {
                // The sort key is the first run of digits in each title, with an optional leading
                // minus, and a title with no digits gets -1. So "Part 12" sorts after "Part 3",
                // and an unnumbered title comes before titles numbered from 0 up. Arrays.sort on
                // objects is stable, so equal keys keep the server's order.
                Matcher matcher = pattern.matcher(o1.title);
                int num1 = matcher.find() ? Integer.parseInt(matcher.group()) : -1;
                matcher = pattern.matcher(o2.title);
                int num2 = matcher.find() ? Integer.parseInt(matcher.group()) : -1;
                return Integer.compare(num1, num2);
            }
        });

        return moduleArray;
    }

    public void deleteLocalContent() {
        File dir = new File("content");
        if (dir.isDirectory()){
            Boolean deleted = dir.delete();
            if (deleted)
                System.out.print("DELETED CONTENT");
        }

        dir = new File("assets");
        if (dir.isDirectory()){
            Boolean deleted = dir.delete();
            if (deleted)
                System.out.println("DELETED ASSETS");
        }

        dir = new File("Thumbnails");
        if (dir.isDirectory()){
            Boolean deleted = dir.delete();
            if (deleted)
                System.out.println("DELETED THUMBNAILS");
        }

        // Resets the "content" string set in the private "BDH" preferences to an empty set; commit
        // writes synchronously.
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("BDH", Context.MODE_PRIVATE);

        Set<String> modList;
        modList = new HashSet<String>();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("content", modList);
        editor.commit();
    }

    private void getEngineVersion() {

        System.out.println("getting engine version");

        this.mWebView.post(new Runnable() {
            @Override
            public void run() {


                // evaluateJavascript must run on the UI thread, hence the post. It returns the
                // value as JSON text, so an undefined Human.VERSION arrives as the text null and
                // not as a Java null.
                mWebView.evaluateJavascript("Human.VERSION;", new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String s) {
                        if (s != null) {
                            System.out.println("ENGINE VERSION " + s);
                        } else {
                            System.out.println("NO ENGINE VERSION");
                        }
                    }
                });

            }
        });
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById below can find the WebView.
        inflater.inflate(R.layout.human_layout, this, true);
        mWebView = findViewById(R.id.webView);

        WebSettings settings = mWebView.getSettings();
        // JavaScript must stay enabled for the page and the HumanKitAndroid bridge to work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(false);

        // No-cache mode together with clearCache makes each load fetch content fresh from the
        // local server.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The page reaches JSInterface under the name HumanKitAndroid, and every page call depends
        // on that name.
        mWebView.addJavascriptInterface(new JSInterface(context, mWebView), "HumanKitAndroid");
        mWebView.clearCache(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only http or https URLs on host localhost stay in this WebView, and any other
                // link goes to an external app; returning true stops the WebView from loading it
                // itself.
                if (isLocalContentUrl(url)) {
                    view.loadUrl(url);
                } else {
                    openExternally(view.getContext(), url);
                }
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is turned on only for debuggable app builds.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                mWebView.setWebContentsDebuggingEnabled(true);
            }

        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {

                // The dialog cannot be cancelled, so the page's alert stays blocked until the OK
                // button calls confirm.
                new AlertDialog.Builder(context).setTitle("").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                }).setCancelable(false).create().show();

                return true;
            }
        });
        // These assignments give ScriptRunner, timeline and scene the same WebView, and they must
        // run before those objects send scripts.
        ScriptRunner.setWebView(mWebView);
        timeline.mWebView = mWebView;
        scene.mWebView = mWebView;
    }

    private static boolean isLocalContentUrl(String url) {
        if (url == null) {
            return false;
        }
        // An https URL with host localhost and any port matches, while host localhost.example or a
        // null URL does not.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "localhost".equalsIgnoreCase(uri.getHost());
    }

    private static void openExternally(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures such as no app being able to handle the URL are logged, and the link is
            // dropped.
            Log.d("BDH", "Unable to open url: " + e.getMessage());
        }
    }

    private String getModuleURL(String moduleId) {
        // These defaults apply when an option is absent: slider and object tree are off, and the
        // others are on.
        Boolean uiSlider = false;
        Boolean uiTools = true;
        Boolean uiInfo = true;
        Boolean uiReset = true;
        Boolean uiObjects = false;
        Boolean uiAnims = true;

        if (uiOptions.containsKey(HumanUIOptions.slider))
            uiSlider = uiOptions.get(HumanUIOptions.slider);
        if (uiOptions.containsKey(HumanUIOptions.tools))
            uiTools = uiOptions.get(HumanUIOptions.tools);
        if (uiOptions.containsKey(HumanUIOptions.info))
            uiInfo = uiOptions.get(HumanUIOptions.info);
        if (uiOptions.containsKey(HumanUIOptions.reset))
            uiReset = uiOptions.get(HumanUIOptions.reset);
        if (uiOptions.containsKey(HumanUIOptions.animation))
            uiAnims = uiOptions.get(HumanUIOptions.animation);
        if (uiOptions.containsKey(HumanUIOptions.objects))
            uiObjects = uiOptions.get(HumanUIOptions.objects);
        // An all entry overrides every individual option with its single value.
        if (uiOptions.containsKey(HumanUIOptions.all)) {
            uiSlider = uiOptions.get(HumanUIOptions.all);
            uiObjects = uiSlider;
            uiAnims = uiObjects;
            uiInfo = uiAnims;
            uiTools = uiInfo;
            uiReset = uiTools;
        }

        String url = "http://localhost:" + HKServices.port + "/?image-display=fallback&ui-nav=false&ui-load-progress=false&";
        // When every flag is false, only ui-all=false is added, as with all set to false.
        // Otherwise each option is spelled out, so with only tools set to false the URL carries
        // ui-slider=false, ui-center=true, ui-object-tree=false, ui-tools=false,
        // ui-cross-section=false and ui-info=true.
        if (uiSlider || uiTools || uiInfo || uiReset || uiAnims || uiObjects) {
            url += "&ui-slider=" + uiSlider;
            url += "&ui-center=" + uiReset;
            url += "&ui-object-tree=" + uiObjects;
            // Play-pause and scrubber parameters are added only when animations are off; otherwise
            // the page's own default applies.
            if (!uiAnims)
                url += "&ui-play-pause=false&ui-scrubber=false";
            if (uiTools) {
                url += "&ui-tools=true&ui-cross-section=true";
            } else {
                url += "&ui-tools=false&ui-cross-section=false";
            }
            if (uiInfo) {
                url += "&ui-info=true";
            } else {
                url += "&ui-info=false&ui-tour=false";
            }
        } else {
            url += "ui-all=false";
        }


        // A module id ending in .json goes in the m parameter, and any other id goes in be.
        if (moduleId.endsWith(".json")) {
            url += "&m=" + moduleId;
        } else {
            url += "&be=" + moduleId;
        }

        url += "&lang=" + HKServices.currentLanguage.code();

        return url;
    }

    public void load(String moduleId){

        // Nothing happens until authentication has succeeded elsewhere, so calls made earlier are
        // silently dropped.
        if (HKServices.authenticated == 0) {
            return;
        } else {

            String url = getModuleURL(moduleId);

            // The URL is kept in HKServices.moduleURL for code outside this view.
            HKServices.moduleURL = url;
            mWebView.loadUrl(HKServices.moduleURL);
        }
    }

    public void loadIndex(){
        // Loads the server root without the authentication check that load applies.
        String url = "http://localhost:" + HKServices.port +"/";
        HKServices.moduleURL = url;
        mWebView.loadUrl(HKServices.moduleURL);

    }

    public void setInterface(HKHumanInterface theInterface) {
        HKHumanInterface = theInterface;
    }

    public void setUIoptions(HashMap<HumanUIOptions, Boolean> ui) {
        uiOptions = ui;
    }

    /**
     * Used when the view is inflated from XML, and like every constructor it calls init.
     */
    public HKHuman(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public HKHuman(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
}
