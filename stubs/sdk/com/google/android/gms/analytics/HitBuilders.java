/*
 * Stand-in for HitBuilders of the Google Analytics v4 SDK (play-services-analytics): builders of
 * the parameter maps that a Tracker keeps.
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        /**
         * Keys are plain names such as type and session here; the real builders store Measurement
         * Protocol keys such as &t and &sc, so these maps differ from real hits.
         */
        private final Map<String, String> params = new HashMap<String, String>();

        public ScreenViewBuilder() {
            params.put("type", "screenview");
        }

        public ScreenViewBuilder setNewSession() {
            params.put("session", "start");
            return this;
        }

        public ScreenViewBuilder set(String name, String value) {
            params.put(name, value);
            return this;
        }

        /**
         * Keeps the utm_* parameters of the URL.
         */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames()) {
                if (name.startsWith("utm_")) {
                    params.put(name, uri.getQueryParameter(name));
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<String, String>();

        public EventBuilder() {
            params.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
