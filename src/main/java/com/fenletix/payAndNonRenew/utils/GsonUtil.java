/*
 * Builds a Gson whose exclusion strategy drops every field named exactly password, in any class
 * and at any depth, while never skipping whole classes.
 */
package com.fenletix.payAndNonRenew.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

    /**
     * @return a Gson that leaves out every field named password, for log lines
     */
    public static Gson createGsonWithExclusion() {
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                // The match is on the exact, case-sensitive field name, so fields called Password
                // or userPassword are still written.
                return field.getName().equals("password");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
    }
}
