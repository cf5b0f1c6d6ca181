package com.a.a;

import com.google.gson.Gson;

/** Writes a model as JSON text, handing on to Gson. */
public class KC_c {
    private static final Gson GSON = new Gson();

    public String a(Object model) {
        return GSON.toJson(model);
    }
}
