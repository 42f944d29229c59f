package com.belmenia.sdk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecated typed attribute map. Each value is stored as a Device.Attribute that records its
 * type.
 */
@Deprecated
/**
 * AttributeMap is a special Map class for {@link Device} that supports all the valid data types for {@link Device} attributes. All non-array types use basic `put` methods with a descriptive prefix. Arrays use `put`, the type and then `Array`. For each put method there is a corresponding `get` method that can return null (or the default value) if the key is not present or the wrong type is asked for.
 *
 * When any attribute is added with the same key, it will automatically overwrite the former value.
 */
public class AttributeMap {
    /**
     * Merge rule: update the stored {@link Device} attributes with the values of this map.
     */
    public static final int RULE_UPDATE = 1;

    /**
     * Merge rule: replace the stored {@link Device} attributes with the values of this map.
     */
    public static final int RULE_REPLACE = 2;

    private int mergeRules = RULE_UPDATE;
    private HashMap<String, Device.Attribute> attributes = new HashMap<>();

    private void parseJsonArray(String name, JSONArray array) throws JSONException {
        int i = 0;
        // Only the first element decides the array type; later elements are coerced to it and
        // throw JSONException if they cannot be. Arrays of any other type, such as nested objects,
        // are skipped silently.
        Class<?> type = array.get(0).getClass();
        if(type == String.class){
            ArrayList<String> list = new ArrayList<>();
            for(;i<array.length();i++){
                list.add(array.getString(i));
            }

            putStringArray(name, list);
        } else if(type == Integer.class || type == Long.class){
            ArrayList<Integer> list = new ArrayList<>();
            for(;i<array.length();i++){
                // Long values are narrowed by getInt and may lose their high bits.
                list.add(array.getInt(i));
            }

            putIntArray(name, list);
        } else if(type == Float.class || type == Double.class){
            ArrayList<Float> list = new ArrayList<>();
            for(;i<array.length();i++){
                // Doubles are narrowed to float; for example 0.1 is stored as about 0.100000001.
                list.add((float) array.getDouble(i));
            }

            putFloatArray(name, list);
        } else if(type == Boolean.class){
            ArrayList<Boolean> list = new ArrayList<>();
            for(;i<array.length();i++){
                list.add(array.getBoolean(i));
            }

            putBooleanArray(name, list);
        }
    }

    public AttributeMap(){ }

    /**
     * Constructor allows any JSONObject to be easily converted into a AttributeMap. This is done by converting each value into it's respective type.
     */
    public AttributeMap(@Nullable JSONObject object){
        this();
        // A null object gives an empty map with the default merge rule of RULE_UPDATE.
        if(object == null) return;
        Iterator<String> iter = object.keys();

        while(iter.hasNext()){
            String key = iter.next();
            try {
                Object value = object.get(key);
                if(value instanceof String){
                    putString(key, (String) value);
                } else if(value instanceof Integer || value instanceof  Long){
                    // Long values are truncated to int; 4294967297L becomes 1.
                    putInt(key, ((Number) value).intValue());
                } else if(value instanceof Float || value instanceof Double){
                    putFloat(key, ((Number) value).floatValue());
                } else if(value instanceof Boolean){
                    putBoolean(key, (Boolean) value);
                } else if(value instanceof JSONArray){
                    JSONArray v = (JSONArray) value;
                    // Empty arrays are dropped because parseJsonArray reads element 0 to find the
                    // type.
                    if(v.length() > 0){
                        parseJsonArray(key, v);
                    }
                }
            } catch (JSONException e) {}
        }
    }

    /**
     * Clear out all the values in the AttributeMap.
     */
    public void clear() {
        attributes.clear();
    }

    /**
     * Check if key is already present in AttributeMap.
     * @param key the key to check
     * @return true if key is present, otherwise false.
     */
    public boolean containsKey(@Nullable String key) {
        return attributes.containsKey(key);
    }

    /**
     * Raw get method to return whatever is stored at a particular key.
     */
    public @Nullable Object get(@Nullable String key){
        Device.Attribute value = attributes.get(key);
        return value == null ? null : value.getValue();
    }

    /**
     * Raw get method to return all of the Attribute objects in this map.
     */
    protected @NonNull HashMap<String, Device.Attribute> getAttributes(){
        // Returns the live backing map, not a copy; changes to it change this AttributeMap.
        return attributes;
    }

    /**
     * Get a Boolean value stored at a particular key.
     * @param key Boolean
     * @param defaultValue will be returned if key isn't present or value isn't the required type.
     * @return The value of key.
     */
    public boolean getBoolean(@NonNull String key, boolean defaultValue){
        Device.Attribute value = attributes.get(key);
        // The stored value must be exactly a Boolean; a value of another type returns the default
        // rather than being converted.
        return value != null && value.getValue() instanceof Boolean ? (Boolean) value.getValue() : defaultValue;
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#getBoolean(String, boolean)
     */
    public @Nullable ArrayList<Boolean> getBooleanArray(@NonNull String key){
        Device.Attribute value = attributes.get(key);
        // The generic cast is unchecked, so a list of another element type can still be returned
        // here; the catch does not detect it.
        if(value == null || !(value instanceof Device.ArrayAttribute)) return null;

        try {
            return (ArrayList<Boolean>) value.getValue();
        } catch (ClassCastException e){
            return null;
        }
    }

    /**
     * Get a Date value stored at a particular key.
     * @param key Date
     * @return The value of key, or null if key isn't present or value isn't the required type.
     */
    public @Nullable Date getDate(@NonNull String key){
        Device.Attribute value = attributes.get(key);
        return value != null && value.getValue() instanceof Date ? (Date) value.getValue() : null;
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#getDate(String)
     */
    public @Nullable ArrayList<Date> getDateArray(@NonNull String key){
        Device.Attribute value = attributes.get(key);
        if(value == null || !(value instanceof Device.ArrayAttribute)) return null;

        try {
            return (ArrayList<Date>) value.getValue();
        } catch (ClassCastException e){
            return null;
        }
    }

    /**
     * Get a Float value stored at a particular key.
     * @param key Float
     * @param defaultValue will be returned if key isn't present or value isn't the required type.
     * @return The value of key.
     */
    public float getFloat(@NonNull String key, float defaultValue){
        Device.Attribute value = attributes.get(key);
        return value != null && value.getValue() instanceof Float ? (Float) value.getValue() : defaultValue;
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#getFloat(String, float)
     */
    public @Nullable ArrayList<Float> getFloatArray(@NonNull String key){
        Device.Attribute value = attributes.get(key);
        if(value == null || !(value instanceof Device.ArrayAttribute)) return null;

        try {
            return (ArrayList<Float>) value.getValue();
        } catch (ClassCastException e){
            return null;
        }
    }

    /**
     * Get an Integer value stored at a particular key.
     * @param key Integer
     * @param defaultValue will be returned if key isn't present or value isn't the required type.
     * @return The value of key.
     */
    public int getInt(@NonNull String key, int defaultValue){
        Device.Attribute value = attributes.get(key);
        // Only Integer matches, so a value stored with putFloat returns the default here.
        return value != null && value.getValue() instanceof Integer ? (Integer) value.getValue() : defaultValue;
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#getInt(String, int)
     */
    public @Nullable ArrayList<Integer> getIntArray(@NonNull String key){
        Device.Attribute value = attributes.get(key);
        if(value == null || !(value instanceof Device.ArrayAttribute)) return null;

        try {
            return (ArrayList<Integer>) value.getValue();
        } catch (ClassCastException e){
            return null;
        }
    }

    /**
     * @return The merge rules for the AttributeMap.
     */
    public int getMergeRules(){
        return mergeRules;
    }

    /**
     * Get a String value stored at a particular key.
     * @param key String
     * @return The value of key or null.
     */
    public @Nullable String getString(@NonNull String key){
        Device.Attribute value = attributes.get(key);
        return value != null && value.getValue() instanceof String ? (String) value.getValue() : null;
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#getString(String)
     */
    public @Nullable ArrayList<String> getStringArray(@NonNull String key){
        Device.Attribute value = attributes.get(key);
        if(value == null || !(value instanceof Device.ArrayAttribute)) return null;

        try {
            return (ArrayList<String>) value.getValue();
        } catch (ClassCastException e){
            return null;
        }
    }

    /**
     * Check if AttributeMap is empty.
     * @return true if empty, otherwise false.
     */
    public boolean isEmpty() {
        return attributes.isEmpty();
    }

    /**
     * Retrieve a set of keys.
     * @return A set of keys.
     */
    public @NonNull Set<String> keySet() {
        // Returns the live key view; removing a key from it also removes the attribute.
        return attributes.keySet();
    }

    /**
     * Put methods for various types.
     */
    public void putBoolean(@NonNull String key, boolean value){
        Device.GenericAttribute m = new Device.GenericAttribute(value, Boolean.class);
        // Storing under an existing key replaces the old attribute, whatever type it had.
        attributes.put(key, m);
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#putBoolean(String, boolean)
     */
    public void putBooleanArray(@NonNull String key, @Nullable ArrayList<Boolean> value){
        // A null list is passed on to ArrayAttribute unchanged.
        Device.ArrayAttribute a = new Device.ArrayAttribute(value, Boolean.class);
        attributes.put(key, a);
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#putBoolean(String, boolean)
     */
    public void putDate(@NonNull String key, @Nullable Date value){
        Device.DateAttribute m = new Device.DateAttribute(value);
        attributes.put(key, m);
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#putDate(String, Date)
     */
    public void putDateArray(@NonNull String key, @Nullable ArrayList<Date> value){
        Device.ArrayAttribute a = new Device.ArrayAttribute(value, Date.class);
        attributes.put(key, a);
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#putBoolean(String, boolean)
     */
    public void putFloat(@NonNull String key, float value){
        Device.GenericAttribute m = new Device.GenericAttribute(value,Float.class);
        attributes.put(key, m);
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#putFloat(String, float)
     */
    public void putFloatArray(@NonNull String key, @Nullable ArrayList<Float> value){
        Device.ArrayAttribute a = new Device.ArrayAttribute(value, Float.class);
        attributes.put(key, a);
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#putBoolean(String, boolean)
     */
    public void putInt(@NonNull String key, int value){
        Device.GenericAttribute m = new Device.GenericAttribute(value, Integer.class);
        attributes.put(key, m);
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#putInt(String, int)
     */
    public void putIntArray(@NonNull String key, @Nullable ArrayList<Integer> value){
        Device.ArrayAttribute a = new Device.ArrayAttribute(value, Integer.class);
        attributes.put(key, a);
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#putBoolean(String, boolean)
     */
    public void putString(@NonNull String key, @Nullable String value){
        Device.GenericAttribute m = new Device.GenericAttribute(value, String.class);
        attributes.put(key, m);
    }

    /**
     * @see com.belmenia.sdk.AttributeMap#putString(String, String)
     */
    public void putStringArray(@NonNull String key, @Nullable ArrayList<String> value){
        Device.ArrayAttribute a = new Device.ArrayAttribute(value, String.class);
        attributes.put(key, a);
    }

    /**
     * Removes the key from the AttributeMap.
     */
    public void remove(@Nullable String key) {
        attributes.remove(key);
    }

    /**
     * Set the merge rules of the AttributeMap.
     * @throws IllegalArgumentException if rule is not RULE_UPDATE or RULE_REPLACE.
     */
    public void setMergeRules(int rules){
        // Only the values 1 and 2 are accepted; the stored rule is left unchanged when the
        // argument is rejected.
        if(rules != RULE_REPLACE && rules != RULE_UPDATE) throw new IllegalArgumentException("Merge Rule must be RULE_UPDATE or RULE_REPLACE");
        mergeRules = rules;
    }

    /**
     * @return The number of items in the AttributeMap.
     */
    public int size() {
        return attributes.size();
    }
}
