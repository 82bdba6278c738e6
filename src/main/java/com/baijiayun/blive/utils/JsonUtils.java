/*
 * Builds one shared Gson, once at class load, that writes NaN and infinite floating values instead
 * of rejecting them. It also serializes four BLiveDef types as single JSON primitives taken from
 * their getLayout, getType or getMode values. Callers read the public gson field directly. Each
 * nested serializer has a private constructor, so only this class can create it.
 */
package com.baijiayun.blive.utils;

import com.baijiayun.blive.context.BLiveDef;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JsonUtils {

    /**
     * Public and non-final, so an assignment anywhere replaces the configured instance for every
     * caller that reads it afterwards.
     */
    public static Gson gson;
    private static final String TAG = "JsonUtils";

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Without this, Gson throws on NaN or infinite double and float values; with it, they are
        // written as NaN, Infinity or -Infinity.
        gsonBuilder.serializeSpecialFloatingPointValues();
        // registerTypeAdapter binds to the exact class, and only serializers are registered, so
        // reading JSON back into these types uses Gson's default handling.
        gsonBuilder.registerTypeAdapter(BLiveDef.BLiveLayoutMode.class, new BLiveLayoutModeSerializer());
        gsonBuilder.registerTypeAdapter(BLiveDef.BLiveRoleType.class, new BLiveRoleTypeSerializer());
        gsonBuilder.registerTypeAdapter(BLiveDef.BLiveFitMode.class, new BLiveFitModeSerializer());
        gsonBuilder.registerTypeAdapter(BLiveDef.BLiveResolution.class, new BLiveResolutionSerializer());
        gson = gsonBuilder.create();
    }

    public static class BLiveLayoutModeSerializer implements JsonSerializer<BLiveDef.BLiveLayoutMode> {
        private BLiveLayoutModeSerializer() {
        }

        @Override
        public JsonElement serialize(BLiveDef.BLiveLayoutMode bLiveLayoutMode, Type type, JsonSerializationContext jsonSerializationContext) {
            // Writes just the layout value, so a field of this type appears in the JSON as a bare
            // primitive rather than an object with nested fields.
            return new JsonPrimitive(bLiveLayoutMode.getLayout());
        }
    }

    public static class BLiveRoleTypeSerializer implements JsonSerializer<BLiveDef.BLiveRoleType> {
        private BLiveRoleTypeSerializer() {
        }

        @Override
        public JsonElement serialize(BLiveDef.BLiveRoleType bLiveRoleType, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(bLiveRoleType.getType());
        }
    }

    public static class BLiveFitModeSerializer implements JsonSerializer<BLiveDef.BLiveFitMode> {
        private BLiveFitModeSerializer() {
        }

        @Override
        public JsonElement serialize(BLiveDef.BLiveFitMode bLiveFitMode, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(bLiveFitMode.getMode());
        }
    }

    public static class BLiveResolutionSerializer implements JsonSerializer<BLiveDef.BLiveResolution> {
        private BLiveResolutionSerializer() {
        }

        @Override
        public JsonElement serialize(BLiveDef.BLiveResolution bLiveResolution, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(bLiveResolution.getType());
        }
    }
}
